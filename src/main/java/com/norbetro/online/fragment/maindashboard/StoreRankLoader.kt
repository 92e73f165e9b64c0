/*
 * Fetches the store rank for the selected group on a background thread and posts it to
 * StoreRankUiUpdater on the UI thread. The body carries the fragment's current data type, date
 * range, time type and isAsc flag.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreRankLoader(private val fragment: CusFlowAreaDashboardFragment) :
    Function1<AnkoAsyncContext<CusFlowAreaDashboardFragment>, Unit> {

    override fun invoke(asyncCtx: AnkoAsyncContext<CusFlowAreaDashboardFragment>) {
        val areaStoreRanService = RetrofitManager.multiVerService
        var respAreaStoreRankData: CommonResp<AreaStoreRankModel> = CommonResp()
        // Values may be null here, so the fragment fields go into the body unchecked.
        val params = hashMapOf<String, Any?>()
        params["realType"] = fragment.currentDataType
        params["startTime"] = fragment.currentDate.startDateLong.toString()
        params["endTime"] = fragment.currentDate.endDateLong.toString()
        params["isAsc"] = fragment.isAsc
        params["timeType"] = fragment.currentDate.timeType
        params["groupId"] = fragment.selectedGroupId
        val call = areaStoreRanService.getStoreRankOfArea(
            0, 10, RetrofitManager.switchModelToBody(params)
        )
        try {
            respAreaStoreRankData = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            // On failure the default empty response is still passed on.
            e.printStackTrace()
        }
        asyncCtx.uiThread(StoreRankUiUpdater(fragment, respAreaStoreRankData))
    }
}
