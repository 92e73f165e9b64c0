package com.norbetro.online.fragment.maindashboard

internal class SaleChartChainTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): Any {
        // isChain is read per call: true selects dateHuan, false selects dateTong.
        return fragment.createAccBusinessIndexAsyncTask(if (fragment.isChain) fragment.currentDate.dateHuan else fragment.currentDate.dateTong)
    }

}
