/*
 * Loads a heat map URL and a list of attention levels on Dispatchers.IO inside viewModelScope,
 * posting each result to its own LiveData. Both methods make a blocking Retrofit execute call,
 * swallow any exception and post a fallback instead: an empty string for the URL or an empty list
 * for the levels. Only getHeatMapUrl calls showDialog around its request.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norbetro.online.model.heatmap.CusFlowAttentionRequestModel
import com.norbetro.online.model.heatmap.HeatMapParamModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.hotspot.AttentionLevelBean
import com.norbetro.online.viewmodel.base.BaseViewModel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class HeatMapUrlVm : BaseViewModel() {
    val heatMapUrlData = MutableLiveData<String>()
    val attentionLevelData = MutableLiveData<List<AttentionLevelBean>>()
    fun getHeatMapUrl(
        paramModel: HeatMapParamModel
    ) {
        viewModelScope.launch(Dispatchers.IO) {
            showDialog(true)
            val call = RetrofitManager.getRetrofitService().getHeatMapUrlV2(
                paramModel.urlType,
                paramModel.lang,
                paramModel.type,
                paramModel.width,
                paramModel.height,
                paramModel.beginDate,
                paramModel.endDate,
                paramModel.siteKey,
                paramModel.attenAttribute
            )
            var url = ""
            try {
                // Reads the "Url" entry of the first Data element. A null body, null Data or
                // missing key yields "". An empty Data, or a value that is not a String, throws;
                // the catch handles it and url stays "".
                url = call.execute().body()?.Data?.get(0)?.get("Url") as String? ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The URL is posted even on failure, so observers must treat an empty string as
            // meaning there is no map.
            heatMapUrlData.postValue(url)
            showDialog(false)
        }
    }

    fun getAttention(request: CusFlowAttentionRequestModel) {
        viewModelScope.launch(Dispatchers.IO) {
            val call = RetrofitManager.getRetrofitService().getCusFlowAttention(
                request.storeId,
                request.startTime,
                request.endTime,
                request.timeType,
                request.attenAttribute
            )
            // A fresh list is built on every call, so a null body or an exception posts an empty
            // list rather than null or stale levels.
            val levelList = mutableListOf<AttentionLevelBean>()
            try {
                call.execute().body()?.let {
                    levelList.addAll(it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            attentionLevelData.postValue(levelList)
        }

    }
}
