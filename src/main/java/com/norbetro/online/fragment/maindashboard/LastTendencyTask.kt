/*
 * Fetches the trend data for the previous period, using the fragment's current filters.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel

internal fun CusFlowAreaDashboardFragment.lastTask(inDoorAreaIds: ArrayList<String>?): CommonResp<out StoreTendencyModel>? {
    // The time type comes from currentDate, so both periods are queried at the same granularity.
    val params = buildReqParams(lastPeriodDate.startDateLong.toString() + "", lastPeriodDate.endDateLong.toString() + "", currentDate.timeType,inDoorAreaIds,null, selectedGroupId,selectedStoreIds)
    return getCusFlowTendency(params)
}
