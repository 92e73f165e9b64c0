/*
 * Shows a member analysis dashboard: four summary figures at the top and four charts (age and
 * gender as stacked horizontal bars, an age trend line, and register and repurchase rate bars).
 * Startup runs in a main-thread coroutine that loads the store tree on the IO dispatcher and
 * preselects every listed store into filterModel; only then are views, listeners and the five
 * requests set up. Each request runs blocking on an anko background thread, keeps its payload in a
 * field, then redraws its own view or shows a toast on the UI thread. A filter screen returns a
 * new FilterModel, which reruns only the three requests built from makeQueryData.
 */
package com.norbetro.online.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import com.github.mikephil.charting.data.CombinedData
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.ResManager
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.mpchart.ChartContainer
import com.norbetro.online.mpchart.ChartDataModel
import com.norbetro.online.mpchart.ChartTools
import com.norbetro.online.mpchart.CombineChartItem
import com.norbetro.online.mpchart.HorizontalBarChartItem
import com.norbetro.online.mpchart.MPHelper
import com.norbetro.online.mpchart.StackedBarDataModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.chart.ChartQueryModel
import com.norbetro.online.retrofit.model.chart.CommonChartModel
import com.norbetro.online.retrofit.model.memberanalysis.MemberAnalysSummaryModel
import com.norbetro.online.retrofit.model.memberanalysis.RePurchaseRateModel
import com.norbetro.online.retrofit.model.memberanalysis.RegisterRateModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.kotFloatRoundStr
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.VipAnalyHeaderItemView

import java.io.Serializable

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class VipAnalyActivity : BaseAppCompatActivity() {

    /**
     * Shared with the filter screen through the intent extra and replaced when it returns;
     * makeQueryData reads it each time a request body is built.
     */
    var filterModel: FilterModel = FilterModel()
    /**
     * These cached payloads are written on background threads and read by the refresh methods on
     * the UI thread; a failed request leaves the previous value in place.
     */
    var memberAnalysSummaryData: MemberAnalysSummaryModel? = null
    var ageSexData: CommonChartModel? = null
    var ageTrendData: CommonChartModel? = null
    var registerRateData: CommonChartModel? = null
    var rePurchaseRateData: CommonChartModel? = null
    var currentDateModel: DateToolModel? = null
    /**
     * Chooses which capabilities the store tree is loaded with; it becomes ACCURATE only when
     * DataManager reports a new app version.
     */
    var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.vip_analy_activity)
        setSupportActionBar(findViewById(R.id.toolbar))

        initData()
    }

    private fun initData() {
        if (DataManager.instance.isAppNewVersion) authorityMode =
            AuthorityHelper.AUTHORITY_MODE.ACCURATE
        currentDateModel = DateToolModel.getThisYear()

        // Views and listeners are set up inside this coroutine, after the store list is ready, so
        // the filter button and the first queries always see the preselected store ids.
        mainScope.launch {
            val param = NativeTreeRequestParam(
                showEmptyStoreGroup = false,
                capabilities = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
            )
            // Store preparation runs on the IO dispatcher so the main thread stays free while the
            // coroutine is suspended.
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            // Preselect every store available for the current authority mode
            val list = StoreAreaDataManager.getStoreList(param.paramKey)
            // Builds a comma-joined string and a list from the same stores: ids a, b, c give
            // "a,b,c" and [a, b, c]. An empty store list gives "" and an empty list. A null id is
            // appended as the text of its toString but is added to the list as "".
            val selectedStoreIds = StringBuffer()
            val selectedShopIdList = arrayListOf<String>()
            for (index in list.indices) {
                selectedStoreIds.append(list[index].id.toString())
                selectedShopIdList.add(list[index].id ?: "")
                if (index != list.lastIndex) {
                    selectedStoreIds.append(",")
                }
            }
            filterModel.apply {
                // With storeSelectAll false, makeQueryData sends these explicit store ids instead
                // of leaving storeIds unset.
                storeSelectAll = false
                this.selectedStoreIds = selectedStoreIds.toString()
                this.selectedShopIdList = selectedShopIdList
            }

            initView()
            initListener()
            refreshData()
        }
    }

    private fun initListener() {
        findViewById<ImageView>(R.id.action_back).setOnClickListener {
            onBackPressed()
        }
        findViewById<TextView>(R.id.filter_icon).setOnClickListener {
            val intent = Intent(this, FilterActivity::class.java)
            // Passes the current filter under the same key that onActivityResult reads back.
            intent.putExtra("KEY_FILTER_CONTENT", filterModel as Serializable)
            // The code 0xff01 fits in the low 16 bits, which activity result request codes are
            // limited to.
            startActivityForResult(intent, REQUESET_CODE_FILTER)
        }
    }

    private fun initView() {
        findViewById<VipAnalyHeaderItemView>(R.id.vip_num).setDescribTxt(
            resources.getString(R.string.vip_total_num))
        findViewById<VipAnalyHeaderItemView>(R.id.new_vip_num).setDescribTxt(
            resources.getString(R.string.vip_day_increase))
        findViewById<VipAnalyHeaderItemView>(R.id.vip_total_amount).setDescribTxt(
            resources.getString(R.string.vip_day_amount))
        findViewById<VipAnalyHeaderItemView>(R.id.vip_single_amount).setDescribTxt(
            resources.getString(R.string.vip_day_single_price))

        findViewById<ChartContainer>(R.id.vip_age_gender_chart).setTitle(R.string.vip_age_gender)
        findViewById<ChartContainer>(R.id.vip_age_gender_chart).resizeChartView(dip2px(this, 310f))

        findViewById<ChartContainer>(R.id.vip_age_trend_chart).setTitle(R.string.vip_age_trend)
        findViewById<ChartContainer>(R.id.vip_rebuy_chart).setTitle(R.string.vip_rebuy_percent)

        findViewById<ChartContainer>(R.id.new_register_chart).setTitle(R.string.vip_new_register)

        // It runs before any response has arrived, so all four figures first show zero values.
        refreshSummaryView()
    }

    private fun refreshSummaryView() {
        // Counts arrive as doubles and are truncated by toInt, so 12.9 shows as "12" and a missing
        // value as "0".
        findViewById<VipAnalyHeaderItemView>(R.id.vip_num).setDataTxt(
            (memberAnalysSummaryData?.memberSum ?: 0.0).toInt().toString())
        findViewById<VipAnalyHeaderItemView>(R.id.new_vip_num).setDataTxt(
            (memberAnalysSummaryData?.todayNewMember ?: 0.0).toInt().toString())
        findViewById<VipAnalyHeaderItemView>(R.id.vip_total_amount).setDataTxt(
            (memberAnalysSummaryData?.todayTurnover ?: 0.0).kotFloatRoundStr().toString())
        findViewById<VipAnalyHeaderItemView>(R.id.vip_single_amount).setDataTxt(
            (memberAnalysSummaryData?.todayCustomerPrice ?: 0.0).kotFloatRoundStr().toString())

    }

    /**
     * The five requests run concurrently and may finish in any order; each one updates only its
     * own view.
     */
    private fun refreshData() {
        getMemberAnalysSummaryData_2()

        getMemberAnalysAgeSexData()
        getMemberAnalysAgeTrendData()

        getMemberAnalysRegisterRateData()
        getMemberAnalysRepurchaseRateData()

    }

    /**
     * If execute or transFormer throws, response stays the freshly built CommonResp and the UI
     * block decides from its isSucceed result; the cached field is assigned only when no exception
     * occurs.
     */
    private fun getMemberAnalysSummaryData_2() {
        doAsync {
            val call = RetrofitManager.retrofitService.getMemberAnalysSummary()
            var response: CommonResp<MemberAnalysSummaryModel> = CommonResp()
            try {
                val result = call.execute()
                response = RetrofitManager.transFormer(result)

                memberAnalysSummaryData = response.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (response.isSucceed()) {
                    refreshSummaryView()
                } else {
                    koToast(response.errorDescription.toString())
                }
            }
        }
    }

    private fun getMemberAnalysAgeSexData() {
        doAsync {
            val call = RetrofitManager.retrofitService.getMemberAnalysAgeSex()
            var response: CommonResp<CommonChartModel> = CommonResp()
            try {
                val result = call.execute()
                response = RetrofitManager.transFormer(result)
                ageSexData = response.data

                // Each x-axis label and series name is passed through ResManager.getOrDefault
                // before the chart is drawn; when xaxis is null the labels are simply not
                // replaced.
                val processedXlist = arrayListOf<String>()
                ageSexData?.xaxis?.data?.forEach {
                    processedXlist.add(ResManager.getOrDefault(it))
                }

                ageSexData?.series?.forEach {
                    it.name = ResManager.getOrDefault(it.name.orEmpty())
                }

                ageSexData?.xaxis?.data = processedXlist
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (response.isSucceed()) {
                    refreshAgeSexHorBar()
                } else {
                    koToast(response.errorDescription.toString())
                }
            }
        }
    }

    private fun getMemberAnalysAgeTrendData() {
        // Only this request shows the wait dialog, and the UI block dismisses it whether or not
        // the request succeeded.
        showWaitDialog(false)
        doAsync {
            // TIMEMODE_LIST[TIME_MODE_QUARTER] is "QUARTER"; the body reflects filterModel as it
            // is at the moment the request starts.
            val call = RetrofitManager.retrofitService.getMemberAnalysAgeTrend(
                TIMEMODE_LIST[TIME_MODE_QUARTER],
                RetrofitManager.switchModelToBody(makeQueryData())
            )
            var response: CommonResp<CommonChartModel> = CommonResp()
            try {
                val result = call.execute()
                response = RetrofitManager.transFormer(result)
                ageTrendData = response.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (response.isSucceed()) {
                    refreshAgeTrendChart()
                } else {
                    koToast(response.errorDescription.toString())
                }
            }
        }
    }

    private fun getMemberAnalysRegisterRateData() {
        doAsync {
            val call = RetrofitManager.retrofitService.getMemberAnalysRegisterRate(
                TIMEMODE_LIST[TIME_MODE_QUARTER],
                RetrofitManager.switchModelToBody(makeQueryData())
            )
            var response: CommonResp<RegisterRateModel> = CommonResp()
            try {
                val result = call.execute()
                response = RetrofitManager.transFormer(result)
                // Only the xyChart part of the response is kept, which gives the same chart shape
                // that the trend chart uses.
                registerRateData = response.data?.xyChart
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (response.isSucceed()) {
                    refreshRegisterRateChart()
                } else {
                    koToast(response.errorDescription.toString())
                }
            }
        }
    }

    private fun getMemberAnalysRepurchaseRateData() {
        doAsync {
            val call = RetrofitManager.retrofitService.getMemberAnalysRepurchaseRate(
                TIMEMODE_LIST[TIME_MODE_QUARTER],
                RetrofitManager.switchModelToBody(makeQueryData())
            )
            var response: CommonResp<RePurchaseRateModel> = CommonResp()
            try {
                val result = call.execute()
                response = RetrofitManager.transFormer(result)
                // As with the register rate, only xyChart is cached for the chart.
                rePurchaseRateData = response.data?.xyChart
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (response.isSucceed()) {
                    refreshRePuchaseChart()
                } else {
                    koToast(response.errorDescription.toString())
                }
            }
        }
    }

    /**
     * Only a RESULT_OK reply to the filter request is handled. A null intent or a failed cast
     * throws inside the try, so the old filter stays and nothing is reloaded. The summary and
     * age-gender requests take no query, so they are not rerun.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUESET_CODE_FILTER -> {
                    try {
                        filterModel = data!!.getSerializableExtra("KEY_FILTER_CONTENT") as FilterModel

                        getMemberAnalysAgeTrendData()

                        getMemberAnalysRegisterRateData()
                        getMemberAnalysRepurchaseRateData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        }
    }

    /**
     * Maps the filter onto a request body: a time of 0 means "not set" and leaves that field at
     * its ChartQueryModel default.
     */
    private fun makeQueryData(): ChartQueryModel {
        val chartQueryModel = ChartQueryModel()
        if (filterModel == null) {
            chartQueryModel.run {
                startTime = null
                endTime = null
                storeIds = ""
            }
        } else {
            // For example, startTime 0 and endTime 5 give an unset startTime and endTime "5";
            // storeIds is copied only when storeSelectAll is false.
            filterModel.run {
                if (startTime != 0L) {
                    chartQueryModel.startTime = startTime.toString()
                }
                if (endTime != 0L) {
                    chartQueryModel.endTime = endTime.toString()
                }
                if (!storeSelectAll) {
                    chartQueryModel.storeIds = selectedStoreIds
                }
            }
        }
        return chartQueryModel
    }

    /**
     * Transposes the series into one stacked bar per x label, with one segment per series. Series
     * [10,20] and [15,25] give rows [10,15] and [20,25]. The row count comes from the first
     * series.
     */
    private fun refreshAgeSexHorBar() {
        val yVal = mutableListOf<FloatArray>()
        val stackNames = mutableListOf<String>()
        ageSexData?.series?.forEach {
            stackNames.add(it.name.orEmpty())
        }
        if (ageSexData?.series.orEmpty().isNotEmpty()) {
            for (i in ageSexData!!.series!![0].data.orEmpty().indices) {
                val data = mutableListOf<Float>()
                for (j in ageSexData?.series.orEmpty().indices) {
                    var v = 0F
                    try {
                        // A shorter series, a null data list or a value that fails to convert
                        // leaves that segment at 0 instead of aborting the chart.
                        v = ageSexData?.series!![j].data!![i].toFloat()
                    } catch (e: Exception) {
                    }
                    data.add(v)
                }
                yVal.add(data.toFloatArray())
            }
        }

        // No rows means no series or an empty first series; the container is then given a null
        // chart view.
        if (yVal.isEmpty()) {
            findViewById<ChartContainer>(R.id.vip_age_gender_chart).setChartView(null)
            return
        }

        val tageChartStackdataModel = StackedBarDataModel()
        tageChartStackdataModel.yValues.addAll(yVal)
        tageChartStackdataModel.nameArr = stackNames.toTypedArray()
        // The stack order of colors follows the order of stackNames, so the segment colors follow
        // the server's series order.
        tageChartStackdataModel.colors = ChartTools.stackedColorsArr
        val data = MPHelper.makeStackedBarData(tageChartStackdataModel)
        val tageHorbarChart = HorizontalBarChartItem(data)

        tageHorbarChart.setXAxisList(ageSexData?.xaxis?.data.orEmpty())
        findViewById<ChartContainer>(R.id.vip_age_gender_chart).setChartView(tageHorbarChart.getView(this))

    }

    /**
     * Only the first series is plotted, as a line with two decimals; with no series the container
     * keeps whatever chart it already showed.
     */
    private fun refreshAgeTrendChart() {
        if (ageTrendData?.series.orEmpty().isNotEmpty()) {
            val model = ChartDataModel()
            model.lable = ageTrendData?.series!![0].name
            model.yList.addAll(ageTrendData?.series!![0].data.orEmpty().map { it.toFloat() })
            val data = MPHelper.makeLineData(listOf(model), digits = 2)

            val combinedData = CombinedData()
            combinedData.setData(data)
            val combinechartItem = CombineChartItem(combinedData)
            combinechartItem.setXAxisList(ageTrendData?.xaxis?.data.orEmpty())
            // The left axis uses the same two-digit formatting as the data labels.
            combinechartItem.setLeftAxisFormater(MPHelper.getIxformatterTwo(2))
            combinechartItem.disableLegend()
            findViewById<ChartContainer>(R.id.vip_age_trend_chart).setChartView(combinechartItem.getView(this))
        }
    }

    /**
     * Plots the first series as bars whose values and left axis both carry two decimals and a "%"
     * suffix; an empty series list leaves the existing chart untouched.
     */
    private fun refreshRegisterRateChart() {
        if (registerRateData?.series.orEmpty().isNotEmpty()) {
            val model = ChartDataModel()
            model.lable = registerRateData?.series!![0].name
            model.yList.addAll(registerRateData?.series!![0].data.orEmpty().map { it.toFloat() })
            val data = MPHelper.makeBarData(listOf(model), digits = 2, endStr = "%")

            val combinedData = CombinedData()
            combinedData.setData(data)
            val combinechartItem = CombineChartItem(combinedData)
            combinechartItem.setXAxisList(registerRateData?.xaxis?.data.orEmpty())
            combinechartItem.setLeftAxisFormater(MPHelper.getIxformatterTwo(2, "%"))
            combinechartItem.disableLegend()
            findViewById<ChartContainer>(R.id.new_register_chart).setChartView(combinechartItem.getView(this))
        }

    }

    /**
     * Same construction as the register rate chart, drawn into the rebuy container from the
     * repurchase payload.
     */
    private fun refreshRePuchaseChart() {
        if (rePurchaseRateData?.series.orEmpty().isNotEmpty()) {
            val model = ChartDataModel()
            model.lable = rePurchaseRateData?.series!![0].name
            model.yList.addAll(rePurchaseRateData?.series!![0].data.orEmpty().map { it.toFloat() })
            val data = MPHelper.makeBarData(listOf(model), digits = 2, endStr = "%")

            val combinedData = CombinedData()
            combinedData.setData(data)
            val combinechartItem = CombineChartItem(combinedData)
            combinechartItem.setXAxisList(rePurchaseRateData?.xaxis?.data.orEmpty())
            combinechartItem.setLeftAxisFormater(MPHelper.getIxformatterTwo(2, "%"))
            combinechartItem.disableLegend()
            findViewById<ChartContainer>(R.id.vip_rebuy_chart).setChartView(combinechartItem.getView(this))
        }
    }

    companion object {
        /**
         * These values are indices into TIMEMODE_LIST, so TIME_MODE_QUARTER selects "QUARTER"; the
         * two must stay in the same order.
         */
        val TIME_MODE_HOUR = 0
        val TIME_MODE_DAY = 1
        val TIME_MODE_WEEK = 2
        val TIME_MODE_MONTH = 3
        val TIME_MODE_QUARTER = 4
        val TIMEMODE_LIST = listOf("HOUR", "DAY", "WEEK", "MONTH", "QUARTER")

        val REQUESET_CODE_FILTER = 0xff01
    }

    /**
     * A SupervisorJob keeps one failing child coroutine from cancelling its siblings, and the
     * scope dispatches on the main thread.
     */
    var mainJob: CompletableJob = SupervisorJob()
    var mainScope: CoroutineScope = CoroutineScope(Dispatchers.Main + mainJob)

    override fun onDestroy() {
        // Cancelling stops initData if it is still suspended in store preparation, so it does not
        // go on to touch views of a destroyed activity; the doAsync requests are not tied to this
        // job.
        mainJob.cancel()
        super.onDestroy()
    }
}
