/*
 * Requests the selected store's in-store areas on a background thread and replaces the fragment's
 * inStoreAreaList with them. On the UI thread it picks the first area as the current one, reloads
 * the data and refreshes the filter view. The UI step acts only while the activity is alive and
 * areaMode is still STORE_AREA, so switching mode during the request skips the reload.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreAreasTask(private val fragment: CusFlowUnitAreaDashboardFragment) : (AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) {

        var commonResp : CommonResp<PageListContainer<InStoreAreaModel>>
        val storeAreas = RetrofitManager.getRetrofitService().getStoreAreas(0,500,fragment.selectedStoreId)
        try {
            storeAreas.execute().run {
                commonResp = RetrofitManager.transFormer(this)
                // The list is cleared only after the response has been converted, so if the call
                // throws, the earlier areas stay.
                fragment.inStoreAreaList.clear()
                fragment.inStoreAreaList.addAll(commonResp.data?.content ?: emptyList())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {

            if (!fragment.isActivityAlive())
                return@uiThread
            if (fragment.areaMode != "STORE_AREA")
                return@uiThread
            //更新默认选中的店内区域
            if (fragment.inStoreAreaList.isNotEmpty()){
                fragment.currentInStoreArea = fragment.inStoreAreaList[0]
            }
            fragment.loadData()
            fragment.refreshFilterView()
        }
    }
}
