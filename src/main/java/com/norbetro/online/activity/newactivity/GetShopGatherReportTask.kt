/*
 * Requests the shop gather report for parentId off the UI thread, stores its data in the
 * activity's mShopGatherReport and posts the success flag to GetShopGatherReportUiAction on the UI
 * thread.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class GetShopGatherReportTask(val activity:NewTaskDetailsActivity,val parentId:String):(AnkoAsyncContext<NewTaskDetailsActivity>)->Unit{
    override fun invoke(context: AnkoAsyncContext<NewTaskDetailsActivity>) {
        val call = RetrofitManager.getRetrofitService().getShopGatherReport(parentId)
        var getGatherReportResp :CommonResp<*>? = null
        var isSucceed = false
        try {
            val response = call.execute()
            getGatherReportResp = RetrofitManager.transFormer(response)
            isSucceed = getGatherReportResp.isSucceed()
            // The !! makes a missing data field throw here, and the catch below absorbs it.
            activity.mShopGatherReport = getGatherReportResp.data!!
        }catch (ex: Exception){
            ex.printStackTrace()
        }
        context.uiThread(GetShopGatherReportUiAction(this,isSucceed))
    }
}
