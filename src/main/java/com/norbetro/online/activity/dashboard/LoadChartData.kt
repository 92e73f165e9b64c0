/*
 * Loads the flow trend chart for the current period. The current and previous-period flow requests
 * start on the IO dispatcher before the branch on dateSelectedIndex, and the branch decides which
 * extra comparison and weather requests join them. All responses are awaited together, and the
 * current response's data goes into tendencyModel. Every branch then calls refreshChartView and,
 * after it, checkRefreshComplete.
 */
package com.norbetro.online.activity.dashboard

import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Each branch awaits the flow responses in request order, so network[0] is always the current
 * period's response.
 */
@Suppress("UNCHECKED_CAST")
suspend fun AccFlowOverviewActivity.loadChartData(scope: CoroutineScope) {
    // These dates go to refreshChartView together with the responses, and their order matches the
    // network indices: currentDate first, then dateHuan, and dateTong when a third flow request is
    // added.
    val mapTasks = mutableListOf<PickerDateBaseModel>()
    // Started before the when so that both requests run while the branch is chosen; every branch
    // awaits them as its first two entries.
    val curTask = scope.async(Dispatchers.IO) { currentFlowTask() }
    val lastTask = scope.async(Dispatchers.IO) { lastFlowTask() }
    mapTasks.add(currentDate)
    mapTasks.add(currentDate.dateHuan)
    when (dateSelectedIndex) {
        0, 1 -> {
            // Four requests in this order: current, previous period, last week and same day last
            // year. The chart gets an empty date list here instead of mapTasks.
            val weekTasks = listOf(
                curTask,
                lastTask,
                scope.async(Dispatchers.IO) { lastWeekFlowTask() },
                scope.async(Dispatchers.IO) { lastYearDayFlowTask() })
            val network = weekTasks.awaitAll()
            // network[0] is always the curTask result. A null response leaves tendencyModel null.
            val curResp = network[0]
            tendencyModel = curResp?.data
            refreshChartView(emptyList(), network)
            checkRefreshComplete()
        }

        4 -> {
            val yearTasks = listOf(
                curTask,
                lastTask
            )
            val network = yearTasks.awaitAll()
            val curResp = network[0]
            tendencyModel = curResp?.data
            refreshChartView(mapTasks, network)
            checkRefreshComplete()
        }
        3, 5 -> {
            // Added so that mapTasks keeps matching network, whose third entry is the dateTong
            // flow request below.
            mapTasks.add(currentDate.dateTong)
            val yyTasks = listOf(
                curTask,
                lastTask,
                scope.async(Dispatchers.IO) {
                    createFlowTask(currentDate.dateTong)
                })
            val network = yyTasks.awaitAll()
            var resultWeatherTasks : List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null
            // Weather data is only loaded when a store is selected
            if (selectedStoreId != null) {
                // The first two are LAZY and begin only once awaitAll starts them, while the
                // dateTong request starts when it is created.
                val weatherTasks = listOf(
                    scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        currentWeatherTask()
                    }, scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        lastWeatherTask()
                    }, scope.async(Dispatchers.IO) {
                        createWeatherTask(currentDate.dateTong)
                    }
                )
                resultWeatherTasks = weatherTasks.awaitAll()
            }

            val curResp = network[0]
            tendencyModel = curResp?.data

            refreshChartView(mapTasks, network, resultWeatherTasks)
            checkRefreshComplete()
        }
        else -> {
            // Covers index 2 and any value outside 0 to 5, with only the current and previous flow
            // plus the repeat weather pair.
            val weatherTasks = listOf(curTask, lastTask)
            val network = weatherTasks.awaitAll()
            // Stays null when no store is selected and is passed to refreshChartView as null.
            var resultWeatherTasks : List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null
            if (selectedStoreId != null) {
                val yyTasks = listOf(
                    scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        currentWeatherTaskRepeat()
                    },
                    scope.async(Dispatchers.IO, CoroutineStart.LAZY) {
                        lastWeatherTaskRepeat()
                    })
                resultWeatherTasks = yyTasks.awaitAll()
            }

            val curResp = network[0]
            tendencyModel = curResp?.data

            refreshChartView(mapTasks, network, resultWeatherTasks)
            checkRefreshComplete()
        }
    }
}
