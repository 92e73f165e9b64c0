/*
 * Asks the fragment for realtime flow data on one of two dates derived from its currentDate, read
 * when run is called.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

internal class FlowChainTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<AccRealtimeIndexFlowModel>? {
        // isChain selects dateHuan; otherwise dateTong is used.
        return fragment.createFlowAsyncTask(if (fragment.isChain) fragment.currentDate.dateHuan else fragment.currentDate.dateTong)
    }

}
