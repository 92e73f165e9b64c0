/*
 * Background job that asks for patrol action status data for the chosen day, filtered by the
 * selected users and groups. It posts the outcome to PatrolActionStatusCallback on the UI thread.
 * Unlike the duration request, it sets no ordering and passes no extra call arguments.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticStatus
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class PatrolActionStatusTask(val fragment: PatrolBehaviorStatisticsFragment) :(AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) -> Unit  {
    override fun invoke(p1: AnkoAsyncContext<PatrolBehaviorStatisticsFragment>) {

        val query = PatrolActionStatisticQuery().apply {
            this.startTime = fragment.currentChoosenDate.startDateLong.toString()
            this.endTime = fragment.currentChoosenDate.samedayEndlLongDate.toString()
        }

        // Empty selections are not copied into the query, which keeps its defaults.
        if(fragment.selectedUserIdList.isNotEmpty()){
            query.userIds = fragment.selectedUserIdList
        }

        if(fragment.selectedGroupList.isNotEmpty()){
            query.groupIds = fragment.selectedGroupList
        }



        // 请求网络数据
        val patrolActionStatusCall = RetrofitManager.getRetrofitService().getPatrolActioinStatus(RetrofitManager.switchModelToBody(query))

        val commResp = Ref.ObjectRef<CommonResp<List<PatrolActionStatisticStatus>>>()
        // Default response that the callback reads if the request throws.
        commResp.element = CommonResp()


        try{
            // Exceptions are dropped without logging, so the callback gets the default-constructed
            // response.
            commResp.element = RetrofitManager.transFormer(patrolActionStatusCall.execute())
        }catch (e: Exception){

        }

        // The callback runs on the UI thread with this task and the shared holder.
        p1.uiThread(PatrolActionStatusCallback(this, commResp))

    }
}
