/*
 * Background counterpart of CusFlowCountTask for the sales amount. It builds a CusSalesCount
 * request over queryDate's day for the activity's store and runs it synchronously. It then passes
 * the response holder to SalesAmountUiCallback on the UI thread.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.cusflow.model.query.CusSalesCount
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.widget.videopatrol.StoreDataWidget
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class CusSalesCountTask(
    val activity: VideoPlayActivityV4, val queryDate: DateToolModel, val dataView: StoreDataWidget) : (AnkoAsyncContext<VideoPlayActivityV4>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<VideoPlayActivityV4>) {
        val count = CusSalesCount()
        count.startTime = queryDate.startDateLong
        count.endTime = queryDate.samedayEndlLongDate
        // A null storeId becomes an empty string, so the request always carries one id.
        count.storeIds = listOf(activity.storeId ?: "")
        val salesCount = RetrofitManager.getRetrofitService()
            .getSalesCount(RetrofitManager.switchModelToBody(count))
        var commonResp = Ref.ObjectRef<CommonResp<CusSalesCountResp>>()
        // The seeded empty response is what the callback receives if execute or transFormer
        // throws.
        commonResp.element = CommonResp()
        try {
            commonResp.element = RetrofitManager.transFormer(salesCount.execute())
        } catch (e: Exception) {
        }
        // The callback reads the task's dataView and the filled holder.
        it.uiThread(SalesAmountUiCallback(this@CusSalesCountTask, commonResp))
    }
}
