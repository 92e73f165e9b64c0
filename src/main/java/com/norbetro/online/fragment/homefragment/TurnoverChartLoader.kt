/*
 * Background body of an Anko async task that loads turnover chart data with a blocking call. It
 * wraps the response through RetrofitManager.transFormer and passes the result and its success
 * flag to TurnoverChartUiUpdate on the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.passenger.xyChartModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call
import retrofit2.Response

class TurnoverChartLoader(private val fragment: NewHomeFragment) : Function1<AnkoAsyncContext<NewHomeFragment>, Unit>{
    override fun invoke(it: AnkoAsyncContext<NewHomeFragment>) {
        val turnoverChartInfo: Call<xyChartModel> = RetrofitManager.getRetrofitService().getTurnoverChartInfo()
        var resp: CommonResp<xyChartModel>? = null
        // Stays false when the call throws; resp may still be set while isSucceed is false, but
        // the UI step ignores it then.
        var isSucceed = false
        try {
            val response: Response<xyChartModel> = turnoverChartInfo.execute()
            resp = RetrofitManager.transFormer(response)
            isSucceed = resp.isSucceed()
        } catch (e: Exception){
            e.printStackTrace()
        }

        it.uiThread(TurnoverChartUiUpdate(fragment, isSucceed, resp))
    }
}
