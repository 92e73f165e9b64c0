/*
 * Immutable pair of Long counts, finished and unfinished, with no logic.
 */
package com.norbetro.online.model.tasklist

data class CycleCountModel(
    val finishedCount: Long,
    val unfinishedCount: Long
)
