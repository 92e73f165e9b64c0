/*
 * Applies the store-coverage result on the UI thread and does nothing if the activity is gone.
 * Otherwise it calls checkRefreshComplete, redraws the coverage view with the response data even
 * when the request failed, and on failure shows a toast with the error description.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStoreCover
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class StoreCoversUiUpdate(val task:StoreCoversTask, val commonResp:  Ref.ObjectRef<CommonResp<PatrolActionStoreCover>>):(PatrolBehaviorStatisticsFragment)->Unit {
    override fun invoke(it: PatrolBehaviorStatisticsFragment) {
        if (!task.fragment.isActivityAlive()) return
        task.fragment.checkRefreshComplete()
        task.fragment.refeshStoreCoverView(commonResp.element!!.data)
        if (!commonResp.element!!.isSucceed) {
            task.fragment.koToast(ErrorHelper.getErrDescrib(commonResp.element!!))
        }
    }
}
