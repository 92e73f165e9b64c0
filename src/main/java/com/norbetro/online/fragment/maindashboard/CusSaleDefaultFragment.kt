/*
 * Shows a sales dashboard by firing three background requests (visitor funnel, sales amounts,
 * purchase conversion) and drawing a chart from each reply. Each request runs synchronously inside
 * doAsync, falls back to an empty CommonResp if it throws, then switches to the UI thread and only
 * touches views while isActivityAlive() holds. Sales and conversion replies are first reshaped by
 * CusFlowUtils.transformCusFlowData into CusSimpleDataModel items whose name is the x label and
 * whose dataContainer holds the original CusSalesAmountResp. initView must run before
 * refreshCharts, because it creates the funnel view that refreshFunnelChart later fills.
 */
package com.norbetro.online.fragment.maindashboard

import androidx.recyclerview.widget.RecyclerView
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.model.resp.StatisticsVisitedModel
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.echarts.FunnelEcharView
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStr
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusSaleDefaultFragment : CusSalesBaseFragment() {
    /**
     * Created in initView and placed in chart_cus_flow; the safe calls in refreshFunnelChart do
     * nothing while it is still null.
     */
    private var funnelEcharView: FunnelEcharView? = null

    /**
     * Layout the base class inflates for the chart area, holding the four ChartContainer ids used
     * below.
     */
    override val childenChartsId: Int get() {
        return R.layout.cus_sales_sales_default
    }

    override fun initView() {
        super.initView()
        view!!.findViewById<ChartContainer>(R.id.chart_cus_flow).setTitle(R.string.txt_ridership_label)
        view!!.findViewById<ChartContainer>(R.id.chart_sales_amount).setTitle(R.string.sales_amount_and_rate)
        view!!.findViewById<ChartContainer>(R.id.chart_sale_trade).setTitle(R.string.sales_trade)
        view!!.findViewById<ChartContainer>(R.id.chart_sales_conversion).setTitle(R.string.sales_conversion_rate)

        // A new funnel view is built on each initView call, so any earlier instance is replaced in
        // the container.
        funnelEcharView = FunnelEcharView(requireContext())
        view!!.findViewById<ChartContainer>(R.id.chart_cus_flow).setChartView(funnelEcharView)
    }

    /**
     * The three loaders run on separate background tasks, so their charts can finish in any order.
     */
    override fun refreshCharts() {
        getCusFlowVisited()
        getSalesData()
        getPurchaseRate()
    }

    private fun getCusFlowVisited() {
        val retrofitService = RetrofitManager.getRetrofitService()
        // Starts as an empty response so that an exception in execute still reaches the UI step,
        // where isSucceed decides whether to toast.
        var commResp: CommonResp<StatisticsVisitedModel> = CommonResp()
        doAsync {
            val cusFlowVisited = retrofitService.getCusFlowVisited(
                RetrofitManager.switchModelToBody(
                    packRequest(QueryBase::class.java)))
            try {
                // execute blocks, which is why the call sits inside doAsync rather than on the UI
                // thread.
                val response = cusFlowVisited.execute()
                commResp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Skips all view work if the host went away while the request was running.
                if (isActivityAlive()) {
                    refreshFunnelChart(commResp.data)
                    if (!commResp.isSucceed())
                        koToast(ErrorHelper.getErrDescrib(commResp))
                }
            }
        }
    }

    private fun getSalesData() {
        showWaitDialog()
        val retrofitService = RetrofitManager.getRetrofitService()
        doAsync {
            val salesAmount = retrofitService.getSalesAmount(RetrofitManager.switchModelToBody(packRequest(CusSalesQuery::class.java)))
            // Declared inside the background block; a failure keeps this empty response and the
            // chart is built from an empty list.
            var commonResp: CommonResp<List<CusSalesAmountResp>> = CommonResp()
            try {
                val response = salesAmount.execute()
                commonResp = RetrofitManager.transFormer(response)

            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isActivityAlive()) {
                    cancleDialog()
                    // A null data list is replaced with an empty one, so the charts below get
                    // built with no points and their containers are cleared.
                    val list = CusFlowUtils.transformCusFlowData("DATE", currentChoosenDate,
                        commonResp.data ?: listOf<CusSalesAmountResp>(), CusSalesAmountResp::class.java)
                    makeCusSalesTimeChart(list)
                    if (!commonResp.isSucceed())
                        koToast(ErrorHelper.getErrDescrib(commonResp))
                }
            }
        }
    }

    private fun getPurchaseRate() {
        showWaitDialog(false)
        // The call object is built on the calling thread; only its execution happens in the
        // background.
        val call = RetrofitManager.getRetrofitService().getCusFlowPurchaseRate(
            RetrofitManager.switchModelToBody(packRequest(CusSalesQuery::class.java)))
        var commonResp: CommonResp<List<CusSalesAmountResp>> = CommonResp()
        doAsync {
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isActivityAlive()) {
                    val transformedData: List<CusSimpleDataModel> = CusFlowUtils.transformCusFlowData(
                        "DATE", currentChoosenDate,
                        commonResp.data ?: listOf(), CusSalesAmountResp::class.java)
                    makeConversionChart(transformedData)
                    if (!commonResp.isSucceed())
                        koToast(ErrorHelper.getErrDescrib(commonResp))
                }
            }
        }
    }

    /**
     * Builds two charts from one list: amount bars with a period-over-period change line, and a
     * separate trade-count bar chart.
     */
    fun makeCusSalesTimeChart(dataList: List<CusSimpleDataModel> = listOf<CusSimpleDataModel>()) {
        val modelAmount = ChartDataModel()
        val modelTrade = ChartDataModel()
        val modelQuarter = ChartDataModel()
        // Amount of the previous point. For amounts 200 then 250, the second point gives (250 -
        // 200) * 100 / 200 = 25; the first divides by 0.0, so its value is whatever kotDivide
        // returns for a zero divisor.
        var frontVau = 0.0
        val xAxisList = arrayListOf<String>()
        dataList.forEach { cusModel ->
            xAxisList.add(cusModel.name)
            // The label is already added before this block, so an item whose dataContainer is not
            // a CusSalesAmountResp still gets an x label but no y values.
            try {
                val cusSalesAmountResp = cusModel.dataContainer as CusSalesAmountResp
                modelTrade.yList.add(cusSalesAmountResp.trade.toFloat())
                modelAmount.yList.add(cusSalesAmountResp.amount.toFloat())
                modelQuarter.yList.add((kotDivide((cusSalesAmountResp.amount - frontVau) * 100, frontVau)).toFloat())
                frontVau = cusSalesAmountResp.amount
            } catch (ex: Exception) {

            }

        }

        var combinedChart = CombinedData()
        modelAmount.chartColor = ChartTools.chartColorListV2[0]
        modelAmount.lable = findStrByResId(R.string.sales_amount)
        modelQuarter.chartColor = ChartTools.chartColorListV2[1]
        // The change line is put on the right axis with a percent formatter, while amount bars
        // stay on the left.
        modelQuarter.denpency = YAxis.AxisDependency.RIGHT
        modelQuarter.lable = findStrByResId(R.string.txt_Quarter_on_quarter_rate_label)

        val lineData = MPHelper.makeLineData(listOf(modelQuarter), 2, "%")
        combinedChart.setData(MPHelper.makeBarData(listOf(modelAmount), 2))
        combinedChart.setData(lineData)

        // The first apply configures the chart item; the second chooses what the container shows.
        CombineChartItem(combinedChart).apply {
            this.setXAxisList(xAxisList)
            this.enableRightAxis()
            setRightAxisFormater(MPHelper.getIxformatter(0, false, "%"))

        }.apply {
            // With no labels the container gets a null view instead of an empty chart.
            if (xAxisList.isEmpty())
                view!!.findViewById<ChartContainer>(R.id.chart_sales_amount).setChartView(null)
            else
                view!!.findViewById<ChartContainer>(R.id.chart_sales_amount).setChartView(getView(requireContext()))
        }
        // A fresh CombinedData is needed so the trade chart does not carry the amount bars and
        // change line.
        combinedChart = CombinedData()
        modelTrade.chartColor = ChartTools.chartColorListV2[0]
        modelTrade.lable = findStrByResId(R.string.sales_trade)
        combinedChart.setData(MPHelper.makeBarData(listOf(modelTrade)))
        CombineChartItem(combinedChart).apply {
            this.setXAxisList(xAxisList)
            this.disableLegend()
        }.apply {
            if (xAxisList.isEmpty())
                view!!.findViewById<ChartContainer>(R.id.chart_sale_trade).setChartView(null)
            else
                view!!.findViewById<ChartContainer>(R.id.chart_sale_trade).setChartView(getView(requireContext()))
        }
    }

    /**
     * Conversion rate per point is trade * 100 / indoor; for trade 30 and indoor 120 that gives
     * 25.
     */
    fun makeConversionChart(transformedData: List<CusSimpleDataModel> = listOf<CusSimpleDataModel>()) {
        val modelRate = ChartDataModel()
        val xAxisList = arrayListOf<String>()
        transformedData.forEach { cusModel ->
            xAxisList.add(cusModel.name)
            // A failed cast leaves that x label without a rate value, as in makeCusSalesTimeChart.
            try {
                val cusSalesAmountResp = cusModel.dataContainer as CusSalesAmountResp
                modelRate.yList.add(kotDivide(cusSalesAmountResp.trade * 100,
                    cusSalesAmountResp.indoor).toFloat())
            } catch (ex: Exception) {

            }
        }

        val combinedChart = CombinedData()
        modelRate.chartColor = ChartTools.chartColorListV2[0]
        modelRate.lable = findStrByResId(R.string.sales_conversion_rate)

        combinedChart.setData(MPHelper.makeLineData(listOf(modelRate), 2,
            "%"))
        CombineChartItem(combinedChart).apply {
            this.setXAxisList(xAxisList)
            this.disableLegend()
            this.setLeftAxisFormater(MPHelper.getIxformatter(0, false, "%"))
        }.apply {
            if (xAxisList.isEmpty())
                view!!.findViewById<ChartContainer>(R.id.chart_sales_conversion).setChartView(null)
            else
                view!!.findViewById<ChartContainer>(R.id.chart_sales_conversion).setChartView(getView(requireContext()))
        }
    }

    /**
     * 刷新漏斗图
     */
    fun refreshFunnelChart(ansData: StatisticsVisitedModel?) {
        // Outer, inner and posCount are shown rounded to whole numbers, with missing values as 0.
        // The bottom text is inner * 100 / outer to two places, so inner 40 and outer 160 read
        // 25.00%.
        if (ansData != null) {
            funnelEcharView?.showChartView()
            funnelEcharView?.refreshChartData((ansData.outer ?: 0.0).kotFloatRoundStr(0),
                (ansData.inner ?: 0.0).kotFloatRoundStr(0),
                (ansData.posCount ?: 0.0).kotFloatRoundStr(0))
            funnelEcharView?.refreshBottomTxt("${findStrByResId(R.string.indoor_rate)}: ${
                ((ansData.inner
                    ?: 0.0) * 100).kotDivideStr(ansData.outer ?: 0.0, 2)
            }%")
        } else funnelEcharView?.showNoContentView()

        // A reply whose outer, inner and posCount are all null still ends on the no-content view,
        // overriding the chart shown above.
        if (ansData?.outer == null && ansData?.inner == null && ansData?.posCount == null) {
            funnelEcharView?.showNoContentView()
        }
    }

    /**
     * This screen has no table, so the base class gets no recycler.
     */
    override val tableRecycler: RecyclerView? get() {
        return null
    }

    /**
     * No table also means no separate no-content view for it.
     */
    override val tableNocontentView: NoContentLoadView? get() {
        return null
    }
}
