/*
 * Fetches the in-store rank for the selected store on a background thread and hands the result to
 * InStoreRankUiUpdater on the UI thread. It runs as an Anko async block, so the blocking
 * call.execute() stays off the main thread. Any request failure is swallowed, and the updater then
 * receives the default empty response.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.InstoreRankModel

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class InStoreRankLoader(
    private val fragment: CusFlowAreaDashboardFragment,
    private val instoreIds: ArrayList<String>
) : Function1<AnkoAsyncContext<CusFlowAreaDashboardFragment>, Unit> {

    override fun invoke(asyncCtx: AnkoAsyncContext<CusFlowAreaDashboardFragment>) {
        val inStoreRankService = RetrofitManager.multiVerService
        var inStoreRespData: CommonResp<InstoreRankModel> = CommonResp()
        val params = hashMapOf<String, Any>()
        params["startTime"] = fragment.currentDate.startDateLong.toString()
        params["endTime"] = fragment.currentDate.endDateLong.toString()
        params["timeType"] = fragment.currentDate.timeType
        params["inStorePtIds"] = instoreIds.toTypedArray()
        // The single selected store ID is wrapped into a one-element array, the same form used for
        // inStorePtIds.
        params["storeIds"] = arrayListOf(fragment.selectedStoreId).toTypedArray()
        val call = inStoreRankService.getInStoreRank(RetrofitManager.switchModelToBody(params))
        try {
            inStoreRespData = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            // a failed request leaves the empty response in place
        }
        asyncCtx.uiThread(InStoreRankUiUpdater(fragment, inStoreRespData))
    }
}
