/*
 * Requests business index chart data through the fragment for dateHuan when isChain is set, else
 * for dateTong.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel

internal class SaleChartChainTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<List<AccBusinessIndexChartModel>>? {
        // Both dates come from currentDate as it stands at call time.
        return fragment.createAccBusinessIndexAsyncTask(if (fragment.isChain) fragment.currentDate.dateHuan else fragment.currentDate.dateTong)
    }

}
