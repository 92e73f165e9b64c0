/*
 * Holds one task detail record as a Kotlin data class, so equality, hashing, copy and toString are
 * derived from every constructor property; storeIds is the only property that can be reassigned
 * after construction.
 */
package com.norbetro.online.model.tasklist

import java.util.HashMap

/**
 * Only executeRule, nameMap and storeIds are nullable and default to null, so callers may omit
 * them; every other property must be passed when the object is created.
 */
data class ShopTourDetailModel(
    val createdTime : Long,
    val creator : String,
    val cycleTaskId : String,
    val cycleType : String,
    val enterpriseCode : String,
    val enterpriseId : String,
    val executeDateEnd : String,
    val executeDateStart : String,
    val executeRule : ExecuteRule? = null,
    val executeTimeEnd : String,
    val executeTimeStart : String,
    val executor : String,
    val expiredStatus : String,
    val finishTime  :Long,
    val id : String,
    val mainTask  : Boolean,
    val modifiedTime : Long,
    val modifier : String,
    val name : String,
    val nameMap  : HashMap<String, String>? = null,
    val notifier  : List<String>,
    val patrolExecutors  : List<PatrolExecutor>,
    val remark  : String,
    val status  : String,
    val storeId : String,
    var storeIds : List<String>? = null,
    val taskCreatedTime : Long,
    val taskId  : String,
    val templateId : String,
    val templateRule  : String,
    val uuid  : String,
    val videoEndTime : Long,
    val videoStartTime  : Long,
    val taskSubType : String,
    val ver  : String,
)
