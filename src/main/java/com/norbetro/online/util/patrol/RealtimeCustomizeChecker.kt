/*
 * Decides whether a realtime patrol task or report may go on, based on its store as looked up
 * through DataManager. Both checks start at true and can only turn false when the store is found
 * and has no online device. Two top-level wrappers expose the same checks to callers that pass the
 * object as an argument.
 */
package com.norbetro.online.util.patrol

import android.text.TextUtils
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel

/**
 * 实时巡检自定义任务的检查
 */

/**
 * 1) 门店无在线设备的实时巡检任务，需要有模板
 */
fun TaskListModel.checkCustomizeState(): Boolean {
    var shouldGo = true
    DataManager.getInstance().findStore(storeId ?: "")?.also { getStore ->
        if (!getStore.hasDeviceOnlineLocalUse &&
            taskSubType == PatrolTaskSubType.PATROL_REALTIME.name
        ) {
            // This is the only place the task result can become false: TextUtils.isEmpty treats
            // both a null and an empty templateId as missing, so such a task is blocked.
            shouldGo = !TextUtils.isEmpty(templateId)
        }
    }

    return shouldGo
}

/**
 * 2) 门店无在线设备的实时巡检自定义报告不可继续
 */
fun PatrolReportUploadModel.checkCustomizeState(): Boolean {
    var shouldGo = true
    DataManager.getInstance().findStore(storeId ?: "")?.also { getStore ->
        if (!getStore.hasDeviceOnlineLocalUse &&
            patrolType == PatrolTaskSubType.PATROL_REALTIME.name &&
            patrolSubType == "PATROL_USER_DEFINED"
        ) {
            shouldGo = false
        }
    }

    return shouldGo
}

/** The same checks, called with the task or report as argument. */
@JvmName("checkTaskCustomizeState")
fun checkCustomizeState(task: TaskListModel): Boolean = task.checkCustomizeState()

/**
 * Each wrapper needs its own JvmName because an extension function compiles to a static method
 * taking its receiver as the first parameter. Without it, a wrapper and its extension would share
 * one JVM signature.
 */
@JvmName("checkReportCustomizeState")
fun checkCustomizeState(report: PatrolReportUploadModel): Boolean = report.checkCustomizeState()
