package com.norbetro.online.fragment.maindashboard

internal class SaleChartCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * Declared Any, so this result can never be null.
     */
    fun run(): Any {
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate)
    }

}
