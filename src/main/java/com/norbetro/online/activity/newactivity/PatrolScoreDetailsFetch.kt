/*
 * Requests patrol score details from PatrolReportApi, passing the report returned by the
 * activity's buildCalcReport.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.retrofit.api.PatrolReportApi

internal class PatrolScoreDetailsFetch(private val activity: NewSpotShopActivity) {
    fun fetch() = PatrolReportApi.getPatrolScoreDetails(activity.buildCalcReport())
}
