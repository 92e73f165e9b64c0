/*
 * Serializable set of date and time bounds, kept as strings, plus an optional cycle type and day
 * rules.
 */
package com.norbetro.online.model.tasklist

import java.io.Serializable

data class ExecuteRule(
    val cycleType: String? = null,
    val executeDateEnd: String,
    val executeDateStart: String,
    val executeTimeEnd: String,
    val executeTimeStart: String,
    val monthlyRule: List<Int>? = null,
    val weeklyRule: List<Int>? = null
) : Serializable
