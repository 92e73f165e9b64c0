/*
 * Requests business index chart data for the dateHuan of the fragment's currentDate, whatever
 * isChain holds.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel

internal class SaleChartHuanTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<List<AccBusinessIndexChartModel>>? {
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate.dateHuan)
    }

}
