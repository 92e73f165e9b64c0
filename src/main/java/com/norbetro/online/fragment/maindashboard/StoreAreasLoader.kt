/*
 * Calls getStoreAreas with 0, 500 and the selected store ID off the main thread. It passes the
 * response to StoreAreasUiUpdater on the UI thread.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel

import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreAreasLoader(private val fragment: CusFlowAreaDashboardFragment) :
    Function1<AnkoAsyncContext<CusFlowAreaDashboardFragment>, Unit> {

    override fun invoke(asyncCtx: AnkoAsyncContext<CusFlowAreaDashboardFragment>) {
        val call = RetrofitManager.retrofitService
            .getStoreAreas(0, 500, fragment.selectedStoreId)
        var respData: CommonResp<PageListContainer<InStoreAreaModel>> = CommonResp()
        try {
            respData = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            // The error is only logged; the default empty response still reaches the updater,
            // which then clears the area lists.
            e.printStackTrace()
        }
        asyncCtx.uiThread(StoreAreasUiUpdater(fragment, respData))
    }
}
