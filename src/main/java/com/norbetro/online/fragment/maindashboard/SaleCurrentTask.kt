package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

internal class SaleCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * The result is null when the request fails, as for SaleHuanTask and SaleLastWeekTask.
     */
    fun run(): CommonResp<Map<String, Any>>? {
        return fragment.createSaleAsyncTask(fragment.currentDate)
    }

}
