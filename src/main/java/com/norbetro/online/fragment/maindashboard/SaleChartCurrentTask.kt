/*
 * Requests business index chart data for the fragment's currentDate; SaleChartDateTask issues the
 * same request.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel

internal class SaleChartCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * The result is null when the request fails.
     */
    fun run(): CommonResp<List<AccBusinessIndexChartModel>>? {
        // The date is read on each call, not captured at construction.
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate)
    }

}
