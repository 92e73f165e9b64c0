/*
 * Fetches the default task record for one subtype on the IO dispatcher, copies its store-check
 * users and patrol executors into a new TaskModel, and drops entries whose store has neither
 * inspection module. The wait dialog spans only the request, and refreshView runs on both
 * outcomes, so the screen always gets a model; on failure a toast also shows the server's error
 * text or a fallback.
 */
package com.norbetro.online.activity.newactivity

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.PatrolSubType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// 加载默认任务记录，并只保留有巡检权限的门店
@Suppress("UNCHECKED_CAST")
internal suspend fun TaskCreateActivity.loadDefaultTaskRecord(taskSubType: String) {
    showWaitDialog(false)
    // SELF_CHECK has its own request; every other subtype goes to getPatrolTaskRecord with the
    // subtype passed through.
    val resp: CommonResp<TaskModel>? = withContext(Dispatchers.IO) {
        if (taskSubType == PatrolTaskSubType.SELF_CHECK.name) getSelfCheckTaskRecord()
        else getPatrolTaskRecord(taskSubType)
    }
    cancleDialog()
    // Built before the response is checked so the failure branch still refreshes with the subtype
    // and template patrol type set.
    val model = TaskModel().apply {
        this.taskSubType   = taskSubType
        this.patrolSubType = PatrolSubType.PATROL_TEMPLATE.name
    }
    if (resp != null && resp.isSucceed) {
        model.storeCheckUser  = resp.data?.storeCheckUser
        model.patrolExecutors = resp.data?.patrolExecutors
        // Removes in place users whose store fails the union check on the two inspection modules.
        model.storeCheckUser?.let { users ->
            val it = users.iterator()
            while (it.hasNext()) {
                val user = it.next()
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        user.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    it.remove()
                }
            }
        }
        // Same union check as for storeCheckUser, applied to executors; a null list is skipped.
        model.patrolExecutors?.let { executors ->
            val it = executors.iterator()
            while (it.hasNext()) {
                val executor = it.next()
                if (!AuthModulesUtil.hasAuthModulesUnion(
                        executor.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name
                    )
                ) {
                    it.remove()
                }
            }
        }
        refreshView(model)
    } else {
        refreshView(model)
        // A literal "null" string counts as missing, like an empty one.
        var des = resp?.errorDescription
        if ("null" == des || TextUtils.isEmpty(des)) des = resources.getString(R.string.str_request_error)
        koToast(des.toString())
    }
}
