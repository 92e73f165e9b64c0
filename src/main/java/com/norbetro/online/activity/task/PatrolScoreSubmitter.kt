/*
 * Changes the task status with the flag false on the IO dispatcher while a wait dialog is shown.
 * On success, it records the task's id and name in the shop gather report's name map. If the task
 * is PROCESSING and a report draft with an id exists, it opens the score-mark screen with that
 * draft. The result of that screen decides whether the task details screen closes. On failure, it
 * shows a toast.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import android.content.Intent
import android.text.TextUtils

import androidx.activity.result.contract.ActivityResultContracts

import com.norbetro.online.R
import com.norbetro.online.activity.patrolreport.PatrolScoreMarkActivity
import com.norbetro.online.util.koToast

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PatrolScoreSubmitter(private val router: TaskDetailsActivity.SelfCheckRouter) {

    suspend fun submit() {
        val activity = router.activity
        activity.showWaitDialog()
        val resp = withContext(Dispatchers.IO) {
            router.changeTaskStatus(false)
        }
        activity.cancleDialog()
        if (resp != null && resp.isSucceed) {
            val report = activity.shopGatherReport
            if (!TextUtils.isEmpty(report?.id)) {
                // The map is a fresh copy of the existing entries. An existing entry under the
                // same task id is overwritten, and a null map starts empty.
                val nameMap = HashMap<String, String>()
                nameMap.putAll(activity.shopGatherReport?.nameMap ?: emptyMap())
                val taskId = activity.taskModel.id
                val taskName = activity.taskModel.name
                // The entry is added only when both the id and the name are non-null.
                if (taskId != null && taskName != null) nameMap[taskId] = taskName
                activity.shopGatherReport?.nameMap = nameMap
            }
            if (activity.taskModel.status == "PROCESSING") {
                if (!TextUtils.isEmpty(activity.shopGatherReport?.id)) {
                    // This is set before launching. A 202 result resets it to false.
                    activity.statusChanged = true
                    val intent = Intent(activity, PatrolScoreMarkActivity::class.java)
                    // The report is passed as a Serializable extra, so its runtime type must
                    // implement Serializable or this cast throws.
                    intent.putExtra("KEY_PATROL_REPORT_DRAFT", activity.shopGatherReport as Serializable?)
                    intent.putExtra("fromTaskDetails", true)
                    val launcher = activity.forResult.with { result ->
                        when (result.resultCode) {
                            Activity.RESULT_OK -> activity.taskUpdated = true
                            202 -> {
                                activity.statusChanged = false
                                activity.taskUpdated = true
                                activity.finish()
                            }
                        }
                    }
                    launcher.launch(intent)
                }
            }
        } else {
            val message = resp?.errorDescription
            activity.koToast((if ("null" == message || TextUtils.isEmpty(message)) activity.resources.getString(R.string.str_request_error) else message).toString())
        }
    }
}
