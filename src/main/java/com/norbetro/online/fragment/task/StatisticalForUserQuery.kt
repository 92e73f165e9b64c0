/*
 * Request body naming cycle task, count type and sort order for per-user statistics.
 */
package com.norbetro.online.fragment.task

data class StatisticalForUserQuery(
    var cycleTaskId: String,
    var countType: String,
    var orderColumn: String,
    var orderDirection: String
)
