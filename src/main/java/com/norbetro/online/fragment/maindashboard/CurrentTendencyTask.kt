/*
 * Requests the tendency for the fragment's current date range with the given indoor area IDs,
 * which may be null, and the selected group and stores.
 */
package com.norbetro.online.fragment.maindashboard

class CurrentTendencyTask(
    private val fragment: CusFlowAreaDashboardFragment,
    private val inDoorAreaIds: ArrayList<String>?
) {

    fun execute() = fragment.getCusFlowTendency(
        fragment.buildReqParams(
            fragment.currentDate.startDateLong.toString(),
            fragment.currentDate.endDateLong.toString(),
            fragment.currentDate.timeType,
            inDoorAreaIds,
            null,
            fragment.selectedGroupId,
            fragment.selectedStoreIds
        )
    )
}
