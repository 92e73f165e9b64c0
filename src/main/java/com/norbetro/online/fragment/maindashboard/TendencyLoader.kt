/*
 * Runs this-period and last-period trend requests in parallel on IO, plus a same-time-last-week
 * request in mode 2. It also fetches weather for both periods when stores are selected and the
 * time type is DAY. Results go into fragment fields, then the views refresh and the dialog closes.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

internal suspend fun CusFlowAreaDashboardFragment.loadTendency() {
    val respList =
        coroutineScope {
            val inDoorArea =
                if (areaMode == "STORE_AREA" && instoreAreaId != null) {
                    arrayListOf(instoreAreaId!!)
                } else {
                    null
                }
            val curTask = async(Dispatchers.IO) { CurrentTendencyTask(this@loadTendency, inDoorArea).execute() }
            val lastTask = async(Dispatchers.IO) { lastTask(inDoorArea) }
            val defList =
                if (currentDate.getMode() == 2) {
                    val lastWeekTask = async(Dispatchers.IO) { LastWeekTendencyTask(this@loadTendency).execute() }
                    awaitAll(curTask, lastTask, lastWeekTask)
                } else {
                    awaitAll(curTask, lastTask)
                }
            // Cleared first, so weather from an earlier load doesn't survive when the condition
            // below fails.
            weatherRespList = null
            if (!selectedStoreIds.isNullOrEmpty() && currentDate.timeType == "DAY") {
                val curWeatherTask = async(Dispatchers.IO) { CurrentWeatherTask(this@loadTendency).execute() }
                val lastWeatherTask = async(Dispatchers.IO) { lastWeatherTask() }
                weatherRespList = awaitAll(curWeatherTask, lastWeatherTask)
            }
            defList
        }
    // Results are ordered: this period, last period, same time last week
    for ((index, resp) in respList.withIndex()) {
        // A failed or empty response leaves that field at its previous value.
        if (resp != null && resp.isSucceed() && resp.data != null) {
            when (index) {
                0 -> {
                    dataThisPeriod = resp.data as StoreTendencyModel
                }
                1 -> {
                    dataLastPeriod = resp.data as StoreTendencyModel
                }
                2 -> {
                    dataLastWeekThisTime = resp.data as StoreTendencyModel
                }
            }
        }
    }
    refreshInStoreCompareView()
    refreshTendencyView()
    refreshChartView()
    cancleDialog()
}
