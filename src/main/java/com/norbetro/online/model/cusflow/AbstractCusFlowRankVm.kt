/*
 * Defines what every customer-flow rank view model must supply: a title, a default date pick, date
 * options, default index types, a default area, and a detail query. formData holds the result
 * table as a list of rows, each a list of form cells. The companion only holds string key
 * constants for subclasses to share.
 */
package com.norbetro.online.model.cusflow

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.adapter.dashboard.CusFlowRankFormAdapter
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.viewmodel.base.BaseViewModel

abstract class AbstractCusFlowRankVm:BaseViewModel() {
    companion object{
        const val START_TIME = "startTime"
        const val END_TIME = "endTime"
        const val TIME_TYPE = "timeType"
        const val CAPABILITIES = "capabilities"
        const val GROUP_IDS = "groupIds"
        const val PAGE = "page"
        const val SIZE = "size"
        const val INDEX_TYPE = "indexType"

        const val SORT_FIELD = "SortField"
        const val SORT_TYPE = "sortType"
        const val IS_DESC = "isDesc"
    }

    abstract fun getCusFlowType()

    /**
     * Suspending, so it can only be called from a coroutine, and it may yield null when there is
     * no area.
     */
    abstract suspend fun getDefaultArea(): AreaListModel?

    abstract val formData: MutableLiveData<List<List<CusFlowRankFormAdapter.FormModel>>>

    abstract fun getTitle(ctx: Context):String

    abstract fun getDefaultPickDate(ctx: Context):PickerDateBaseModel

    /**
     * Returns Unit, so any fetched rows must reach the screen through state such as formData.
     */
    abstract fun getCusFlowIndexDetails(context: Context, startTime:String, endTime: String,
                                        timeType: String,indexTypes:List<String>,sortKey:String,isDesc:Int,
                                        page:Int,size:Int,capabilities:Int,groupId:String)

    abstract val dates:List<Int>

    abstract fun getDateOptions(ctx: Context):List<String>

    abstract fun getDefaultIndex():List<String>


}
