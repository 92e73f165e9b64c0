/*
 * Requests realtime flow data for the fragment's currentDate, read at the moment run is called,
 * not when the task is built.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

internal class FlowCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<AccRealtimeIndexFlowModel>? {
        return fragment.createFlowAsyncTask(fragment.currentDate)
    }

}
