/*
 * Shows customer flow counts for the chosen date range as a bar chart of in and pass counts, a
 * table of the same numbers and, for MONTH ranges only, a box plot. refreshCharts first sets the
 * box plot container's visibility, then starts the per-date count request and, for MONTH, the box
 * plot request. Each request runs on a background thread and is applied on the UI thread only
 * while the activity is alive. Both read currentChoosenDate and packRequest from the base class. A
 * failed call still renders with empty data and then shows a toast.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.github.mikephil.charting.data.CombinedData
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.cusflow.model.BoxPlotDataModel
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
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
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotFloatRoundStr
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusFlowCountFragment : CusSalesBasicFragment() {
    /**
     * Created on the first MONTH refresh and reused afterwards. It stays null if no monthly range
     * was ever chosen, so every call on it uses safe access.
     */
    var boxPlotChart: BoxplotEcharView? = null

    override fun initView() {
        super.initView()
        var container = view!!.findViewById<ChartContainer>(R.id.chart_1)
        container.setTitle(R.string.store_flow_status)
        container = view!!.findViewById<ChartContainer>(R.id.chart_2)
        container.showTopLable(false)
        var layout = container.findViewById<FrameLayout>(R.id.chart_lay)
        // Gives the second chart's frame a fixed 300dp height for the box plot view that goes into
        // it.
        var lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(300f))
        layout.layoutParams = lp
        // Sets chart_2's visibility to match the initial timeType before any data arrives.
        refreshBoxPlotAndBottomChart()
    }

    private fun refreshBoxPlotAndBottomChart() {
        // Any timeType other than MONTH only hides chart_2 and keeps an existing boxPlotChart for
        // later reuse.
        if (currentChoosenDate.timeType == "MONTH") {
            view!!.findViewById<ChartContainer>(R.id.chart_2).visibility = View.VISIBLE
            if (boxPlotChart == null) {
                boxPlotChart = BoxplotEcharView(requireContext())
                view!!.findViewById<ChartContainer>(R.id.chart_2).setChartView(boxPlotChart)
            }
        } else {
            view!!.findViewById<ChartContainer>(R.id.chart_2).visibility = View.GONE
        }

    }

    override fun refreshCharts() {
        refreshBoxPlotAndBottomChart()
        // The count request runs for every timeType. The two requests finish independently of each
        // other.
        getCusFlowByDate()
        if (currentChoosenDate.timeType == "MONTH") {
            getFlowBoxPlotData()
        }
    }

    private fun getCusFlowByDate() {
        showWaitDialog()
        doAsync {
            var response = RetrofitManager.switchModelToBody(packRequest(
                    CusFlowQueryByDate::class.javaObjectType)).let {
                RetrofitManager.retrofitService.getCusFlowByDate(it)
            }
            // Starts as an empty response, so if execute or transFormer throws, data stays null
            // and becomes an empty list below, and isSucceed is read from this default.
            var intermediateResp = CommonResp<List<CusFlowCountResp>>()
            try {
                intermediateResp = RetrofitManager
                        .transFormer(response.execute())
            } catch (e: Exception) { //网络异常
            }
            uiThread {
                // Once the activity is gone, nothing is updated, including dismissing the wait
                // dialog.
                if (isActivityAlive()) {
                    cancleDialog()
                    // Builds one bundle in "DATE" mode and feeds it to both the chart and the
                    // table, so both show the same entries.
                    var dataBundle = CusFlowUtils.transFormCusFlowDataIntoBundle(
                            "DATE",
                            currentChoosenDate, intermediateResp.data ?: emptyList(),
                            CusFlowCountResp::class.java
                    )
                    makeFlowCountBarChart(dataBundle)
                    refreshTable(dataBundle)
                    // The toast comes after rendering, so on failure the user sees the emptied
                    // chart and table along with the error text.
                    if (!intermediateResp.isSucceed) {
                        koToast(ErrorHelper.getErrDescrib(intermediateResp))
                    }
                }
            }
        }

    }

    /**
     * No wait dialog is shown for this request; it loads behind the count request's dialog or
     * alone.
     */
    private fun getFlowBoxPlotData() {
        doAsync {
            var response = RetrofitManager.switchModelToBody(
                    packRequest(
                            QueryBase::class.javaObjectType
                    )
            ).let {
                RetrofitManager.retrofitService.getCusFlowBoxplot(it)
            }

            var intermediateResp = CommonResp<List<BoxPlotDataModel>>()
            val completeModel = ArrayList<BoxPlotDataModel>()
            try {
                intermediateResp = RetrofitManager
                        .transFormer(
                                response.execute()
                        )
                // packWholeBoxPlotData runs inside the try, so an exception there also leaves
                // completeModel empty and the chart shows its no-content view.
                completeModel.addAll(
                        CusFlowUtils.packWholeBoxPlotData(
                                currentChoosenDate, intermediateResp.data ?: emptyList()
                        )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isActivityAlive()) {
                    refreshBoxPlotChart(completeModel)
                    if (!intermediateResp.isSucceed) {
                        koToast(ErrorHelper.getErrDescrib(intermediateResp))
                    }
                }
            }
        }

    }

    /**
     * Builds one float list per model from its details values and one x label per model, using an
     * empty string for a null nameShow, then passes both as JSON. For example, two models with
     * details 3, 5 and 4 give the data string [[3.0,5.0],[4.0]].
     */
    internal fun refreshBoxPlotChart(boxDataList: List<BoxPlotDataModel>) {
        val dataList = ArrayList<ArrayList<Float>>()
        val xAxisList = ArrayList<String>()
        with(boxDataList) {
            forEach {
                xAxisList.add(it.nameShow ?: "")
                val singleData = ArrayList<Float>()
                it.details.forEach {
                    singleData.add(it.value.toFloat())
                }
                dataList.add(singleData)
            }
        }
        val dataStr = Gson().toJson(dataList)
        // An empty list shows the no-content view and skips setData.
        if (boxDataList.isEmpty()) {
            boxPlotChart?.showNoContentView()
        } else {
            boxPlotChart?.showChartView()
            boxPlotChart?.setData(dataStr, Gson().toJson(xAxisList),
                    findStrByResId(R.string.str_traffic_in))
        }
    }

    /**
     * Each bundle entry yields one x label and one value in each of two series: indoor for the in
     * series and outdoor for the pass series. dataContainer is cast to CusFlowCountResp, so the
     * bundle must have been built with that class or the cast throws.
     */
    internal fun makeFlowCountBarChart(dataBundle: CusFlowUtils.CusDataBundle) {
        val inCountModel = ChartDataModel()
        val outCountModel = ChartDataModel()
        val xAxisList = ArrayList<String>()


        with(dataBundle.cusSimpleDataList) {
            forEach {
                xAxisList.add(it.name)
                val countData = it.dataContainer as CusFlowCountResp
                inCountModel.yList.add(kotDivide(countData.indoor, 1.0).toFloat())
                outCountModel.yList.add(kotDivide(countData.outdoor, 1.0).toFloat())
            }
        }

        val mCombinedData = CombinedData()
        // Colors 0 and 1 of chartColorListV2 keep the two bar series apart.
        inCountModel.chartColor = ChartTools.chartColorListV2[0]
        inCountModel.lable = findStrByResId(R.string.str_traffic_in)
        outCountModel.chartColor = ChartTools.chartColorListV2[1]
        outCountModel.lable = findStrByResId(R.string.str_traffic_pass)
        mCombinedData.setData(
                MPHelper.makeBarData(listOf(inCountModel, outCountModel)))
        val chartItem = CombineChartItem(mCombinedData)
        chartItem.setXAxisList(xAxisList)
        // When the bundle is all fake data, the chart view is cleared with null instead of drawing
        // bars.
        if (dataBundle.allDataFake) {
            view!!.findViewById<ChartContainer>(R.id.chart_1).setChartView(null)
        } else {
            view!!.findViewById<ChartContainer>(R.id.chart_1).setChartView(
                    chartItem.getView(requireContext()))
        }
    }


    /**
     * Produces a header row, then one row per entry with time, pass and in columns in the same
     * order as the header. When the bundle is all fake data, the list stays empty.
     */
    internal fun refreshTable(dataBundle: CusFlowUtils.CusDataBundle) {
        val dataList = ArrayList<CusFlowTableAdapter.CusTableRowData<*>>()
        if (!dataBundle.allDataFake) {
            val firstLineLable = ArrayList<String>().apply {
                add(findStrByResId(R.string.passenger_time))
                add(findStrByResId(R.string.str_traffic_pass))
                add(findStrByResId(R.string.str_traffic_in))
            }
            dataList.add(CusFlowTableAdapter.CusTableRowData.makeRow(firstLineLable))
            dataBundle.cusSimpleDataList.forEach {
                val tableItem = it.dataContainer as CusFlowCountResp
                val countRow = ArrayList<String>()
                countRow.add(it.name)
                // Entries not marked as true data show "--" in both count columns. Real counts are
                // rounded to zero decimals.
                if (tableItem.isTrueData) {
                    //代表是真数据
                    countRow.add(tableItem.outdoor.kotFloatRoundStr(0))
                    countRow.add(tableItem.indoor.kotFloatRoundStr(0))
                } else {
                    countRow.add("--")
                    countRow.add("--")
                }
                dataList.add(CusFlowTableAdapter.CusTableRowData.makeRow(countRow))
            }
        }
        // Called even with an empty list, so rows from the previous range are replaced.
        refreshTableView(dataList)
    }
}
