/*
 * Fetches store-coverage statistics on an Anko background thread for the fragment's chosen period
 * and its selected users and groups, then passes the result to StoreCoversUiUpdate on the UI
 * thread.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStoreCover
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class StoreCoversTask(val fragment:PatrolBehaviorStatisticsFragment):(AnkoAsyncContext<PatrolBehaviorStatisticsFragment>)->Unit {
    override fun invoke(asyncContext: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {
        var patrolActionQuery = PatrolActionStatisticQuery()
        patrolActionQuery.startTime = fragment.currentChoosenDate.startDateLong.toString()
        patrolActionQuery.endTime = fragment.currentChoosenDate.samedayEndlLongDate.toString()
        // Empty selections leave the filter fields unset in the query.
        if (fragment.selectedUserIdList.isNotEmpty()) {
            patrolActionQuery.userIds = fragment.selectedUserIdList
        }
        if (fragment.selectedGroupList.isNotEmpty()) {
            patrolActionQuery.groupIds = fragment.selectedGroupList
        }
        // The holder starts as an empty CommonResp, so the UI step still gets an object when the
        // call throws.
        var resp = Ref.ObjectRef<CommonResp<PatrolActionStoreCover>>()
        resp.element = CommonResp<PatrolActionStoreCover>()
        var storeCoverCall = RetrofitManager.retrofitService.getPatrolActionStoreCovers(RetrofitManager.switchModelToBody(patrolActionQuery))
        try {
            // Exceptions from the blocking call or from transFormer are swallowed, which keeps the
            // empty response.
            resp.element = RetrofitManager.transFormer(storeCoverCall.execute())
        } catch (e:Exception) {
            // keep the empty response on failure
        }

        asyncContext.uiThread (StoreCoversUiUpdate(this, resp))
    }
}
