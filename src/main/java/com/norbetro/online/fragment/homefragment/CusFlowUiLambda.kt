/*
 * Delivers customer-flow figures, passed in as Ref boxes, to the fragment's calculation on the UI
 * thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.retrofit.model.CommonResp
import kotlin.jvm.internal.Ref

class CusFlowUiLambda(
    private val outer:CusFlowDataLambda,
    private val resp: Ref.ObjectRef<out CommonResp<*>?>,
    private val dataBundle: CusFlowUtils.CusDataBundle,
    private val todayIindoor: Ref.DoubleRef,
    private val yesterdayIndoor: Ref.DoubleRef,
    private val lastWeekIndoor: Ref.DoubleRef
) :
    (HomeMainFragment) -> Unit {
    override fun invoke(it: HomeMainFragment) {
        if (!outer.fragment.isActivityAlive()) return
        // Nothing is drawn when the activity is gone or the response failed; the response Ref must
        // hold a value by this point.
        if (resp.element!!.isSucceed) {
            outer.fragment.caculateData(dataBundle, todayIindoor.element, yesterdayIndoor.element, lastWeekIndoor.element)
        }
    }
}
