/*
 * Counts the store's uploaded videos for the task's time window and, if any exist, starts
 * VideoPlayActivityV3 with extras chosen by task type, patrol subtype and draft state. Its result
 * updates the activity's taskUpdated and statusChanged flags.
 */
package com.norbetro.online.activity.task

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import androidx.activity.result.contract.ActivityResultContracts
import com.norbetro.online.R
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.data.CloudVideoCache
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.util.koToast
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** 摸店前校验门店视频数量，并按摸店类型启动 [VideoPlayActivityV3]。 */
suspend fun TaskDetailsActivity.PatrolRouter.checkPatrolVideo(taskDetails: TaskListModel) {
    // Written inside the IO block and read after withContext returns, so the check below sees the
    // PATROL count.
    var videoListSize = 0
    activity.apply { showWaitDialog(false) }
    withContext(Dispatchers.IO) {
        when (taskDetails.taskType) {
            "PATROL" -> {
                // Queries CloudVideoCache for this store between videoStartTime and videoEndTime;
                // only the returned count is used.
                videoListSize =
                    CloudVideoCache.getInstance().getUploadVideoLists(null, null,
                        taskDetails.storeId, taskDetails.videoStartTime,
                        taskDetails.videoEndTime, "FINISH", 1000, 0, null)
            }
            "CUSTOMER_TRACKING" -> {
            }
        }
    }
    activity.apply { cancleDialog() }

    // Task types other than PATROL leave the count at 0, as does an empty result, so they end here
    // with the no-video toast.
    if (videoListSize <= 0) {
        activity.koToast(activity.resources.getString(R.string.toast_no_vedieo))
    } else {
        activity.statusChanged = true
        // taskUpdated is set before launch only for tasks not already PROCESSING.
        if (activity.taskModel.status != "PROCESSING") activity.taskUpdated = true
        val intent = Intent(activity, VideoPlayActivityV3::class.java)
        // Any other task type adds no VIDEO_PATROL_TYPE extra.
        when (taskDetails.taskType) {
            "PATROL" -> intent.putExtra("VIDEO_PATROL_TYPE", 0)
            "CUSTOMER_TRACKING" -> intent.putExtra("VIDEO_PATROL_TYPE", 1)
        }
        // Template subtypes use load_type 52 or 53 and user-defined ones 56 or 57; the higher
        // value, with the draft report, is chosen only when the task is PROCESSING and
        // shopGatherReport has a non-empty id, otherwise the task details are sent. For example a
        // PROCESSING user-defined task with a draft id gets 57.
        when (taskDetails.patrolSubType) {
            "PATROL_TEMPLATE" -> {
                if (taskDetails.status == "PROCESSING") {
                    if (!TextUtils.isEmpty(activity.shopGatherReport?.id)) {
                        intent.putExtra("load_type", 53)
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", activity.shopGatherReport as Serializable?)
                    } else {
                        intent.putExtra("load_type", 52)
                        intent.putExtra("TASK_DETAIL", taskDetails)
                    }
                } else {
                    intent.putExtra("load_type", 52)
                    intent.putExtra("TASK_DETAIL", taskDetails)
                }
            }
            "PATROL_USER_DEFINED" -> {
                if (taskDetails.status == "PROCESSING") {
                    if (!TextUtils.isEmpty(activity.shopGatherReport?.id)) {
                        intent.putExtra("load_type", 57)
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", activity.shopGatherReport as Serializable?)
                    } else {
                        intent.putExtra("load_type", 56)
                        intent.putExtra("TASK_DETAIL", taskDetails)
                    }
                } else {
                    intent.putExtra("load_type", 56)
                    intent.putExtra("TASK_DETAIL", taskDetails)
                }
            }
        }
        intent.putExtra("fromTaskDetails", true)
        // A null store id is sent as an empty string.
        intent.putExtra("KEY_STORE_ID", taskDetails.storeId ?: "")
        // RESULT_OK marks the task updated; 202 also resets statusChanged and finishes this
        // activity.
        activity.forResult.with {
            when (it.resultCode) {
                Activity.RESULT_OK -> activity.taskUpdated = true
                202 -> {
                    activity.statusChanged = false
                    activity.taskUpdated = true
                    activity.finish()
                }
            }
        }.launch(intent)
    }
}
