/*
 * Fetches one task's details off the UI thread, stores the response data on the activity and posts
 * the outcome to GetDetailsUiAction on the UI thread; any exception is printed and the UI action
 * still runs.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.TaskListModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class GetDetailsTask(val activity: NewTaskDetailsActivity): (AnkoAsyncContext<NewTaskDetailsActivity>)->Unit{
    override fun invoke(context: AnkoAsyncContext<NewTaskDetailsActivity>) {
        val call = RetrofitManager.getRetrofitService().getTaskDetail(activity.mTaskId)
        // Stays null if the call or its conversion throws, so the UI action must cope with a
        // missing response.
        var getTaskDetailResp :CommonResp<TaskListModel>? = null
        var isSucceed = false
        try {
            val response = call.execute()
            getTaskDetailResp = RetrofitManager.transFormer(response)
            isSucceed = getTaskDetailResp.isSucceed()
            activity.mTaskDetail = getTaskDetailResp.data
        }catch (ex: Exception){
            ex.printStackTrace()
        }
        context.uiThread(GetDetailsUiAction(this,isSucceed,getTaskDetailResp))
    }
}
