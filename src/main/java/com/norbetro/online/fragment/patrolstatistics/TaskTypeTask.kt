/*
 * Fetches task-type statistics on an Anko background thread, filtered by the fragment's chosen
 * period and any selected users and groups, and passes the response holder to TaskTypeUiUpdate on
 * the UI thread.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionCategory
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class TaskTypeTask(val fragment:PatrolBehaviorStatisticsFragment):(AnkoAsyncContext<PatrolBehaviorStatisticsFragment>)->Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {
        var patrolActionQuery = PatrolActionStatisticQuery()
        patrolActionQuery.startTime = fragment.currentChoosenDate.startDateLong.toString()
        patrolActionQuery.endTime = fragment.currentChoosenDate.samedayEndlLongDate.toString()
        // Empty lists mean no user or group filter is sent.
        if (fragment.selectedUserIdList.isNotEmpty()) {
            patrolActionQuery.userIds = fragment.selectedUserIdList
        }
        if (fragment.selectedGroupList.isNotEmpty()) {
            patrolActionQuery.groupIds = fragment.selectedGroupList
        }
        // Starting from an empty CommonResp means a failed call still reaches the UI step with an
        // object to read.
        var resp = Ref.ObjectRef<CommonResp<PatrolActionCategory>>()
        resp.element = CommonResp<PatrolActionCategory>()
        var patrolActionCategoryCall = RetrofitManager.retrofitService.getPatrolActionType(RetrofitManager.switchModelToBody(patrolActionQuery))
        try {
            // execute() blocks this background thread; exceptions from it or from transFormer are
            // swallowed below.
            resp.element = RetrofitManager.transFormer(patrolActionCategoryCall.execute())
        } catch (e:Exception) {
            // keep the empty response on failure
        }

        asyncContext.uiThread (TaskTypeUiUpdate(this, resp))
    }
}
