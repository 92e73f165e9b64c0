package com.norbetro.online.fragment.maindashboard

internal class FlowChainTask(private val fragment: AccFlowLiveDashboardFragment) {

    fun run(): Any {
        // isChain is checked on each run: true uses dateHuan, false uses dateTong.
        return fragment.createFlowAsyncTask(if (fragment.isChain) fragment.currentDate.dateHuan else fragment.currentDate.dateTong)
    }

}
