/*
 * Makes two blocking requests for AGE data on a background thread, one for the current period and
 * one for the last period. On the UI thread it builds pie-chart entries from both responses and
 * hands them to the fragment. Each request fails on its own, so a failure leaves only that
 * period's response empty while the other still reaches prepareData.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class MultiData1Task(private val fragment:CusFlowUnitAreaDashboardFragment) : (AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<CusFlowUnitAreaDashboardFragment>) {

        // Both responses start as fresh CommonResp objects, so the UI step has something to read
        // even when a request throws.
        var respMultiData1 :CommonResp<CusFlowMultiUseModel> = CommonResp()
        var respMultiData2 :CommonResp<CusFlowMultiUseModel> = CommonResp()
        try {
            RetrofitManager.getMultiVerService().getMultiData(fragment.packRequest(fragment.currentDate,"AGE")).execute().run {
                respMultiData1 = RetrofitManager.transFormer(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            RetrofitManager.getMultiVerService().getMultiData(fragment.packRequest(fragment.lastPeriodDate,"AGE")).execute().run {
                respMultiData2 = RetrofitManager.transFormer(this)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {

            // Stops before requireContext, which would throw once the fragment is detached.
            if (!fragment.isActivityAlive())
                return@uiThread
            val dataList = CusFlowMultiUseModel.prepareData(respMultiData1.data,respMultiData2.data,fragment.mainDimention,fragment.requireContext())
            fragment.refreshPieView(dataList)
        }
    }
}
