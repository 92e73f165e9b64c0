/*
 * Gets visitor counts for one, seven and thirty days in parallel through getCusFlowByDay on the IO
 * dispatcher. It then stores them in passengerFlowSummaryMap, shows the map in
 * passenger_flow_summary and calls checkRefreshComplete, following the same await-then-update
 * order as loadAccFlowSummary.
 */
package com.norbetro.online.fragment.storeSummary

import com.norbetro.online.R
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.widget.patrolstatistics.StatisticsListView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

//顾客流量概况
internal suspend fun StoreStatisticsFragment.loadCusFlowSummary(): Unit = coroutineScope {
    List(3) { index ->
        when (index) {
            0 -> async(Dispatchers.IO) {//过去一天
                return@async getCusFlowByDay(1)
            }
            1 -> async(Dispatchers.IO) {//过去7天
                return@async getCusFlowByDay(7)
            }
            2 -> async(Dispatchers.IO) {//过去30天
                return@async getCusFlowByDay(30)
            }
            else -> throw IndexOutOfBoundsException()
        }
    }.awaitAll().also {
        // A null result leaves its entry unchanged. The one-day count is stored as is, and the
        // longer windows get divisors 7.0 and 30.0, so 300 visits become 300.0 and 30.0.
        if (it.size >= 3) {
            it[0]?.let {
                passengerFlowSummaryMap[getString(R.string.str_today_indoor)] = it.toString()
            }

            it[1]?.let {
                passengerFlowSummaryMap[getString(R.string.str_mean_indoor_7_day)] =
                    kotDivideStrWithExceptionStr(it.toDouble(), 7.0, "", 0)
            }

            it[2]?.let {
                passengerFlowSummaryMap[getString(R.string.str_mean_indoor_30_day)] =
                    kotDivideStrWithExceptionStr(it.toDouble(), 30.0, "", 0)
            }

            // view!! throws if the view is gone by the time all three counts arrive.
            view!!.findViewById<StatisticsListView>(R.id.passenger_flow_summary).setData(passengerFlowSummaryMap)
        }
        checkRefreshComplete()
    }
}
