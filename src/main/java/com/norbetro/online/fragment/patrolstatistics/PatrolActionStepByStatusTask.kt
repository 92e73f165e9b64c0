/*
 * Background job that builds a map body for the step-by-status request from the chosen day and
 * selected groups. It adds users only for a partial selection. The response is sent to
 * PatrolActionStepByStatusCallback on the UI thread.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolActionStepByStatusTask(val fragment: PatrolBehaviorStatisticsFragment): (AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {
        // Times go as Long values here, not strings. groupIds is always included, even when the
        // list is empty.
        val params = hashMapOf<String, Any>(
                "startTime" to fragment.currentChoosenDate.startDateLong,
                "endTime" to fragment.currentChoosenDate.samedayEndlLongDate,
                "groupIds" to fragment.selectedGroupList
        )

        // 如果是全部用户，不传用户参数
        if (fragment.selectedUserIdList.isNotEmpty()
                && (fragment.totalUserSize == 0 || fragment.selectedUserIdList.size < fragment.totalUserSize)){
            // Example: 3 selected of 10 total are sent, and 10 of 10 are not. With totalUserSize
            // 0, any non-empty selection is sent.
            params["userIds"] = fragment.selectedUserIdList
        }

        val commonResp = Ref.ObjectRef<CommonResp<List<Map<String, Any>>>>()
        commonResp.element = CommonResp()

        val patrolActionStepByStatus = RetrofitManager.getRetrofitService().getPatrolActionStepByStatus(RetrofitManager.switchModelToBody(params))
        try{
            val response = patrolActionStepByStatus.execute()
            commonResp.element = RetrofitManager.transFormer(response)
        }catch (e: Exception){
            // Failures are only logged; the callback still receives the default response.
            e.printStackTrace()
        }

        p1.uiThread(PatrolActionStepByStatusCallback(this, commonResp))
    }
}
