/*
 * Fetches current-period data for the fragment's contrastDimension on a background thread. On the
 * UI thread it stores the data in the fragment's dataThisPeriod and redraws the table with no
 * ordering.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class MultiData2Task(private val fragment:CusFlowUnitAreaDashboardFragment) : (AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) {

        // Stays an empty CommonResp if the call throws, so dataThisPeriod is then set from this
        // empty response and not left from an earlier load.
        var respMultiData1 :CommonResp<CusFlowMultiUseModel> = CommonResp()

        try {
            RetrofitManager.getMultiVerService().getMultiData(fragment.packRequest(fragment.currentDate,fragment.contrastDimension)).execute().run {
                respMultiData1 = RetrofitManager.transFormer(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {

            if (!fragment.isActivityAlive())
                return@uiThread
            fragment.dataThisPeriod = respMultiData1.data
            fragment.refreshTableView("null",OrderType.NONE.name)
        }
    }
}
