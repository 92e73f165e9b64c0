/*
 * Pairs a check item with its problem count and total, both defaulting to zero.
 */
package com.norbetro.online.model.patrolstatistics

data class PatrolStatisticsCheckItem (
    var checkItem: String,
    var problemItem: Int = 0,
    var checkItemTotal: Int = 0
)
