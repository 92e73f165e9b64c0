/*
 * Returns getAccInStoreIndelSurvey's result for the current period, the selected store and three
 * fixed comma-joined codes.
 */
package com.norbetro.online.activity.dashboard

suspend fun AccFlowOverviewActivity.loadInStoreAreaRankResp() = getAccInStoreIndelSurvey(currentDate.startDateLong, currentDate.endDateLong, currentDate.timeType,
    selectedStoreId, "BM00019S002,BM00019S025,BM00019S102")
