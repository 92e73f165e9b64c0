/*
 * Fetches one page of comments for the activity's task with a blocking call off the UI thread. It
 * then passes the success flag and the parsed response to GetCommentsUi on the UI thread.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class GetCommentsAsync(val activity: NewTaskDetailsActivity, val page: Int) : Function1<AnkoAsyncContext<NewTaskDetailsActivity>, Unit> {
    override fun invoke(it: AnkoAsyncContext<NewTaskDetailsActivity>) {
        // The arguments are the given page, a fixed 2000, the task id and an empty string.
        val call = RetrofitManager.getRetrofitService().getComments(
                page,
                2000,
                activity.mTaskId,
                "")

        var resp: CommonResp<PageListContainer<CommentsModel>>? = null
        // This stays false when execute or transFormer throws, so the UI step leaves the comments
        // untouched.
        var isSucceed: Boolean = false

        try {
            val response = call.execute()
            resp = RetrofitManager.transFormer(response)

            isSucceed = resp.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }

        it.uiThread(GetCommentsUi(this, isSucceed, resp))

    }
}
