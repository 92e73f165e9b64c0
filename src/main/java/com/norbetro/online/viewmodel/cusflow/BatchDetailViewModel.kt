/*
 * Fetches paged batch-flow rows off the main thread and turns them into a TableDataContainer
 * published through batchData. getBatchDetail runs the blocking Retrofit call inside doAsync,
 * shows the dialog around it, and hands the rows to postTableData. postTableData builds the header
 * row from CusDataHelper's key list. It then adds one left title cell and one content row per
 * record, with the cells aligned to the header keys.
 */
package com.norbetro.online.viewmodel.cusflow

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.BatchFlowTableDetailActivity
import com.norbetro.online.activity.dashboard.BatchFlowTableDetailActivity.TableDataContainer
import com.norbetro.online.adapter.TablePanelAdapter.PanelItemModel
import com.norbetro.online.minterface.ICusTableData
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.BatchTableModel
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.viewmodel.base.BaseViewModel

import org.jetbrains.anko.doAsync

import retrofit2.Response

open class BatchDetailViewModel : BaseViewModel() {

    val batchData =
        MutableLiveData<BatchFlowTableDetailActivity.TableDataContainer>()

    open fun getBatchDetail(
        context: Context,
        timeType: String? = null,//时间类型
        inStorePtId: String? = null,
        storeId: String? = null,//门店ID
        groupId: String? = null,//集团ID
        startTime: String? = null,//开始时间
        endTime: String? = null,//结束时间
        sortField: String? = null,//排序字段key
        desc: Boolean = false,
        page: Int = 0,
        size: Int = 500
    ) {
        // This block runs on an Anko background thread, so execute() may block, and results must
        // be published with postValue.
        doAsync {
            showDialog(true)
            val body =
                RetrofitManager.retrofitService.getBatchDetail(
                    timeType,
                    inStorePtId,
                    storeId,
                    groupId,
                    startTime,
                    endTime,
                    sortField,
                    desc,
                    page,
                    size
                )
            try {
                val resp: Response<PageListContainer<BatchTableModel>> =
                    body.execute()
                // A null response body becomes an empty list, so a table with headers but no rows
                // is still posted.
                val listData: List<ICusTableData> =
                    resp.body()?.content ?: emptyList()
                postTableData(context, groupId, listData)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // This call sits after the try/catch, so the dialog is hidden whether the request
            // succeeded or threw an Exception.
            showDialog(false)
        }
    }

    private fun postTableData(
        context: Context,
        groupId: String?,
        dataList: List<ICusTableData>
    ) {
        val baseData = TableDataContainer()

        // With a group selected, the first key is dropped; for example, keys [K1, K2, K3] become
        // [K2, K3], and every row below then gets two cells.
        val dataHeadList =
            ArrayList<String>().apply {
                addAll(CusDataHelper.getBatchTableKeyList())
                //选定集团时去掉第一列
                if (!TextUtils.isEmpty(groupId)) removeAt(0)
            }

        //处理top列表
        dataHeadList.forEach {
            val model = PanelItemModel(
                CusDataHelper.getDataDescribe(it, context)
            )
            // Every header except WEATHER is sortable.
            model.sortAble = it != "WEATHER"
            model.sortKey = it
            model.color = "#333333"
            baseData.tableTopRankRow.add(model)
        }

        dataList.forEach {
            //添加左侧时间
            val title = if(it.getContentByKeyValue("TIME")=="总计"){
                context.getString(R.string.str_total_)
            }else  it.getContentByKeyValue("TIME")
            val timeTile = PanelItemModel(title)
            timeTile.sortAble = false
            timeTile.color = "#666666"
            baseData.tableLeftData.add(timeTile)
            val rowData = ArrayList<PanelItemModel>()

            // Cells follow dataHeadList order, so each content row lines up with the trimmed
            // header row.
            for (key in dataHeadList) {
                val rowModel =
                    PanelItemModel(it.getContentByKeyValue(key))
                rowModel.sortAble = false
                rowModel.color = "#666666"
                rowData.add(rowModel)
            }
            baseData.tableContent.add(rowData)
        }

        batchData.postValue(baseData)
    }
}
