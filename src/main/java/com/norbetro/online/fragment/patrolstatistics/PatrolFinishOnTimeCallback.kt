/*
 * Receives two responses, one for this term and one for the last term. After the liveness check,
 * it marks a refresh complete and hands both data values to the on-time view together. Either
 * value may be null. The view is refreshed even when one or both requests failed, before any error
 * toast.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishOnTime
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class PatrolFinishOnTimeCallback(private val task: PatrolFinishOnTimeTask,
                                 private val thisTermResp: Ref.ObjectRef<CommonResp<PatrolActionFinishOnTime>>,
                                 private val lastTermResp: Ref.ObjectRef<CommonResp<PatrolActionFinishOnTime>>): (PatrolBehaviorStatisticsFragment) -> Unit {
    override fun invoke(p1: PatrolBehaviorStatisticsFragment) {
        // Skips both the refresh and the toast when the activity is gone.
        if(!task.fragment.isActivityAlive()){
            return
        }

        task.fragment.checkRefreshComplete()
        task.fragment.refreshTaskOnTimeView(thisTermResp.element.data, lastTermResp.element.data)

        // Only one toast shows even if both fail. Its text comes from this term's response when it failed,
        // otherwise from the last term's response.
        if(!thisTermResp.element.isSucceed || !lastTermResp.element.isSucceed){
            task.fragment.koToast(ErrorHelper.getErrDescrib(if(!thisTermResp.element.isSucceed) thisTermResp.element else lastTermResp.element))
        }

    }
}
