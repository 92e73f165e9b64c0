/*
 * UI-thread callback for PatrolActionStepOverdueTask. It routes one page of overdue steps to one
 * of two rank views, chosen by the task's overdueType. It shows a toast instead if the request
 * failed.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepOverdueModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import kotlin.jvm.internal.Ref

class PatrolActionStepOverdueCallback(val task: PatrolActionStepOverdueTask,
                                      val commonResp: Ref.ObjectRef<CommonResp<PageListContainer<PatrolStepOverdueModel>>>): (PatrolBehaviorStatisticsFragment) -> Unit{
    override fun invoke(p1: PatrolBehaviorStatisticsFragment) {
        if(!task.fragment.isActivityAlive()){
            return
        }

        task.fragment.checkRefreshComplete()

        if(commonResp.element.isSucceed){
            // Only the exact string FINISH_OVERDUE selects the completed-overdue ranking. Any
            // other value goes to the incomplete ranking.
            if(task.overdueType == "FINISH_OVERDUE"){
                // content is null when data or content is missing. It is not replaced by an empty
                // list, unlike in the duration callback.
                task.fragment.refreshOverdueCompleteRankView(commonResp.element.data?.content)
            }else{
                task.fragment.refreshOvertimeIncompleteRankView(commonResp.element.data?.content)
            }
        }else{
            task.fragment.koToast(ErrorHelper.getErrDescrib(commonResp.element))
        }
    }
}
