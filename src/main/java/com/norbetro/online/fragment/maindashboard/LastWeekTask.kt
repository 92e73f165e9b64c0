/*
 * Passes lastWeekThisDay's range, with the current time type, groups and stores, as built
 * parameters to getCusFlowOverallResult.
 */
package com.norbetro.online.fragment.maindashboard

class LastWeekTask(val fragment: LiveAreaDashboardFragment) {

    fun run() =
        fragment.getCusFlowOverallResult(fragment.buildReqParams(fragment.lastWeekThisDay.startDateLong.toString(), fragment.lastWeekThisDay.endDateLong.toString(), fragment.currentTimeType, fragment.selectedGroupIds, fragment.selectedStoreIds))

}
