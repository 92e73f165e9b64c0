/*
 * Background job that requests overdue patrol steps of one overdueType for the chosen day and the
 * selected groups and users. It applies the same partial-selection rule for userIds as the
 * step-by-status task. Its response goes to PatrolActionStepOverdueCallback on the UI thread,
 * which reads overdueType back from this task to pick the target view.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepOverdueModel
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolActionStepOverdueTask(val fragment: PatrolBehaviorStatisticsFragment, val overdueType: String): (AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) -> Unit{
    override fun invoke(p1: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {
        // overdueType is sent in the body exactly as the caller gave it. groupIds is always
        // present.
        val params = hashMapOf<String, Any>(
                "startTime" to fragment.currentChoosenDate.startDateLong,
                "endTime" to fragment.currentChoosenDate.samedayEndlLongDate,
                "groupIds" to fragment.selectedGroupList,
                "overdueType" to overdueType
        )

        // 如果是全部用户，不传用户参数
        if (fragment.selectedUserIdList.isNotEmpty()
                && (fragment.totalUserSize == 0 || fragment.selectedUserIdList.size < fragment.totalUserSize)){
            // Example: 4 of 12 users selected are sent, and 12 of 12 are omitted. With
            // totalUserSize 0, any non-empty selection is sent.
            params["userIds"] = fragment.selectedUserIdList
        }

        val commonResp = Ref.ObjectRef<CommonResp<PageListContainer<PatrolStepOverdueModel>>>()
        commonResp.element = CommonResp()

        // Passes 0 and 5 as the two extra request arguments, where the duration request passes 0
        // and 10.
        val patrolActionStepOverdue = RetrofitManager.getRetrofitService().getPatrolActionStepOverdue(RetrofitManager.switchModelToBody(params), 0, 5)
        try{
            val response = patrolActionStepOverdue.execute()
            commonResp.element = RetrofitManager.transFormer(response)
        }catch (e: Exception){
            // The error is only logged, so the default response flows on to the callback.
            e.printStackTrace()
        }

        p1.uiThread(PatrolActionStepOverdueCallback(this, commonResp))
    }
}
