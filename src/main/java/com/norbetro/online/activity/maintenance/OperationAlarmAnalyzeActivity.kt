/*
 * Shows an operations-alarm analysis screen with three views: a pie of alarm counts by type, a
 * daily trend line and a store ranking. They are filtered by a date range, a set of stores and an
 * alarm type. Setup loads the store tree first, and only if it yields stores are the alarm-type
 * configs and the charts requested. Each request runs in a lifecycleScope coroutine that makes a
 * blocking Retrofit call on Dispatchers.IO, then updates views on the main thread. The filter
 * fields currentDate, selectedStoreIds and configTypeOption are read as each request is built, and
 * refreshCount tracks open requests so the wait dialog closes after the last one.
 */
package com.norbetro.online.activity.maintenance

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.OperationAlarmTypeConfig
import com.norbetro.online.retrofit.model.OperationAlarmTypeModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.StoreRankInfoModel
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart

import java.util.Calendar

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the PickerViewHelper date listener: preset picks arrive in onDatePicked and custom-range
 * requests in onCustomPicked.
 */
class OperationAlarmAnalyzeActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    //首先选中日期 选中门店 才能刷新后续
    internal lateinit var currentDate: PickerDateBaseModel //当前选中日期
    internal val selectedStoreIds = arrayListOf<String>() //选中门店
    /**
     * Stays 0 until the store tree returns stores. Once selectedStoreIds.size reaches it, every
     * request sends an empty store list instead of listing each id.
     */
    internal var totalStoreSize = 0 //门店筛选总个数
    /**
     * Indexes configOptions and configIdOptions together; 0 is the total/"ALL" entry that
     * refreshData falls back to.
     */
    internal var configTypeOption = 0 //选中的告警类型
    /**
     * Runs parallel to configIdOptions: the label at index i belongs to the id at index i, and
     * index 0 holds the total label after initData or a successful config load.
     */
    internal val configOptions = arrayListOf<String>() //告警类型配置
    internal val configIdOptions = arrayListOf<String>() //告警类型Id集合

    /**
     * Runs parallel to dateTypes, with 8 entries each. Entry 0 (today) pairs with 11, the default
     * dateMode set in initData, and the last entry (custom) pairs with 6, the mode the custom
     * launcher assigns.
     */
    internal lateinit var dateOptions : List<String>
    internal lateinit var dateTypes: List<Int>
    private lateinit var colorList: List<String>
    internal lateinit var limitDate: DateToolModel
    private lateinit var resMap: Map<String, String>
    private var aachartView: AAChartView? = null
    /**
     * Filled by refreshTypePieView in slice order, so a legend position maps straight to a config
     * id and to the title at the same index in legendConfigTitleList.
     */
    private var legendConfigIdList = arrayListOf<String>()
    private var legendConfigTitleList = arrayListOf<String>()
    /**
     * Counts the async steps that must finish before the wait dialog closes. Starts at 2 for the
     * first load: the store tree and the alarm-type config each call checkRefreshComplete once.
     * Later refreshes add their own steps.
     */
    private var refreshCount = 2

    // 自定义日期选择结果，须在页面启动前注册
    private val customDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == RESULT_OK) {
            val newDateModel = PickerViewHelper.makeDate(it.data)
            // Mode 6 is the value dateTypes pairs with the custom entry; the picked range then
            // follows the same path as a preset pick.
            newDateModel.dateMode = 6
            onDatePicked(newDateModel)
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_operationalarmanalyze)
        // Needed before the selector posts its result so onStoreChosen receives it; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)
        // Must run before initView, because refreshFilterView reads the lateinit currentDate that
        // initData sets.
        initData()
        initView()
        initListener()
        loadDefaultData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        resMap = mapOf(
            "INDOOR_FLOW" to getString(R.string.str_traffic_in),
            "OUTDOOR_FLOW" to getString(R.string.str_traffic_pass),
            "AMOUNT" to getString(R.string.sales_amount),
            "SALES" to getString(R.string.str_sales_volume),
            "PURCHASE_RATE" to getString(R.string.sales_conversion_rate),
            "INDOOR_RATE" to getString(R.string.indoor_rate)
        )
        dateOptions = arrayOf(
            getString(R.string.txt_today),
            getString(R.string.txt_yesterday),
            getString(R.string.last_seven_day),
            getString(R.string.str_last_30d),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_week),
            getString(R.string.str_natural_month),
            getString(R.string.custom_xml)
        ).toList()

        dateTypes = listOf(11, 10, 0, 1, 2, 3, 4, 6)

        colorList = listOf(
            "#FDC201",
            "#2E89FA",
            "#2CCAB9",
            "#5EBE67",
            "#FE576A",
            "#E357C4"
        )

        // Resets both lists to the single total/"ALL" entry, so index 0 is valid for the type
        // filter before any config arrives.
        configOptions.clear()
        configOptions.add(getString(R.string.str_total1_count))
        configIdOptions.clear()
        configIdOptions.add("ALL")

        val date = DateToolModel.getDay(0)
        // Builds the default range only when no date is set yet: today from its start to the end
        // of the same day, with HOUR granularity.
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise().apply {
                dateMode = 11
                timeType = "HOUR"
                startDateLong = date.startDateLong
                endDateLong = date.getSamedayEndlLongDate()
                customDateShow = getString(R.string.txt_today) + " " + DateUtils.longToStringNew(startDateLong, "yyyy-MM-dd")
            }
        }
        limitDate = DateToolModel.getPastDay(90)
    }

    private fun initView() {
        findViewById<NoContentLoadView>(R.id.store_rank_empty_lay).initNocentView()
        findViewById<NoContentLoadView>(R.id.pie_empty_lay).initNocentView()
        //隐藏标题文字
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<TextView>(R.id.title_tv).setGone(false)
        refreshFilterView()
    }

    private fun initListener() {
        findViewById<TopActionBar>(R.id.top_bar).findViewById<TextView>(R.id.action_right_txt).setOnClickListener {
            val intent = Intent(this@OperationAlarmAnalyzeActivity, OperationAlarmTableActivity::class.java)
            intent.putExtra("SELECT_DATE", currentDate)
            //传递门店信息
            val storeIds = if (totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize) arrayListOf<String>() else selectedStoreIds
            intent.putExtra("STORE_IDS", storeIds)
            startActivity(intent)
        }
        // initView has already run refreshFilterView, so this replaces filter_txt_1 with
        // customiseDateStr until the next refreshFilterView writes dateShow again.
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.customiseDateStr
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener(DateTypePopupClickListener(this))
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent = Intent(this@OperationAlarmAnalyzeActivity, StoreSelectorActivity::class.java)
            // Posted sticky so the selector can still read it after it starts. requestClassName
            // set to TAG lets onStoreChosen ignore results meant for other pages.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }
        //修改类型 刷新配置对应的统计数据 (ConfigTypeOptionsSelectListener)
        findViewById<TextView>(R.id.tv_type_filter).setOnClickListener(ConfigTypeClickListener(this))
    }

    private fun loadDefaultData() {
        lifecycleScope.launch {
            showWaitDialog()
            val param = NativeTreeRequestParam(true, true)
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            // This counts the store-tree step toward the two in refreshCount, whether or not any
            // stores came back.
            checkRefreshComplete()
            val list = StoreAreaDataManager.getStoreList(param.paramKey)
            // With no stores the counter is forced to 0 and the dialog closed; no config or chart
            // request is made, so the charts stay in their initial state.
            if (list.isEmpty()) {
                refreshCount = 0
                cancleDialog()
            } else {
                totalStoreSize = list.size
                selectedStoreIds.clear()
                list.forEach { it.id?.let { id -> selectedStoreIds.add(id)} }
                refreshFilterView()
                // Counter trace for the first load: 2 becomes 1 after the store step above,
                // refreshData raises it to 2, and refreshAlarmTypeData raises it to 4. The config,
                // pie, trend and rank coroutines then each call checkRefreshComplete once, and the
                // fourth call brings it to 0 and closes the dialog.
                refreshConfigTypeData()
                refreshData()
            }
        }
    }

    private fun refreshData() {
        // Any change of date or stores resets the type filter to the first entry (all types) and
        // reloads the pie, and the trend and rank of all types; picking a type reloads those two.
        configTypeOption = 0
        findViewById<TextView>(R.id.tv_type_filter).text = configOptions[configTypeOption]
        // coerceAtLeast(0) stops a counter that has gone negative from swallowing the new step;
        // for example, -1 becomes 0 + 1 = 1 rather than 0.
        refreshCount = refreshCount.coerceAtLeast(0) + 1
        refreshTypePieData()
        refreshAlarmTypeData()
    }

    internal fun refreshAlarmTypeData() {
        showWaitDialog()
        // Two steps follow here, the trend and the store rank, so the counter is raised by two
        // before both are launched.
        refreshCount = refreshCount.coerceAtLeast(0) + 2
        refreshTrendData()
        refreshStoreRankData()
    }

    /**
     * Each async step calls this exactly once, even when its request failed, so the dialog still
     * closes after errors.
     */
    internal fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) cancleDialog()
    }

    /**
     * 日期选择回调
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        refreshFilterView()
        refreshData()
    }

    /**
     * 自定义日期 选择回调
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    /**
     * 时间选择时确保时间至少有七天
     */
    internal fun resetCurrentDate(model: PickerDateBaseModel) {
        // Widens a range shorter than seven calendar days so it starts six days before its end
        // day, at midnight, and switches the model to DAY granularity. The end is left unchanged.
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = model.endDateLong
        val endDay = calendar[Calendar.DAY_OF_YEAR]
        val endYear = calendar[Calendar.YEAR]

        calendar.timeInMillis = model.startDateLong

        // DAY_OF_YEAR is compared, adding the length of the start's year when the range crosses into the next year.
        val days = endDay - calendar[Calendar.DAY_OF_YEAR] + if (calendar[Calendar.YEAR] < endYear) calendar.getActualMaximum(Calendar.DAY_OF_YEAR) else 0
        if (days < 6) {
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar.clear(Calendar.MINUTE)
            calendar.clear(Calendar.SECOND)
            calendar.clear(Calendar.MILLISECOND)
            calendar[Calendar.YEAR] = endYear
            // Calendar is lenient by default, so a day count of zero or below rolls back into the
            // prior year. With end day 2, for instance, day -4 becomes the 27th of the previous
            // December.
            calendar[Calendar.DAY_OF_YEAR] = endDay - 6
            model.timeType = "DAY"
            model.startDateLong = calendar.timeInMillis
        }
    }

    /**
     * 门店筛选结果反馈
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        // Results requested by other pages carry a different requestClassName and are skipped.
        if (event.param.requestClassName != TAG) return
        selectedStoreIds.clear()
        // The selection becomes the selected leaf node ids from the selector tree; totalStoreSize
        // is left as it was.
        selectedStoreIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        refreshData()
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param: SelectorRequestParam = SelectorRequestParam(selectedStoreIds)
        val param1: StoreSelectorActivity.StoreSlectorFilterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        param1.showNoDeviceStore = false
        param1.filterNoStore = true
        param1.mUseNewInterface = true
        // The selector lists only stores covered by these three passenger-flow auth modules, with
        // stores without devices hidden.
        param1.authModules = listOf(AuthModules.STANDARD_PASSENGER_FLOW.name, AuthModules.INDIVIDUA_PASSENGER_FLOW.name, AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        param.filterParam = param1
        param.requestClassName = TAG
        return SelectorRequestEvent(param)
    }

    private fun refreshFilterView() {
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        // Shows how many store ids are selected, not how many stores exist in total.
        findViewById<TextView>(R.id.filter_txt_2).text = String.format(getString(R.string.have_choosen_stores), selectedStoreIds.size)
    }

    internal fun refreshTypePieView(dataList: List<OperationAlarmTypeModel>) {
        // The empty view and the pie get opposite flags from the same emptiness test.
        findViewById<NoContentLoadView>(R.id.pie_empty_lay).setGone(dataList.isEmpty())
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).setGone(dataList.isNotEmpty())
        val format = FormatUtils.getCustomNumberFormatter(2, 2)
        val valueList = arrayListOf<Float>()
        val colors = arrayListOf<Int>()
        val legendList = arrayListOf<ChartLegendView.LegendModel>()
        var numTotal = 0f
        // The total covers every entry, not only the five drawn. For counts 30, 10 and 10, the top
        // slice gets 30 / 50 = 0.6, and when more than five entries exist the drawn shares add up
        // to less than 1.
        dataList.forEach { numTotal += it.count ?: 0 }
        val count = 5
        //告警数量统计 只展示前5项
        legendConfigIdList.clear()
        legendConfigTitleList.clear()
        for (i in 0 until dataList.size.coerceAtMost(count)) {
            val data = dataList[i]
            legendConfigIdList.add(data.configId ?: "")
            val totalValue = data.count ?: 0
            val ratio = kotDivide(totalValue.toDouble(), numTotal.toDouble(), count).toFloat()
            valueList.add(ratio)
            // colorList has six colours and at most five slices are drawn, so index i always has a
            // colour. The legend uses the same hex string so each legend row matches its slice.
            colors.add(Color.parseColor(colorList[i]))
            val legendModel = ChartLegendView.LegendModel()
            legendModel.showSpannableStr = false
            legendConfigTitleList.add(getConfigStr(data.config))
            val source = legendConfigTitleList[i] + " ${format.format(ratio * 100)}% | $totalValue${getString(R.string.to_store_next)}"
            legendModel.legendColor = (colorList[i])
            legendModel.legendStr = source
            legendList.add(legendModel)
        }
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<PieChartWithTitle>(R.id.pie_view).show(valueList, colors)
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<ChartLegendView>(R.id.legend_view).onItemClickListener = object : ChartLegendView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val configId = legendConfigIdList[position]
                // An entry whose configId came back null was stored as "", so tapping it opens
                // nothing.
                if (!TextUtils.isEmpty(configId)) {
                    val intent = Intent(this@OperationAlarmAnalyzeActivity, OperationAlarmDetailTableActivity::class.java)
                    intent.putExtra("SELECT_DATE", currentDate)
                    //传递门店信息
                    val storeIds = if (totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize) arrayListOf<String>() else selectedStoreIds
                    intent.putExtra("STORE_IDS", storeIds)
                    intent.putExtra("CONFIG_IDS", arrayListOf(configId))
                    // The title passed on is the same text getConfigStr built for this legend row.
                    intent.putExtra("TITLE_NAME", legendConfigTitleList[position])
                    startActivity(intent)
                }
            }
        }
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }

    /**
     * Builds a readable label: the target's name from resMap, then the compare-rule phrase, then
     * the sort-rule phrase. An unknown target adds nothing for its part, and a null config gives
     * "".
     */
    internal fun getConfigStr(config: OperationAlarmTypeConfig?): String {
        config ?: return ""
        val holder = StringBuilder()
        holder.append((resMap[config.target] ?: ""))
        // Only compare types "LT" and "GT" add text; any other type, or no compare rule, adds
        // nothing. A missing value prints as 0.
        config.rule?.compareRule?.also {
            when (it.type) {
                "LT" -> {
                    holder.append(String.format(getString(R.string.str_lt_compare_object), (it.value ?: 0).toString()))
                }
                "GT" -> {
                    holder.append(String.format(getString(R.string.str_gt_compare_object), (it.value ?: 0).toString()))
                }
            }
        }
        config.rule?.sortRule?.also {
            // Only levels "LOCAL" and "ALL" add text. The sort type is inserted as given ("" if
            // null), with a missing value printed as 0.
            when (it.level) {
                "LOCAL" -> {
                    holder.append(String.format(getString(R.string.str_index_where_at_region_of), it.type ?: "", (it.value ?: 0L).toString()))
                }
                "ALL" -> {
                    holder.append(String.format(getString(R.string.str_index_where_nationwide), it.type ?: "", (it.value ?: 0L).toString()))
                }
            }
        }
        return holder.toString()
    }

    /**
     * 刷新告警类型分布数据
     */
    private fun refreshTypePieData() {
        lifecycleScope.launch {
            val param = mapOf(
                "startTime" to currentDate.startDateLong,
                "endTime" to currentDate.endDateLong,
                "storeIds" to if (totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize) listOf() else selectedStoreIds
            )
            val resultBean = withContext(Dispatchers.IO) {
                getTypePieData(param)
            }
            // A failed request leaves the pie as it was, but the step is still counted below.
            if (resultBean != null) {
                val dataList = resultBean.data ?: arrayListOf()
                refreshTypePieView(dataList)
            }
            checkRefreshComplete()
        }
    }

    /**
     * Runs a blocking execute, so it must be called off the main thread, as refreshTypePieData
     * does on Dispatchers.IO. Any exception is printed and turned into null.
     */
    internal fun getTypePieData(param: Map<String, Any?>): CommonResp<List<OperationAlarmTypeModel>>? {
        val requestBody = RetrofitManager.switchModelToBody(param)
        val call = RetrofitManager.retrofitService.getOperationAlarmsType(requestBody)
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获取配置项数据
     */
    private fun refreshConfigTypeData() {
        lifecycleScope.launch {
            val resultBean = withContext(Dispatchers.IO) {
                getConfigTypeData()
            }
            // On failure the type lists keep their earlier contents, at least the total/"ALL"
            // entry that initData added.
            if (resultBean != null) {
                val content = resultBean.data.content ?: listOf()
                configOptions.clear()
                configIdOptions.clear()
                configIdOptions.add("ALL")
                configOptions.add(getString(R.string.str_total1_count))
                // Each config appends its label and id at the same index, keeping configOptions
                // and configIdOptions aligned with configTypeOption. A null id is stored as "".
                content.forEach {
                    configOptions.add(getConfigStr(it))
                    configIdOptions.add(it.id ?: "")
                }
            }
            checkRefreshComplete()
        }
    }

    internal fun getConfigTypeData(): CommonResp<PageListContainer<OperationAlarmTypeConfig>>? {
        // Blocking call, run on Dispatchers.IO by refreshConfigTypeData; exceptions become null.
        val call = RetrofitManager.retrofitService.getOperationAlarmsConfig(0, 10000)
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 刷新告警数据趋势图
     */
    private fun refreshTrendData() {
        lifecycleScope.launch {
            val param = mapOf(
                "configId" to configIdOptions[configTypeOption],
                "startTime" to currentDate.startDateLong,
                "endTime" to currentDate.endDateLong,
                "storeIds" to if (totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize) listOf() else selectedStoreIds
            )
            val resultBean = withContext(Dispatchers.IO) {
                getTrendData(param)
            }
            // On failure the trend chart keeps its previous content.
            if (resultBean != null) {
                val trendList = resultBean.data
                refreshTendencyChatView(trendList, currentDate)
            }
            checkRefreshComplete()
        }
    }

    /**
     * Runs the type-details request synchronously with the same error handling as the other
     * fetchers, so it must not run on the main thread.
     */
    fun getOperationAlarmsTypeDetails(param: Map<String, Any?>): CommonResp<List<Map<String, Any?>>>? {
        val call = RetrofitManager.retrofitService.getOperationAlarmsTypeDetails(RetrofitManager.switchModelToBody(param))
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Blocking call, run on Dispatchers.IO by refreshTrendData; exceptions become null.
     */
    private fun getTrendData(param: Map<String, Any?>): CommonResp<List<Map<String, Any?>>>? {
        val requestBody = RetrofitManager.switchModelToBody(param)
        val call = RetrofitManager.retrofitService.getOperationAlarmsTrend(requestBody)
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun refreshTendencyChatView(dataList: List<Map<String, Any?>>?, curDate: PickerDateBaseModel) {
        // An empty or missing list replaces the chart with an empty view. aachartView is cleared
        // so the next non-empty result creates a new chart.
        if (dataList.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.tendency_chart_lay).removeAllViews()
            aachartView = null
            val emptyView = NoContentLoadView(this@OperationAlarmAnalyzeActivity)
            emptyView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            emptyView.initNocentView()
            findViewById<FrameLayout>(R.id.tendency_chart_lay).addView(emptyView)
        } else {
            // An existing chart view is reused and only redrawn, without being re-added to the
            // layout.
            if (aachartView == null) {
                findViewById<FrameLayout>(R.id.tendency_chart_lay).removeAllViews()
                aachartView = AAChartView(this@OperationAlarmAnalyzeActivity)
                findViewById<FrameLayout>(R.id.tendency_chart_lay).addView(aachartView)
            }
            //数据转换
            val categories = arrayListOf<String>()
            val dateValues = arrayListOf<Double>()
            val dateDataMap = hashMapOf<String, Double>()
            // Points are keyed by their "time" text. Only a count held as a Double is taken; any
            // other type, or a missing count, counts as 0.0.
            dataList.forEach { data ->
                data["time"]?.toString()?.let { time ->
                    dateDataMap[time] = data["count"] as? Double ?: 0.0
                }
            }

            // One category is made per 24-hour step from the start while below the end. A range
            // from midnight on the 1st to the end of the 3rd gives three points, 1st to 3rd, and a
            // day without a matching "time" key plots 0.0.
            var currentTime = curDate.startDateLong
            while (currentTime < curDate.endDateLong) {
                val dateStr = currentTime.longToString("yyyyMMdd")
                categories.add(currentTime.longToString("MM-dd") ?: "")
                val value = dateStr?.let { dateDataMap[it] } ?: 0.0
                dateValues.add(value)
                currentTime += 24 * 60 * 60 * 1000L
            }
            // The series is named with the currently selected type label, so it changes along with
            // the type filter.
            val series = AAChartTools.packElements(configOptions[configTypeOption], "#2E89FA", dateValues)
            val options = AAChartTools.makeDefaultLineOptions(categories, listOf(series))
            //隐藏legend
            options.legend.enabled = false
            options.tooltip.valueSuffix = getString(R.string.to_store_next)
            aachartView?.aa_drawChartWithChartOptions(options)
        }
    }

    /**
     * 刷新告警门店排名
     */
    private fun refreshStoreRankData() {
        lifecycleScope.launch {
            val param1 = mapOf(
                "size" to 50,
                "configId" to configIdOptions[configTypeOption],
                "startTime" to currentDate.startDateLong,
                "endTime" to currentDate.endDateLong,
                "storeIds" to if (totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize) listOf() else selectedStoreIds,
                "sort" to "DESC"
            )
            val resultBean = withContext(Dispatchers.IO) {
                getStoreRankData(param1)
            }
            if (resultBean != null) {
                val trendList = resultBean.data
                refreshStoreRankView(trendList)
            }
            checkRefreshComplete()
        }
    }

    /**
     * Blocking call, run on Dispatchers.IO by refreshStoreRankData; exceptions become null.
     */
    internal fun getStoreRankData(param: Map<String, Any?>): CommonResp<List<StoreRankInfoModel>>? {
        val requestBody = RetrofitManager.switchModelToBody(param)
        val call = RetrofitManager.retrofitService.getOperationAlarmsStoreRank(requestBody)
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    internal fun refreshStoreRankView(dataList: List<StoreRankInfoModel>?) {
        // A null or empty list shows the empty view, with the two views getting opposite flags.
        // The rank list is filled only when data exists.
        findViewById<NoContentLoadView>(R.id.store_rank_empty_lay).setGone(dataList == null || dataList.isEmpty())
        findViewById<CusRankList>(R.id.store_rank_wt).setGone(dataList != null && dataList.isNotEmpty())
        if (dataList != null && dataList.isNotEmpty()) {
            var maxNum = 0.0
            val rankList = ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>()
            // Only the first 10 of the returned stores are shown.
            for (i in 0 until dataList.size.coerceAtMost(10)) {
                val storeInfo = dataList[i]
                val numValue = storeInfo.count ?: 0L
                var name = ""
                // maxNum is the largest count seen so far, given to each row as it is added. With
                // the descending order requested, the first count stays the maximum: counts 8, 5,
                // 3 all carry 8.
                maxNum = maxNum.coerceAtLeast(numValue.toDouble())
                storeInfo.nameMap?.let {
                    // The name is looked up in nameMap by the store's own id; a missing map, id or
                    // entry leaves it "".
                    name = it[storeInfo.storeId ?: ""] ?: ""
                }
                val countStr = "$numValue"
                val valueStr = "$numValue${getString(R.string.to_store_next)}"
                parseStoreRankData(rankList, maxNum, name, countStr, valueStr)
            }
            findViewById<CusRankList>(R.id.store_rank_wt).setRankData(rankList, "DESC")
        }
    }

    /**
     * Wraps one rank row: repertory holds the plain count as the value, and numStr, the count with
     * its unit suffix, is the displayed content.
     */
    private fun parseStoreRankData(
        rankList: ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>,
        maxNum: Double,
        shopName: String,
        repertory: String,
        numStr: String
    ) {
        val item = AreaStoreRankModel.ItemsBean.ContentBean()
        item.name = shopName
        item.value = repertory
        item.numTotal = maxNum
        item.setContentStr(numStr)
        rankList.add(item)
    }

    companion object {
        const val TAG = "OperationAlarmAnalyzeActivity"
    }
}
