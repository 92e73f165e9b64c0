/*
 * Serializable value pairing executor with executorName, both non-null strings.
 */
package com.norbetro.online.model.tasklist

import java.io.Serializable

data class Executor (
    val executor: String,
    val executorName: String
): Serializable
