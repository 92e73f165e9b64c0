/*
 * Runs on an Anko background thread. It fetches the per-date customer flow, turns it into a bundle
 * of day entries, picks three indoor counts by their position from the end of that list, then
 * posts everything to CusFlowUiLambda on the UI thread. The Ref holders carry the results out of
 * the try block and are passed even when the request throws, so the UI step always runs, with
 * defaults on failure.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateToolModel
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Loads the daily customer flow of the last 30 days (ending today) and hands it to CusFlowUiLambda
 * with today's, yesterday's and the same weekday's of last week indoor counts, all read from that
 * one list.
 */
class CusFlowDataLambda(val fragment: HomeMainFragment,
                        private val queryModel: CusFlowQueryByDate,
                        private val last30Menu: DateToolModel) : (AnkoAsyncContext<HomeMainFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<HomeMainFragment>) {
        val resp = Ref.ObjectRef<CommonResp<List<CusFlowCountResp>>?>()
        // Starts as an empty response rather than null, so the UI step still gets an object if
        // execute throws.
        resp.element = CommonResp()
        var dataBundle = CusFlowUtils.CusDataBundle()
        val todayIndoor = Ref.DoubleRef()
        val yesterdayIndoor = Ref.DoubleRef()
        val lastWeekIndoor = Ref.DoubleRef()
        try {
            val call = RetrofitManager.getRetrofitService().getCusFlowByDate(RetrofitManager.switchModelToBody(queryModel))
            resp.element = RetrofitManager.transFormer(call.execute())
            dataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle("DATE", last30Menu, resp.element?.data ?: emptyList(), CusFlowCountResp::class.java)
            val days = dataBundle.cusSimpleDataList
            // An out-of-range index or an entry that is not a count yields 0.0. With a 5-day list,
            // index 5 - 8 = -3 gives 0.0 for last week.
            fun indoorOf(index: Int) = (days.getOrNull(index)?.dataContainer as? CusFlowCountResp)?.indoor ?: 0.0
            // The list ends today, so size - 1 is today, size - 2 is yesterday and size - 8 is
            // seven days earlier. With 30 entries these are indexes 29, 28 and 22.
            todayIndoor.element = indoorOf(days.size - 1)
            yesterdayIndoor.element = indoorOf(days.size - 2)
            lastWeekIndoor.element = indoorOf(days.size - 8)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread(CusFlowUiLambda(this, resp, dataBundle, todayIndoor, yesterdayIndoor, lastWeekIndoor))
    }
}
