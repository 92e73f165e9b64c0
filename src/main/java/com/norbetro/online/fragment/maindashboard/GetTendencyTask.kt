/*
 * Loads the trend data for the dashboard. The current period, the previous period and, in HOUR
 * mode, the same day a week earlier are fetched in parallel on the IO pool, along with weather for
 * DAY mode when stores are selected. Once all calls finish, the successful results are stored on
 * the fragment, the refresh spinner or loading dialog is dismissed, and the header, chart and
 * detail list are redrawn.
 */
package com.norbetro.online.fragment.maindashboard

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.LiveDashBoardDataModel
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.TypeShowWidget

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

/**
 *获取客流趋势数据
 */
suspend fun LiveAreaDashboardFragment.getTendencyTask(scope: CoroutineScope) = scope.async {
    //异步，读取当前和上个周期的数据
    val deferredTasks = mutableListOf<Deferred<CommonResp<LiveDashBoardDataModel>?>>()
    // The loop below assigns results by position, so the add order must stay current, last period,
    // last week.
    deferredTasks.add(async(Dispatchers.IO) {
        CurrentTask(this@getTendencyTask).run()
    })
    deferredTasks.add(async(Dispatchers.IO) {
        LastPeriodTask(this@getTendencyTask).run()
    })

    //小时模式，需要加载7天前那天的数据
    if (currentSelectedDate.timeType == "HOUR") {
        // Added only in HOUR mode, so index 2 exists only then and dataLastWeekThisDay is
        // otherwise left untouched.
        deferredTasks.add(async(Dispatchers.IO) {
            LastWeekTask(this@getTendencyTask).run()
        })
    }
    //等待全部异步执行结束
    val commonRespList = deferredTasks.awaitAll()
    //清空
    weatherRespList = null
    //天气
    if(!selectedStoreIds.isNullOrEmpty()
        && currentSelectedDate.timeType == "DAY"){
        //当天
        val curWeatherDeferred = async(Dispatchers.IO) {
            LiveAreaCurrentWeatherTask(this@getTendencyTask).run()
        }

        //上一周期
        val lastWeatherDeferred = async(Dispatchers.IO) {
            createWeatherTask(lastPeriodDate)
        }
        // The list holds current weather first, then last period, and stays null when this branch
        // is skipped.
        weatherRespList = listOf(curWeatherDeferred, lastWeatherDeferred).awaitAll()
    }
    //放在单独循环处理，因为可能取不到某一条数据
    for ((i, it) in commonRespList.withIndex()) {
        // A null, failed or data-less response keeps that field's previous value instead of
        // clearing it.
        if (it != null && it.isSucceed && null != it.data) {
            when (i) {
                0 -> dataThisPeriod = it.data!!
                1 -> dataLastPeriod = it.data!!
                2 -> dataLastWeekThisDay = it.data!!
            }
        }
    }
    //取消刷新进度
    if (requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
    } else {
        cancleDialog() //取消加载对话框
    }
    //显示详情布局
    requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
        .showDetailLay(this@getTendencyTask.checkFlowAuthority())
    //显示客流趋势图表
    refreshChartView()
    //显示折线图详情数据
    val typeShowDataList = packTrendViewData()
    requireView().findViewById<TypeShowWidget>(R.id.type_show_wt).setData(typeShowDataList)
}!!.await()
