/*
 * Runs on the UI thread after CusFlowCountTask and writes the indoor and outdoor figures into the
 * task's StoreDataWidget, or '--' for both when the response did not succeed.
 */
package com.norbetro.online.activity.video

import com.norbetro.online.cusflow.model.resp.CusFlowTotalCountResp
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.kotFloatRoundStr
import kotlin.jvm.internal.Ref

internal class CusFlowCountUiCallback(
    val task: CusFlowCountTask,
    val commonResp: Ref.ObjectRef<CommonResp<CusFlowTotalCountResp>>) : (VideoPlayActivityV4) -> Unit {
    override fun invoke(activity: VideoPlayActivityV4) {
        if (commonResp.element.isSucceed()) {
            task.dataView.setIndoorData(
                (commonResp.element.data?.inner ?: 0.0).kotFloatRoundStr(0))
            task.dataView.setOutData(
                (commonResp.element.data?.outer ?: 0.0).kotFloatRoundStr(0))
        } else {
            task.dataView.setIndoorData("--")
            task.dataView.setOutData("--")
        }
    }
}
