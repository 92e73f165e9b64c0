/*
 * Fetches a store ranking for the fragment's selected period, data type, time type, groups and
 * stores on a background thread. It then passes the response's data to refreshStoreRank on the UI
 * thread, unless the activity is no longer alive.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.StoreRankModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreRankTask(val fragment: LiveAreaDashboardFragment) : (AnkoAsyncContext<LiveAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<LiveAreaDashboardFragment>) {
        val multiVerService = RetrofitManager.getMultiVerService()
        // Kept as the default response if the call throws, so refreshStoreRank still runs with the
        // default's data.
        var commonResp = CommonResp<StoreRankModel>()
        val reqParamsMap = HashMap<String, Any?>()
        // realType carries the fragment's current data type, and limit is always sent as 5.
        reqParamsMap["realType"] = fragment.currentDataType
        reqParamsMap["limit"] = 5
        reqParamsMap["startTime"] = fragment.currentSelectedDate.startDateLong.toString()
        reqParamsMap["endTime"] = fragment.currentSelectedDate.endDateLong.toString()
        reqParamsMap["timeType"] = fragment.currentTimeType
        reqParamsMap["groupIds"] = fragment.selectedGroupIds?.toTypedArray()
        reqParamsMap["storeIds"] = fragment.selectedStoreIds?.toTypedArray()
        val storeRank = multiVerService.getStoreRank(RetrofitManager.switchModelToBody(reqParamsMap))

        try {
            commonResp = RetrofitManager.transFormer(storeRank.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Anko's uiThread skips this step if the async receiver has already been
        // garbage-collected.
        context.uiThread(StoreRankUiUpdate(this, commonResp))
    }
}

class StoreRankUiUpdate(private val task: StoreRankTask, private val commonResp: CommonResp<StoreRankModel>) : (LiveAreaDashboardFragment) -> Unit {

    override fun invoke(fragment: LiveAreaDashboardFragment) {

        if (!task.fragment.isActivityAlive())
            return

        task.fragment.refreshStoreRank(commonResp.data)
    }

}
