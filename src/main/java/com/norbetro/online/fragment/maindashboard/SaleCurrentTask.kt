package com.norbetro.online.fragment.maindashboard

internal class SaleCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * The return is non-null Any, unlike SaleHuanTask and SaleLastWeekTask, which allow null.
     */
    fun run(): Any {
        return fragment.createSaleAsyncTask(fragment.currentDate)
    }

}
