/*
 * Requests the tendency for the same day one week earlier, using the current timeType, no area
 * IDs, and the selected group and stores.
 */
package com.norbetro.online.fragment.maindashboard

class LastWeekTendencyTask(private val fragment: CusFlowAreaDashboardFragment) {

    fun execute() = fragment.getCusFlowTendency(
        fragment.buildReqParams(
            fragment.currentDate.lastWeekThisDay.startDateLong.toString(),
            fragment.currentDate.lastWeekThisDay.endDateLong.toString(),
            fragment.currentDate.timeType,
            null,
            null,
            fragment.selectedGroupId,
            fragment.selectedStoreIds
        )
    )
}
