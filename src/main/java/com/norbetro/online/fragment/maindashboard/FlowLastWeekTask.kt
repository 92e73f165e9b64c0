/*
 * Requests realtime flow data for the date PickerDateBaseModel.getLastWeekThisDay derives from the
 * fragment's currentDate.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel

internal class FlowLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<AccRealtimeIndexFlowModel>? {
        // currentDate is read per call, so later date changes are picked up.
        return fragment.createFlowAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
