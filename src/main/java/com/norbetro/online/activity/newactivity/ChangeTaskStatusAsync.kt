/*
 * Runs off the UI thread: asks the server with a blocking call to set the activity's task to
 * "PROCESSING", then passes the HTTP status code to ChangeTaskStatusUi on the UI thread.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class ChangeTaskStatusAsync(val activity: NewTaskDetailsActivity) : Function1<AnkoAsyncContext<NewTaskDetailsActivity>, Unit> {
    override fun invoke(it: AnkoAsyncContext<NewTaskDetailsActivity>) {

        val call = RetrofitManager.getRetrofitService().ChangeTaskStatus(activity.mTaskId, "PROCESSING")

        // This stays 0 when execute throws, so ChangeTaskStatusUi sees a non-200 code and does
        // nothing.
        var respCode: Int = 0

        try {
            val response = call.execute()
            respCode = response.code()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        it.uiThread(ChangeTaskStatusUi(this, respCode))
    }
}
