/*
 * Passes the selected date range, time type, groups and stores, built by buildReqParams, to
 * getCusFlowOverallResult.
 */
package com.norbetro.online.fragment.maindashboard

class CurrentTask(val fragment: LiveAreaDashboardFragment) {

    fun run() =
        fragment.getCusFlowOverallResult(fragment.buildReqParams(fragment.currentSelectedDate.startDateLong.toString(), fragment.currentSelectedDate.endDateLong.toString(), fragment.currentTimeType, fragment.selectedGroupIds, fragment.selectedStoreIds))

}
