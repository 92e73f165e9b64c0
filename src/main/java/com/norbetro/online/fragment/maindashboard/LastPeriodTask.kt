/*
 * Passes lastPeriodDate's range, with the current time type, groups and stores, as built
 * parameters to getCusFlowOverallResult.
 */
package com.norbetro.online.fragment.maindashboard

class LastPeriodTask(val fragment: LiveAreaDashboardFragment) {

    fun run() =
        fragment.getCusFlowOverallResult(fragment.buildReqParams(fragment.lastPeriodDate.startDateLong.toString(), fragment.lastPeriodDate.endDateLong.toString(), fragment.currentTimeType, fragment.selectedGroupIds, fragment.selectedStoreIds))

}
