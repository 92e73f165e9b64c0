/*
 * Drives a store ranking table of customer-flow indexes. It offers date options, a default one-day
 * hourly pick, the user's saved index list and a default area. It then loads a page of ranked
 * stores off the main thread and turns it into rows of display strings. Results reach observers
 * through formData, and success or error state goes through baseData. Pages are counted from zero
 * here and from one in the request, and only the first page carries a header row.
 */
package com.norbetro.online.viewmodel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.norbetro.online.R
import com.norbetro.online.adapter.dashboard.CusFlowRankFormAdapter
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.cusflow.AbstractCusFlowRankVm
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.base.BaseViewModelData

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccFlowRankVm : AbstractCusFlowRankVm() {

    /**
     * The first code, 10, is also the dateMode set by getDefaultPickDate.
     */
    override val dates = listOf(10, 2, 3, 4, 5, 6)

    override val formData = MutableLiveData<List<List<CusFlowRankFormAdapter.FormModel>>>()

    override fun getTitle(ctx: Context): String = ctx.getString(R.string.str_acc_flow_rank)

    override fun getDateOptions(ctx: Context): List<String> {
        val dateOptionNames = arrayListOf<String>()
        for (date in dates) {
            // Codes with no name are skipped, so the returned list can be shorter than dates.
            PickerViewHelper.getNameStrByType(date, ctx)?.let { dateOptionNames.add(it) }
        }
        return dateOptionNames
    }

    override fun getDefaultPickDate(ctx: Context): PickerDateBaseModel {
        val dateModel = PickerDateCustomise()
        // The range covers a single day from getDay(1), shown as yesterday with its yyyy-MM-dd
        // date.
        val calendar = DateToolModel.getDay(1)
        dateModel.dateMode = 10
        dateModel.timeType = "HOUR"
        dateModel.startDateLong = calendar.startDateLong
        dateModel.endDateLong = calendar.samedayEndlLongDate
        dateModel.customiseDateStr = "${ctx.getString(R.string.txt_yesterday)} ${DateUtils.longToStringNew(dateModel.startDateLong, "yyyy-MM-dd")}"

        return dateModel
    }

    override fun getDefaultIndex(): List<String> {
        val loginResp = DataManager.getInstance().loginResp
        val userId = loginResp?.userId
        // The key is per user, and a missing login makes it end in "null". A stored value such as
        // "CUSTOMER_PERSON_NUM,POS_TRADE" yields two indexes, and the fallback yields one.
        val indexStr = SPHelper.getStringValue("KEY_CUS_FLOW_RANK_INDEX_$userId", "CUSTOMER_PERSON_NUM")!!
        return indexStr.split(",")
    }

    override fun getCusFlowIndexDetails(context: Context, startTime: String, endTime: String, timeType: String, indexTypes: List<String>, sortKey: String,
                                        isDesc: Int, page: Int, size: Int, capabilities: Int, groupId: String) {

        viewModelScope.launch {
            showDialog(true)
            // A page of 0 is requested as page 1.
            val rep = withContext(Dispatchers.IO){ CusFlowApi.getIndexRankDetails(startTime, endTime, timeType, sortKey, isDesc, null, groupId, page + 1) }
            // The dialog is closed before the result is checked, so it closes on both success and
            // failure.
            showDialog(false)
            if (rep?.isSucceed() == true) {
               val indexModel = ArrayList<List<CusFlowRankFormAdapter.FormModel>>()
               val formTitle = ArrayList<String>()
               formTitle.add("STORE_NAME")
               // The column order is STORE_NAME, then weather only for HOUR, then the chosen
               // indexes. For example, HOUR with one index gives three columns.
               if (timeType == "HOUR") {
                   formTitle.add("weather")
               }
               formTitle.addAll(indexTypes)
               // Later pages add only data rows, so the header appears once.
               if (page==0) {
                   val header = ArrayList<CusFlowRankFormAdapter.FormModel>()
                   for (indexName in formTitle) {
                       val nameStr = CusFlowIndexUtil.getIndexResId(context, indexName) ?: "--"
                       val model = CusFlowRankFormAdapter.FormModel(indexName, nameStr)
                       // Only the column matching sortKey is marked as sorted. An isDesc other
                       // than -1 or 1 still sets isSort but leaves sortType unchanged.
                       if (indexName == sortKey) {
                           // -1 marks descending order, 1 ascending
                           if (isDesc == -1) {
                               model.sortType = "DESC"
                           } else if (isDesc == 1) {
                               model.sortType = "ASC"
                           }
                           model.isSort = true
                       } else {
                           model.sortType = ""
                       }
                       if (indexName == "weather") {
                           model.enableSort = false
                       }
                       header.add(model)
                   }
                   indexModel.add(header)
               }

               rep.data?.content?.forEach {
                   val row = ArrayList<CusFlowRankFormAdapter.FormModel>()
                   for (indexName in formTitle) {
                       // Columns with no field mapping are left out of data rows, so a row can
                       // have fewer cells than the header.
                       val res = CusFlowIndexUtil.INDEX_TO_FIELD_MAP[indexName] ?: continue
                       // Counts arrive as Double and are shown as whole numbers, so 12.0 becomes
                       // "12". Weather with main "Rain", tempMin 3.6 and tempMax 9.2 becomes "Rain
                       // (3~9°C)" because toInt truncates. A missing value shows "--".
                       val valueName = when(indexName) {
                           "SALES_VOLUME",
                           "INDOOR_COUNT",
                           "TRAFFIC_OUT",
                           "POS_TRADE",
                           "CUSTOMER_PERSON_NUM",
                           "OUTDOOR_COUNT"-> it[res]?.let { num -> (num as Double).toInt().toString() } ?: "--"
                           "AVG_WANDER_TIME" -> it[res]?.let { time -> DateUtils.formatTime((time as Double).toInt()) } ?: "--"
                           "weather" -> it[res]?.let { weather ->
                               val weatherMap = weather as Map<*, *>
                               "${weatherMap["main"]} (${(weatherMap["tempMin"] as? Double)?.toInt()}~${(weatherMap["tempMax"] as? Double)?.toInt()}°C)"
                           } ?: "--"
                           else -> it[res]?.toString() ?: "--"
                       }
                       row.add(CusFlowRankFormAdapter.FormModel(indexName, valueName))
                   }
                   indexModel.add(row)
               }

               // formData holds only this page's rows, and a default BaseViewModelData marks
               // success.
               formData.value = indexModel
               baseData.value = BaseViewModelData()
            }  else {
                var errStr = rep?.errorDescription
                // A literal "null" or an empty description is replaced by the generic failure
                // text. The code falls back to 400 when there is no response.
                if (errStr == "null" || TextUtils.isEmpty(errStr)) {
                    errStr = context.getString(R.string.toast_get_data_faild)
                }
                baseData.value = BaseViewModelData(msg = errStr!!, code = rep?.respCode ?: 400)
                context.koToast(errStr.toString())
            }
        }
    }

    override fun getCusFlowType() {
    }


    override suspend fun getDefaultArea(): AreaListModel? {
        var areaListModel: AreaListModel? = null
        val param = NativeTreeRequestParam(false, false, listOf(261))

        withContext(Dispatchers.IO) {
            // The area data is prepared off the main thread and then read back by the same param
            // key. The result is the first area, or null when the list is empty.
            StoreAreaDataManager.prepareAccFlowHeatAreaData(param)
        }
        val areaList = StoreAreaDataManager.getAreaList(param.getParamKey())
        if (areaList.isNotEmpty()) {
            areaListModel = areaList[0]
        }
        return areaListModel
    }
}
