/*
 * On the UI thread, writes the sales amount from CusSalesCountTask's response into the task's
 * StoreDataWidget, or '--' when the response did not succeed.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.cusflow.model.resp.CusSalesCountResp
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.kotFloatRoundStr
import kotlin.jvm.internal.Ref

internal class SalesAmountUiCallback(
    val task: CusSalesCountTask,
    val commonResp: Ref.ObjectRef<CommonResp<CusSalesCountResp>>) : (VideoPlayActivityV4) -> Unit {
    override fun invoke(activity: VideoPlayActivityV4) {
        if (commonResp.element.isSucceed()) {
            task.dataView.setSalesAmount(
                (commonResp.element.data?.amount ?: 0.0).kotFloatRoundStr(2))
        } else {
            task.dataView.setSalesAmount("--")
        }
    }
}
