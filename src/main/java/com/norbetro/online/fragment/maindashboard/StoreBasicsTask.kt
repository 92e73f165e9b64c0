/*
 * Fetches store basics for the fragment's selected period, time type and stores on a background
 * thread, then hands the response's data to two refresh methods on the UI thread. The request
 * carries no group ids.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreBasicsTask(val fragment: LiveAreaDashboardFragment) : (AnkoAsyncContext<LiveAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<LiveAreaDashboardFragment>) {
        val multiVerService = RetrofitManager.getMultiVerService()

        val reqParamsMap = HashMap<String, Any?>()
        reqParamsMap["startTime"] = fragment.currentSelectedDate.startDateLong.toString()
        reqParamsMap["endTime"] = fragment.currentSelectedDate.endDateLong.toString()
        reqParamsMap["timeType"] = fragment.currentTimeType
        reqParamsMap["storeIds"] = fragment.selectedStoreIds?.toTypedArray()
        val storeBasics = multiVerService.getStoreBasics(RetrofitManager.switchModelToBody(reqParamsMap))
        // Stays this default if execute or transFormer throws, so both views are still refreshed
        // with the default's data.
        var commonResp = CommonResp<StoreBasics>()
        try {
            commonResp = RetrofitManager.transFormer(storeBasics.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        context.uiThread(StoreBasicsUiUpdate(this, commonResp))
    }
}

class StoreBasicsUiUpdate(private val task: StoreBasicsTask, private val commonResp: CommonResp<StoreBasics>) : (LiveAreaDashboardFragment) -> Unit {

    override fun invoke(fragment: LiveAreaDashboardFragment) {

        // Skips the refresh once the activity is gone, so no view is touched after that.
        if (!task.fragment.isActivityAlive())
            return

        // The store-basics view and the weather view are both fed from this one response.
        task.fragment.refreshStoreBasicsView(commonResp.data)
        task.fragment.refreshWeatherView(commonResp.data)
    }

}
