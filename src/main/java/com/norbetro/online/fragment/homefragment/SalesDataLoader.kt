/*
 * Queries today's sales total off the UI thread, then hands the response to SalesDataUiUpdate on
 * the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateToolModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import retrofit2.Call

class SalesDataLoader(
    val fragment: NewHomeFragment,
    private val todayModel: DateToolModel
) : (AnkoAsyncContext<NewHomeFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<NewHomeFragment>) {
        val query = CusSalesQuery()
        // The query spans from the start of todayModel's day to the end of that same day, with
        // dimension set to ALL.
        query.startTime = todayModel.startDateLong
        query.endTime = todayModel.getSamedayEndlLongDate()
        query.dimension = "ALL"

        val call: Call<CusSalesCountResp> = RetrofitManager.getRetrofitService().getSalesCount(
            RetrofitManager.switchModelToBody(query))
        // Starting from an empty CommonResp means the UI step always gets a non-null response. An
        // exception in execute or transFormer is swallowed and leaves this default in place.
        var salesResp: CommonResp<CusSalesCountResp> = CommonResp()
        try {
            salesResp = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
        }

        context.uiThread(SalesDataUiUpdate(this, salesResp))
    }
}
