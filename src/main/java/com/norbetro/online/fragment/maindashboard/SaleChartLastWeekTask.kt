package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

internal class SaleChartLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): Any {
        // The shifted date is worked out from currentDate on every run, not cached.
        return fragment.createAccBusinessIndexAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
