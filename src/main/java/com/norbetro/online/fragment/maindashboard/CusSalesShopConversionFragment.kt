/*
 * Shows store conversion for the chosen date as a funnel of outer, inner and posCount values, plus
 * a line chart and table of indoor and purchase conversion rates. refreshCharts starts two
 * background loads. One fetches visited statistics and feeds refreshFunnelChart. The other fetches
 * flow counts and purchase data one after the other, merges them row by row in packBaseDataModel,
 * then fills the line chart and the table. Each load runs its Retrofit calls synchronously inside
 * doAsync and touches views only in uiThread, after isActivityAlive passes.
 */
package com.norbetro.online.fragment.maindashboard

import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.adapter.CusFlowTableAdapter
import com.norbetro.online.cusflow.model.query.CusFlowQueryByDate
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.query.QueryBase
import com.norbetro.online.cusflow.model.resp.CusFlowCountResp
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
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class CusSalesShopConversionFragment : CusSalesBasicFragment() {

    /**
     * Created in initView; until then the safe calls in refreshFunnelChart do nothing, so funnel
     * results that arrive earlier are dropped.
     */
    private var funnelEcharView : FunnelEcharView? = null

    override fun initView() {
        super.initView()
        view!!.findViewById<ChartContainer>(R.id.chart_1).setTitle(R.string.store_conversion)

        // chart_1 hosts the funnel, while chart_2 keeps its default content until refreshLineChart
        // replaces it with the line chart or clears it.
        funnelEcharView = FunnelEcharView(requireContext())
        view!!.findViewById<ChartContainer>(R.id.chart_1).setChartView(funnelEcharView)

        view!!.findViewById<ChartContainer>(R.id.chart_2).showTopLable(false)
    }

    /**
     * The two loads are independent and may finish in either order, so the funnel and the rate
     * chart update separately.
     */
    override fun refreshCharts() {
        getCusFlowVisited()
        getIndoorRateAndPurchaseRate()
    }

    /**
     * 刷新入店率 和 转化率
     */
    private fun getIndoorRateAndPurchaseRate() {

        showWaitDialog(false)
        // Both requests run back to back on one worker thread, so the merge below always sees both
        // lists together. execute() blocks, so these helpers must not run on the main thread.
        doAsync {
            val flowlist = getCusFlowByDate()
            val purchaseRateList = getPurchaseRate()
            uiThread {
                // Skips all view work, including closing the wait dialog, once the activity is
                // gone, because the fragment's views may no longer exist.
                if (isActivityAlive()){
                    cancleDialog()
                    val baseDataModels  = packBaseDataModel(flowlist,purchaseRateList)
                    refreshLineChart(baseDataModels)
                    makeTableRowData(baseDataModels)
                }
            }
        }
    }

    /**
     * 获取客流统计数据
     */
    private fun getCusFlowByDate(): ArrayList<CusSimpleDataModel> {
        val resp = RetrofitManager.retrofitService
                .getCusFlowByDate(RetrofitManager.switchModelToBody(packRequest(CusFlowQueryByDate::class.java)))
        val commResp: CommonResp<List<CusFlowCountResp>>
        try {
            val execute = resp.execute()
            commResp = RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            return CusFlowUtils.transformCusFlowData("DATE", currentChoosenDate, listOf(),
                    CusFlowCountResp::class.java)
        }
        return CusFlowUtils.transformCusFlowData("DATE", currentChoosenDate, commResp.data ?: listOf(),
                CusFlowCountResp::class.java)
    }

    /**
     * 获取转化率
     */
    private fun getPurchaseRate(): ArrayList<CusSimpleDataModel> {
        val resp = RetrofitManager.retrofitService
                .getCusFlowPurchaseRate(RetrofitManager.switchModelToBody(packRequest(CusSalesQuery::class.java)))
        val commResp: CommonResp<List<CusSalesAmountResp>>
        try {
            val execute = resp.execute()
            commResp = RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            return CusFlowUtils.transformCusFlowData("DATE", currentChoosenDate, listOf(),
                    CusSalesAmountResp::class.java)
        }
        return CusFlowUtils.transformCusFlowData("DATE", currentChoosenDate, commResp.data ?: listOf(),
                CusSalesAmountResp::class.java)
    }

    private fun getCusFlowVisited(){
        val resp = RetrofitManager.retrofitService
        // Starts as a default-constructed CommonResp. If execute or transFormer throws, the stack
        // trace is printed and this default's data and isSucceed decide what the UI shows.
        var commResp : CommonResp<StatisticsVisitedModel> = CommonResp()
        doAsync {
            val requestResp = resp.getCusFlowVisited(RetrofitManager.switchModelToBody(packRequest(QueryBase::class.java)))
            try {
                val execute = requestResp.execute()
                commResp = RetrofitManager.transFormer(execute)
            } catch (e : Exception){
                e.printStackTrace()
            }
            uiThread {
                if (isActivityAlive()) {
                    refreshFunnelChart(commResp.data)
                    // The funnel is refreshed before the error toast, so a failed response first
                    // shows its data or the no-content view.
                    if (!commResp.isSucceed){
                        koToast(ErrorHelper.getErrDescrib(commResp))
                    }
                }
            }
        }
    }

    /**
     * 刷线折线图
     */
    private fun refreshLineChart(baseDataModelList: List<BaseDataModel>) {
        val ConversionList = ChartDataModel()
        val PurchaseList = ChartDataModel()
        val xAxisList = ArrayList<String>()
        for (baseDataModel in baseDataModelList) {

            xAxisList.add(baseDataModel.name ?: "")
            ConversionList.yList.add(baseDataModel.indoorRate)
            PurchaseList.yList.add(baseDataModel.purchaseRate)
        }

        val data = CombinedData()
        PurchaseList.chartColor = ChartTools.chartColorListV2[1].toInt()
        PurchaseList.lable = findStrByResId(R.string.sales_conversion_rate)
        ConversionList.chartColor = ChartTools.chartColorListV2[0].toInt()
        ConversionList.lable = findStrByResId(R.string.indoor_conversion_rate)
        // Index 0 of the list is the indoor line and index 1 the purchase line, matching the two
        // colors set above.
        data.setData(MPHelper.makeLineData(listOf(ConversionList, PurchaseList), 2, "%"))

        val combineChartItem = CombineChartItem(data)
        combineChartItem.setXAxisList(xAxisList)
        combineChartItem.setLeftAxisFormater(MPHelper.getIxformatter(0, false, "%"))

        // When there are no rows, chart_2 gets a null view instead of an empty chart.
        if (xAxisList.isEmpty()) {
            view!!.findViewById<ChartContainer>(R.id.chart_2).setChartView(null)
        } else {
            view!!.findViewById<ChartContainer>(R.id.chart_2).setChartView(combineChartItem.getView(requireContext()))
        }
    }

    /**
     * 刷线数据
     */
    private fun makeTableRowData(dataList: List<BaseDataModel>) {
        val dataList2 = ArrayList<CusFlowTableAdapter.CusTableRowData<*>>()
        // An empty input refreshes the table with no rows at all, not even the header.
        if (dataList.isEmpty()) {
            refreshTableView(dataList2)
            return
        }
        //标题行
        val dataStrList1 = ArrayList<String>()
        dataStrList1.add(findStrByResId(R.string.passenger_time))
        dataStrList1.add(findStrByResId(R.string.indoor_conversion_rate))
        dataStrList1.add(findStrByResId(R.string.sales_conversion_rate))
        dataList2.add(CusFlowTableAdapter.CusTableRowData.makeRow(dataStrList1))

        //数据行
        for (baseDataModel in dataList) {
            val dataStrList = ArrayList<String>()
            dataStrList.add(baseDataModel.name ?: "")
            dataStrList.add(baseDataModel.indoorRateStr)
            dataStrList.add(baseDataModel.purchaseRateStr)
            dataList2.add(CusFlowTableAdapter.CusTableRowData.makeRow(dataStrList))
        }

        refreshTableView(dataList2)
    }

    /**
     * 处理数据
     */
    private fun packBaseDataModel(flowDataList: List<CusSimpleDataModel>, purchaseDataList: List<CusSimpleDataModel>)
            : ArrayList<BaseDataModel> {
        val dataList = ArrayList<BaseDataModel>()
        // The row count is the longer list's size. For example, 7 flow entries and 5 purchase
        // entries give 7 rows. Rows 6 and 7 keep purchaseRate 0 and purchaseRateStr "--".
        var max = if (flowDataList.size >= purchaseDataList.size) flowDataList.size else purchaseDataList.size
        if (max == 0) {
            return dataList
        }

        for (i in 0 until max) {
            val baseDataModel = BaseDataModel()
            if (i < flowDataList.size) {
                val cusCountResp = flowDataList[i].dataContainer as CusFlowCountResp
                baseDataModel.name = cusCountResp.name
                // Multiplying by 100 before dividing by outdoor turns the ratio into a percent.
                // For example, indoor 30 over outdoor 120 is 3000/120, which gives 25.
                baseDataModel.indoorRate = (cusCountResp.indoor * 100).kotDivide(cusCountResp.outdoor).toFloat()
                baseDataModel.indoorRateStr = (cusCountResp.indoor * 100).kotDivideStrWithExceptionStr(cusCountResp.outdoor, "%")
            }

            if (i < purchaseDataList.size) {
                val simpleDataModel = purchaseDataList[i]
                val purchaseRateResp = simpleDataModel.dataContainer as CusSalesAmountResp

                // When both lists reach this index, the purchase entry's name overwrites the flow
                // name set above.
                baseDataModel.name = simpleDataModel.name
                // Purchase rate is trade over indoor as a percent. For example, trade 6 with
                // indoor 30 is 600/30, which gives 20.
                baseDataModel.purchaseRate = (purchaseRateResp.trade * 100).kotDivide(purchaseRateResp.indoor).toFloat()
                baseDataModel.purchaseRateStr = (purchaseRateResp.trade * 100).kotDivideStrWithExceptionStr(purchaseRateResp.indoor, "%")
            }
            dataList.add(baseDataModel)
        }

        return dataList
    }

    /**
     * 刷新漏斗图和下面的统计
     */
    private fun refreshFunnelChart(ansData: StatisticsVisitedModel?) {
        if (ansData != null) {
            funnelEcharView?.showChartView()
            // The three funnel values are rounded to whole numbers, and a missing field counts as
            // 0.0.
            funnelEcharView?.refreshChartData((ansData.outer ?: 0.0).kotFloatRoundStr(0),
                    (ansData.inner ?: 0.0).kotFloatRoundStr(0),
                    (ansData.posCount ?: 0.0).kotFloatRoundStr(0))
            // The bottom text divides inner by outer with two decimals. For example, inner 45 and
            // outer 300 give 4500/300, shown as 15.00%.
            funnelEcharView?.refreshBottomTxt(findStrByResId(R.string.indoor_rate) + ": " + ((ansData.inner ?: 0.0) * 100).kotDivideStr(ansData.outer ?: 0.0, 2) + "%")
        }else{
            funnelEcharView?.showNoContentView()
        }

        // Runs after the branch above, so a response whose three fields are all null ends on the
        // no-content view even though its chart was just refreshed.
        if (ansData?.outer == null && ansData?.inner == null && ansData?.posCount == null) funnelEcharView?.showNoContentView()
    }

    /**
     * One merged row per index. The Float fields feed the chart, and the String fields feed the
     * table, keeping "--" where the row's source list was too short.
     */
    inner class BaseDataModel {
        var name : String? = null
        var indoorRate: Float = 0f
        var purchaseRate: Float = 0f
        var indoorRateStr: String = "--"
        var purchaseRateStr: String = "--"
    }
}
