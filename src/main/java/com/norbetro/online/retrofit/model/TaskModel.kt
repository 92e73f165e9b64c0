/*
 * Mutable, Java-serializable bean describing a task definition with its execution window,
 * scheduling rule, executors and per-store check users. The two nested classes carry the rule and
 * the store assignments. Here createdTime and modifiedTime are Longs, while TaskListModel stores
 * them as Strings, so values moving between the two classes need conversion.
 */
package com.norbetro.online.retrofit.model

import com.norbetro.online.model.tasklist.PatrolExecutor
import java.io.Serializable

class TaskModel : Serializable {
    var code: String? = null
    var createdTime: Long? = null
    var creator: String? = null
    var enterpriseId: String? = null
    /**
     * These two are nullable Booleans, so an absent value stays distinct from false; read them
     * with a null check or a default.
     */
    var executable: Boolean? = null
    var executeDateEnd: String? = null
    var executeDateStart: String? = null
    var executeRule: ExecuteRule? = null
    var executeTimeEnd: String? = null
    var executeTimeStart: String? = null
    var executor: String? = null
    var expiredStatus: String? = null
    var finishTime: Long? = null
    var id: String? = null
    var mainSubTaskId: String? = null
    var mainTask: Boolean? = null
    var modifiedTime: Long? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, String>? = null
    var notifier: MutableList<String>? = null
    var patrolExecutor: String? = null
    /**
     * PatrolExecutor must also be serializable, or serializing an instance with this list filled
     * fails.
     */
    var patrolExecutors: MutableList<PatrolExecutor>? = null
    var patrolScoreTime: Long? = null
    var patrolSubType: String? = null
    var remark: String? = null
    var selfCheckTime: Long? = null
    var selfCheckUser: String? = null
    var selfCheckUsers: List<String>? = null
    var status: String? = null
    var storeCheckUser: MutableList<StoreCheckUser>? = null
    var storeId: String? = null
    var storeIds: MutableList<String>? = null
    var taskId: String? = null
    var taskSubType: String? = null
    var taskType: String? = null
    var templateId: String? = null
    var templateName: String? = null
    var templateRule: String? = null
    var uuid: String? = null
    /**
     * The video times are non-null and start at 0, unlike TaskListModel's nullable ones.
     */
    var videoEndTime: Long = 0
    var videoStartTime: Long = 0

    /**
     * Repeats the outer date and time window fields and adds a cycle type with two integer rule
     * lists.
     */
    class ExecuteRule : Serializable {
        var cycleType: String? = null
        var executeDateEnd: String? = null
        var executeDateStart: String? = null
        var executeTimeEnd: String? = null
        var executeTimeStart: String? = null
        var monthlyRule: MutableList<Int>? = null
        var weeklyRule: MutableList<Int>? = null
    }

    /**
     * Each entry pairs the store and its two assigned users' ids with display names.
     */
    class StoreCheckUser : Serializable {
        var patrolExecutor: String? = null
        var patrolExecutorName: String? = null
        var selfCheckUser: String? = null
        var selfCheckUserName: String? = null
        var storeId: String? = null
        var storeName: String? = null
    }
}
