package com.norbetro.online.fragment.maindashboard

internal class SaleChartHuanTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): Any {
        // Always uses dateHuan whatever isChain is, unlike SaleChartChainTask.
        return fragment.createAccBusinessIndexAsyncTask(fragment.currentDate.dateHuan)
    }

}
