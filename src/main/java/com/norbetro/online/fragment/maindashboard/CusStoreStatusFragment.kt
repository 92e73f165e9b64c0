/*
 * Loads two per-area datasets for the chosen date, revenue and visit counts, on a background
 * thread, then fills a table and two bar charts from them on the UI thread. refreshCharts is the
 * entry point. getAreaRevenAndVisited runs both blocking calls one after the other and turns each
 * result into a CusDataBundle through CusFlowUtils. It then hands both bundles to refreshTable,
 * makeRevenueChart and makeAreaVisitedChart. A call that throws leaves an empty CommonResp, so its
 * bundle is built from an empty list rather than stopping the refresh.
 */
package com.norbetro.online.fragment.maindashboard

import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.cusflow.model.query.StoreStatusQuery
import com.norbetro.online.cusflow.model.resp.AreaRevenueResp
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
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

class CusStoreStatusFragment : CusSalesBasicFragment() {
    override fun initView() {
        super.initView()
        // chart_1 gets the visited chart from makeAreaVisitedChart, and chart_2 gets the revenue
        // chart with its top label hidden.
        view!!.findViewById<ChartContainer>(R.id.chart_1).setTitle(R.string.store_heat)
        view!!.findViewById<ChartContainer>(R.id.chart_2).showTopLable(false)
    }

    override fun refreshCharts() {
        getAreaRevenAndVisited()
    }

    private fun getAreaRevenAndVisited() {
        // The wait dialog is closed only inside uiThread, and only when isActivityAlive returns
        // true.
        showWaitDialog(false)
        doAsync {
            with(RetrofitManager.getRetrofitService()) {
                // Starting from empty responses means a call that throws leaves data null, which
                // falls back to an empty list when the bundles are built.
                var revenueResp: CommonResp<List<AreaRevenueResp>> = CommonResp()
                var areaVisitedResp: CommonResp<List<AreaRevenueResp>> = CommonResp()
                // These flags tell a thrown exception apart from a response that arrived but did
                // not succeed, and only the second case shows a toast.
                var reveException = false
                var areaException = false
                // Both requests pack the same StoreStatusQuery, so they differ only in the
                // endpoint called.
                val revenueExcute: Call<List<AreaRevenueResp>> = getFlowAreaRevenue(
                    RetrofitManager.switchModelToBody(
                        packRequest(
                            StoreStatusQuery::class.java
                        )
                    )
                )
                val areaDisExecute: Call<List<AreaRevenueResp>> = getFlowAreaVisited(
                    RetrofitManager.switchModelToBody(
                        packRequest(
                            StoreStatusQuery::class.java
                        )
                    )
                )
                // Separate try blocks keep a failure of the revenue call from skipping the visited
                // call, and both are executed synchronously in this order.
                try {
                    revenueResp = RetrofitManager.transFormer(revenueExcute.execute())
                } catch (e: Exception) {
                    reveException = true
                    e.printStackTrace()
                }
                try {
                    areaVisitedResp = RetrofitManager.transFormer(areaDisExecute.execute())
                } catch (e: Exception) {
                    areaException = true
                    e.printStackTrace()
                }
                // Both bundles are converted here, off the UI thread, so uiThread only has to draw
                // the results.
                val areaRevenueData =
                    CusFlowUtils.transFormCusFlowDataIntoBundle(
                        "DATE",
                        currentChoosenDate,
                        revenueResp.data ?: listOf(),
                        AreaRevenueResp::class.java
                    )
                val areaVisitedData =
                    CusFlowUtils.transFormCusFlowDataIntoBundle(
                        "DATE",
                        currentChoosenDate,
                        areaVisitedResp.data ?: listOf(),
                        AreaRevenueResp::class.java
                    )
                uiThread {
                    // Every view update below goes through view!!, which throws if the fragment
                    // has no view, so all of them are kept inside this check.
                    if (isActivityAlive()) {
                        cancleDialog()
                        refreshTable(areaRevenueData, areaVisitedData)
                        makeRevenueChart(areaRevenueData)
                        makeAreaVisitedChart(areaVisitedData)
                        // For example, if the revenue call throws, reveException is true and no
                        // toast appears, but the table and chart still refresh from an empty list.
                        if (!revenueResp.isSucceed() && !reveException) koToast(
                            ErrorHelper.getErrDescrib(
                                revenueResp
                            )
                        )
                        if (!areaVisitedResp.isSucceed() && !areaException) koToast(
                            ErrorHelper.getErrDescrib(
                                areaVisitedResp
                            )
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds one bar series, taking the x labels from entry names and the y values from
     * value.kotDivide(1.0) as Float. Every dataContainer must be an AreaRevenueResp, or the cast
     * throws. The result goes into chart_1, which is cleared with null when allDataFake is set.
     */
    private fun makeAreaVisitedChart(areaVisited: CusFlowUtils.CusDataBundle) {
        with(areaVisited) {
            val chartData = ChartDataModel()
            val xList = arrayListOf<String>()
            cusSimpleDataList.forEach { cusDataModel ->
                xList.add(cusDataModel.name)
                val realData = cusDataModel.dataContainer as AreaRevenueResp
                chartData.yList.add(realData.value.kotDivide(1.0).toFloat())
            }
            val combineData = CombinedData()
            chartData.chartColor = ChartTools.chartColorListV2[0]
            chartData.lable = findStrByResId(R.string.area_visited)
            combineData.setData(MPHelper.makeBarData(
                listOf(
                    chartData
                ),
                2
            ))
            val chartItem = CombineChartItem(combineData)
            chartItem.setXAxisList(xList)
            if (allDataFake) {
                view!!.findViewById<ChartContainer>(R.id.chart_1).setChartView(null)
            } else {
                view!!.findViewById<ChartContainer>(R.id.chart_1).setChartView(chartItem.getView(requireContext()))
            }

        }
    }

    /**
     * Same steps as makeAreaVisitedChart, but labelled area_revenue and placed into chart_2.
     */
    private fun makeRevenueChart(areaRevenueData: CusFlowUtils.CusDataBundle) {
        with(areaRevenueData) {
            val chartData = ChartDataModel()
            val xList = arrayListOf<String>()
            cusSimpleDataList.forEach { cusDataModel ->
                xList.add(cusDataModel.name)
                val realData = cusDataModel.dataContainer as AreaRevenueResp
                chartData.yList.add(realData.value.kotDivide(1.0).toFloat())
            }
            val combineData = CombinedData()
            chartData.chartColor = ChartTools.chartColorListV2[0]
            chartData.lable = findStrByResId(R.string.area_revenue)
            combineData.setData(MPHelper.makeBarData(
                listOf(
                    chartData
                ),
                2
            ))
            val chartItem = CombineChartItem(combineData)
            chartItem.setXAxisList(xList)
            if (allDataFake) view!!.findViewById<ChartContainer>(R.id.chart_2).setChartView(null) else view!!.findViewById<ChartContainer>(R.id.chart_2).setChartView(
                chartItem.getView(
                    requireContext()
                )
            )
        }
    }

    /**
     * Builds a header row plus one row per revenue entry, with the columns name, visited and
     * revenue. Rows are added only when at least one bundle has real data, so if both have
     * allDataFake an empty list reaches refreshTableView.
     */
    private fun refreshTable(
        revenueDataBundle: CusFlowUtils.CusDataBundle,
        areaVisitedDataBundle: CusFlowUtils.CusDataBundle
    ) {
        val rowList = arrayListOf<CusFlowTableAdapter.CusTableRowData<*>>()
        if (!revenueDataBundle.allDataFake || !areaVisitedDataBundle.allDataFake) {
            rowList.add(
                CusFlowTableAdapter.CusTableRowData.makeRow(
                    arrayListOf<String>().apply {
                        add(findStrByResId(R.string.passenger_time))
                        add(findStrByResId(R.string.area_visited))
                        add(findStrByResId(R.string.area_revenue))
                    }
                )
            )
            // Rows pair the two bundles by index, so the visited bundle needs at least as many
            // entries as the revenue bundle, or the lookup at i goes out of range.
            for (i in 0 until revenueDataBundle.cusSimpleDataList.size) {
                val revenueModel =
                    revenueDataBundle.cusSimpleDataList[i].dataContainer as AreaRevenueResp
                val visitCount =
                    areaVisitedDataBundle.cusSimpleDataList[i].dataContainer as AreaRevenueResp
                rowList.add(
                    CusFlowTableAdapter.CusTableRowData.makeRow(ArrayList<String>().apply {
                        // The row label always comes from the revenue bundle, even for the visited
                        // column.
                        add(revenueDataBundle.cusSimpleDataList[i].name)
                        // An entry whose isTrueData is false shows "--" in place of its value.
                        // Each column checks its own entry, so one row can mix a number and "--".
                        if (visitCount.isTrueData) add(visitCount.value.kotFloatRoundStr()) else add(
                            "--"
                        )
                        if (revenueModel.isTrueData) add(revenueModel.value.kotFloatRoundStr()) else add(
                            "--"
                        )
                    })
                )
            }
        }
        // This call runs even when rowList is empty, so a previous table is replaced rather than
        // left on screen.
        refreshTableView(rowList)
    }

}
