/*
 * Handles the step-by-status result on the UI thread. After the liveness check it counts one
 * refresh as complete. It then feeds the list of maps to the pie view, or toasts the error.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class PatrolActionStepByStatusCallback(val task: PatrolActionStepByStatusTask,
    val commonResp: Ref.ObjectRef<CommonResp<List<Map<String, Any>>>>): (PatrolBehaviorStatisticsFragment) -> Unit{
    override fun invoke(p1: PatrolBehaviorStatisticsFragment) {
        if(!task.fragment.isActivityAlive()){
            return
        }

        task.fragment.checkRefreshComplete()

        if(commonResp.element.isSucceed){
            // data is passed as is and may be null here.
            task.fragment.refreshStepByStatusPieView(commonResp.element.data)
        }else{
            task.fragment.koToast(ErrorHelper.getErrDescrib(commonResp.element))
        }
    }
}
