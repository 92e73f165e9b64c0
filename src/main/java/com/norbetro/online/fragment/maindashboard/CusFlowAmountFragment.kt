/*
 * Shows either sales amounts or trade counts as a line chart over time, plus a ranked list of
 * stores, for the date range and stores chosen in the base fragment. mCategory picks the metric: 1
 * means amount with a yuan suffix and two decimals, and any other value uses the trade titles.
 * Each refresh sends a blocking request on a doAsync thread. It then returns to the UI thread,
 * checks isActivityAlive(), and rebuilds the views. currentRankMode switches between 0 and 1 and
 * indexes the base class's rankStrList and rankModeList, so both lists need at least two entries.
 */
package com.norbetro.online.fragment.maindashboard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.adapter.CusFlowRankAdapter
import com.norbetro.online.adapter.CusRankModel
import com.norbetro.online.app.MyApp
import com.norbetro.online.cusflow.model.query.CusSalesQuery
import com.norbetro.online.cusflow.model.resp.CusSalesAmountResp
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast

import kotlinx.android.synthetic.main.cus_flow_amount.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread
import org.jetbrains.anko.uiThread

class CusFlowAmountFragment : CusFlowBaseFragment() {
    /**
     * 1 selects amount and 2 selects trade, while any other value makes getDataList return an
     * empty list.
     */
    private  var mCategory=1;

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.cus_flow_amount, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView must run before refreshChartData so that aaChartAmount and the titles exist
        // when the async callbacks draw.
        initData()
        initView()
        refreshChartData()
        initListener()
    }


    /**
     * Set this before the view is created, because initView reads mCategory once to choose titles,
     * and later calls only change which data is fetched. It returns this so the call can be
     * chained on the new fragment.
     */
    fun setCategory(category:Int):CusFlowAmountFragment{
        mCategory = category
        return this;
    }


    private fun initListener() {
        chart_container2.findViewById<TextView>(R.id.sort_btn).setOnClickListener({
            // Switches 0 to 1 and back, and only the store ranking is fetched again, not the date
            // chart.
            currentRankMode = (currentRankMode + 1) % 2
            getSalesDataByStore(mCategory,currentRankMode)
            chart_container2.showSortBtn(true, rankStrList[currentRankMode])
        })

        amount_chart_container.findViewById<TextView>(R.id.detail_btn).setOnClickListener({
            // Both detail buttons pass the current rank type, even the DATE table.
            jumpToTableActivity(mCategory, "DATE", rankModeList[currentRankMode])
        })

        chart_container2.findViewById<TextView>(R.id.detail_btn).setOnClickListener({
            jumpToTableActivity(mCategory, "STORE", rankModeList[currentRankMode])
        })

    }


    private fun initView() {
        aaChartAmount = AAChartView(context)
        amount_chart_container.setChartView(aaChartAmount)
        chart_container2.showSortBtn(true, rankStrList[currentRankMode])
        if(mCategory == 1){
            amount_chart_container.setTitle(R.string.sales_amount_by_time)
            chart_container2.setTitle(R.string.sales_amount_rank)
        }else{
            amount_chart_container.setTitle(R.string.trade_by_time)
            chart_container2.setTitle(R.string.trade_rank)
        }
        // The fixed 260dp height below is applied after this resize, so it wins.
        amount_chart_container.resezeForAAchart()

        //强制将图表内容高度设为260dp
        amount_chart_container.resizeChartView(dip2px(260f))
    }

    override fun onDatechanged(dateModel: DateToolModel, datePosition: Int) {
        super.onDatechanged(dateModel, datePosition)
        refreshChartData()
    }

    override fun onStoreChanged(shopIds: String?) {
        super.onStoreChanged(shopIds)
        refreshChartData()
    }

    /**
     * Starts two separate async jobs, and each one shows the wait dialog and cancels it when its
     * own result arrives.
     */
    override fun refreshChartData() {
        getSalesDataByDate(mCategory)
        getSalesDataByStore(mCategory,currentRankMode)
    }

    /**
     * refreshChartData passes only the category, so the date chart always queries with orderMode
     * 0.
     */
    private fun getSalesDataByDate(category: Int=0,orderMode:Int=0) {
        showWaitDialog()
        doAsync {
            // Assumes lastTermDateList has an entry at the current date position.
            val lastDateModel = CusFlowUtils.lastTermDateList[currentChoosenDatePosition]

            //去请求这三组数据
            //任何一组数据的请求为空都不会影响其它数据显示
            val currentData = getSalesData(currentChoosenDate, "DATE", category,orderMode)//本期
            // The three requests run one after another on this background thread, and each one
            // blocks until it returns.
            val lastData = getSalesData(lastDateModel, "DATE", category,orderMode) //上季
            val lastWeekData: CusFlowUtils.CusDataBundle
            var lastweek: DateToolModel? = null

            // A last-week comparison exists only when the current dateTag has a mapping. Otherwise
            // lastweek stays null and that series is skipped below.
            if (CusFlowUtils.lastWeekThisTime.containsKey(currentChoosenDate.dateTag)) {
                lastweek = CusFlowUtils.lastWeekThisTime[currentChoosenDate.dateTag]
                lastWeekData = getSalesData(lastweek!!, "DATE", category,orderMode) //上周同期
            } else {
                lastWeekData = CusFlowUtils.CusDataBundle()
            }

            //更新图表
            uiThread {
                // The fragment may have been detached while the requests ran, so no views are
                // touched then.
                if (!isActivityAlive()) return@uiThread

                cancleDialog()
                val aaOptions: AAOptions
                val yList = ArrayList<AASeriesElement>()
                val currentDataList = currentData.cusSimpleDataList
                // The x axis comes only from the current period, and the comparison series line up
                // with it by index.
                val xList = AAChartTools.packAxisListBySimpleDataModel(currentDataList)
                // Series are added as last week (teal), then last term (grey), then current
                // (blue). A missing tag description gives an empty series name.
                if (!lastWeekData.allDataFake && lastweek != null) {
                    val lastWeekYlist = AAChartTools.packElements(CusFlowUtils.describOfTags[lastweek.dateTag]?:"", "#63c7b9", getDataList(lastWeekData.cusSimpleDataList,category))
                    yList.add(lastWeekYlist)
                }
                if (!lastData.allDataFake) {
                    val lastYlist = AAChartTools.packElements(CusFlowUtils.describOfTags[lastDateModel.dateTag]?:"", "#C7CACD", getDataList(lastData.cusSimpleDataList,category))
                    yList.add(lastYlist)
                }
                if (!currentData.allDataFake) {
                    val thisYlist = AAChartTools.packElements(CusFlowUtils.describOfTags[currentChoosenDate.dateTag]?:"", "#2E89FA", getDataList(currentData.cusSimpleDataList,category))
                    yList.add(thisYlist)
                }

                if (currentData.allDataFake && lastData.allDataFake && lastWeekData.allDataFake) {
                    //三组Y轴数据都为空,不显示图表
                    amount_chart_container.setChartView(null)
                } else {
                    // Brings back a chart view if an earlier all-empty result removed it.
                    if (!amount_chart_container.isChartViewReady) {
                        aaChartAmount = AAChartView(context)
                        amount_chart_container.setChartView(aaChartAmount)
                    }
                }


                // Only amounts get the yuan unit, and trade counts are unitless.
                val unitStr: String? = if (category == 1) findStrByResId(R.string.end_str_yuan) else null
                aaOptions = AAChartTools.makeDefaultLineOptions(xList, yList, unitStr)

                //开启绘图
                aaChartAmount?.aa_drawChartWithChartOptions(aaOptions)
            }

        }
    }

    /**
     * Casts every dataContainer to CusSalesAmountResp, so the bundle must come from a sales query.
     */
    fun getDataList(simpDataList: List<CusSimpleDataModel>,category: Int): List<Any> {
        val dataList = ArrayList<Any>()
        for (simpleModel in simpDataList) {
            val cusData = simpleModel.dataContainer as CusSalesAmountResp
            when (category) {
                1 -> {
                    dataList.add(cusData.amount)
                }
                2 -> {
                    dataList.add(cusData.trade)
                }
            }

        }
        return dataList
    }

    /**
     * Calls execute() synchronously, so this must not run on the main thread.
     */
    fun getSalesData(dateModel: DateToolModel, queryDImention: String,category: Int =0,orderMode: Int=0): CusFlowUtils.CusDataBundle {
        val cusFlowQuery = packRequest(CusSalesQuery::class.java, dateModel, queryDImention,category,orderMode)
        val resp = RetrofitManager.getRetrofitService().getSalesAmount(RetrofitManager.switchModelToBody(cusFlowQuery))
        var salesAmoutResp = CommonResp<List<CusSalesAmountResp>>()
        // Any exception is swallowed and the freshly constructed CommonResp stays, so a failure
        // becomes an empty data list instead of a crash.
        try {
            salesAmoutResp = RetrofitManager.transFormer(resp.execute())
        } catch (e: Exception) {
        }

        // If the fragment has no context, the error toast is simply skipped.
        context?.runOnUiThread({
            if (!isActivityAlive()) return@runOnUiThread
            if (!salesAmoutResp.isSucceed()) koToast(ErrorHelper.getErrDescrib(salesAmoutResp))
        })

        // Null data becomes an empty list so the bundle transform always gets a list.
        val data = if (salesAmoutResp.data != null) salesAmoutResp.data else emptyList<CusSalesAmountResp>()
        return CusFlowUtils.transFormCusFlowDataIntoBundle(queryDImention, dateModel, data!!, CusSalesAmountResp::class.java)
    }

    /**
     * Queries the STORE dimension for the current period only, and orderMode also picks the rank
     * type passed to the view.
     */
    private fun getSalesDataByStore(category: Int =0,orderMode: Int =0) {
        showWaitDialog()
        doAsync {
            val dataBundle = getSalesData(currentChoosenDate, "STORE", category,orderMode)
            uiThread {
                if (!isActivityAlive()) return@uiThread

                cancleDialog()
                val rankType = rankModeList[orderMode]
                refreshStoreRankView(dataBundle,category, rankType, chart_container2)
            }
        }

    }

    /**
     * An empty ranking shows the no-content view at a fixed 250dp. Otherwise a new RecyclerView
     * replaces the old content on each refresh and wraps its height.
     */
    fun refreshStoreRankView(data: CusFlowUtils.CusDataBundle, category: Int,rankType: String, chartContariner: ChartContainer) {
        val rankList = getSotreRankDataList(data, category,rankType)
        if (rankList.isEmpty()) {
            chartContariner.resizeChartView(dip2px(250f))
            chartContariner.setShowNoContentView()
        } else {
            val adapter = CusFlowRankAdapter()
            adapter.setRankList(rankList)

            val recycler = RecyclerView(requireContext())
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.adapter = adapter

            chartContariner.setChartView(recycler)
            chartContariner.resizeChartView(ViewGroup.LayoutParams.WRAP_CONTENT)
        }
    }

    private fun getSotreRankDataList(data: CusFlowUtils.CusDataBundle, category: Int,rankType: String): ArrayList<CusRankModel> {
        val storeAmountRankList = ArrayList<CusRankModel>()
        val rankIconList = getRankIconList(rankType)
        var maxNum = 0.0

        // Amounts are formatted with 2 decimals and trade counts with 0.
        val valueLimit = when(category){
            2-> 0
            1->2
            else ->0
        }

        val fprmater = FormatUtils.getNumberFormatter(valueLimit)

        // Returns an empty list so the caller shows the no-content view.
        if (data.allDataFake) return storeAmountRankList
        for (i in data.cusSimpleDataList.indices) {
            val simpleModel = data.cusSimpleDataList[i]
            val fakeData = simpleModel.dataContainer as CusSalesAmountResp
            val model = CusRankModel()

            when (category) {
                1 -> {
                    model.num = fakeData.amount
                }
                2 -> {
                    model.num = fakeData.trade
                }
            }

            model.name = fakeData.name
            model.numStr = fprmater.format(model.num)
            //绑定rank图标资源
            model.rankIconResId = rankIconList[i]

            storeAmountRankList.add(model)

            // maxNum starts at 0.0 and becomes the largest value, which is the 100% bar.
            if (maxNum < model.num) maxNum = model.num
        }

        //算出百分比宽度
        val totalWidth = MyApp.mDisplayMetrics.widthPixels - dip2px(58f)
        // Each bar is scaled against the largest value. For example, with totalWidth 906px, a
        // store with 50 against a max of 200 gets 226px. If every value is 0, 0.0/0.0 is NaN and
        // toInt() gives 0.
        for (model in storeAmountRankList) {
            model.percenWidth = (totalWidth.toDouble() * model.num / maxNum).toInt()
        }

        return storeAmountRankList
    }

    /**
     * Replaced in initView and again whenever the container has lost its chart view. The date
     * callback draws on whichever instance is current.
     */
    var aaChartAmount: AAChartView? = null

    /**
     * Only 0 or 1, and it is kept across date and store refreshes.
     */
    private var currentRankMode: Int = 0
    private fun initData() {

    }

}
