/*
 * Loads task details under a wait dialog, picking the self-check or patrol request by the
 * activity's taskType. On failure, it toasts the error, settles the refresh and closes the
 * activity. On success, it stores the task and refreshes the views. It then loads comments plus
 * statistics for a main task. Otherwise it loads comments and, when committing is enabled, the
 * shop report.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils
import android.text.format.DateUtils
import android.widget.Toast
import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.TaskType
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class TaskDetailsCoroutine(private val activity: TaskDetailsActivity) {
    suspend operator fun invoke() {
        activity.showWaitDialog(false)
        val resp = withContext(Dispatchers.IO) {
            if (activity.taskType == TaskType.STORE_SELF_CHECK.name) {
                activity.getSelfCheckTaskDetails()
            } else {
                activity.getPatrolTaskDetails()
            }
        }
        if (resp?.isSucceed() != true) {
            val error =
                if (resp?.errorDescription == "null" || TextUtils.isEmpty(resp?.errorDescription)) {
                    activity.getString(R.string.str_request_error)
                } else {
                    resp?.errorDescription
                }
            koToast(activity, "$error", Toast.LENGTH_LONG)
            activity.checkRefreshComplete()
            activity.finish()
        } else {
            // A null payload becomes an empty TaskModel, so later reads of taskModel need no null
            // checks.
            activity.taskModel = (resp.data ?: TaskModel())
            // Type and subtype are taken from the activity's taskType here, replacing what the
            // response held.
            if (activity.taskType == TaskType.STORE_SELF_CHECK.name) {
                activity.taskModel.taskType = TaskType.STORE_SELF_CHECK.name
                activity.taskModel.taskSubType = PatrolTaskSubType.SELF_CHECK.name
            }
            activity.refreshTaskModel()
            activity.refreshView()
            if (activity.taskModel.mainTask == true) {
                //获取评论
                activity.getMainTaskComments()
                activity.getStatisticsData()
            } else {
                //获取评论
                activity.getCommentsData()
                if (activity.taskRouter.isCommitEnabled()) {
                    activity.getShopGatherReport()
                    if (arrayOf(
                            PatrolTaskSubType.PATROL_LIVE.name,
                            PatrolTaskSubType.SELF_CHECK.name
                        ).contains(activity.taskModel.taskSubType)
                    ) {
                        //定位
                        activity.refreshLocation()
                        // For live patrol and self-check subtypes, waits two seconds (2 × 1000 ms)
                        // after requesting location before checkRefreshComplete runs.
                        delay(DateUtils.SECOND_IN_MILLIS * 2L)
                    }
                }
            }
            activity.checkRefreshComplete()
        }
    }
}
