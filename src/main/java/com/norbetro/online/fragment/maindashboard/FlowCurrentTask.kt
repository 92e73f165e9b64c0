package com.norbetro.online.fragment.maindashboard

internal class FlowCurrentTask(private val fragment: AccFlowLiveDashboardFragment) {

    /**
     * Reads fragment.currentDate at call time and keeps no date of its own.
     */
    fun run(): Any {
        return fragment.createFlowAsyncTask(fragment.currentDate)
    }

}
