/*
 * Builds the POS summary query for the past nDay days for this store and posts it on the IO
 * dispatcher with a blocking call. The query map carries start and end times taken from
 * DateToolModel and a one-element storeIds array. A thrown exception yields null.
 */
package com.norbetro.online.fragment.storeSummary

import com.norbetro.online.model.purchase.PosStatisticsModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.DateToolModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * POS 小结 —— IO 拉取
 */
internal suspend fun StoreStatisticsFragment.fetchPosSummary(nDay: Int): CommonResp<PosStatisticsModel>? =
    withContext(Dispatchers.IO) {
        var resp: CommonResp<PosStatisticsModel>? = null
        // getPastDay(nDay) is computed once, so the start and end bounds both come from the same
        // DateToolModel.
        val dateToolModel: DateToolModel = DateToolModel.getPastDay(nDay)
        val queryMap = HashMap<String, Any>()
        queryMap["startTime"] = dateToolModel.startDateLong
        queryMap["endTime"] = dateToolModel.getSamedayEndlLongDate()
        queryMap["storeIds"] = arrayListOf(storeId).toTypedArray()
        val call = RetrofitManager.getRetrofitService().getPosStatisSummary(
            RetrofitManager.switchModelToBody(queryMap)
        )
        try {
            val response = call.execute()
            resp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        resp
    }
