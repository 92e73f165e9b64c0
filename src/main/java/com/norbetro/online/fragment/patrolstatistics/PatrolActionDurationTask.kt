/*
 * Background job, run through the fragment's AnkoAsyncContext, that fetches patrol durations for
 * the chosen day, filtered by the selected users and groups. The result is handed to
 * PatrolActionDurationCallback on the UI thread. The Ref.ObjectRef carries the response from this
 * thread into that callback.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionDuration
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolActionDurationTask(val fragment: PatrolBehaviorStatisticsFragment): (AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) -> Unit {
    override fun invoke(p1: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {

        // Both time bounds are sent as strings, from the chosen day's start and same-day end
        // values. Rows are ordered by DURATION, descending.
        val query = PatrolActionStatisticQuery().apply {
            this.startTime = fragment.currentChoosenDate.startDateLong.toString()
            this.endTime = fragment.currentChoosenDate.samedayEndlLongDate.toString()
            this.orderColumn = "DURATION"
            this.orderDirection = "DESC"
        }

        // An empty selection leaves userIds or groupIds at the query's defaults, so no filter
        // value is set from it.
        if(fragment.selectedUserIdList.isNotEmpty()){
            query.userIds = fragment.selectedUserIdList
        }

        if(fragment.selectedGroupList.isNotEmpty()){
            query.groupIds = fragment.selectedGroupList
        }

        val commonResp = Ref.ObjectRef<CommonResp<PageListContainer<PatrolActionDuration>>>()
        // Starts as a default CommonResp so the callback has an object to read even if the call
        // throws.
        commonResp.element = CommonResp()

        val patrolActionDatas = RetrofitManager.getRetrofitService().getPatrolActionDuration(RetrofitManager.switchModelToBody(query), 0, 10)

        try{
            // execute() blocks this background thread. Any exception is swallowed silently,
            // leaving the default response in place.
            commonResp.element = RetrofitManager.transFormer(patrolActionDatas.execute())
        }catch (e: Exception){
        }

        p1.uiThread(PatrolActionDurationCallback(this, commonResp))
    }
}
