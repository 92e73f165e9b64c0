/*
 * Refreshes the dashboard's top indicators and charts by launching parallel IO requests in the
 * given scope, then rendering only if every one of them succeeded. Five groups of requests (sale,
 * flow, sale chart, customer, customer chart) each run as three tasks when the period is HOUR and
 * isChain is set, and as two otherwise. A business-time request always runs, and weather is
 * fetched only for a selected store by DAY. All results are collected before the fragment's build,
 * refresh and parse methods run, and checkRefreshComplete closes both the success and failure
 * paths.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 * Each async child is tied to the caller's scope. with(fragment) makes the fragment's state and
 * methods the receiver, yet the fragment is still passed explicitly to the task constructors.
 */
suspend fun CoroutineScope.refreshIndexChatData(fragment: AccFlowLiveDashboardFragment) {
    with(fragment) {
        //品牌
        val saleDataTaskList = if (currentDate.timeType == "HOUR" && isChain) {
            listOf(
                async(Dispatchers.IO) {
                    SaleCurrentTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    SaleHuanTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    SaleLastWeekTask(fragment).run()
                }
            )
        } else {
            listOf(
                async(Dispatchers.IO) {
                    saleDataTaskListCurrentDate(fragment)
                },
                async(Dispatchers.IO) {
                    saleDataTaskListChainAware(fragment)
                }
            )
        }

        val flowDataTaskList = if (currentDate.timeType == "HOUR" && isChain) {
            listOf(
                async(Dispatchers.IO) {
                    flowDataHourCurrentTask()
                },
                async(Dispatchers.IO) {
                    flowDataHourHuanTask()
                },
                async(Dispatchers.IO) {
                    FlowLastWeekTask(fragment).run()
                }
            )
        } else {
            listOf(
                async(Dispatchers.IO) {
                    FlowCurrentTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    FlowChainTask(fragment).run()
                }
            )
        }

        val saleChartDataTaskList = if (currentDate.timeType == "HOUR" && isChain) {
            listOf(
                async(Dispatchers.IO) {
                    SaleChartDateTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    SaleChartHuanTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    SaleChartLastWeekTask(fragment).run()
                }
            )
        } else {
            listOf(
                async(Dispatchers.IO) {
                    SaleChartCurrentTask(fragment).run()
                },
                async(Dispatchers.IO) {
                    SaleChartChainTask(fragment).run()
                }
            )
        }

        val customerDataTaskList = if (currentDate.timeType == "HOUR" && isChain) {
            listOf(
                async(Dispatchers.IO) {
                    customerDataHourCurrentTask()
                },
                async(Dispatchers.IO) {
                    customerDataHourHuanTask()
                },
                async(Dispatchers.IO) {
                    customerDataHourLastWeekTask()
                }
            )
        } else {
            listOf(
                async(Dispatchers.IO) {
                    customerDataCurrentTask()
                },
                async(Dispatchers.IO) {
                    customerDataChainAwareTask()
                }
            )
        }

        val customerChatTaskList = if (currentDate.timeType == "HOUR" && isChain) {
            listOf(
                async(Dispatchers.IO) {
                    customerChatHourCurrentTask()
                },
                async(Dispatchers.IO) {
                    customerChatHourHuanTask()
                },
                async(Dispatchers.IO) {
                    customerChatHourLastWeekTask()
                }
            )
        } else {
            listOf(
                async(Dispatchers.IO) {
                    customerChatCurrentTask()
                },
                async(Dispatchers.IO) {
                    customerChatChainAwareTask()
                }
            )
        }

        //营业时间任务
        val businessTimeTask = async(Dispatchers.IO) {
            accHeatBusinessTimeTask()
        }

        // Every task above has already started before this first await, so the requests overlap
        // and waiting on business time first does not hold the others back.
        val getBusinessTimeResp = businessTimeTask.await()

        // awaitAll returns results in launch order, so each index matches the task started at that
        // position in its list.
        val getSaleDataRespList = saleDataTaskList.awaitAll()

        val getFlowDataRespList = flowDataTaskList.awaitAll()

        val getSaleChartDataRespList = saleChartDataTaskList.awaitAll()

        val getCustomerDataRespList = customerDataTaskList.awaitAll()

        val getCustomerChartDataRespList = customerChatTaskList.awaitAll()

        //品牌无天气
        weatherRespList = null
        // weatherRespList was just cleared. For a brand view with no selected store, or for any
        // non-DAY period, refreshChartView therefore receives null. Otherwise it gets current then
        // chain-aware weather, fetched only after the other groups have finished.
        if (selectedStoreId != null && currentDate.timeType == "DAY") {
            val weatherTaskList = listOf(
                async(Dispatchers.IO) {
                    weatherTaskListCurrentDate(fragment)
                },
                async(Dispatchers.IO) {
                    weatherTaskListChainAware(fragment)
                }
            )

            weatherRespList = weatherTaskList.awaitAll()
        }

        // The safe call makes a null response count as failure. One failed item in any group sends
        // the whole refresh to the toast branch, and weather results are not checked.
        if (getBusinessTimeResp?.isSucceed() == true && getSaleDataRespList.all { it?.isSucceed() == true }
            && getFlowDataRespList.all { it?.isSucceed() == true }
            && getSaleChartDataRespList.all { it?.isSucceed() == true }
            && getCustomerDataRespList.all { it?.isSucceed() == true }
            && getCustomerChartDataRespList.all { it?.isSucceed() == true }) {
            //获取顶部数据与图标数据成功

            buildIndexData(
                getFlowDataRespList,
                getSaleDataRespList,
                getCustomerDataRespList
            )

            buildChatData(
                getFlowDataRespList,
                getSaleChartDataRespList,
                getCustomerChartDataRespList
            )

            refreshIndexView()

            // The data is read as a map keyed by businessStart and businessEnd. Because of the
            // safe calls, a missing key or a null map gives a null string rather than throwing.
            val getBusinessTimeResult = getBusinessTimeResp?.data

            val businessStart = getBusinessTimeResult?.get("businessStart")?.toString()

            // parseBusinessTime gets 0 for the start and 23 for the end as its second argument.
            // Both hours are set after refreshIndexView but before refreshChartView.
            businessStartHour = parseBusinessTime(businessStart, 0)

            val businessEnd = getBusinessTimeResult?.get("businessEnd")?.toString()

            businessEndHour = parseBusinessTime(businessEnd, 23)

            refreshChartView(weatherRespList)
        } else {
            //获取顶部数据与图标数据失败
            koToast(getString(R.string.toast_get_data_faild))
        }

        // Runs after both the success and the failure branch.
        checkRefreshComplete()
    }
}
