/*
 * Runs on an Anko background thread to fetch the customer-flow totals for one store and one day,
 * then hands the result to CusFlowCountUiCallback on the UI thread. The query spans queryDate's
 * start time to the same day's end time. The response travels in a Ref.ObjectRef that the callback
 * reads, so the request has finished before uiThread is called.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.cusflow.model.query.CusFlowCountQuery
import com.norbetro.online.cusflow.model.resp.CusFlowTotalCountResp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.widget.videopatrol.StoreDataWidget
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CusFlowCountTask(
    val activity: VideoPlayActivityV4, val queryDate: DateToolModel, val dataView: StoreDataWidget) : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<VideoPlayActivityV4>) {
        val query = CusFlowCountQuery()
        query.startTime = queryDate.startDateLong
        query.endTime = queryDate.samedayEndlLongDate
        // A null storeId becomes an empty string, so the list always holds exactly one id.
        query.storeIds = listOf(activity.storeId ?: "")
        val cusFlowCount = RetrofitManager.getRetrofitService()
            .getCusFlowCount(RetrofitManager.switchModelToBody(query))
        var commonResp = Ref.ObjectRef<CommonResp<CusFlowTotalCountResp>>()
        // Seeded with an empty CommonResp, so the callback has a response object to read even when
        // the call throws.
        commonResp.element = CommonResp()
        try {
            // execute() is Retrofit's blocking call, which is workable here only because this runs
            // off the UI thread.
            commonResp.element = RetrofitManager.transFormer(cusFlowCount.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        it.uiThread(CusFlowCountUiCallback(this@CusFlowCountTask, commonResp))
    }
}
