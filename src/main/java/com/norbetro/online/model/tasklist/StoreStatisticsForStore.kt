/*
 * Immutable per-store statistics row holding counts, a finish status, report and subtask IDs, and
 * two named users whose phones may be null; the counts carry no range checks.
 */
package com.norbetro.online.model.tasklist

data class StoreStatisticsForStore(
    val enterpriseId: String,
    val finishCount: Int,
    val finishStatus: String,
    val nameMap: HashMap<String, String>,
    val patrolExecutor: String,
    val patrolExecutorPhone: String?,
    val patrolStoreCount: Int,
    val patrolStoreFinishOnTime: Int,
    val reportId: String,
    val selfCheckCount: Int,
    val selfCheckUser: String,
    val selfCheckUserPhone: String?,
    val selfCheckFinishOnTime: Int,
    val storeId: String,
    val subTaskId: String
)
