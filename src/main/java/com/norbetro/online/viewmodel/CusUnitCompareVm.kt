/*
 * Fetches comparison data either per store or per area off the main thread and publishes each
 * result through its own LiveData. Each getter builds a parameter map, sends it as a request body
 * through RetrofitManager, converts the response with transFormer and posts it. Both requests
 * share one single-thread executor, so they run one at a time. onCleared shuts that executor down,
 * so the getters must not be called after the ViewModel is cleared.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareModel
import com.norbetro.online.viewmodel.base.BaseViewModel

import java.util.HashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CusUnitCompareVm : BaseViewModel() {

    /**
     * With a single thread, a second request waits behind the first instead of running in
     * parallel, and results are posted in the order the requests were submitted.
     */
    val networkThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * 门店
     */
    val storeCompareData = MutableLiveData<CommonResp<List<CusUnitCompareModel>>>()

    /**
     * 单元
     */
    val areaCompareData = MutableLiveData<CommonResp<HashMap<String, CusUnitCompareModel>>>()

    /**
     * 获取门店维度比较数据
     */
    fun getStoreData(storeIds: String, startTime: String, endTime: String, timeType: String) {
        showDialog(true)
        networkThreadPool.execute {
            val apiService = RetrofitManager.getRetrofitService()
            val inParams = HashMap<Any, Any>()
            // An empty string leaves storeIds out of the body entirely, because splitting "" would
            // send [""]; "a,b" is sent as the list ["a", "b"].
            if (storeIds.isNotEmpty()) {
                inParams["storeIds"] = storeIds.split(",")
            }
            inParams["startTime"] = startTime
            inParams["endTime"] = endTime
            inParams["timeType"] = timeType
            val call = apiService.getCusUnitStoreCompareData(
                RetrofitManager.switchModelToBody(inParams)
            )
            // This empty default is what gets posted when execute or transFormer throws, so
            // observers always receive a non-null response.
            var resp = CommonResp<List<CusUnitCompareModel>>()
            try {
                val data = call.execute()
                resp = RetrofitManager.transFormer(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The dialog is hidden on both the success path and the failure path, because the
            // catch above swallows the exception and execution continues here.
            showDialog(false)
            storeCompareData.postValue(resp)
        }

    }

    /**
     * 获取单元维度比较数据
     */
    fun getAreaData(areaIds: String, startTime: String, endTime: String, timeType: String) {
        showDialog(true)
        networkThreadPool.execute {
            val apiService = RetrofitManager.getRetrofitService()
            val inParams = HashMap<Any, Any>()
            if (areaIds.isNotEmpty()) {
                // Area ids are sent under the key groupIds; the empty-string and comma-splitting
                // rules are the same as for storeIds.
                inParams["groupIds"] = areaIds.split(",")
            }
            inParams["startTime"] = startTime
            inParams["endTime"] = endTime
            inParams["timeType"] = timeType
            val call = apiService.getCusUnitAreaCompareData(
                RetrofitManager.switchModelToBody(inParams)
            )
            var resp = CommonResp<HashMap<String, CusUnitCompareModel>>()
            try {
                val data = call.execute()
                resp = RetrofitManager.transFormer(data)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            showDialog(false)
            areaCompareData.postValue(resp)

        }
    }

    override fun onCleared() {
        super.onCleared()
        // Stops the executor from accepting new tasks; a request that is already queued still runs
        // and may post after clearing.
        networkThreadPool.shutdown()
    }


}
