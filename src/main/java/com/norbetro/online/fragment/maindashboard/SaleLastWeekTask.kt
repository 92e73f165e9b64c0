package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel

internal class SaleLastWeekTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * Nullable return, and the shifted date is derived from currentDate on each run.
     */
    fun run(): Any? {
        return fragment.createSaleAsyncTask(PickerDateBaseModel.getLastWeekThisDay(fragment.currentDate))
    }

}
