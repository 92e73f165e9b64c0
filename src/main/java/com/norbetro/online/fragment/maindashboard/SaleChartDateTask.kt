package com.norbetro.online.fragment.maindashboard

internal class SaleChartDateTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * Passes currentDate unshifted, read when run() is called.
     */
    fun run(): Any {
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate)
    }

}
