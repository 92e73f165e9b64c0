package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

internal class FlowLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): Any {
        // currentDate is read on each run, so date changes made after construction apply.
        return fragment.createFlowAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
