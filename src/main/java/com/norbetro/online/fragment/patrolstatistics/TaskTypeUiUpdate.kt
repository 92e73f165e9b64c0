/*
 * Applies the task-type result on the UI thread unless the activity is gone; unlike the
 * store-coverage update, a failed response only redraws with its data and shows no toast.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionCategory
import kotlin.jvm.internal.Ref

class TaskTypeUiUpdate(val task:TaskTypeTask, val commResp: Ref.ObjectRef<CommonResp<PatrolActionCategory>>): (PatrolBehaviorStatisticsFragment) -> Unit {
    override fun invoke(it: PatrolBehaviorStatisticsFragment) {
        if (!task.fragment.isActivityAlive()) return
        task.fragment.checkRefreshComplete()
        task.fragment.refreshTaskTypeView(commResp.element!!.data)
    }
}
