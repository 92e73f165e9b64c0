/*
 * Runs on an Anko background thread and fetches the finish-on-time statistics twice: once for the
 * fragment's chosen period and once for lastTermDate, both with the same user and group filters.
 * The two calls run one after the other and block, so their waits add up. Each result sits in a
 * Ref holder that starts as an empty CommonResp and is replaced only when the call and transFormer
 * finish without throwing. Both holders then go to PatrolFinishOnTimeCallback on the UI thread.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishOnTime
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.util.DateToolModel
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolFinishOnTimeTask(val fragment:PatrolBehaviorStatisticsFragment, val lastTermDate:DateToolModel): (AnkoAsyncContext<PatrolBehaviorStatisticsFragment>)->Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {
        var patrolActionQuery = PatrolActionStatisticQuery()
        patrolActionQuery.startTime = fragment.currentChoosenDate.startDateLong.toString()
        patrolActionQuery.endTime = fragment.currentChoosenDate.samedayEndlLongDate.toString()
        // An empty selection leaves userIds and groupIds unset, so the query sends no filter for
        // them.
        if (fragment.selectedUserIdList.isNotEmpty()) {
            patrolActionQuery.userIds = fragment.selectedUserIdList
        }
        if (fragment.selectedGroupList.isNotEmpty()) {
            patrolActionQuery.groupIds = fragment.selectedGroupList
        }

        // This query uses the same filters as the one above and takes only its time range from
        // lastTermDate, so the two results can be compared.
        var lastPatrolActionQuery = PatrolActionStatisticQuery()
        lastPatrolActionQuery.startTime = lastTermDate.startDateLong.toString()
        lastPatrolActionQuery.endTime = lastTermDate.samedayEndlLongDate.toString()
        if (fragment.selectedUserIdList.isNotEmpty()) {
            lastPatrolActionQuery.userIds = fragment.selectedUserIdList
        }
        if (fragment.selectedGroupList.isNotEmpty()) {
            lastPatrolActionQuery.groupIds = fragment.selectedGroupList
        }

        var patrolActionTime = Ref.ObjectRef<CommonResp<PatrolActionFinishOnTime>>()
        patrolActionTime.element = CommonResp<PatrolActionFinishOnTime>()
        var patrolFinishOnTimeCall = RetrofitManager.retrofitService.getPatrolFinishOnTime(RetrofitManager.switchModelToBody(patrolActionQuery))
        try {
            // Any exception from execute or transFormer is swallowed, so the callback still runs
            // and gets the empty response.
            patrolActionTime.element = RetrofitManager.transFormer(patrolFinishOnTimeCall.execute())
        } catch (e:Exception) {
            // keep the empty response on failure
        }

        var lastPatrolActionFinishOnTime = Ref.ObjectRef<CommonResp<PatrolActionFinishOnTime>>()
        lastPatrolActionFinishOnTime.element = CommonResp<PatrolActionFinishOnTime>()
        var patrolFinishCall = RetrofitManager.retrofitService.getPatrolFinishOnTime(RetrofitManager.switchModelToBody(lastPatrolActionQuery))
        try {
            lastPatrolActionFinishOnTime.element = RetrofitManager.transFormer(patrolFinishCall.execute())
        } catch (e:Exception) {
            // keep the empty response on failure
        }

        asyncContext.uiThread (PatrolFinishOnTimeCallback(this, patrolActionTime, lastPatrolActionFinishOnTime))
    }
}
