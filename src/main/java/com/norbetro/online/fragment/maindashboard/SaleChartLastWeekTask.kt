/*
 * Requests business index chart data for the date PickerDateBaseModel.getLastWeekThisDay derives
 * from the fragment's currentDate.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel

internal class SaleChartLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): CommonResp<List<AccBusinessIndexChartModel>>? {
        // Computed per call, so later currentDate changes apply.
        return fragment.createAccBusinessIndexAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
