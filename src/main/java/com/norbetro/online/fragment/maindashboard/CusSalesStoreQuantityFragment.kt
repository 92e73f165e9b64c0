/*
 * Loads sales figures for the currently chosen date on a background thread, then fills two charts
 * and a table from them on the UI thread. refreshCharts starts the request. The response list is
 * turned into a CusDataBundle keyed by "DATE", and that same bundle is passed in order to
 * makeBarchart, makeLineChart and makeTableRow. The bar chart shows trade and quantity side by
 * side, while the line chart and the table's last column show quantity divided by trade. When the
 * bundle's allDataFake flag is set, both charts get a null view and the table gets no rows.
 */
package com.norbetro.online.fragment.maindashboard

import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotFloatRoundStr
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusSalesStoreQuantityFragment : CusSalesBasicFragment() {

    override fun initView() {
        super.initView()

        view!!.findViewById<ChartContainer>(R.id.chart_1).apply {
            setTitle(
                R.string.store_sales_quantity
            )
        }

        // The second chart is the joint-rate line chart; only its top label is hidden, and it
        // keeps no title set here.
        view!!.findViewById<ChartContainer>(R.id.chart_2).showTopLable(false)

    }



    override fun refreshCharts() {
        // Every refresh goes straight to one network round trip; nothing is cached between
        // refreshes.
        getPurchaseRate()
    }

    private fun getPurchaseRate() {
        // The dialog is cancelled only inside the uiThread block, and only when the activity is
        // still alive.
        showWaitDialog(false)
        doAsync {
            val api = RetrofitManager.getRetrofitService()
            val content = packRequest(
                CusSalesQuery::class.java
            )
            val call = api.getSalesAmount(RetrofitManager.switchModelToBody(content))

            // This default stays in place if execute or transFormer throws, so the UI step still
            // runs, with json.data null replaced by an empty list below.
            var json = CommonResp<List<CusSalesAmountResp>>()

            try {
                val url = call.execute()
                json = RetrofitManager.transFormer<List<CusSalesAmountResp>>(url)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // If the activity is gone, nothing is touched, not even the dialog.
                if (isActivityAlive()) {
                    cancleDialog()
                    // The bundle is built even after a failed call, so the charts and table are
                    // redrawn from whatever data came back before any error toast.
                    val dataBundel = CusFlowUtils.transFormCusFlowDataIntoBundle(
                        "DATE",
                        currentChoosenDate,
                        json.data ?: emptyList(),
                        CusSalesAmountResp::class.java
                    )

                    makeBarchart(dataBundel)
                    makeLineChart(dataBundel)
                    makeTableRow(dataBundel)

                    // The toast comes after drawing, so a failed call still leaves the views
                    // redrawn.
                    if (!json.isSucceed) {
                        koToast(ErrorHelper.getErrDescrib(json))
                    }
                }
            }
        }
    }


    inner class StoreQuantityDataModel {
        var trade = 0.0
        var quantity = 0.0
        var jointRate = 0.0
        var name = ""
    }

    internal fun makeBarchart(dataBundel: CusFlowUtils.CusDataBundle) {
        // Index 0 is trade and index 1 is quantity; the colours and labels below are assigned by
        // the same indexes, so the two must stay in step.
        val barList = listOf<ChartDataModel>(
            ChartDataModel(),
            ChartDataModel()
        )

        val xList = ArrayList<String>()

        dataBundel.cusSimpleDataList.forEach { cusSimpleDataModel ->
            val data = cusSimpleDataModel.dataContainer as CusSalesAmountResp

            xList.add(cusSimpleDataModel.name)
            // The divisor 1.0 leaves the value as it is; kotDivide only carries it through to the
            // Float the chart needs.
            barList[0].yList.add(kotDivide(data.trade,1.0).toFloat())
            barList[1].yList.add(kotDivide(data.quantity,1.0).toFloat())
        }

        // 设置数据
        val combinedData = CombinedData()

        barList[0].chartColor = ChartTools.chartColorListV2[0]
        barList[0].lable = findStrByResId(R.string.sales_trade)
        barList[1].chartColor = ChartTools.chartColorListV2[1]
        barList[1].lable = findStrByResId(R.string.sales_quantity)

        val barData = MPHelper.makeBarData(barList)
        combinedData.setData(barData)

        val combineChartItem = CombineChartItem(combinedData)
        combineChartItem.setXAxisList(xList)

        // With only placeholder data, the container gets a null view instead of an empty chart.
        if (dataBundel.allDataFake) {
            view!!.findViewById<ChartContainer>(R.id.chart_1).apply {

                setChartView(null)

            }
        } else {
            view!!.findViewById<ChartContainer>(R.id.chart_1).apply {

                setChartView(combineChartItem.getView(requireContext()))

            }
        }
    }

    internal fun makeLineChart(dataBundel: CusFlowUtils.CusDataBundle) {
        val lineList = listOf<ChartDataModel>(
            ChartDataModel()
        )

        val xList = ArrayList<String>()

        dataBundel.cusSimpleDataList.forEach { cusSimpleDataModel ->
            val data = cusSimpleDataModel.dataContainer as CusSalesAmountResp

            xList.add(cusSimpleDataModel.name)

            // Each point is quantity over trade, so 30 pieces over 12 trades plots 2.5.
            lineList[0].yList.add(kotDivide(data.quantity,data.trade).toFloat())

        }

        // 设置数据
        val combinedData = CombinedData()

        lineList[0].chartColor = ChartTools.chartColorListV2[0]
        lineList[0].lable = findStrByResId(R.string.joint_rate)

        val lineData = MPHelper.makeLineData(lineList, 2)
        combinedData.setData(lineData)

        val combineChartItem = CombineChartItem(combinedData)
        combineChartItem.setXAxisList(xList)

        if (dataBundel.allDataFake) {
            view!!.findViewById<ChartContainer>(R.id.chart_2).apply {

                setChartView(null)

            }
        } else {
            view!!.findViewById<ChartContainer>(R.id.chart_2).apply {

                setChartView(combineChartItem.getView(requireContext()))

            }
        }
    }

    internal fun makeTableRow(dataBundel: CusFlowUtils.CusDataBundle) {

        val rows = ArrayList<CusFlowTableAdapter.CusTableRowData<*>>()
        // When all data is placeholder, even the header is skipped and an empty list is sent to
        // the table.
        if (!dataBundel.allDataFake) {
            val header = arrayListOf<String>()
            header.add(findStrByResId(R.string.passenger_time))
            header.add(findStrByResId(R.string.sales_trade))
            header.add(findStrByResId(R.string.sales_quantity))
            header.add(findStrByResId(R.string.joint_rate))

            rows.add(
                CusFlowTableAdapter.CusTableRowData.makeRow(header)
            )

            dataBundel.cusSimpleDataList.forEach { cusSimpleDataModel ->
                val data = cusSimpleDataModel.dataContainer as CusSalesAmountResp


                val tempList = arrayListOf<String>()

                tempList.add(cusSimpleDataModel.name)
                // Rows that are not true data keep their name but show "--" in the other three
                // columns, so every row keeps the four cells of the header.
                if (data.isTrueData) {

                    // Counts are shown rounded to 0 decimals; the rate cell uses the same
                    // quantity-over-trade ratio as the line chart, as text from
                    // kotDivideStrWithExceptionStr.
                    tempList.add(data.trade.kotFloatRoundStr(0))
                    tempList.add(data.quantity.kotFloatRoundStr(0))
                    tempList.add(data.quantity.kotDivideStrWithExceptionStr(data.trade))
                } else {
                    tempList.add("--")
                    tempList.add("--")
                    tempList.add("--")
                }

                rows.add(CusFlowTableAdapter.CusTableRowData.makeRow(tempList))

            }
        }
        // The table is refreshed on both paths, with either the filled rows or the empty list.
        refreshTableView(rows)
    }

}
