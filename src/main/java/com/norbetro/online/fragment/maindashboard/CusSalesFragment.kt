/*
 * Shows store sales amounts: each refresh first shows or hides the box plot container, then loads
 * per-date sales on a background thread and turns them into one bundle that feeds both the bar
 * chart and the table. In month mode it also loads box plot data, which is passed to the web-based
 * chart as JSON strings. The period and time type come from currentChoosenDate in the base class.
 * boxPlotChart is created only when month mode is shown, so the container step must run before any
 * box plot data is applied.
 */
package com.norbetro.online.fragment.maindashboard

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.CombinedData
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.cusflow.model.BoxPlotDataModel
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.echarts.BoxplotEcharView
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

//销售额
class CusSalesFragment : CusSalesBasicFragment() {

    /**
     * Created the first time month mode is shown and reused after that; while it is null, the safe
     * calls in refreshBoxPlotChart do nothing.
     */
    var boxPlotChart: BoxplotEcharView? = null

    override fun initView() {
        super.initView()
        val chart1 = requireView().findViewById<ChartContainer>(R.id.chart_1)
        chart1.setTitle(R.string.store_sales_amount)

        val chart2 = requireView().findViewById<ChartContainer>(R.id.chart_2)
        chart2.showTopLable(false)

        // Replaces the chart area's layout params with full width and a fixed height of 300dp,
        // converted to pixels.
        chart2.findViewById<FrameLayout>(R.id.chart_lay).layoutParams =
            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(300f))
    }

    override fun refreshCharts() {
        // Runs first so that, in month mode, boxPlotChart already exists when the asynchronous box
        // plot result arrives.
        refreshBoxPlotAndBottomChart()
        // Only the "MONTH" time type requests box plot data; every other type hides that container
        // instead.
        if (currentChoosenDate.timeType == "MONTH") {
            getSalesBoxPlotData()
        }
        getSalesData()
    }

    /**
     * 刷新那个箱形图
     */
    private fun refreshBoxPlotAndBottomChart() {
        if (currentChoosenDate.timeType == "MONTH") {
            requireView().findViewById<ChartContainer>(R.id.chart_2).visibility =
                View.VISIBLE

            // Reuses the existing view so that repeated refreshes do not create a new chart view
            // each time.
            if (boxPlotChart == null) {
                boxPlotChart = BoxplotEcharView(requireContext())
                requireView().findViewById<ChartContainer>(R.id.chart_2)
                    .setChartView(boxPlotChart)
            }
        } else {
            requireView().findViewById<ChartContainer>(R.id.chart_2).visibility =
                View.GONE
        }
    }

    ///获取图表/表格数据
    private fun getSalesData() {
        showWaitDialog()
        val service = RetrofitManager.retrofitService
        doAsync {
            //图表/表格:日期
            val call = service.getSalesAmount(RetrofitManager.switchModelToBody(packRequest(CusSalesQuery::class.java)))
            // Stays as this default when execute or transFormer throws, so data is null and both
            // the chart and the table are rebuilt from an empty list.
            var respDate = CommonResp<List<CusSalesAmountResp>>()
            try {
                val response = call.execute()
                respDate = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }


            uiThread {
                // The response arrives on a worker thread, so the UI is touched only if the
                // activity check still passes.
                if (isActivityAlive()) {
                    cancleDialog()

                    // Groups the results by date for the current date mode; makeBarChart and
                    // refreshTable read the same bundle, so their rows match.
                    val transformedData = CusFlowUtils.transFormCusFlowDataIntoBundle<CusSalesAmountResp>(
                        queryDimension = "DATE",
                        dateMode = currentChoosenDate,
                        dataList = respDate.data ?: emptyList(),
                        css = CusSalesAmountResp::class.java
                    )
                    makeBarChart(transformedData)
                    refreshTable(transformedData)

                    // The charts are redrawn even when the call fails; the error text is shown as
                    // a toast afterwards.
                    if (!respDate.isSucceed)
                        koToast(ErrorHelper.getErrDescrib(respDate))
                }
            }
        }
    }


    /**
     * 柱状图
     */
    fun makeBarChart(transformedData: CusFlowUtils.CusDataBundle) {
        val dataModel = ChartDataModel()//实体
        val chartDataList = ArrayList<String>()

        val sizeOfCustomerFlowList = transformedData.cusSimpleDataList.size

        // Each entry adds its x label before the cast, so an entry whose cast fails keeps its
        // label but adds no y value.
        for (x in 0 until sizeOfCustomerFlowList) {
            val simpleData = transformedData.cusSimpleDataList[x]
            chartDataList.add(simpleData.name)

            try {
                val dataContainer = simpleData.dataContainer as CusSalesAmountResp
                dataModel.yList.add(dataContainer.amount.toFloat())
            } catch (e: Exception) {
                //捕获异常继续执行
            }
        }
        val combinedData = CombinedData()
        dataModel.chartColor = ChartTools.chartColorListV2[0]
        dataModel.lable = findStrByResId(R.string.sales_amount)
        combinedData.setData(
            //图表数据
            MPHelper.makeBarData(listOf(dataModel), 2)
        )
        val combineChartItem = CombineChartItem(combinedData as ChartData<*>)
        combineChartItem.setXAxisList(chartDataList)//X轴顶点数据

        // When the bundle marks all of its data as fake, the chart view is set to null instead of
        // showing a bar chart.
        if (!transformedData.allDataFake) {
            requireView().findViewById<ChartContainer>(R.id.chart_1)
                .setChartView(combineChartItem.getView(requireContext()))
        } else
            requireView().findViewById<ChartContainer>(R.id.chart_1).setChartView(null)


    }

    /*
    箱形图：只有月视图才显示
     */
    private fun getSalesBoxPlotData() {


        val retrofitService = RetrofitManager.retrofitService

        val query = HashMap<String, String>()
        // Both bounds are sent as the string form of long values; the end is taken from
        // getSamedayEndlLongDate.
        query["startTime"] = "${currentChoosenDate.startDateLong}"
        query["endTime"] = "${currentChoosenDate.getSamedayEndlLongDate()}"
        query.put("timeType", currentChoosenDate.timeType)


        val boxPlotCall =
            retrofitService.getSalesBoxplot(RetrofitManager.switchModelToBody(query))
        var boxPlotRes = CommonResp<List<BoxPlotDataModel>>()//接口响应
        // Filled on the worker thread and read in the uiThread block; it stays empty if the call
        // or the packing throws.
        val boxPlotList: MutableList<BoxPlotDataModel> = ArrayList()
        doAsync {
            try {
                val response = boxPlotCall.execute()
                boxPlotRes = RetrofitManager.transFormer(response)
                //工具类，实现数据填充
                boxPlotList.addAll(
                    CusFlowUtils.packWholeBoxPlotData(
                        currentChoosenDate,
                        boxPlotRes.data ?: emptyList()
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isActivityAlive()) {
                    // Runs even after a failure; an empty list switches the chart to its
                    // no-content view.
                    refreshBoxPlotChart(boxPlotList)//箱形图

                    if (!boxPlotRes.isSucceed)
                        koToast(ErrorHelper.getErrDescrib(boxPlotRes))
                }
            }
        }
    }


    /**
     * 刷新那个箱形图
     */
    fun refreshBoxPlotChart(boxDataList: List<BoxPlotDataModel>) {
        //箱形图只在月视图下显示

        val dataListY: MutableList<List<Float>> = ArrayList()
        val dataListX: MutableList<String> = ArrayList()

        // Each model adds one x label (nameShow, or an empty string) and one list of values from
        // its details, so index i of the Y list pairs with index i of the X list. For example,
        // details 1, 2, 3 and 4 under labels a and b give [[1.0,2.0,3.0],[4.0]] and ["a","b"].
        boxDataList.forEach {

            val nameShowStr = it.nameShow ?: ""
            dataListX.add(nameShowStr)

            val dataListBlot: MutableList<Float> = ArrayList()
            for (y: BoxPlotDataModel.DetailsBean in it.details) {
                dataListBlot.add(y.value.toFloat())
            }
            dataListY.add(dataListBlot)
        }


        val dataYJsonStr = Gson().toJson(dataListY)
        // An empty list shows the no-content view. If boxPlotChart is null, neither branch has any
        // effect.
        if (boxDataList.isEmpty()){
            boxPlotChart?.showNoContentView()
        }else{
            boxPlotChart?.showChartView()

            if (boxPlotChart != null) {
                val dataXJsonStr = Gson().toJson(dataListX)

                boxPlotChart?.setData(
                    dataYJsonStr,
                    dataXJsonStr,
                    findStrByResId(R.string.sales_amount)
                )
            }
        }

    }


    fun refreshTable(transformedData: CusFlowUtils.CusDataBundle) {
        val dataList: ArrayList<CusFlowTableAdapter.CusTableRowData<*>> = ArrayList()
        // When all data is fake, no header or rows are added, and an empty list is passed to
        // refreshTableView.
        if (!transformedData.allDataFake) {
            val titleList: MutableList<String> = ArrayList()
            titleList.add(findStrByResId(R.string.passenger_time))
            titleList.add(findStrByResId(R.string.sales_amount))
            // The header row comes first, with the time label and the sales amount label, in the
            // same text color as the data rows.
            dataList.add(
                CusFlowTableAdapter.CusTableRowData.makeRow(
                    titleList, Color.parseColor("#333333"),
                    false
                )
            )

            transformedData.cusSimpleDataList.forEach { cusSimpleDataModel ->
                val salesModel = cusSimpleDataModel.dataContainer as CusSalesAmountResp
                val tempList: MutableList<String> = ArrayList()
                tempList.add(cusSimpleDataModel.name)

                // Entries not marked as true data show "--" instead of a rounded amount, so filler
                // dates stay visible in the table without a value.
                if (salesModel.isTrueData)
                    tempList.add(salesModel.amount.kotFloatRoundStr())
                else
                    tempList.add("--")

                dataList.add(
                    CusFlowTableAdapter.CusTableRowData.makeRow(
                        tempList,
                        Color.parseColor("#333333"),
                        false
                    )
                )
            }
        }

        refreshTableView(dataList)
    }
}
