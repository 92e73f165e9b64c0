package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp

internal class SaleHuanTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * The result is null when the request fails, so callers must handle it.
     */
    fun run(): CommonResp<Map<String, Any>>? {
        return fragment.createSaleAsyncTask(fragment.currentDate.dateHuan)
    }

}
