/*
 * Requests business index chart data for the fragment's currentDate, read fresh on every run call.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel

internal class SaleChartDateTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<List<AccBusinessIndexChartModel>>? {
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate)
    }

}
