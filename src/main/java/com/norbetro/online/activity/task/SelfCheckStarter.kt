/*
 * Changes the task status with the flag true on the IO dispatcher, behind a wait dialog. On
 * success, it starts the self-check either from the existing draft or from the task. On failure,
 * it shows the server's error description or the generic request-error text.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.koToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

    class SelfCheckStarter(private val router: TaskDetailsActivity.SelfCheckRouter, private val taskModel: TaskModel) {
        suspend fun run() {
            val activity = router.activity
            activity.showWaitDialog()
            val resp = withContext(Dispatchers.IO) {
                router.changeTaskStatus(true)
            }
            activity.cancleDialog()
            if (resp != null && resp.isSucceed) {
                // Reads the status of the TaskModel given to the constructor, not the activity's.
                // The draft path is used only when that status is PROCESSING and the report has a
                // non-empty id.
                if (taskModel.status == "PROCESSING") {
                    if (TextUtils.isEmpty(activity.shopGatherReport?.id)) {
                        router.startSelfCheckByTask()
                    } else {
                        router.startSelfCheckByDraft()
                    }
                } else router.startSelfCheckByTask()
            } else {
                val message = resp?.errorDescription
                activity.koToast((if ("null" == message || TextUtils.isEmpty(message))
                    activity.resources.getString(R.string.str_request_error) else message).toString())
            }
        }
    }
