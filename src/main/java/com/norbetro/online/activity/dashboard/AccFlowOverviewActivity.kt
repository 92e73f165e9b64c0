/*
 * Runs an accurate passenger-flow dashboard: index tiles, a trend chart with comparison series and
 * weather tooltips, a store ranking for a group, and an in-store area ranking for a single store.
 * setUpViewAndData reads the intent into the date and selection fields, builds the view, then
 * loads the store tree on the IO dispatcher, picks a default group and fetches the index settings.
 * From those settings it builds the tiles and calls refreshData. refreshData launches one
 * coroutine per section, and their results come back through the refresh*View methods. The section
 * coroutines, the date-picker and selector callbacks, and the click handlers all share indexType,
 * currentDate, dateSelectedIndex and the store or group id. A shared countdown, refreshCount,
 * closes the wait dialog.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAOptionsModel.AAItemStyle
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaItemModel
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaModel
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.longToString
import com.norbetro.online.util.kotFloatRound
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.dashboard.InStoreAreaRadioGroup
import com.norbetro.online.widget.decoration.TypeShowRecyclerItemDecoration
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import java.util.ArrayList
import java.util.HashMap
import kotlinx.android.synthetic.main.activity_accflowoverview.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class AccFlowOverviewActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {
    /**
     * The chosen period. Its timeType ("HOUR", "DAY", "MONTH") picks the chart's x-axis source,
     * the tooltip date lists and whether weather is requested. Its startDateLong/endDateLong bound
     * every request.
     */
    lateinit var currentDate: PickerDateBaseModel

    /**
     * Six date-option labels, in the same order as dateTypeIndexes and as the columns of the four
     * chart-label lists.
     */
    internal lateinit var dateOptions: List<String>
    /**
     * The dateMode value for each date option. onDatePicked maps a picked dateMode back to its
     * position, e.g. dateMode 3 gives position 2 and dateMode 6 (custom) gives position 5.
     */
    internal lateinit var dateTypeIndexes: List<Int>

    /**
     * Legend label for the current-period series (series 0), one per date option and indexed by
     * dateSelectedIndex.
     */
    private lateinit var dateDescList: List<String>
    /**
     * Legend label for series 1, the previous period of the same length, e.g. "last week" for the
     * natural-week option.
     */
    private lateinit var dateDescChainList: List<String>
    /**
     * Legend labels for series 2 and 3. Empty strings mark date options that have no such
     * comparison.
     */
    private lateinit var dateDescThirdList: List<String>
    private lateinit var dateDescTongList: List<String>
    /**
     * One line color per series, in the same order as the label lists. The same list is passed to
     * the tooltip builder so that tooltip rows match their lines.
     */
    private lateinit var colorList: List<String>
    /**
     * Tile titles keyed by index type. getAccFlowSettings copies them into TypeShowModel.content1.
     */
    private lateinit var indexDescMap: Map<String, String>
    private lateinit var adapter: TypeAdapter
    /**
     * Its span count is reset to the number of enabled tiles, so the tiles always fill a single
     * row.
     */
    private lateinit var layoutManager: GridLayoutManager

    /**
     * Null while the empty placeholder is shown in aa_chart_lay. refreshChartView creates it again
     * on the next draw that has data.
     */
    private var aachartView: AAChartView? = null
    /**
     * The enabled index tiles, in typeShowList order. The list is empty until getAccFlowSettings
     * succeeds, and both isIndexEnabled and isIndexInStoreEnabled treat empty as disabled.
     */
    private val typeDataList = ArrayList<TypeShowModel>()

    /**
     * Store scope for requests. The selector handler sets either this or selectedGroupId and
     * clears the other. A non-null value turns on the in-store ranking and the weather.
     */
    var selectedStoreId: String? = null
    /**
     * Key of the selected index. Requests, chart scaling, tooltip formatting and rank values all
     * read it. getAccFlowSettings replaces the default with the first enabled tile.
     */
    var indexType = "customerPersonNum"
    /**
     * Set by refreshIndexView from the current index values and forwarded as a string to the table
     * detail screen, together with wanderTime.
     */
    var customerNum: Long? = null
    var wanderTime: Int? = null
    /**
     * Group scope for requests. Only a non-null group id turns on the store ranking.
     */
    var selectedGroupId: String? = null

    private var selectedName: String? = null

    /**
     * Position of the chosen option in dateOptions, used as the column into the chart-label lists.
     * Option 2 enables weather icons on the chart, and option 3 sets the boolean argument of
     * createFlowTask.
     */
    internal var dateSelectedIndex = 0
    /**
     * Index values keyed by the names in typeShowList. Numbers are read as Double, so a value of
     * another type fails the cast in refreshIndexView.
     */
    var indexData: Map<String, Any>? = null
    /**
     * Sort direction of the in-store area rows. Toggling it only re-sorts inStoreList locally,
     * with no new request.
     */
    private var inStoreRankDesc = true
    /**
     * Which entry of inStoreList is shown. It is set by the radio group and must be a valid index
     * whenever inStoreList is not empty.
     */
    var currentInStoreIndex = 0
    val inStoreTypeList = arrayListOf<String>()
    /**
     * Area rows grouped per in-store category. refreshInStoreAreaRankView shows the group at
     * currentInStoreIndex.
     */
    val inStoreList = arrayListOf<List<AccInStoreAreaItemModel>>()
    /**
     * Sent to the rank widget as "DESC" or "ASC". Toggling it requests the store ranking again.
     */
    var isStoreRankDesc: Boolean = true

    /**
     * Trend data. The detail button does nothing while this is null.
     */
    var tendencyModel: AccFlowTendencyModel? = null

    // 指标、趋势图、门店排行、天气四个请求全部结束后关闭加载框
    var refreshCount = 4

    /**
     * Position matters: getAccFlowSettings maps positions 0 to 3 onto the setting keys
     * customerNum, outDoor, indoorConversionRate and avgWanderTime, and the tiles keep this order.
     */
    internal val typeShowList = listOf("customerPersonNum", "outdoorCount", "indoorConversionsRate", "avgWanderTime")

    /**
     * Upper-case field names in the same order as typeShowList.
     */
    val indexFieldList = listOf("CUSTOMER_PERSON_NUM","OUTDOOR_COUNT","INDOOR_CONVERSIONS_RATE","AVG_WANDER_TIME")

    /**
     * Registers with EventBus first so the selector result can be delivered. initData must run
     * before initView because initView reads currentDate, and initView starts the default load
     * last.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_accflowoverview)
        initData()
        initView()
        initListener()
    }

    /**
     * Pairs with the registration in setUpViewAndData so the bus drops this activity before it is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        selectedStoreId = intent.getStringExtra("KEY_STORE_ID")
        selectedGroupId = intent.getStringExtra("KEY_GROUP_ID")
        selectedName = intent.getStringExtra("KEY_STORE_NAME")
        // Defaults to 0, the "yesterday" option, which matches the yesterday fallback for
        // currentDate below.
        dateSelectedIndex = intent.getIntExtra(SELECT_DATE_OPTION, 0)

        dateOptions = listOf(
                getString(R.string.txt_yesterday),
                getString(R.string.str_natural_day),
                getString(R.string.str_natural_week),
                getString(R.string.str_natural_month),
                getString(R.string.str_natural_year),
                getString(R.string.custom_xml))

        // For example, "yesterday" is mode 10 and "custom" is mode 6, the value customDateLauncher
        // assigns to a custom range.
        dateTypeIndexes = listOf(10, 2, 3, 4, 5, 6)

        this.dateDescList = listOf(getString(R.string.txt_yesterday), getString(R.string.str_that_day), getString(R.string.str_that_week),
                getString(R.string.str_that_month), getString(R.string.str_that_year), getString(R.string.str_current_period))

        this.dateDescChainList = listOf(getString(R.string.str_day_before_yesterday), getString(R.string.str_2days_ago), getString(R.string.str_last_week),
                getString(R.string.month_before), getString(R.string.year_before), getString(R.string.str_last_period))

        this.dateDescThirdList = listOf(getString(R.string.last_week_this_day), getString(R.string.last_week_this_day), "",
                getString(R.string.str_same_month_lst_year), "", getString(R.string.str_same_time_last_year))

        this.dateDescTongList = listOf(getString(R.string.str_same_day_lst_year), getString(R.string.str_same_day_lst_year), "",
                "", "", "")

        colorList = listOf("#2E89FA","#2CCAB9","#FDC201","#FE576A")

        indexDescMap = mapOf("customerPersonNum" to getString(R.string.str_customer_unit),
                "outdoorCount" to getString(R.string.str_traffic_pass_unit),
                "indoorConversionsRate" to getString(R.string.indoor_rate),
                "avgWanderTime" to getString(R.string.str_avg_wander_time))

        // Without a serialized date in the intent, yesterday is used, and its label is the
        // yesterday text followed by the start date in yyyy-MM-dd form.
        currentDate = intent.getSerializableExtra(SELECT_DATE) as? PickerDateBaseModel
                ?: PickerDateBaseModel.getYesterday().apply {
                    customDateShow = getString(R.string.txt_yesterday) + " " + DateUtils.longToStringNew(startDateLong, "yyyy-MM-dd")
                }
    }

    private fun initView() {
        no_content_lay.initNocentView()
        // The start-up label uses customiseDateStr, while later picks show dateShow.
        filter_txt_1.text = currentDate.customiseDateStr
        filter_lay_1.setOnClickListener(FilterOneClick())

        // The request is posted as a sticky event so the selector screen can read it after it
        // starts. The answer returns through onStoreOrAreaChosen.
        filter_lay_2.setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java)
            intent.putExtra("Capability", 261)
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }
        // Starts with four columns, one per possible tile. getAccFlowSettings narrows this to the
        // number of enabled tiles.
        layoutManager = GridLayoutManager(this, 4)
        type_recycler_rv.layoutManager = layoutManager
        adapter = TypeAdapter(typeDataList)
        type_recycler_rv.adapter = adapter
        type_recycler_rv.addItemDecoration(TypeShowRecyclerItemDecoration())
        // Runs after the adapter and layout manager exist, because the settings step writes to
        // both.
        loadDefaultData()
    }

    private fun initListener() {
        // Sends the tile types in display order, plus the current date, group, store and name, to
        // the table detail screen.
        check_detail_tv.setOnClickListener {
            if (tendencyModel != null) {
                val titleList = ArrayList<String>()
                for (model in typeDataList) {
                    titleList.add(model.type ?: "")
                }
                val intent = Intent(this, AccFlowTableDetailsActivity::class.java)
                intent.putExtra(SELECT_DATE, currentDate)
                intent.putExtra("GROUP_ID", selectedGroupId)
                intent.putExtra("STORE_IDS", selectedStoreId)
                intent.putExtra("TITLE_NAME", selectedName)
                intent.putExtra("INDEX_LIST", titleList)
                // A missing value becomes a null string extra rather than "null".
                intent.putExtra("CUSTOMER_NUM", customerNum?.toString())
                intent.putExtra("WANDER_TIME", wanderTime?.toString())
                startActivity(intent)
            }
        }

        // Flips the store-rank order and re-requests the ranking. The in-store toggle below, by
        // contrast, only re-sorts data already loaded.
        mode_or_rank_tv.setOnClickListener {
            isStoreRankDesc = !isStoreRankDesc
            if (isStoreRankDesc) {
                mode_or_rank_tv.setText(R.string.str_high_to_low)
            }else {
                mode_or_rank_tv.setText(R.string.str_low_to_high)
            }
            refreshStoreRank()
        }
        // Switching the in-store category only redraws from inStoreList and sends no request.
        in_store_radio_wt.ls = (object : InStoreAreaRadioGroup.InStoreRbListener {
            override fun onRbChecked(position: Int) {
                currentInStoreIndex = position
                refreshInStoreAreaRankView()
            }
        })
        in_store_rank_type_tv.setOnClickListener {
            inStoreRankDesc = !inStoreRankDesc
            if (inStoreRankDesc) {
                in_store_rank_type_tv.text = getString(R.string.str_high_to_low)
            } else {
                in_store_rank_type_tv.text = getString(R.string.str_low_to_high)
            }
            refreshInStoreAreaRankView()
        }
    }

    /**
     * Shows an icon only for a single store with an hourly time type and a non-empty list, and
     * then it uses the first weather entry. Every other case clears the icon.
     */
    fun refreshDayWeatherView(wList: List<StoreBasics.WeatherBean>?) {
        if (selectedStoreId == null || currentDate.timeType != "HOUR" || wList.isNullOrEmpty()) {
            detail_wt.setWeatherIcon(null)
        } else {
            detail_wt.setWeatherIcon(wList[0])
        }
    }

    /**
     * Clears customerNum and wanderTime, then refills each tile's second line from indexData and
     * marks the tile whose type equals indexType as selected. A missing map or key shows "--".
     */
    fun refreshIndexView() {
        customerNum = null
        wanderTime = null
        for (typeShowModel in typeDataList) {
            typeShowModel.selected = typeShowModel.type == indexType
            when (typeShowModel.type) {
                "customerPersonNum" -> {
                    if (indexData != null && indexData!![typeShowModel.type] != null) {
                        // The Double is truncated, e.g. 1234.9 shows as 1234, and the result is
                        // also kept in customerNum.
                        val num = (indexData!![typeShowModel.type] as Double).toLong()
                        customerNum = num
                        typeShowModel.content2 = num.toString()
                    } else {
                        typeShowModel.content2 = "--"
                    }
                }
                "outdoorCount" -> {
                    if (indexData != null && indexData!![typeShowModel.type] != null) {
                        val num = (indexData!![typeShowModel.type] as Double).toLong()
                        typeShowModel.content2 = num.toString()
                    } else {
                        typeShowModel.content2 = "--"
                    }
                }
                "indoorConversionsRate" -> {
                    if (indexData != null && indexData!![typeShowModel.type] != null) {
                        // Stored as a fraction: 0.1234 is multiplied to 12.34, formatted by
                        // getNumberFormatter(2) and followed by "%".
                        val rate = FormatUtils.getNumberFormatter(2)
                            .format((indexData!![typeShowModel.type] as Double) * 100).toString()
                        typeShowModel.content2 = "$rate%"
                    } else {
                        typeShowModel.content2 = "--"
                    }
                }
                "avgWanderTime" -> {
                    if (indexData != null && indexData!![typeShowModel.type] != null) {
                        // Seconds truncated to Int, e.g. 125.7 becomes 125, kept in wanderTime and
                        // shown through DateUtils.formatTime. A null result shows "--".
                        val time = (indexData!![typeShowModel.type] as Double).toInt()
                        wanderTime = time
                        typeShowModel.content2 = DateUtils.formatTime(time) ?: "--"
                    } else {
                        typeShowModel.content2 = "--"
                    }
                }
            }
        }
        // Rebinds every tile so the selection colors follow indexType.
        adapter.notifyDataSetChanged()
    }

    /**
     * Draws one line per non-null response in dataBeanList, where position 0 is the current period
     * and later positions are comparison periods matching the label and color lists.
     * weatherRespList runs parallel to dateModeList. An empty current series replaces the chart
     * with a placeholder.
     */
    fun refreshChartView(dateModeList: List<PickerDateBaseModel>, dataBeanList: List<CommonResp<AccFlowTendencyModel>?>?,
                         weatherRespList: List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null) {
        // The placeholder removes the chart view and nulls aachartView, so the next call with data
        // builds a fresh chart.
        if (dataBeanList.isNullOrEmpty() || dataBeanList[0]?.data?.current.isNullOrEmpty()) {
            aa_chart_lay.removeAllViews()
            aachartView = null
            val loadView = NoContentLoadView(this)
            loadView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            loadView.initNocentView()
            aa_chart_lay.addView(loadView)
            return
        }
        // Reuses the existing chart view across refreshes and builds one only after a placeholder.
        if (aachartView == null) {
            aa_chart_lay.removeAllViews()
            aachartView = AAChartView(this)
            aa_chart_lay.addView(aachartView)
        }

        val dateTimeList = arrayListOf<String>()
        val dateVList = arrayListOf<String>()

        when {
            // Hourly labels come from response 1, not 0, so this branch needs at least two
            // responses. Neither branch here fills dateVList, so hourly charts never get weather
            // icons.
            currentDate.timeType == "HOUR" -> {
                dataBeanList[1]?.data?.current?.forEach {
                    dateTimeList.add(it.time ?: "")
                }
            }
            currentDate.timeType == "DAY" -> {
                dataBeanList[0]?.data?.current?.forEach {
                    // Keeps the text after the first "-", e.g. a yyyy-MM-dd value becomes MM-dd.
                    // With no "-", indexOf gives -1, plus 1 is 0, and the whole string is kept.
                    // dateVList keeps the full value to match weather keys.
                    val xL = it.time?.indexOf("-")?.plus(1) ?: 0
                    dateTimeList.add(it.time?.substring(xL) ?: "")
                    dateVList.add(it.time ?: "")
                }
            }
            else -> {
                dataBeanList[0]?.data?.current?.forEach {
                    dateTimeList.add(it.time ?: "")
                    dateVList.add(it.time ?: "")
                }
            }
        }

        // Rows are series positions and columns are date options, so
        // bList[index][dateSelectedIndex] picks each line's legend label.
        val bList = listOf(dateDescList,dateDescChainList,dateDescThirdList,dateDescTongList)
        var lineList = arrayListOf<AASeriesElement>()
        // Each series is fitted to the x-axis length: shorter series are padded with 0.0 and
        // longer ones are cut. A null response adds no line, but later series keep the label and
        // color of their own position.
        dataBeanList.forEachIndexed { index, commonResp ->
            commonResp?.data?.current?.let { bl ->
                val dataValues = arrayListOf<Double>()
                (0 until dateTimeList.size).forEach { i ->
                    dataValues.add(
                        if (i < bl.size) {
                            // Conversion rates are scaled to percent, e.g. 0.25 is plotted as
                            // 25.0, and a null value counts as 0.0.
                            if (indexType == "indoorConversionsRate") ((bl[i].getValue_2() ?: 0.0))*100
                            else ((bl[i].getValue_2() ?: 0.0))
                        } else 0.0
                    )
                }
                lineList.add(AAChartTools.packElements(bList[index][dateSelectedIndex],
                    colorList[index], dataValues))
            }
        }

        val aaChartModel = AAChartTools.makeDefaultLineOptions(dateTimeList, lineList)
        // Hourly charts get a smaller grey legend font.
        if (currentDate.timeType == "HOUR") {
            aaChartModel.legend.itemStyle(
                AAItemStyle().color("#666666").fontSize(11F).fontWeight("thin")
            )
        }

        // Icons are added only for a single store with date option 2 and weather data. Icons are
        // keyed by dateKey and looked up by the full dates in dateVList, and dates without weather
        // get "".
        if (selectedStoreId != null && dateSelectedIndex == 2 &&
                !weatherRespList.isNullOrEmpty()) {
            val iconMap = HashMap<String, String?>()
            weatherRespList[0]?.data?.forEach {
                if (it.main != null) {
                    iconMap[it.dateKey ?: ""] =
                        DataManager.instance.findWeatherIconByName(it.main ?: "").url ?: ""
                }
            }
            val iconList = arrayListOf<String?>()
            dateVList.forEach {
                iconList.add(iconMap[it] ?: "")
            }
            // Extra top margin is added only when at least one icon URL was found, leaving space
            // for the icons above the plot.
            if (iconMap.isNotEmpty()) {
                aaChartModel.chart.marginTop(30F)
            }
            aaChartModel.weatherUrlList = iconList.toTypedArray()
        }

        // Tooltips must be attached to the options before the chart is drawn.
        setChartWeather(lineList.size, dateModeList, dateTimeList, weatherRespList ,aaChartModel)
        aachartView?.aa_drawChartWithChartOptions(aaChartModel)
    }

    /**
     * Builds, per series, the list of dates behind each x position and a matching list of weather
     * texts, then hands both to the tooltip builder along with a value formatter. Only the "DAY"
     * and "MONTH" time types produce date lists, so other types get no weather tooltips.
     */
    private fun setChartWeather(subSize: Int, dateModeList: List<PickerDateBaseModel>, xLabelList: List<String>,
                                weatherRespList: List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null,
                                aaChartModel: AAOptions) {
        val dateTimeStrList = arrayListOf<ArrayList<String>>()
        when (currentDate.timeType) {
            "DAY" -> {
                dateModeList.forEach { dt ->
                    val oldList = arrayListOf<String>()
                    var time = dt.startDateLong
                    // Walks each range in whole-day steps of 86,400,000 ms, end exclusive. A
                    // seven-day range gives seven yyyy-MM-dd strings.
                    while (time < dt.endDateLong) {
                        oldList.add(longToString(time, "yyyy-MM-dd"))
                        time += 24 * 60 * 60 * 1000
                    }
                    dateTimeStrList.add(oldList)
                }
            }
            "MONTH" -> {
                dateModeList.forEachIndexed { index, dt ->
                    val oldList = arrayListOf<String>()
                    xLabelList.forEach {
                        val split = it.split("-")
                        // Labels must look like year-month. Series index i shifts the year back by
                        // i, so series 1 on a label of year Y shows year Y-1 with the same month.
                        // A label without a numeric first part fails here.
                        oldList.add((split[0].toInt() - index).toString() + "-" + split[1])
                    }
                    dateTimeStrList.add(oldList)
                }
            }
        }

        // Pads every date list with "--" to the x-axis length so tooltip rows line up with the
        // points.
        dateTimeStrList.forEach {
            if (it.size < xLabelList.size) {
                val addCount = xLabelList.size - it.size
                (0 until addCount).forEach { _ ->
                    it.add("--")
                }
            }
        }

        val tipList = ArrayList<ArrayList<String>>()
        // Weather response i is read against dateTimeStrList[i], so there must be no more weather
        // responses than date lists.
        if (dateTimeStrList.isNotEmpty() && weatherRespList != null) {
            tipList.let {
                weatherRespList.forEachIndexed { i, resp ->
                    val daysList = arrayListOf<String>()
                    val weatherMap = HashMap<String, String?>()
                    resp?.data?.forEach {
                        // The text reads main weather, then " (min~max°C)", with temperatures
                        // truncated, e.g. 3.7 shows as 3.
                        weatherMap[it.dateKey ?: ""] = it.main + " (" +
                                it.tempMin?.toDouble()?.toInt() + "~" +
                                it.tempMax?.toDouble()?.toInt() + "°C)"
                    }
                    dateTimeStrList[i].forEach {
                        daysList.add(weatherMap[it] ?: "")
                    }
                    if (daysList.size < xLabelList.size) {
                        val addCount = xLabelList.size - daysList.size
                        (0 until addCount).forEach { _ ->
                            daysList.add("")
                        }
                    }
                    tipList.add(daysList)
                }
            }

        }
        // A JavaScript formatter for tooltip values. Rates get two decimals and "%". Seconds split
        // into h/min/s, e.g. 3725 gives 1h2min5s and 45 gives 45s. Other indexes pass null.
        val function = if (indexType == "indoorConversionsRate") {
            "  let format = (inRate) => {\n" +
                    "      return  inRate.toFixed(2)+'%';\n" +
                    "  };\n"
        } else if (indexType == "avgWanderTime") {
            "  let format = (time) => {\n" +
                    "    var hour = parseInt(time / 3600);\n" +
                    "    var min = parseInt((time % 3600) / 60);\n" +
                    "    var sec = parseInt((time % 3600) % 60);\n" +
                    "    if (hour > 0) {\n" +
                    "        return hour + 'h' + min + 'min' + sec + 's';\n" +
                    "    } else if (min > 0){\n" +
                    "        return min + 'min' + sec + 's';\n" +
                    "    } else {\n" +
                    "      return  sec + 's';\n" +
                    "    }\n" +
                    "  };\n"
        } else null
        AAChartTools.makeTooltipWithInfo(aaChartModel, subSize, colorList,
                dateTimeStrList, tipList, function)
    }

    /**
     * Toggles the rank widget against the empty view based on whether the list has entries. It
     * then keeps only the first ten stores, sets the subtitle for the current index, and passes
     * the order chosen by isStoreRankDesc.
     */
    fun refreshStoreRankView(storeRankList: List<Map<String, Any?>>?) {
        area_store_rank_wt.setGone(!storeRankList.isNullOrEmpty())
        no_content_lay.setGone(storeRankList.isNullOrEmpty())
        in_area_rank_lay.setGone(true)
        rank_header_wt.setSubTitle(CusFlowIndexUtil.getIndexResId(this, indexType) ?: "")

        if (storeRankList == null) {
            return
        }

        val maxNum = ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>()
        var maxValue = 0.0
        // maxValue is a running maximum, so each item gets the largest value seen up to and
        // including itself. Values 5, 8, 3 give totals 5, 8, 8.
        storeRankList.forEachIndexed { index, map ->
            if (index in 0..9) {
                if (indexType == "indoorConversionsRate" && map[indexType] != null) {
                    // Rates arrive as text with a percent sign, e.g. "12.5%" is read as 12.5.
                    // Other indexes are read as Double, and any other type counts as 0.0.
                    maxValue = maxValue.coerceAtLeast(map[indexType].toString().split("%")[0].toDouble())
                } else {
                    maxValue = maxValue.coerceAtLeast((map[indexType]) as? Double ?: 0.0)
                }
                parseStoreRankData(maxNum, maxValue, map)
            }
        }
        if (isStoreRankDesc) {
            area_store_rank_wt.setRankData(maxNum, "DESC")
        }else {
            area_store_rank_wt.setRankData(maxNum, "ASC")
        }
    }

    /**
     * Builds one rank row. value holds the bar's number as text, numTotal its scale, and
     * contentStr the label shown.
     */
    private fun parseStoreRankData(
        storeRankList: ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>,
        maxValue: Double,
        storeRankMap: Map<String, Any?>
    ) {
        val storeRankModel = AreaStoreRankModel.ItemsBean.ContentBean()
        // A missing store name shows as "--".
        storeRankModel.name = if (storeRankMap["storeName"] == null) "--" else storeRankMap["storeName"].toString()
        storeRankModel.value = if (indexType == "indoorConversionsRate" && storeRankMap[indexType] != null) {
            storeRankMap[indexType].toString().split("%")[0]
        } else {
            ((storeRankMap[indexType]) as? Double ?: 0.0).toString()
        }
        storeRankModel.numTotal = maxValue
        // The display text: rates as received, wander time via formatTime of the truncated
        // seconds, e.g. 90.0 gives formatTime(90), and counts truncated, e.g. 12.0 gives "12".
        storeRankModel.setContentStr(when (indexType) {
            "indoorConversionsRate" -> storeRankMap[indexType]?.toString() ?: "--"
            "avgWanderTime" -> storeRankMap[indexType]?.let { DateUtils.formatTime((it as Double).toInt()) } ?: "--"
            else -> storeRankMap[indexType]?.let { (it as Double).toInt().toString() } ?: "--"
        })
        storeRankList.add(storeRankModel)
    }

    fun refreshInStoreAreaRankView() {
        // An empty in-store list always returns early.
        instore_area_data_lay.setGone(isIndexInStoreEnabled() && inStoreList.isNotEmpty())
        if (inStoreList.isEmpty()) return
        val currentTypelList = inStoreList[currentInStoreIndex]
        // Rows are rebuilt from scratch on every call, so repeated toggles never duplicate them.
        in_store_rank_lay.removeAllViews()
        in_store_rank_lay.setGone(currentTypelList.isNotEmpty())
        if (currentTypelList.isNotEmpty()) {
            // Sorts by visitor count when that index is selected and by average wander time
            // otherwise. Null values sort as 0.0.
            val newList = if (!inStoreRankDesc) {
                currentTypelList.sortedBy {
                    if (indexType == "customerPersonNum") it.customerPersonNum ?: 0.0 else it.avgWanderTime ?: 0.0
                }
            } else {
                currentTypelList.sortedByDescending {
                    if (indexType == "customerPersonNum") it.customerPersonNum ?: 0.0 else it.avgWanderTime ?: 0.0
                }
            }
            for (item in newList) {
                // Each row has the area name (weight 3, one line), the value (weight 1) and a blue
                // details link (weight 1).
                val titles = arrayListOf(
                    PatrolTableRowItem(item.areaName, 3F, Gravity.START).setMaxLine(1),
                    PatrolTableRowItem(
                        when (indexType) {
                            "customerPersonNum" -> {
                                item.customerPersonNum?.toLong()?.toString() ?: "--"
                            }
                            else -> {
                                // Wander time is rounded to whole seconds before formatting, e.g.
                                // 59.6 becomes 60.
                                item.avgWanderTime?.let { DateUtils.formatTime(kotFloatRound(it, 0).toInt()) } ?: "--"
                            }
                        }, 1F
                    ),
                    PatrolTableRowItem(getString(R.string.details_xml), 1F).setTextColor("#2e89fa")
                )
                val patrolTableRowItemView =
                    PatrolTableRowItemView(this)
                patrolTableRowItemView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                patrolTableRowItemView.setContentRowList(titles)

                // A 0.5 dp divider is added after every row.
                val spaceView = View(this)
                val height = this.dip2px(0.5F)
                spaceView.layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    height
                )
                spaceView.setBackgroundColor(Color.parseColor("#E4E8EE"))
                in_store_rank_lay.addView(patrolTableRowItemView)
                in_store_rank_lay.addView(spaceView)

                // Opens the area flow screen with the current date, the store, the area and the
                // selected index.
                patrolTableRowItemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        val intent =
                            Intent( this@AccFlowOverviewActivity, InStoreAreaFlowActivity::class.java)
                        intent.putExtra(SELECT_DATE, currentDate)
                        intent.putExtra("KEY_STORE_ID", selectedStoreId)
                        intent.putExtra("IN_STORE_AREA_ID", item.areaId)
                        intent.putExtra("SELECT_INDEX_TYPE", indexType)
                        startActivity(intent)
                    }
                })
            }
        }
    }

    /**
     * Builds a single-choice selector request in which only group and store nodes can be picked.
     * It uses the same capability 261 as the intent and the tree load. requestClassName is TAG, so
     * onStoreOrAreaChosen reacts only to answers to this request.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.showInStoreArea = false
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.cabList = arrayListOf(261)
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE)
        filterParam.authModules = listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        param.requestCode = 16711681
        param.filterParam = filterParam

        param.requestClassName = TAG
        return SelectorRequestEvent(param)
    }

    /**
     * Maps the picked dateMode back to its option position so chart labels follow the new period,
     * then reloads everything.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        dateSelectedIndex = dateTypeIndexes.indexOf(currentDate.dateMode)
        filter_txt_1.text = currentDate.dateShow
        refreshData()
    }

    // 需在界面启动前注册，否则运行中注册会抛出异常
    private val customDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult? ->
            if (result?.resultCode == RESULT_OK) {
                val pickerDateModel = PickerViewHelper.makeDate(result.data)
                // Marks the range as custom, so onDatePicked resolves it to position 5 and the
                // "current period" labels.
                pickerDateModel.dateMode = 6
                onDatePicked(pickerDateModel)
            }
        }

    /**
     * Starts the picker through the pre-registered launcher. The result handling above does not
     * use requestCode.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    /**
     * True only when tiles exist and the selected index is customerPersonNum or avgWanderTime, the
     * two values an area row carries.
     */
    private fun isIndexInStoreEnabled(): Boolean {
        return !(typeDataList.isEmpty() || (indexType != "customerPersonNum" && indexType != "avgWanderTime"))
    }

    /**
     * False when there are no tiles or when average wander time is selected for an hourly period.
     * In both cases refreshData skips the store ranking.
     */
    private fun isIndexEnabled(): Boolean {
        return !(typeDataList.isEmpty() ||
                (indexType == "avgWanderTime" && currentDate.timeType == "HOUR"))
    }

    /**
     * Delivered on the main thread. The TAG check ignores results meant for other screens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName == TAG) {
            when (event.param.rootNode.nodeType) {
                // A group selection clears the store id, which disables the in-store ranking and
                // weather. A null nodeId becomes "". nodeName must be non-null because of the !!
                // below.
                CommonSelectorNodeType.NODE_GROUP -> {
                    selectedGroupId = event.param.rootNode.nodeId ?: ""
                    selectedStoreId = null
                    selectedName = event.param.rootNode.nodeName
                    filter_txt_2.text = selectedName!!
                    refreshData()
                }
                // A store selection clears the group id, so refreshData skips the store ranking
                // and hides that section.
                CommonSelectorNodeType.NODE_STORE -> {
                    selectedStoreId = event.param.rootNode.nodeId ?: ""
                    selectedGroupId = null
                    selectedName = event.param.rootNode.nodeName
                    filter_txt_2.text = selectedName!!
                    refreshData()
                }
                else -> {}
            }
        }
    }

    /**
     * Routes the date filter click to DateTypeClickListener, with this activity as the owner.
     */
    private inner class FilterOneClick : View.OnClickListener {
        override fun onClick(v: View?) {
            // The date options drop down under the filter; the picked option opens its date picker.
            DateTypeClickListener(this@AccFlowOverviewActivity).onClick(v)
        }
    }

    /**
     * Binds each tile's title and value, with "--" when either is null. The selected tile gets the
     * theme background and white text, and the others get white with dark text. A new click
     * listener is attached on every bind.
     */
    inner class TypeAdapter(dataList: List<TypeShowModel>) : BaseQuickAdapter<TypeShowModel, BaseViewHolder>(R.layout.item_cus_flow_type_show, dataList) {
        override fun convert(helper: BaseViewHolder?, item: TypeShowModel?) {
            val typeContentLay: View? = helper?.getView(R.id.type_show_lay)
            val tvContent1: TextView? = helper?.getView(R.id.tv_content_1)
            tvContent1?.text = item?.content1 ?: "--"

            val tvContent2: TextView? = helper?.getView(R.id.tv_content_2)
            tvContent2?.text = item?.content2 ?: "--"

            if (item != null && item.selected) {
                typeContentLay?.setBackgroundColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.theme_color))
                tvContent1?.setTextColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.white))
                tvContent2?.setTextColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.white))
            } else {
                typeContentLay?.setBackgroundColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.white))
                tvContent1?.setTextColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.black_333333))
                tvContent2?.setTextColor(ContextCompat.getColor(this@AccFlowOverviewActivity, R.color.black_333333))
            }
            typeContentLay?.setOnClickListener(TypeItemClickListener(this@AccFlowOverviewActivity, item))
        }
    }

    /**
     * Resets the countdown to 4 and shows the dialog, then starts the index and chart requests.
     * Each section that is not requested calls checkRefreshComplete itself and hides its layout,
     * so the count can still reach zero. The store ranking needs a group and an enabled index, the
     * in-store ranking needs a store, and weather needs a store with an hourly period.
     */
    fun refreshData() {
        refreshCount = 4
        showWaitDialog()
        refreshIndexData()
        refreshChartData(indexType)
        if (selectedGroupId != null && isIndexEnabled()) {
            refreshStoreRank()
        } else {
            checkRefreshComplete()
            in_area_rank_lay.setGone(false)
        }
        if (selectedStoreId != null) {
            refreshInStoreAreaRank()
        } else {
            checkRefreshComplete()
            instore_area_data_lay.setGone(false)
        }
        if (selectedStoreId != null && currentDate.timeType == "HOUR") {
            refreshDayWeatherData()
        } else {
            refreshDayWeatherView(null)
            checkRefreshComplete()
        }
    }

    /**
     * Uses <= 0, so extra calls after the count runs out only call cancleDialog again instead of
     * waiting forever.
     */
    fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
        }
    }

    /**
     * Loads the store tree for capability 261 and keeps the selection from the intent, or falls
     * back to the first area. It then fetches the settings, or shows an empty chart when nothing
     * could be chosen.
     */
    private fun loadDefaultData() {
        lifecycleScope.launch {
            showWaitDialog()
            val paramReq = NativeTreeRequestParam(false, false, listOf(261))
            // The tree is loaded on the IO thread, then read on the main thread.
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(paramReq)
            }
            // This decrement is wiped out later, because refreshData resets the count to 4.
            checkRefreshComplete()
            val storeArea = StoreAreaDataManager.getAreaList(paramReq.paramKey)
            if (selectedStoreId != null || selectedGroupId != null) {
                // When the intent passes an id, it must also pass KEY_STORE_NAME, because of the
                // !!.
                filter_txt_2.text = selectedName!!
            }else{
                if (!storeArea.isNullOrEmpty()) {
                    // The first area becomes a group selection, so the store ranking is used
                    // instead of the in-store one.
                    selectedGroupId = storeArea[0].id
                    selectedName = storeArea[0].context?.name ?: ""
                    filter_txt_2.text = selectedName!!
                }
            }
            if (selectedGroupId == null && selectedStoreId == null) {
                refreshChartView(emptyList(), null)
                cancleDialog()
            } else {
                getAccFlowSettings()
            }
        }
    }

    private fun refreshDayWeatherData() {
        // Like the other launchers below, it runs in lifecycleScope, so the work is cancelled when
        // the activity is destroyed.
        lifecycleScope.launch {
            loadDayWeatherData()
        }
    }

    private fun refreshInStoreAreaRank() {
        lifecycleScope.launch {
            refreshInStoreAreaRankTask()
        }
    }

    internal fun refreshStoreRank() {
        lifecycleScope.launch {
            refreshStoreRankTask()
        }
    }

    private fun refreshIndexData() {
        lifecycleScope.launch {
            refreshIndexDataTask()
        }
    }

    fun refreshChartData(indexType: String) {
        lifecycleScope.launch {
            // Passes the coroutine scope to loadChartData.
            loadChartData(this)
        }
    }

    /**
     * Fetches the enabled-index settings on the IO dispatcher and turns each flag equal to "1"
     * into a tile. If only outDoor and avgWanderTime are "1", there are two tiles, spanCount
     * becomes 2 and indexType becomes outdoorCount. The first tile is preselected.
     */
    private fun getAccFlowSettings() {
        lifecycleScope.launch {
            showWaitDialog()
            val resp = withContext(Dispatchers.IO) { requestAccFlowSettings() }
            if (resp != null && resp.isSucceed()) {
                val settingMap = resp.data
                if (settingMap != null) {
                    typeDataList.clear()
                    typeShowList.forEachIndexed { index, typeStr ->
                        if (index == 0 && settingMap["customerNum"] == "1"
                                || index == 1 && settingMap["outDoor"] == "1"
                                || index == 2 && settingMap["indoorConversionRate"] == "1"
                                || index == 3 && settingMap["avgWanderTime"] == "1") {
                            val typeModel = TypeShowModel()
                            typeModel.type = typeStr
                            typeModel.content1 = indexDescMap[typeStr]
                            typeDataList.add(typeModel)
                        }
                    }
                    if (typeDataList.isNotEmpty()) {
                        indexType = typeDataList[0].type.toString()
                        typeDataList[0].selected = true
                        layoutManager.spanCount = typeDataList.size
                    }
                }
                // refreshData runs even when no tile is enabled. The check below then closes the
                // dialog, because some sections may never finish.
                refreshData()
                if (resp.data == null || typeDataList.isEmpty()) {
                    cancleDialog()
                }
            }else{
                cancleDialog()
                var errMsg = resp?.errorDescription
                // The server text is ignored when it is empty or the literal string "null", and a
                // generic failure message is shown instead.
                if ("null" == errMsg || TextUtils.isEmpty(errMsg)) {
                    errMsg = getString(R.string.toast_get_data_faild)
                }
                koToast(errMsg.toString())
            }
        }
    }

    /**
     * 查询 curDate 时段内当前指标的趋势数据
     */
    fun createFlowTask(curDate: PickerDateBaseModel): CommonResp<AccFlowTendencyModel>? {
         // Requests the trend for one period with the current index. Its boolean argument is true
         // only when date option 3 is chosen, and it passes the group or store scope plus a fixed
         // code list.
         return CusFlowApi.getAccurateTendency(
            curDate.startDateLong, curDate.endDateLong, curDate.timeType, indexType,
            dateSelectedIndex == 3, selectedGroupId, selectedStoreId,
            "BM00019S002,BM00019S025,BM00019S102")
    }

    fun createWeatherTask(curDate: PickerDateBaseModel): CommonResp<List<StoreBasics.WeatherBean>>? {
        // Needs a selected store because of the !!. refreshData requests weather only when one is
        // set.
        return CusFlowApi.getCusFlowWeather(selectedStoreId!!,
                curDate.startDateLong, curDate.endDateLong)
    }

    /**
     * Uses Retrofit's blocking execute, so it must be called off the main thread. Any exception is
     * printed and turned into a null result, and a completed response goes through
     * RetrofitManager.transFormer.
     */
    fun getAccInStoreIndelSurvey(startTime: Long, endTime: Long, timeType: String, storeIds: String? = null,
                                 businessType: String? = null): CommonResp<List<AccInStoreAreaModel>>? {
        val call = RetrofitManager.getRetrofitService()
                .getAccInStoreIndelSurvey(startTime, endTime, timeType, businessType, storeIds)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    companion object {
        /**
         * Used as the selector requestClassName and matched in onStoreOrAreaChosen. SELECT_DATE
         * and SELECT_DATE_OPTION are extra keys read at start-up and passed on to detail screens.
         */
        const val TAG = "AccFlowOverviewActivity"
        const val SELECT_DATE = "SELECT_DATE"
        const val SELECT_DATE_OPTION = "SELECT_DATE_OPTION"
    }
}
