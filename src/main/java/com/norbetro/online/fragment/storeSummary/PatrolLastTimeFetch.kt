/*
 * Fetches the latest patrol time for the fragment's storeId with a blocking call on the IO
 * dispatcher, and returns the converted response.
 */
package com.norbetro.online.fragment.storeSummary

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 最新巡店时间 —— IO 拉取
 */
internal suspend fun StoreStatisticsFragment.fetchPatrolLastTime(): CommonResp<HashMap<String, Any>>? =
    withContext(Dispatchers.IO) {
        var resp: CommonResp<HashMap<String, Any>>? = null
        val call = RetrofitManager.getRetrofitService().getPatrolLastTime(storeId)
        try {
            // execute() blocks, so it must stay inside withContext(IO). Any exception leaves resp
            // null for the caller.
            val response = call.execute()
            resp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resp
    }
