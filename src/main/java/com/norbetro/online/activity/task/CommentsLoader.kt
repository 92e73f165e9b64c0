/*
 * Loads the task's comments off the main thread and shows them in the task details list. The
 * request depends on the task sub-type: self-check tasks use the self-check comments call, and all
 * other tasks use the patrol comments call. On success, the shared list is rebuilt with comments
 * first and statistics after. On failure, a toast is shown.
 */
package com.norbetro.online.activity.task

import android.text.TextUtils

import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.util.koToast

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CommentsLoader(private val activity: TaskDetailsActivity) {

    suspend fun load() {
        val resp = withContext(Dispatchers.IO) {
            if (activity.taskModel.taskSubType == PatrolTaskSubType.SELF_CHECK.name)
                activity.getSelfCheckComments()
            else activity.getPatrolComments()
        }
        // Runs before the response is checked, so the refresh finishes on both success and
        // failure.
        activity.checkRefreshComplete()
        if (resp != null && resp.isSucceed) {
            activity.commentsData.clear()
            val list = resp.data
            // When data is null, only commentsData is cleared and the list on screen stays as it
            // was.
            if (list != null) {
                activity.commentsData.addAll(list)
                activity.dynamicList.clear()
                // Statistics entries are always appended after the comments.
                activity.dynamicList.addAll(activity.commentsData)
                activity.dynamicList.addAll(activity.statisticsData)
                activity.adapter.notifyDataSetChanged()
            }
        } else {
            // A null response gives a null message, which falls back to the generic request-error
            // text, as do an empty message and the literal "null".
            val message = resp?.errorDescription
            activity.koToast((if ("null" == message || TextUtils.isEmpty(message))
                activity.resources.getString(R.string.str_request_error) else message).toString())
        }
    }
}
