/*
 * Fetches and shapes batch-visit statistics for a chart screen: a default store area, an overview
 * of current and previous period totals with per-period items, and a pie breakdown by visit count.
 * Results go out through LiveData fields from BaseBatchFlowVm. Each load runs in viewModelScope,
 * does its I/O on Dispatchers.IO, shows the loading dialog around the request and shows a toast on
 * failure. getIndexChartData stores the overview and the date model, then posts the cards and the
 * "batchFlowSum" chart. postIndexChartData can be called again later with another key and reuses
 * the stored overview.
 */
package com.norbetro.online.viewmodel.cusflow

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.viewModelScope
import com.norbetro.online.R
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.model.CusFlowMultiUseModel.PieDataModel
import com.norbetro.online.model.CusMultiUseData
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.cusflow.AccBatchFlowOverviewModel
import com.norbetro.online.retrofit.model.cusflow.BatchFlowDetailModel
import com.norbetro.online.retrofit.model.cusflow.DataItem
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.abs

class AccBatchFlowVm : BaseBatchFlowVm() {

    /**
     * Overview from the last successful getIndexChartData, shared by postIndexData and
     * postIndexChartData; stays null until a request succeeds with data.
     */
    private var overviewModel: AccBatchFlowOverviewModel? = null
    /**
     * Date model from the same successful request. It is assigned together with overviewModel, so
     * postIndexChartData reads it only after its null check on overviewModel passes.
     */
    private lateinit var selectDate : PickerDateBaseModel

    /**
     * Prepares area data on the IO dispatcher for a request built with the code 261, then posts
     * the first area found, or null when there is none.
     */
    override fun loadDefaultStore() {
        viewModelScope.launch {
            showDialog(true)
            val param = NativeTreeRequestParam(false, false, listOf(261))
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareAccFlowHeatAreaData(param)
            }
            // Uses the paramKey of the same param that was just prepared, so this lookup has to
            // follow the preparation step.
            val listAreaList = StoreAreaDataManager.getAreaList(param.paramKey)
            if (listAreaList.isNotEmpty()) {
                defaultStoreLiveData.postValue(listAreaList[0])
            } else {
                defaultStoreLiveData.postValue(null)
            }
            showDialog(false)
        }
    }

    override fun getIndexChartData(
        context: Context,
        currentDate: PickerDateBaseModel,
        selectedGroupId: String?,
        selectedStoreId: String?
    ) {
        viewModelScope.launch {
            showDialog(true)
            // The last argument is true only when dateMode equals 4.
            val dataResp = withContext(Dispatchers.IO) {
                CusFlowApi.getAccBatchFlowOverview(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    "BM00019S002,BM00019S001",
                    selectedGroupId,
                    selectedStoreId,
                    currentDate.dateMode == 4
                )
            }
            // Both fields are stored before anything is posted, because both posting methods read
            // them.
            if (dataResp != null && dataResp.isSucceed()) {
                overviewModel = dataResp.data
                selectDate = currentDate
                postIndexData(context)
                // The chart always starts on the batch-count index after a new load.
                postIndexChartData("batchFlowSum")
            } else {
                val errorMsg = dataResp?.errorDescription
                // Falls back to the generic failure string when the description is null, empty or
                // the literal text "null".
                context.koToast(if("null" == errorMsg || TextUtils.isEmpty(errorMsg)){context.getString(R.string.toast_get_data_faild)} else{errorMsg}.toString())
            }
            showDialog(false)
        }
    }

    /**
     * Builds one card for each of the three keys. Each card holds the current value plus a change
     * against the previous period.
     */
    override fun postIndexData(context: Context) {
        val indexMap = mapOf(
            "batchFlowSum" to context.getString(R.string.str_number_of_batches),
            "customerPersonNumSum" to context.getString(R.string.str_customer_unit),
            "customerPersonTimeSum" to context.getString(R.string.str_traffic_in_unit)
        )
        val indexOverviewData = overviewModel
        val cardDataList = arrayListOf<IndexDataItem>()
        indexMap.forEach {
            val indexKey = it.key
            val currentList = when (indexKey) {
                "batchFlowSum" -> {
                    Pair(indexOverviewData?.current?.batchFlowSum, indexOverviewData?.before?.batchFlowSum)
                }
                "customerPersonNumSum" -> {
                    Pair(indexOverviewData?.current?.customerPersonNumSum, indexOverviewData?.before?.customerPersonNumSum)
                }
                "customerPersonTimeSum" -> {
                    Pair(indexOverviewData?.current?.customerPersonTimeSum, indexOverviewData?.before?.customerPersonTimeSum)
                }
                else -> {
                    Pair(null, null)
                }
            }
            val (currentValue, preValue) = currentList
            // With no previous value, or a previous value of zero, the card shows "--". Otherwise
            // |current − previous| × 100 and the previous value go to the formatter with "%" and 2
            // decimals; for 150 against 120 that passes 3000.0 and 120.0.
            val comparedPercent = if (currentValue == null || preValue == null||preValue==0L) {
                "--"
            } else {
                val p = (abs(currentValue - preValue) * 100.0)
                formatNumWithDefault(p, preValue.toDouble(), "%", 2)
            }
            // The direction is null whenever no percentage was computed. It is true only for a
            // strict increase, so equal values give false.
            val comparedIncrease = if (currentValue == null || preValue == null||preValue==0L) {
                null
            } else {
                currentValue > preValue
            }
            // The current value is formatted with 1.0 and one decimal, and a null current value is
            // passed through as null.
            val cardItem = IndexDataItem(
                indexKey,
                it.value,
                formatNumWithDefault(currentValue?.toDouble(), 1.0, "", 1),
                comparedPercent,
                comparedIncrease
            )
            cardDataList.add(cardItem)
        }
        indexDataLiveData.postValue(cardDataList)
    }

    /**
     * Produces the x-axis labels and the current and previous series for one index key. Any other
     * key leaves both item lists null, which gives an empty chart.
     */
    override fun postIndexChartData(index: String) {
        val indexOverviewData = overviewModel
        if (indexOverviewData == null) {
            indexChartLiveData.postValue(null)
            return
        }
        val dateList = arrayListOf<String>()
        val currFlowList = arrayListOf<Double>()
        val preFlowList = arrayListOf<Double>()

        var preOverviewItems : List<DataItem>?= null
        var indexOverviewItems :List<DataItem>? = null
        when (index) {
            "batchFlowSum" -> {
                preOverviewItems = indexOverviewData.before?.batchFlowItems
                indexOverviewItems  = indexOverviewData.current?.batchFlowItems
            }
            "customerPersonNumSum" -> {
                preOverviewItems = indexOverviewData.before?.customerPersonNumItems
                indexOverviewItems  = indexOverviewData.current?.customerPersonNumItems
            }
            "customerPersonTimeSum" -> {
                preOverviewItems = indexOverviewData.before?.customerPersonTimeItems
                indexOverviewItems  = indexOverviewData.current?.customerPersonTimeItems
            }
        }

        preOverviewItems?.forEach {
            // A missing value becomes 0.0, so each series has exactly one entry per item.
            preFlowList.add(it.value?:0.0)
        }
        indexOverviewItems?.forEach {
            currFlowList.add(it.value?:0.0)
        }

        // In hourly mode the labels come from the previous period's keys, and the previous series
        // is not trimmed.
        val isHourlyStatistics = selectDate.timeType == "HOUR"
        if(isHourlyStatistics){
            //按小时统计时，横轴取上期数据的时间
            preOverviewItems?.forEach {
                dateList.add(it.key?:"")
            }
        } else {
            if(selectDate.timeType == "DAY"){
                //去掉第一个“-”及之前的部分
                indexOverviewItems?.forEach {
                    // indexOf returns -1 when there is no "-", and adding 1 gives 0, so the whole
                    // key is kept. "a-b-c" becomes "b-c".
                    val index = it.key?.indexOf("-")?.plus(1) ?: 0
                    dateList.add(it.key?.substring(index)?:"")
                }
            }else{
                indexOverviewItems?.forEach {
                    dateList.add(it.key?:"")
                }
            }
            // Outside hourly mode the previous series is cut to the length of the current one. For
            // 31 previous and 30 current values, only the first 30 are kept.
            if(preFlowList.size > currFlowList.size){
                val list = preFlowList.take(currFlowList.size)
                preFlowList.clear()
                preFlowList.addAll(list)
            }
        }

        //用0补全趋势数据的长度
        val minCurSize = dateList.size - currFlowList.size
        // Pads each series with zeros up to the label count. If a series is longer than the
        // labels, the count is negative, the loop does not run, and that series stays longer.
        for (i in 0 until minCurSize) {
            currFlowList.add(0.0)
        }
        val minPreSize = dateList.size - preFlowList.size
        for (i in 0 until minPreSize) {
            preFlowList.add(0.0)
        }
        // The chart item carries its index key, so observers can tell which metric it shows.
        val chartItem = IndexChartItem(index, dateList, currFlowList, preFlowList)
        indexChartLiveData.postValue(chartItem)
    }

    /**
     * Sends the same metric codes as the overview request but without the dateMode flag. Success
     * and failure are handled in the same way as in getIndexChartData.
     */
    override fun getBatchFlowPieData(context: Context, currentDate: PickerDateBaseModel, selectedGroupId: String?, selectedStoreId: String?) {
        viewModelScope.launch {
            showDialog(true)
            val dataResp = withContext(Dispatchers.IO) {
                CusFlowApi.getAccBatchFlowPieData(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    "BM00019S002,BM00019S001",
                    selectedGroupId,
                    selectedStoreId
                )
            }
            if (dataResp != null && dataResp.isSucceed()) {
                postPieData(context, dataResp.data)
            } else {
                val errorMsg = dataResp?.errorDescription
                context.koToast(if("null" == errorMsg || TextUtils.isEmpty(errorMsg)){context.getString(R.string.toast_get_data_faild)} else{errorMsg}.toString())
            }
            showDialog(false)
        }
    }

    /**
     * Builds four slices. Each slice passes its count and the sum of all four counts to kotDivide
     * with scale 5; for counts 6, 3, 1 and 0 the total is 10. Null data gives zero for every
     * count.
     */
    private fun postPieData(context: Context, data: BatchFlowDetailModel?) {
        // The first bucket reads batchFlowCountOnce, while the other three read the customerNum
        // fields.
        val oncePerson = data?.batchFlowCountOnce?.toDouble()?:0.0
        val twicePerson = data?.customerNumTwice?.toDouble()?:0.0
        val threePerson = data?.customerNumThree?.toDouble()?:0.0
        val aboveThreePerson = data?.customerNumThreeUpon?.toDouble()?:0.0
        val totalSum = oncePerson + twicePerson + threePerson + aboveThreePerson
        val dataList = arrayListOf<PieDataModel>()
        val onePersonModel = PieDataModel().apply {
            piePercent = kotDivide(oncePerson, totalSum,5)
            color = CusMultiUseData.getColorByKey("onePerson")
            legendDescribe = CusMultiUseData.getDescribeByKey("onePerson", context)
            dataThisPeriod = oncePerson
        }
        val twoPersonModel = PieDataModel().apply {
            piePercent = kotDivide(twicePerson, totalSum,5)
            color = CusMultiUseData.getColorByKey("twoPerson")
            legendDescribe = CusMultiUseData.getDescribeByKey("twoPerson",context)
            dataThisPeriod = twicePerson
        }
        val threePersonModel = PieDataModel().apply {
            piePercent = kotDivide(threePerson, totalSum,5)
            color = CusMultiUseData.getColorByKey("threePerson")
            legendDescribe = CusMultiUseData.getDescribeByKey("threePerson",context)
            dataThisPeriod = threePerson
        }
        val aboveThreePersonModel = PieDataModel().apply {
            piePercent = kotDivide(aboveThreePerson, totalSum,5)
            color = CusMultiUseData.getColorByKey("aboveThreePerson")
            legendDescribe = CusMultiUseData.getDescribeByKey("aboveThreePerson",context)
            // This reads the same field as aboveThreePerson, so the value matches that count.
            dataThisPeriod = data?.customerNumThreeUpon?.toDouble()?:0.0
        }
        dataList.add(onePersonModel)
        dataList.add(twoPersonModel)
        dataList.add(threePersonModel)
        dataList.add(aboveThreePersonModel)
        // The slices are posted in a fixed order: once, twice, three times, then above three.
        pieLiveData.postValue(dataList)
    }

}
