/*
 * Runs on the UI thread after PatrolActionDurationTask returns and passes the duration list to the
 * fragment. Unlike the status callbacks, it refreshes the list even when the request failed, and
 * then also shows the error text as a toast.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionDuration
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class PatrolActionDurationCallback(private val task: PatrolActionDurationTask, private val commonResp: Ref.ObjectRef<CommonResp<PageListContainer<PatrolActionDuration>>> ): (PatrolBehaviorStatisticsFragment) -> Unit {
    override fun invoke(p1: PatrolBehaviorStatisticsFragment) {
        // Once the fragment reports its activity is not alive, no UI work is done.
        if(!task.fragment.isActivityAlive()){
            return
        }

        task.fragment.checkRefreshComplete()

        // A missing data or content becomes an empty list, so the fragment always gets a non-null
        // list, including on failure.
        task.fragment.refreshPatrolDuration(commonResp.element.data?.content?: emptyList())
        if(!commonResp.element.isSucceed){
            task.fragment.koToast(ErrorHelper.getErrDescrib(commonResp.element))
        }
    }

}
