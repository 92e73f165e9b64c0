/*
 * Declares the shared LiveData and hook methods for batch-flow view models: default store, index
 * list, index chart and pie data. Each method here is an empty open stub. A call does nothing, and
 * its LiveData stays unset, unless a subclass overrides the method and posts a value.
 */
package com.norbetro.online.viewmodel.cusflow

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.viewmodel.base.BaseViewModel

abstract class BaseBatchFlowVm : BaseViewModel() {

    val defaultStoreLiveData = MutableLiveData<AreaListModel>()
    val indexDataLiveData = MutableLiveData<ArrayList<IndexDataItem>>()
    val indexChartLiveData = MutableLiveData<IndexChartItem>()
    val pieLiveData = MutableLiveData<List<CusFlowMultiUseModel.PieDataModel>>()
    open fun loadDefaultStore() {}
    open fun getBatchFlowPieData(context: Context, currentDate: PickerDateBaseModel,  selectedGroupId:String?=null,selectedStoreId:String?=null) {}
    open fun getIndexChartData(context: Context, currentDate: PickerDateBaseModel,  selectedGroupId:String?=null,selectedStoreId:String?=null) {}
   open fun postIndexChartData(index: String) {}
   open fun postIndexData(context: Context){}
}
