/*
 * Changes the task status on the IO dispatcher behind a wait dialog; on success it records the
 * formatted shop task in the draft's name map and continues into startPatrolInternal, otherwise it
 * toasts the error.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 调用接口修改任务状态，成功后更新草稿中的名称映射并进入摸店流程。
 * 对应 [TaskDetailsActivity.PatrolRouter.startPatrol]。
 */
suspend fun TaskDetailsActivity.PatrolRouter.startPatrol() {
    activity.apply { showWaitDialog() }
    val resp = withContext(Dispatchers.IO) { changeTaskStatus() }
    activity.apply { cancleDialog() }

    if (resp?.isSucceed() == true) {
        val shopTasks = formatTaskModel()
        if (!TextUtils.isEmpty(activity.shopGatherReport?.id)) {
            // A fresh map is built from the existing entries and assigned back; the pair is added
            // only when both id and name are non-null.
            val map: MutableMap<String, String> = HashMap()
            map.putAll(activity.shopGatherReport?.nameMap ?: emptyMap())
            if (shopTasks.id != null && shopTasks.name != null) {
                map[shopTasks.id!!] = shopTasks.name!!
            }
            activity.shopGatherReport?.nameMap = map
        }
        startPatrolInternal(shopTasks)
    } else {
        var message = resp?.errorDescription
        // A literal "null" string is treated like an empty message.
        if ("null" == message || TextUtils.isEmpty(message)) {
            message = activity.resources.getString(R.string.str_request_error)
        }
        activity.koToast(message.toString())
    }
}
