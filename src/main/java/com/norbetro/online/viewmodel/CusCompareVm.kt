/*
 * Fetches customer-flow comparison, in-area store ranking and capability data for stores and areas
 * on a private three-thread pool. Each public fetch splits comma-separated id strings into lists,
 * builds a request body, runs the Retrofit call synchronously on a pool thread, and posts the
 * transformed response to the LiveData for that kind of result. If execute or transFormer throws,
 * an empty default CommonResp is posted instead, so observers still get a value. The pool lives as
 * long as the ViewModel and is shut down in onCleared.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.data.CapabilitBean
import com.norbetro.online.data.CusFlowAreaCompareBean
import com.norbetro.online.data.CusFlowAreaStoreRankBean
import com.norbetro.online.data.CusFlowCompareBean
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusCapabilityModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowCompareAreaModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowCompareStoreModel
import com.norbetro.online.viewmodel.base.BaseViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CusCompareVm : BaseViewModel() {

    /**
     * Up to three requests run at once, so the order in which results from different calls are
     * posted is not fixed.
     */
    private val netWorkPool: ExecutorService = Executors.newFixedThreadPool(3)


    /**
     * Filled by getStoreCompareData when showDetail is true.
     */
    val cusStoreCompareDetailData = MutableLiveData<CommonResp<List<CusFlowCompareStoreModel>>>()

    /**
     * Filled by getStoreCompareData when showDetail is false.
     */
    val cusStoreCompareBriefData = MutableLiveData<CommonResp<List<CusFlowCompareStoreModel>>>()

    /**
     * Filled by getGroupCompareData when showDetail is true; the map groups the returned area
     * models by a server-supplied key.
     */
    val cusAreaCompareDetailData =
        MutableLiveData<CommonResp<HashMap<String, List<CusFlowCompareAreaModel>>>>()


    /**
     * Filled only by getAreaStoreRankData.
     */
    val cusAreaComparelStoreRankData =
        MutableLiveData<CommonResp<HashMap<String, List<CusFlowCompareAreaModel>>>>()

    /**
     * Filled only by getStoreOrGroupCapability.
     */
    val capabilityData =
            MutableLiveData<CommonResp<List<CusCapabilityModel>>>()


    /**
     * Filled by getGroupCompareData when showDetail is false.
     */
    val cusAreaCompareBriefData =
        MutableLiveData<CommonResp<HashMap<String, List<CusFlowCompareAreaModel>>>>()


    fun getAreaCompareDetailData(){

    }


    /**
     * 根据区域和门店来获取能力数据
     */
    fun getStoreOrGroupCapability(
            groupIds: String?,
            storeIds: String?
    ) {

        netWorkPool.execute {
            val groupIdList = ArrayList<String>()
            val storeIdList = ArrayList<String>()
            // A null id string leaves its list empty; "a,b" becomes ["a", "b"].
            if (groupIds != null){
                groupIdList.addAll(groupIds.split(","))
            }
            if (storeIds != null){
                storeIdList.addAll(storeIds.split(","))
            }

            val call =
                    RetrofitManager.getRetrofitService()
                            .getStoreOrAreaCapability(CapabilitBean(groupIdList, storeIdList))
            // This default is what gets posted when execute or transFormer throws.
            var value = CommonResp<List<CusCapabilityModel>>()
            try {
                value = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            capabilityData.postValue(value)
        }
    }


    /**
     * 获得门店比较数据
     */
    fun getStoreCompareData(
        storeIds: String? = null,
        startDate: String? =null,
        endDate: String? = null,
        timeType: String? = null,
        showDetail: Boolean = false
    ) {
        // Shown on the calling thread before the task is queued, unlike getGroupCompareData, which
        // shows it from the pool thread.
        showDialog(true)

        netWorkPool.execute {
            val storeIdList = ArrayList<String>()

            if (storeIds != null){
                storeIdList.addAll(storeIds.split(","))
            }

            val cusFlowCompareBean = CusFlowCompareBean(
                storeIdList,
                startDate,
                endDate,
                timeType,
                showDetail
            )

            val call =
                    RetrofitManager.getRetrofitService()
                            .getCusFlowCompareData(cusFlowCompareBean)
            var value = CommonResp<List<CusFlowCompareStoreModel>>()
            try {
                value = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            //判断是不是详细请求
            if (showDetail) {
                cusStoreCompareDetailData.postValue(value)
            } else {
                cusStoreCompareBriefData.postValue(value)
            }

            // Runs after posting whether or not the request failed, so the dialog is hidden on
            // both paths.
            showDialog(false)
        }
    }


    /**
     * 获得区域比较数据
     */
    fun getGroupCompareData(
        groupIds: String? = null,
        startDate: String? = null,
        endDate: String? = null,
        timeType: String? = null,
        showDetail: Boolean = false,
        searchType:String? = null
    ) {
        netWorkPool.execute {
            // Shown from the pool thread, so the dialog only appears once a pool thread picks up
            // this task.
            showDialog(true)
            val groupIdList = ArrayList<String>()
            if (groupIds != null){
                groupIdList.addAll(groupIds.split(","))
            }

            val cusFlowAreaCompareBean: CusFlowAreaCompareBean = CusFlowAreaCompareBean(
                    groupIdList,
                    startDate,
                    endDate,
                    timeType,
                    showDetail,
                    searchType
            )

            val call =
                RetrofitManager.getRetrofitService()
                    .getCusFlowAreaCompareData(cusFlowAreaCompareBean)
            var value = CommonResp<HashMap<String, List<CusFlowCompareAreaModel>>>()
            try {
                value = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Hidden before the value is posted, on both success and failure.
            showDialog(false)
            //判断是不是详细请求
            if (showDetail) {
                cusAreaCompareDetailData.postValue(value)

            } else {
                cusAreaCompareBriefData.postValue(value)
            }
        }
    }

    /**
     * 获得区域内部的排名数据
     */
    fun getAreaStoreRankData(
        groupIds: String? = null,
        startDate: String? = null,
        endDate: String? = null,
        timeType: String? = null,
        indexType:String? = null
    ) {
        // An indexType of "amountPerCustomer" is sent as "jointRate"; any other value, including
        // null, is sent unchanged. The result is computed on the caller's thread and captured by
        // the task.
        val indexTypeTemp = if (indexType == "amountPerCustomer"){
            "jointRate"
        }else{
            indexType
        }
        netWorkPool.execute {
            val groupIdList = ArrayList<String>()
            if (groupIds != null){
                groupIdList.addAll(groupIds.split(","))
            }
            val cusFlowAreaStoreRankBean: CusFlowAreaStoreRankBean = CusFlowAreaStoreRankBean(
                    groupIdList,
                    startDate,
                    endDate,
                    timeType,
                    indexTypeTemp
            )
            val call =
                    RetrofitManager.getRetrofitService()
                            .getCusFlowAreaStoreRank(cusFlowAreaStoreRankBean)
            var value = CommonResp<HashMap<String, List<CusFlowCompareAreaModel>>>()
            try {
                value = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Success and failure both go to the same LiveData; observers must inspect the
            // CommonResp to tell them apart.
            cusAreaComparelStoreRankData.postValue(value)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // shutdown lets queued tasks finish, so results can still be posted after the ViewModel is
        // cleared.
        netWorkPool.shutdown()
    }
}
