/*
 * Sends a care-off request for the activity's task and the given personId off the UI thread, then
 * posts the success flag and the response to TaskCareOffUiAction on the UI thread.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class TaskCareOffTask(val activity: NewTaskDetailsActivity,val personId:String) : (AnkoAsyncContext<NewTaskDetailsActivity>)-> Unit{
    override fun invoke(context: AnkoAsyncContext<NewTaskDetailsActivity>) {
        val call = RetrofitManager.getRetrofitService().putTaskCareOff(activity.mTaskId, personId)
        // Stays null when the call or its conversion throws, and the UI action then falls back to
        // a generic message.
        var commonResp: CommonResp<*>? = null
        var isSucceed = false
        try {
            val execute = call.execute()
            commonResp = RetrofitManager.transFormer(execute)
            isSucceed = commonResp.isSucceed()
        }catch (ex: Exception){
            ex.printStackTrace()
        }
        context.uiThread(TaskCareOffUiAction(this,isSucceed,commonResp))
    }
}
