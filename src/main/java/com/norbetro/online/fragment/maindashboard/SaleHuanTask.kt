package com.norbetro.online.fragment.maindashboard

internal class SaleHuanTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * Returns Any?, so callers must handle a null result.
     */
    fun run(): Any? {
        return fragment.createSaleAsyncTask(fragment.currentDate.dateHuan)
    }

}
