/*
 * Loads per-date unit-price and sales-amount data in the background, then on the UI thread turns
 * it into two bar charts and a table. getSalesAndUnitPriceData runs the two blocking Retrofit
 * requests one after another off the main thread. Each response becomes a CusDataBundle through
 * CusFlowUtils, using currentChoosenDate. Both bundles then feed their own chart and also
 * makeTableRowData, which pairs their entries by list position. A bundle flagged allDataFake
 * empties its chart, and when both are flagged the table is emptied too.
 */
package com.norbetro.online.fragment.maindashboard

import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter.CusTableRowData
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.model.resp.CusUnitPriceResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.cusflow.utils.CusFlowUtils.CusDataBundle
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotFloatRoundStr
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusSalesUnitPriceFragment : CusSalesBasicFragment() {
    override fun initView() {
        super.initView()
        requireView().findViewById<ChartContainer>(R.id.chart_1)
            .setTitle(R.string.consumer_payments_statistics)
        requireView().findViewById<ChartContainer>(R.id.chart_2).showTopLable(false)
    }

    /**
     * Every refresh goes through the combined fetch, so both charts and the table are always drawn
     * from the same pair of responses.
     */
    override fun refreshCharts() {
        getSalesAndUnitPriceData()
    }

    private fun getSalesAndUnitPriceData() {
        // The wait dialog is only dismissed inside the uiThread block below, after both requests
        // have returned.
        showWaitDialog(false)
        doAsync {
            // Both getters block on call.execute(), so they must stay inside doAsync; because they
            // run in sequence, the total wait is the sum of the two requests.
            val unitPriceBundle = getUnitPriceData()
            val salesBundle = getSalesData()
            uiThread {
                // This guards the requireView calls in the chart and table builders, which throw
                // once the fragment no longer has a view.
                if (isActivityAlive()) {
                    cancleDialog()
                    makeUnitPriceBarChart(unitPriceBundle)
                    makeSalesDataChart(salesBundle)
                    makeTableRowData(unitPriceBundle, salesBundle)
                }
            }
        }
    }

    fun makeTableRowData(
        unitPriceData: CusDataBundle,
        salesData: CusDataBundle
    ) {
        val cusTableRowDataList = ArrayList<CusTableRowData<*>>()
        // When neither bundle holds real data, the table is refreshed with an empty list, so not
        // even the header row is shown.
        if (unitPriceData.allDataFake && salesData.allDataFake) {
            refreshTableView(cusTableRowDataList)
            return
        }
        val rowTitles = ArrayList<String>()
        rowTitles.add(findStrByResId(R.string.passenger_time))
        rowTitles.add(findStrByResId(R.string.single_price))
        rowTitles.add(findStrByResId(R.string.unit_price))
        cusTableRowDataList.add(CusTableRowData.makeRow(rowTitles))

        // Rows are driven by the unit-price list and the sales list is read at the same index, so
        // both bundles must hold the same date buckets in the same order; a shorter sales list
        // throws inside the try and only that row is dropped.
        for (i in 0 until unitPriceData!!.cusSimpleDataList.size) {
            // A failed cast or index lookup skips just this row, and the remaining rows are still
            // added.
            try {
                val unitPriceResp =
                    unitPriceData!!.cusSimpleDataList[i].dataContainer as CusUnitPriceResp
                val salesResp =
                    salesData!!.cusSimpleDataList[i].dataContainer as CusSalesAmountResp
                val rowData = ArrayList<String>()
                rowData.add(unitPriceData!!.cusSimpleDataList[i].name)//时间
                // Each column falls back to "--" on its own, so a row can show a real single price
                // next to a missing unit price.
                if (salesResp!!.isTrueData) {
                    // The single price is amount divided by trade; for example, an amount of 500
                    // over 20 trades gives 25.
                    rowData.add(kotDivideStrWithExceptionStr(salesResp.amount, salesResp!!.trade))//单价
                } else {
                    rowData.add("--")
                }
                if (unitPriceResp!!.isTrueData) {
                    rowData.add(kotFloatRoundStr(unitPriceResp!!.flowUnitPrice))//客单价
                } else {
                    rowData.add("--")
                }
                cusTableRowDataList.add(CusTableRowData.makeRow(rowData))
            } catch (e: Exception) {
            }
        }
        refreshTableView(cusTableRowDataList)
    }

    fun makeUnitPriceBarChart(dataBudle: CusDataBundle) {
        val dataList = ArrayList<String>()
        val chartList = ChartDataModel()
        for (cusSimpleDataModel in dataBudle.cusSimpleDataList) {
            dataList.add(cusSimpleDataModel.name)
            // The x label has already been added, so an entry whose container is not
            // CusUnitPriceResp leaves a label with no bar and shifts the later bars against their
            // labels.
            try {
                val cusUnitPriceResp = cusSimpleDataModel.dataContainer as CusUnitPriceResp
                chartList.yList.add(cusUnitPriceResp.flowUnitPrice.toFloat())
            } catch (e: Exception) {
            }
        }
        var combineData = CombinedData()

        chartList.chartColor = ChartTools.chartColorListV2[0]
        chartList.lable = findStrByResId(R.string.unit_price)
        combineData.setData(MPHelper.makeBarData(listOf(chartList), 2))
        var combineChartItem = CombineChartItem(combineData)
        combineChartItem.setXAxisList(dataList)
        // The chart is still built when the data is fake, but it is discarded and the container is
        // cleared instead.
        if (dataBudle.allDataFake) {
            // Unit price goes to chart_2, and sales-based single price goes to chart_1, the
            // container titled in initView.
            requireView().findViewById<ChartContainer>(R.id.chart_2).setChartView(null)
        } else {
            requireView().findViewById<ChartContainer>(R.id.chart_2).setChartView(
                combineChartItem.getView(requireContext()))
        }
    }

    /**
     * 单价（销售额 / 交易数）
     * */
    fun makeSalesDataChart(dataBudle: CusDataBundle) {
        val dataList = ArrayList<String>()
        val chartList = ChartDataModel()
        for (cusSimpleDataModel in dataBudle.cusSimpleDataList) {
            dataList.add(cusSimpleDataModel.name)
            try {
                val cusSalesAmountResp = cusSimpleDataModel.dataContainer as CusSalesAmountResp
                // Each bar is amount divided by trade, so 500 over 20 trades plots as 25f.
                chartList.yList.add(
                    kotDivide(
                        cusSalesAmountResp.amount,
                        cusSalesAmountResp.trade
                    ).toFloat()
                )
            } catch (e: Exception) {
            }
        }
        var combineData = CombinedData()
        chartList.chartColor = ChartTools.chartColorListV2[0]
        chartList.lable = findStrByResId(R.string.single_price)
        combineData.setData(MPHelper.makeBarData(listOf(chartList), 2))
        var combineChartItem = CombineChartItem(combineData)
        combineChartItem.setXAxisList(dataList)
        if (dataBudle.allDataFake) {
            requireView().findViewById<ChartContainer>(R.id.chart_1).setChartView(null)
        } else {
            requireView().findViewById<ChartContainer>(R.id.chart_1).setChartView(
                combineChartItem.getView(requireContext()))
        }
    }

    fun getUnitPriceData(): CusDataBundle {
        val requestWrapper =
            packRequest(CusSalesQuery::class.java)
        val requestBody =
            RetrofitManager.switchModelToBody(requestWrapper)
        var call = RetrofitManager.getRetrofitService().getCusFlowUnitPrice(requestBody)
        // If execute or transFormer throws, this default response is kept, and a null data value
        // falls back to an empty list, so a bundle is still returned.
        var callResp: CommonResp<List<CusUnitPriceResp>> = CommonResp()
        try {
            val response = call.execute()
            callResp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return CusFlowUtils.transFormCusFlowDataIntoBundle(
            "DATE",
            currentChoosenDate,
            callResp.data ?: emptyList(),
            CusUnitPriceResp::class.java
        )
    }

    /**
     * This mirrors getUnitPriceData, using the sales-amount endpoint and CusSalesAmountResp as the
     * element type for the bundle.
     */
    fun getSalesData(): CusDataBundle {
        val requestWrapper =
            packRequest(CusSalesQuery::class.java)
        val requestBody =
            RetrofitManager.switchModelToBody(requestWrapper)
        var call = RetrofitManager.getRetrofitService().getSalesAmount(requestBody)
        var callResp: CommonResp<List<CusSalesAmountResp>> = CommonResp()
        try {
            val response = call.execute()
            callResp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return CusFlowUtils.transFormCusFlowDataIntoBundle(
            "DATE",
            currentChoosenDate,
            callResp.data ?: emptyList(),
            CusSalesAmountResp::class.java
        )
    }
}
