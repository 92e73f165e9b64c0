/*
 * Blocking wrappers for the patrol statistics endpoints. Each one turns a filter map into a
 * request body with switchModelToBody and runs the Call synchronously. The Response passes through
 * RetrofitManager.transFormer, and the method returns null on any exception.
 */
package com.norbetro.online.retrofit.api

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolLiablePersonModel
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolScoreImportanceModel

class PatrolStatApi {

    //获得不同分值的数量
    fun getPatrolStatImportanceCount(params: Map<String, Any>): CommonResp<List<PatrolScoreImportanceModel>?>? {
        // The list type is nullable, so even a successful response may carry no list.
        val data = RetrofitManager.retrofitService.getPatrolStatImportanceCount(RetrofitManager.switchModelToBody(params))
        val response: CommonResp<List<PatrolScoreImportanceModel>?>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return  null
        }
        return response
    }

    //获得责任人统计数据
    fun getPatrolStatLiablePerson(params: Map<String, Any>, page: Int = 0, size: Int = 10)
        : CommonResp<PageListContainer<PatrolLiablePersonModel>>?
    {
        // page and size default to 0 and 10, so a call passing only params asks for page 0 with
        // ten liable-person rows.
        val data = RetrofitManager.retrofitService.getPatrolStatLiablePerson(RetrofitManager.switchModelToBody(params), page, size)
        val response: CommonResp<PageListContainer<PatrolLiablePersonModel>>?
        try {
            response = RetrofitManager.transFormer(data.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            return  null
        }
        return response
    }
}
