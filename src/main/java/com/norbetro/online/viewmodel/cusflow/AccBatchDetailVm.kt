/*
 * Builds the cumulative batch-flow detail table from one remote fetch, then serves later sort
 * requests from the cached result. getBatchDetail loads rows on a background dispatcher, stores
 * them in dataList and passes a sorted copy to postTableData. postTableData turns that copy into
 * header, left-column and cell items and posts them through batchData. The dialog flag is shown
 * before the request and cleared after both success and failure.
 */
package com.norbetro.online.viewmodel.cusflow

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.BatchFlowTableDetailActivity
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.cusflow.BatchFlowDetailModel
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * <pre>
 *     desc   : 累计批次流量 - 详情页
 * </pre>
 */
class AccBatchDetailVm: BatchDetailViewModel() {

    /**
     * Stays uninitialized until the first successful response. It is the only state shared across
     * calls and is never reassigned afterwards, so later calls only re-sort it.
     */
    private lateinit var dataList: List<BatchFlowDetailModel>

    /**
     * The page and size arguments are not read here. After the first successful load, timeType,
     * storeId, groupId and the time range no longer affect the result; only sortField and desc do.
     */
    override fun getBatchDetail(context: Context, timeType: String?, inStorePtId: String?, storeId: String?, groupId: String?,
                                startTime: String?, endTime: String?, sortField: String?, desc:Boolean, page: Int, size: Int) {
        // A null sort field becomes an empty key, which matches no branch in sortDataList, so rows
        // keep the order the server returned.
        val rankField = sortField ?: ""
        // Data already loaded: only re-sort locally
        if (this::dataList.isInitialized) {
            postTableData(context, sortDataList(rankField, desc))
            return
        }
        viewModelScope.launch {
            showDialog(true)
            // The network call runs on Dispatchers.IO while the launch block resumes on the view
            // model scope's dispatcher to update state. Null start or end times are sent as 0, and
            // a null timeType is sent as "DAY".
            val resp = withContext(Dispatchers.IO) {
                return@withContext CusFlowApi.getAccBatchFlowDetail(startTime?.toLong() ?: 0,
                    endTime?.toLong() ?: 0, timeType ?: "DAY", "BM00019S002,BM00019S001",
                    groupId, storeId)
            }

            if (resp != null && resp.isSucceed()) {
                // A successful response with null data caches an empty list, which produces a
                // table with headers and no rows.
                val list = resp.data ?: emptyList()
                dataList = list
                postTableData(context, sortDataList(rankField, desc))
            } else {
                val errorMsg = resp?.errorDescription
                // The fallback string resource is used when the description is empty, null, or the
                // literal text "null".
                var toastStr: String? =  if ("null" == errorMsg || TextUtils.isEmpty(errorMsg)) context.getString(R.string.toast_get_data_faild) else errorMsg
                koToast(context, toastStr.toString())
            }
            // Runs on both branches, so the dialog is cleared even when the request fails. If the
            // request fails, dataList stays uninitialized and the next call fetches again.
            showDialog(false)
        }
    }

    private fun postTableData(context: Context, copyDataList: List<BatchFlowDetailModel>) {

        // mapOf keeps insertion order, so this order fixes both the header columns and the cell
        // order of every row built below.
        val rankTitle = mapOf(
            "batchFlowCount" to context.getString(R.string.str_customer_batch_count),
            "customerPersonNum" to context.getString(R.string.str_traffic),
            "trafficIn" to context.getString(R.string.str_traffic_in),

            "batchFlowCountOnce" to context.getString(R.string.str_1_person_batch_flow),
            "customerNumTwice" to context.getString(R.string.str_2_person_batch_flow),
            "customerNumThree" to context.getString(R.string.str_3_person_batch_flow),
            "customerNumThreeUpon" to context.getString(R.string.str_above_3_person_batch_flow),
        )

        val dataL = BatchFlowTableDetailActivity.TableDataContainer()

        // Header cells carry the map key as sortKey. Tapping one is expected to return that key as
        // sortField.
        rankTitle.forEach {
            val rankItem = TablePanelAdapter.PanelItemModel(it.value)
            rankItem.sortAble = it.key != "WEATHER"
            rankItem.sortKey = it.key
            rankItem.color = "#333333"
            dataL.tableTopRankRow.add(rankItem)
        }

        // Each row adds one left-column label, the row's time or "--", plus one cell list the same
        // length as the header.
        copyDataList.forEach {
            val leftData = TablePanelAdapter.PanelItemModel( it.dataTime ?: "--")
            leftData.sortAble = false
            leftData.color = "#666666"
            dataL.tableLeftData.add(leftData)

            val average = arrayListOf<TablePanelAdapter.PanelItemModel>()
            // Cells are resolved per column key. A null metric shows "--", unlike sorting, where
            // null counts as 0.
            rankTitle.forEach { (rank, _) ->
                val valueStr: String = run {
                    when (rank) {
                        "customerPersonNum" -> it.customerPersonNum?.toString() ?: "--"
                        "batchFlowCount" -> it.batchFlowCount?.toString() ?: "--"
                        "batchFlowCountOnce" -> it.batchFlowCountOnce?.toString() ?: "--"
                        "customerNumTwice" -> it.customerNumTwice?.toString() ?: "--"
                        "customerNumThree" -> it.customerNumThree?.toString() ?: "--"
                        "customerNumThreeUpon" -> it.customerNumThreeUpon?.toString() ?: "--"
                        "trafficIn" -> it.trafficIn?.toString() ?: "--"
                         else -> "--"
                    }
                }

                val item = TablePanelAdapter.PanelItemModel(valueStr)
                item.sortAble = false
                item.color = "#666666"
                average.add(item)
            }
            dataL.tableContent.add(average)
        }

        // postValue lets the table be published from any thread.
        batchData.postValue(dataL)

    }

    /**
     * Returns a new list so the cached dataList keeps its original order. Every sort therefore
     * starts from server order, not from the previous sort.
     */
    private fun sortDataList(sortField: String, isDesc: Boolean): List<BatchFlowDetailModel> {
        val copy = mutableListOf<BatchFlowDetailModel>()
        copy.addAll(dataList)
        // Each branch sorts on one metric, with null treated as 0. An unknown key leaves the copy
        // unsorted.
        when(sortField) {
            "customerPersonNum" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        // Kotlin's sort is stable, so ties keep server order. For values [5, null,
                        // 3], descending gives 5, 3, null, and ascending gives null, 3, 5.
                        copy.sortByDescending { it.customerPersonNum ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.customerPersonNum ?: 0 }
                    }
                }
            }

            "batchFlowCount" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.batchFlowCount ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.batchFlowCount ?: 0 }
                    }
                }
            }

            "batchFlowCountOnce" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.batchFlowCountOnce ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.batchFlowCountOnce ?: 0 }
                    }
                }
            }

            "customerNumTwice" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.customerNumTwice ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.customerNumTwice ?: 0 }
                    }
                }
            }

            "customerNumThree" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.customerNumThree ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.customerNumThree ?: 0 }
                    }
                }
            }

            "customerNumThreeUpon" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.customerNumThreeUpon ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.customerNumThreeUpon ?: 0 }
                    }
                }
            }

            "trafficIn" -> {
                if (isDesc) {
                    if (copy.size > 1) {
                        copy.sortByDescending { it.trafficIn ?: 0 }
                    }
                } else {
                    if (copy.size > 1) {
                        copy.sortBy { it.trafficIn ?: 0 }
                    }
                }
            }
        }
        // The caller receives the sorted copy. Callers never see or mutate dataList directly.
        return copy
    }
}
