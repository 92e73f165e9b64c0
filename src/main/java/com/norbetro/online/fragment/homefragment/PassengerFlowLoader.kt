/*
 * Fetches today's passenger flow off the UI thread and passes the success flag and response to
 * PassengerFlowUiUpdate on the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.passenger.xyChartModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PassengerFlowLoader(
    val fragment: NewHomeFragment) : (AnkoAsyncContext<NewHomeFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<NewHomeFragment>) {
        //当日客流获取
        val call = RetrofitManager.getRetrofitService().passengerInfo
        var commonResp: CommonResp<xyChartModel>? = null
        var isSucceed = false
        try {
            val response = call.execute()
            commonResp = RetrofitManager.transFormer(response)
            // A null transformed response makes the !! throw, which is caught, so isSucceed stays
            // false.
            isSucceed = commonResp!!.isSucceed
        } catch (e: Exception) {
            e.printStackTrace()
        }

        context.uiThread(PassengerFlowUiUpdate(this, isSucceed, commonResp))
    }
}
