/*
 * Fetches customer-flow index data for this store over three windows (one day, past seven days,
 * past thirty days) in parallel on the IO dispatcher, writes three labelled figures into
 * accFlowSummaryMap and shows that map in the acc_flow_summary list. If any request throws,
 * awaitAll fails and coroutineScope cancels the other requests, so neither the map nor
 * checkRefreshComplete is reached. The code after awaitAll runs on the caller's dispatcher, so the
 * caller must be on a thread that may touch views.
 */
package com.norbetro.online.fragment.storeSummary

import com.norbetro.online.R
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.widget.patrolstatistics.StatisticsListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

//客流概况
internal suspend fun StoreStatisticsFragment.loadAccFlowSummary(): Unit = coroutineScope {
    // The index fixes each result's position: results 0, 1 and 2 are the one-, seven- and
    // thirty-day windows. The else branch cannot be reached with List(3).
    List(3) { index ->
        when (index) {
            0 -> async(Dispatchers.IO) { //过去一天
                val (startTime, endTime) = DateToolModel.getDay(1).run {
                    Pair(startDateLong, samedayEndlLongDate)
                }

                return@async CusFlowApi.getIndexData(
                    startTime = startTime,
                    endTime = endTime,
                    timeType = "DAY",
                    storeIds = this@loadAccFlowSummary.storeId
                )
            }

            1 -> async(Dispatchers.IO) { //过去七天
                val (startTime, endTime) = DateToolModel.getPastDay(7).run {
                    Pair(startDateLong, samedayEndlLongDate)
                }

                return@async CusFlowApi.getIndexData(
                    startTime = startTime,
                    endTime = endTime,
                    timeType = "DAY",
                    storeIds = this@loadAccFlowSummary.storeId
                )
            }
            2 -> async(Dispatchers.IO) { //过去三十天
                val (startTime, endTime) = DateToolModel.getPastDay(30).run {
                    Pair(startDateLong, samedayEndlLongDate)
                }

                return@async CusFlowApi.getIndexData(
                    startTime = startTime,
                    endTime = endTime,
                    timeType = "DAY",
                    storeIds = this@loadAccFlowSummary.storeId
                )
            }
            else -> throw IndexOutOfBoundsException()
        }
    }.awaitAll().also {
        // This check is always true here. A null response or a missing customerPersonNum leaves
        // that entry in the map unchanged.
        if (it.size >= 3) {
            // The value must be a Double, or the cast throws and checkRefreshComplete is skipped.
            it[0]?.data?.get("customerPersonNum")?.let {
                accFlowSummaryMap[getString(R.string.str_yesterday_indoor_no_unit)] =
                    kotFloatRound(it as Double).toInt().toString()
            }

            it[1]?.data?.get("customerPersonNum")?.let {
                // The seven-day total is passed with divisor 7.0, so 140 visits become 140.0 and
                // 7.0.
                accFlowSummaryMap[getString(R.string.str_mean_indoor_7_day)] =
                    kotDivideStrWithExceptionStr(it as Double, 7.0, "", 0)
            }

            it[2]?.data?.get("customerPersonNum")?.let {
                accFlowSummaryMap[getString(R.string.str_mean_indoor_30_day)] =
                    kotDivideStrWithExceptionStr(it as Double, 30.0, "", 0)
            }

            // view!! throws if the fragment's view was destroyed while the requests ran.
            view!!.findViewById<StatisticsListView>(R.id.acc_flow_summary).setData(accFlowSummaryMap)
        }
        checkRefreshComplete()
    }
}
