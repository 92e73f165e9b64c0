/*
 * UI-thread step that follows PatrolActionStatusTask. If the activity is alive, it marks one
 * refresh complete. It then passes the status list to the status view on success, or shows the
 * error description as a toast on failure.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticStatus
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class PatrolActionStatusCallback(private val task: PatrolActionStatusTask,
                                 private val commResp: Ref.ObjectRef<CommonResp<List<PatrolActionStatisticStatus>>>): (PatrolBehaviorStatisticsFragment) -> Unit{
    override fun invoke(p1: PatrolBehaviorStatisticsFragment) {
        if(!task.fragment.isActivityAlive()){
            return
        }

        task.fragment.checkRefreshComplete()
        if(commResp.element.isSucceed){
            // Null data on success becomes an empty list.
            task.fragment.refreshTaskStatusView(commResp.element.data?: emptyList())
        }else{
            task.fragment.koToast(ErrorHelper.getErrDescrib(commResp.element))
        }
    }
}
