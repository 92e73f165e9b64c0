/*
 * Serializable shop tour record for one store in a task; its executor list also serializes because
 * PatrolExecutor is Serializable.
 */
package com.norbetro.online.model.task

import java.io.Serializable
import java.util.HashMap

data class StoreDetailForShopTourModel(
    val cycleTaskId: String,
    val enterpriseCode: String,
    val enterpriseId: String,
    val finishStatus: String,
    val nameMap: HashMap<String, String>,
    val patrolExecutors: List<PatrolExecutor>,
    val storeId: String,
    var storeManagerPhone: String?,
    var storeManagerName: String?,
    val taskId: String
) : Serializable
