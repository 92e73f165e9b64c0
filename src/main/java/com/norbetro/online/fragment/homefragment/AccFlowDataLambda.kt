/*
 * Gathers customer-flow counts for the home page and passes them to calcAccFlowData. It first
 * builds the date windows. It then prepares the area tree on the IO dispatcher and takes the first
 * area's id, and without one every figure is zero. Five tasks then run at the same time in the
 * given scope, one per window, all sharing the same group id. The customerPersonNum of each result
 * is read, with 0.0 as the fallback.
 */
package com.norbetro.online.fragment.homefragment

import android.text.TextUtils
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.getSameTimeDaysAgo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref

suspend fun HomeMainFragment.accFlowData(scope: CoroutineScope, queryLast30:CusFlowQueryByDate){
    // Seven-day window at daily granularity, used for the 7-day total.
    val last7InoutQuery = DateToolModel.getPastDay(7).apply {
        timeType = "DAY"
    }

    val yesterDay = PickerDateBaseModel.getYesterday()

    val timePair = yesterDay.getDateHuan()
    // Both bounds of yesterday's range are shifted by getSameTimeDaysAgo with -7, at hourly
    // granularity; this is the window handed to LastWeekDayTask.
    val yesterday = CusFlowQueryByDate().apply {
        startTime = getSameTimeDaysAgo(yesterDay.startDateLong, -7)
        endTime = getSameTimeDaysAgo(yesterDay.endDateLong, -7)
        timeType = "HOUR"
    }

    // 获取第一个区域的 id
    var validId : String? = null
    val doorQuery = NativeTreeRequestParam(false, false, listOf(64))
    val doorQueryRef = Ref.ObjectRef<NativeTreeRequestParam>().apply { element = doorQuery }
    // withContext suspends until the prepare task ends, so the area list read next is built for
    // this same request's paramKey.
    withContext(Dispatchers.IO) { AccFlowPrepareTask(doorQueryRef)() }
    val hasAreaList = StoreAreaDataManager.getAreaList(doorQuery.paramKey)
    if(hasAreaList.isNotEmpty()) validId = hasAreaList[0].id
    // With no area id, no flow request is made and all five figures are reported as 0.0.
    if(TextUtils.isEmpty(validId)) return calcAccFlowData(0.0,0.0,0.0,0.0,0.0)
    val groupId = Ref.ObjectRef<String?>().apply { element = validId }

    // 昨日
    val yesterdayDef = scope.async(Dispatchers.IO,block = { YesterdayTask(yesterDay, groupId)() })
    // 前天
    val theDayBeforeYesterdayDef = scope.async(Dispatchers.IO, block = { LastDayTask(timePair, groupId)() })
    // 上周同日
    val lastWeekDef = scope.async(Dispatchers.IO, block = { LastWeekDayTask(yesterday, groupId)() })
    // 7日累计
    val last7Def = scope.async(Dispatchers.IO, block = { Last7Task(last7InoutQuery, groupId)() })
    // 30天累计
    val last30Def = scope.async(Dispatchers.IO, block = { Last30Task(queryLast30, groupId)() })

    // 获取到各个时段的数据
    val yesterdayResp = yesterdayDef.await()
    // The tasks already run in parallel; awaiting them in sequence only fixes the order in which
    // results are collected, and a task that failed rethrows here.
    val theDayBeforeYesterdayResp = theDayBeforeYesterdayDef.await()
    val lastWeekResp = lastWeekDef.await()
    val last7Resp = last7Def.await()
    val last30Resp = last30Def.await()

    // A null response, data that is not a map or a missing key each yield 0.0; a present value
    // must be a Double for the cast to pass.
    val last7Count = ((last7Resp?.data as? MutableMap<*, *>)?.let {
        it["customerPersonNum"]
    } ?: 0.0) as Double

    val last30Count = ((last30Resp?.data as? MutableMap<*, *>)?.let {
        it["customerPersonNum"]
    } ?: 0.0) as Double

    val yesterdayCount = ((yesterdayResp?.data as? MutableMap<*, *>)?.let {
        it["customerPersonNum"]
    } ?: 0.0) as Double

    val theDayBeforeYesterdayCount = ((theDayBeforeYesterdayResp?.data as? MutableMap<*, *>)?.let {
        it["customerPersonNum"]
    } ?: 0.0) as Double

    val lastWeekCount = ((lastWeekResp?.data as? MutableMap<*, *>)?.let {
        it["customerPersonNum"]
    } ?: 0.0) as Double

    calcAccFlowData(last7Count, last30Count, yesterdayCount, theDayBeforeYesterdayCount, lastWeekCount)
}
