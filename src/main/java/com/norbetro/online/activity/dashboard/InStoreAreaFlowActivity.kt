/*
 * Shows in-store flow for one chosen area of a store: a headline value with its change against a
 * comparison period, a two-series line chart and a ranked table. setUpViewAndData reads the date,
 * indicator type, store and area from the Intent. It then has loadInStoreAreaList fetch the
 * store's area groups on the IO dispatcher, resolve the area's display name and call refreshData.
 * refreshData runs three requests in parallel (business hours, current period, comparison period).
 * Only when all three succeed does it store the business hours and current model and redraw the
 * three views. The date menu, area picker, compare toggle and granularity radio group change
 * shared fields such as currentDate, floorId, currentCompareType and selectDateIndex, then reload;
 * sort clicks only redraw the table from currentModel.
 */
package com.norbetro.online.activity.dashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaFlowModel
import com.norbetro.online.retrofit.model.cusflow.AccInStoreAreaModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaFlowItem
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsListSortView
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import com.norbetro.online.widget.patrolstatistics.SortListTitle
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements OnDatePickListener so PickerViewHelper can return picked dates to onDatePicked, or
 * hand over a custom-range Intent through onCustomPicked.
 */
class InStoreAreaFlowActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    /**
     * Set in initData from the SELECT_DATE extra, which must be present because the cast to the
     * non-null PickerDateBaseModel type fails otherwise. Its dateHuan and dateTong supply the
     * comparison ranges, and its timeType sets the chart granularity.
     */
    private lateinit var currentDate: PickerDateBaseModel
    private var storeId: String? = null
    /**
     * Starts from the IN_STORE_AREA_ID extra and is replaced by the area picker; while it is null
     * refreshData does nothing.
     */
    private var floorId: String? = null
    /**
     * Created by refreshChartView on demand and set back to null when the empty-state view
     * replaces it, so the next non-empty refresh builds a new chart.
     */
    private var aachartView: AAChartView? = null
    /**
     * Current-period data from the last fully successful refresh; sort clicks redraw the table
     * from it without a new request.
     */
    private var currentModel: AccInStoreAreaFlowModel? = null
    /**
     * Area groups from loadInStoreAreaList, read by the area picker and when resolving floorName.
     */
    private val areaList = ArrayList<AccInStoreAreaModel>()
    /**
     * Either "HUAN" or "TONG"; picks whether refreshData compares against currentDate.dateHuan or
     * dateTong, and which label the chart's second series gets.
     */
    private var currentCompareType = "HUAN" // 比对类型，环比
    private var floorName: String? = null
    /**
     * "customerPersonNum" selects visitor counts everywhere; any other non-null value selects the
     * avgWanderTime fields, and the tooltip formatter applies only when it equals "avgWanderTime".
     */
    private var indexType: String? = null
    /**
     * Position chosen in the date menu; it also indexes dateDescList and dateDescChainList for
     * series names, and stays 0 until the menu is used.
     */
    private var selectDateIndex = 0
    /**
     * Table sort state: "NONE" keeps server order; each sort click turns it to "DESC", or to "ASC"
     * if it already was "DESC".
     */
    private var inStoreFlowRankDesc = "NONE"
    /**
     * Inclusive hour window for hourly axes and table rows, reset from the business-time response
     * on every successful refresh with fallbacks of 0 and 23.
     */
    private var businessStartHour = 0
    private var businessEndHour = 23

    // Registered while the activity is being constructed, as required before it is started
    private val customDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Any result other than RESULT_OK, such as a cancelled picker, leaves the current date
            // untouched. The picked range gets dateMode 6, the same value dateTypes holds for the
            // custom option.
            if (it.resultCode == RESULT_OK) {
                val pickedDate = PickerViewHelper.makeDate(it.data)
                pickedDate.dateMode = 6
                onDatePicked(pickedDate)
            }
        }

    /**
     * Order matters: initData must fill currentDate before initView reads it, and listeners are
     * attached before the area request can trigger the first refresh.
     */
    override fun setUpViewAndData(savedInState: Bundle?) {
        setContentView(R.layout.activity_instoreareaflow)
        initData()
        initView()
        initListener()
        loadInStoreAreaList()
    }

    /**
     * Series name for the current period, indexed by selectDateIndex in parallel with dateOptions.
     */
    private val dateDescList by lazy {
        listOf(
            getString(R.string.txt_yesterday),
            getString(R.string.str_that_day),
            getString(R.string.str_that_month),
            getString(R.string.str_that_year),
            getString(R.string.custom_xml)
        )
    }

    /**
     * Series name for the "HUAN" comparison period, indexed the same way; the "TONG" label is a
     * single fixed string instead.
     */
    private val dateDescChainList by lazy {
        listOf(
            getString(R.string.str_day_before_yesterday),
            getString(R.string.str_2days_ago),
            getString(R.string.month_before),
            getString(R.string.year_before),
            getString(R.string.str_last_period)
        )
    }

    /**
     * Labels for the date dropdown; position i is passed to PickerViewHelper.pickDate as
     * dateTypes[i], e.g. position 2 sends 4.
     */
    private val dateOptions by lazy {
        listOf(
            getString(R.string.txt_yesterday),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_month),
            getString(R.string.str_natural_year),
            getString(R.string.custom_xml)
        )
    }

    private val dateTypes by lazy {
        listOf(
            10,
            2,
            4,
            5,
            6
        )
    }

    /**
     * storeId is read with a literal key rather than a companion constant; a missing store or area
     * extra leaves the field null, which stops the matching load.
     */
    private fun initData() {
        currentDate = intent.getSerializableExtra(SELECT_DATE) as PickerDateBaseModel
        indexType = intent.getStringExtra(SELECT_INDEX_TYPE)
        storeId = intent.getStringExtra("KEY_STORE_ID")
        floorId = intent.getStringExtra(IN_STORE_AREA_ID)
    }

    /**
     * The title falls back to an empty string when storeId is null or no store matches.
     */
    private fun initView() {
        findViewById<TopActionBar>(R.id.top_bar).setTitle(
            DataManager.getInstance().findStoreAuto(storeId ?: "")?.name ?: ""
        )
        refreshFilterView()
        setGone(findViewById<RadioButton>(R.id.rb_wek), false)
        // The initial label uses dateHuan because currentCompareType starts as "HUAN";
        // refreshChartView rewrites it after each load.
        findViewById<TextView>(R.id.last_period_date_tv).text =
            "${getString(R.string.str_previous_period)}${currentDate.dateHuan.getDatePeriodDescribe()}"
        // The second sort column's heading follows the indicator: traffic for "customerPersonNum",
        // average wander time otherwise.
        val tmStr =
            if (indexType == "customerPersonNum") getString(R.string.str_traffic) else getString(R.string.str_avg_wander_time)
        val sortConfigs = arrayOf(
            SortConfig(getString(R.string.passenger_time), 1f),
            SortConfig(tmStr, 1f, true)
        )
        findViewById<SortListTitle>(R.id.in_store_flow_data_sort_title).show(
            sortConfigs,
            PatrolStatisticsListSortView.SORT_NONE
        )

        findViewById<DashBoardHeaderView>(R.id.detail_wt).setHeaderTitle(
            if (indexType == "customerPersonNum") getString(R.string.str_customer_trend_in_store)
            else getString(R.string.str_avg_wander_time_trend_in_store)
        )
    }

    private fun initListener() {
        // Date dropdown: the chosen position is stored before the picker opens, because
        // onDatePicked and the chart labels read selectDateIndex afterwards.
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PopupSelectorBuilder().buildWithStr(this@InStoreAreaFlowActivity, dateOptions,
                    object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            selectDateIndex = position
                            PickerViewHelper.pickDate(
                                dateTypes[position],
                                this@InStoreAreaFlowActivity,
                                this@InStoreAreaFlowActivity
                            )
                        }
                    }
                ).showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0) // 下拉框
            }
        })

        // Area picker: flattens areaList into a group level and an area level for a two-column
        // picker.
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val activity = this@InStoreAreaFlowActivity
                val map = CusFlowIndexUtil.getInStoreName(activity)
                val floorList = ArrayList<String>()
                val areaNameListList = ArrayList<ArrayList<String>>()
                val areaIdList = ArrayList<ArrayList<String>>()
                activity.areaList.forEach {
                    // Groups with a null or empty list are skipped entirely, so the indices in
                    // floorList, areaNameListList and areaIdList stay aligned with each other
                    // rather than with areaList.
                    val szList = it.list ?: return@forEach
                    if (szList.isEmpty()) {
                        return@forEach
                    }
                    // The group label is looked up by the group's type in the map from
                    // CusFlowIndexUtil.getInStoreName, or is empty if the type is absent.
                    floorList.add(map[it.type] ?: "")
                    val areaNameList = ArrayList<String>()
                    val areasID = ArrayList<String>()
                    it.list?.forEach {
                        areaNameList.add(it.areaName ?: "")
                        // Null names and ids become empty strings so both inner lists keep equal
                        // length; e.g. the second area of the first kept group sits at [0][1] in
                        // both.
                        areasID.add(it.areaId ?: "")
                    }
                    areaNameListList.add(areaNameList)
                    areaIdList.add(areasID)
                }
                val pv = PickerViewHelper.buildPicker(
                    activity,
                    object : OptionsPickerView.OnOptionsSelectListener {
                    override fun onOptionsSelect(
                        options1: Int,
                        option2: Int,
                        options3: Int,
                        v: View?
                    ) {
                        // options1 picks the kept group and option2 the area inside it; name and
                        // id come from the same pair of indices.
                        activity.floorName = areaNameListList[options1][option2]
                        activity.floorId = areaIdList[options1][option2]
                        activity.refreshFilterView()
                        activity.refreshData() // 刷新数据
                    }
                })
                pv.setPicker(floorList as List<Nothing>?, areaNameListList as List<MutableList<Nothing>>?)
                pv.show()
            }
        })

        // Only a plain sort click changes the order; the key variant just defers to the interface
        // default.
        findViewById<SortListTitle>(R.id.in_store_flow_data_sort_title).onClickSortListener = (object : SortListTitle.OnClickSortListener {
            override fun onClickSortByKey(title: String, sortStatus: String) {
                super.onClickSortByKey(title, sortStatus)
            }

            override fun onClickSort(title: String, sortStatus: String) {
                // Redraws from the cached currentModel, so no request is made, and the table only
                // changes once a refresh has succeeded.
                inStoreFlowRankDesc = if (inStoreFlowRankDesc == "DESC") "ASC" else "DESC"
                refreshAreaRankView(currentModel)
            }
        })

        findViewById<DashBoardHeaderView>(R.id.detail_wt).findViewById<TextView>(R.id.mode_tv)
            .setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Only the switch from "HUAN" to "TONG" is checked; modes 3 and 5 refuse it with a
                // toast and keep the current type. Switching back to "HUAN" is always allowed.
                if (currentCompareType == "HUAN" &&
                    !checkModeAndDate(
                        currentDate.dateMode,
                        "TONG"
                    )
                ) {
                    return
                }
                currentCompareType =
                    if (currentCompareType == "TONG") "HUAN" else "TONG"
                findViewById<DashBoardHeaderView>(R.id.detail_wt).refreshCompareTxt(currentCompareType)
                refreshData()
            }
        })

        // Sets the granularity sent with the current-period request, then reloads; an id not
        // listed leaves timeType unchanged but still reloads.
        findViewById<RadioGroup>(R.id.date_rg).setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.rb_day -> currentDate.timeType = "DAY"
                    R.id.rb_month -> currentDate.timeType = "MONTH"
                    R.id.rb_wek -> currentDate.timeType = "WEEK"
                }
                refreshData()
            }
        })
    }

    /**
     * Returns false only for mode 3 or 5 combined with "TONG", after showing the matching toast;
     * every other pair returns true.
     */
    private fun checkModeAndDate(mode: Int, checkMode: String): Boolean {
        when (mode) {
            3 -> if (checkMode == "TONG") {
                koToast(getString(R.string.str_wow_not_support))
                return false
            }
            5 -> if (checkMode == "TONG") {
                koToast(getString(R.string.str_year_not_support))
                return false
            }
        }
        return true
    }

    /**
     * Replaces the whole date model, updates the filter label, and toggles the date radio row by
     * whether menu position 3 was chosen before reloading.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        setGone(findViewById<View>(R.id.date_check_rg_lay), selectDateIndex == 3)
        refreshData()
    }

    /**
     * The requestCode is ignored; the result arrives in customDateLauncher instead.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    private fun refreshFilterView() {
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        // floorName is null until loadInStoreAreaList finds the area or the picker sets it.
        findViewById<TextView>(R.id.filter_txt_2).text = floorName
    }

    private fun refreshInStoreCompareView(
        curData: AccInStoreAreaFlowModel?,
        lastData: AccInStoreAreaFlowModel?
    ) {
        // The current value may stay null so the headline can show "--"; a missing comparison
        // value counts as 0.
        val curValue: Double? =
            if (indexType == "customerPersonNum") curData?.customerPersonNum?.toDouble()
            else curData?.avgWanderTime
        val lastValue: Double =
            if (indexType == "customerPersonNum") lastData?.customerPersonNum?.toDouble() ?: 0.0
            else lastData?.avgWanderTime ?: 0.0
        findViewById<TextView>(R.id.in_store_area_count_tv).text =
            curValue?.toString() ?: "--"
        val curNumber =
            curValue ?: 0.0
        // Passes the absolute difference times 100 and the comparison value to
        // kotDivideStrWithExceptionStr with a "%" suffix; e.g. current 120 and last 100 give 2000
        // over 100. The direction is shown by the icon, not by a sign.
        findViewById<TextView>(R.id.instore_area_compare_rate_tv).text =
            kotDivideStrWithExceptionStr(Math.abs(curNumber - lastValue) * 100, lastValue, "%")
        // Equal values show the up triangle, since only a strict decrease selects the down one.
        if (curNumber < lastValue) {
            findViewById<ImageView>(R.id.instore_area_compare_icon_iv).setImageResource(R.drawable.triangle_down)
        } else {
            findViewById<ImageView>(R.id.instore_area_compare_icon_iv).setImageResource(R.drawable.triangle_up)
        }
    }

    /**
     * Returns the hour part of an "HH:mm"-style string, or value when the string is null; e.g.
     * "09:30" gives 9 and "21:00" gives 21. A single leading zero is dropped before parsing, so
     * "00:00" becomes "0" and gives 0.
     */
    private fun parseBusinessTime(businessTime: String?, value: Int): Int{
        businessTime ?: return value
        val split = businessTime.split(":")
        val hourStr = split[0]
        return if (hourStr.startsWith("0")) {
            val substring = hourStr.substring(1)
            substring.toInt()
        } else {
            hourStr.toInt()
        }
    }

    /**
     * 更新顶部图标
     */
    private fun refreshChartView(
        curData: AccInStoreAreaFlowModel?,
        lastData: AccInStoreAreaFlowModel?,
        lastDate: PickerDateBaseModel
    ) {
        // 图表
        val lastDateForDescStr =
            if (currentCompareType == "TONG")
                "${getString(R.string.str_previous_period)}${currentDate.dateTong.getDatePeriodDescribe()}"
            else
                "${getString(R.string.str_previous_period)}${currentDate.dateHuan.getDatePeriodDescribe()}"
        // The label follows currentCompareType, describing dateTong or dateHuan of currentDate.
        findViewById<TextView>(R.id.last_period_date_tv).text = lastDateForDescStr
        // 拿到需要refresh的dataList
        val refreshList = if (indexType == "customerPersonNum") curData?.customerPersonNumList
        else curData?.avgWanderTimeList
        val lastRefreshList = if (indexType == "customerPersonNum") lastData?.customerPersonNumList
        else lastData?.avgWanderTimeList
        // The same indicator picks both lists, so both series measure the same quantity.
        val firstTxt = dateDescList[selectDateIndex]
        val secondTxt =
            if (currentCompareType == "TONG") getString(R.string.str_compare_tong)
            else dateDescChainList[selectDateIndex]
        // With no indicator, or no points in either period, the chart is replaced by a no-content
        // view and aachartView is cleared.
        if (indexType == null ||
            refreshList.isNullOrEmpty() && lastRefreshList.isNullOrEmpty()
        ) {
            findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = null
            val noContentView = NoContentLoadView(this)
            noContentView.layoutParams = FrameLayout.LayoutParams(-1, -1)
            noContentView.initNocentView()
            findViewById<FrameLayout>(R.id.aa_chart_lay).addView(noContentView)
            return
        }
        // An existing chart view is reused and redrawn instead of being recreated.
        if (aachartView == null) {
            findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = AAChartView(this)
            findViewById<FrameLayout>(R.id.aa_chart_lay).addView(aachartView)
        }
        val valueList = ArrayList<Double>() // 待显示数据
        val valueList2 = ArrayList<Double>() // 待显示数据
        val xAxisList = ArrayList<String>()
        // The x axis comes from currentDate's granularity; each series is matched to the slots by
        // key, with 0.0 for any slot without data.
        when (currentDate.timeType) {
            "HOUR" -> { // 日期
                val map1 = HashMap<String, Double>()
                val map2 = HashMap<String, Double>()
                val hourTimeList = refreshList
                hourTimeList?.forEach {
                    // Only times longer than two characters are kept, and they must equal the
                    // generated "HH:00" keys to appear.
                    if (it.time != null && it.time!!.length > 2) {
                        map1[it.time!!] = it.value ?: 0.0
                    }
                }
                lastRefreshList?.forEach {
                    if (it.time != null && it.time!!.length > 2) {
                        map2[it.time!!] = it.value ?: 0.0
                    }
                }
                // One slot per business hour, inclusive; with hours 9 and 21 this yields 13 keys
                // from "09:00" to "21:00", zero-padded below 10.
                for (i in businessStartHour .. businessEndHour) {
                    val key = "${if (i >= 10) i else "0$i"}:00"
                    xAxisList.add(key)
                    valueList.add(map1[key] ?: 0.0)
                    valueList2.add(map2[key] ?: 0.0)
                }
            }
            "DAY" -> { // 月
                val map1 = HashMap<String, Double>()
                val map2 = HashMap<String, Double>()
                val hourTimeList = refreshList
                hourTimeList?.forEach {
                    if (it.time != null) {
                        map1[it.time!!] = it.value ?: 0.0
                    }
                }
                lastRefreshList?.forEach {
                    if (it.time != null) {
                        map2[it.time!!] = it.value ?: 0.0
                    }
                }
                // Steps one day in milliseconds from startDateLong while below endDateLong, so the
                // end instant is excluded; keys are "yyyy-MM-dd" strings matched against the
                // server times.
                var amp = 24 * 60 * 60 * 1000L
                var time = currentDate.startDateLong
                while (true) {
                    if (time >= currentDate.endDateLong) {
                        break
                    }
                    val timeStr = longToString(time, "yyyy-MM-dd")
                    xAxisList.add(timeStr)
                    valueList.add(map1[timeStr] ?: 0.0)
                    time += amp
                }
                amp = 24 * 60 * 60 * 1000L
                // The comparison range is walked separately, so only the first series defines the
                // x labels; the second gets one value per day of lastDate, e.g. 31 values against
                // 30 labels.
                time = lastDate.startDateLong
                while (true) {
                    if (time >= lastDate.endDateLong) {
                        break
                    }
                    val timeStr = longToString(time, "yyyy-MM-dd")
                    valueList2.add(map2[timeStr] ?: 0.0)
                    time += amp
                }
            }
            else -> { // 月
                val map1 = HashMap<String, Double>()
                val map2 = HashMap<String, Double>()
                val hourTimeList = refreshList
                hourTimeList?.forEach {
                    if (it.time != null && it.time!!.length > 2) {
                        // Keys use the last two characters of each time, so an entry whose time
                        // ends in "05" fills slot "05"; the axis always has the twelve slots "01"
                        // to "12".
                        val mapKey = it.time!!.substring(it.time!!.length - 2)
                        map1[mapKey] = it.value ?: 0.0
                    }
                }
                lastRefreshList?.forEach {
                    if (it.time != null && it.time!!.length > 2) {
                        val mapKey = it.time!!.substring(it.time!!.length - 2)
                        map2[mapKey] = it.value ?: 0.0
                    }
                }
                for (i in 1 .. 12) {
                    val key = if (i < 10) "0$i" else i.toString()
                    xAxisList.add(key)
                    valueList.add(map1[key] ?: 0.0)
                    valueList2.add(map2[key] ?: 0.0)
                }
            }
        }
        // The first series is the current period under its dateDescList label; the second is the
        // comparison period under the "TONG" label or the dateDescChainList entry.
        val firstSeries: AASeriesElement =
            AAChartTools.packElements(firstTxt, "#2E89FA", valueList)
        val secondSeries: AASeriesElement =
            AAChartTools.packElements(secondTxt, "#2CCAB9", valueList2)
        val aaOptions = AAChartTools.makeDefaultLineOptions(
            xAxisList,
            listOf(firstSeries, secondSeries)
        )
        // Visitor counts use the default tooltip. For wander time the JavaScript formatter treats
        // y values as seconds and prints hours, minutes and seconds, dropping leading zero units;
        // e.g. 3725 shows as 1h2min5s and 65 as 1min5s. It reads points[0] and points[1], matching
        // the two series built above.
        if (indexType == "avgWanderTime") {
            // 客流量可以走默认显示，平均逗留时长需要fotmatter成xx h xx min xx s样式
            val formatter = "function (){\n" +
                "  let format = (time) => {\n" +
                "    var hour = parseInt(time / 3600);\n" +
                "    var min = parseInt((time % 3600) / 60);\n" +
                "    var sec = parseInt((time % 3600) % 60);\n" +
                "    if (hour > 0) {\n"+
                "        return hour + 'h' + min + 'min' + sec + 's';\n" +
                "    } else if (min > 0){\n" +
                "        return min + 'min' + sec + 's';\n" +
                "    } else {\n" +
                "      return  sec + 's';\n" +
                "    }\n" +
                "  };\n" +
                "  let str = this.x + '<br/>';\n" +
                "  let dot1 = '<span style=\\\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[0].color+';\\\"></span>';\n" +
                "  let dot2 = '<span style=\\\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[1].color+';\\\"></span>';\n" +
                "  let s1 = dot1 + this.points[0].series.name + ':' + format(this.points[0].y) + '<br/>';\n" +
                "  let s2 = dot2 + this.points[1].series.name + ':' + format(this.points[1].y) + '<br/>';\n" +
                "  let resultStr = str + s1 + s2;\n" +
                "  return resultStr;\n" +
                "}"
            AAChartTools.makeCustomToolTipOptions(aaOptions, formatter)
        }

        aachartView?.aa_drawChartWithChartOptions(aaOptions)
    }

    /**
     * Builds the table: a total row, an average row, then one row per data point in the current
     * sort order.
     */
    private fun refreshAreaRankView(curData: AccInStoreAreaFlowModel?) {
        val dataList =
            if (indexType == "customerPersonNum") curData?.customerPersonNumList
            else curData?.avgWanderTimeList
        // Without points for the chosen indicator, the previous rows stay on screen.
        if (dataList == null || dataList.isEmpty()) {
            return
        }
        val handList = ArrayList<InStoreAreaFlowItem>()
        // Hourly data is merged into the business-hour window with one cursor: each key either
        // consumes the next server entry when its time matches or gets a zero row. E.g. window 9
        // to 12 with entries "10:00" and "12:00" gives 09:00=0, 10:00, 11:00=0, 12:00. This relies
        // on entries ordered by hour.
        if (currentDate.timeType == "HOUR") {
            var findIndex = 0 // 真实数据从0开始查
            for (i in businessStartHour..businessEndHour) {
                val key = "${if (i >= 10) i else "0$i"}:00"
                if (findIndex < dataList.size) {
                    if (key != dataList[findIndex].time) {
                        handList.add(InStoreAreaFlowItem(time = key, value = 0.0))
                    } else {
                        handList.add(dataList[findIndex])
                        findIndex++
                    }
                } else {
                    handList.add(InStoreAreaFlowItem(time = key, value = 0.0))
                }
            }
        } else {
            // Other granularities use the server list as is.
            handList.addAll(dataList)
        }

        // 总计
        val totalValue = let {
            // Null values count as 0 in the total.
            var total = 0.0
            handList.forEach {
                total += it.value ?: 0.0
            }
            total
        }

        // 拿到需要展示的数据进行排序
        var list: List<InStoreAreaFlowItem> = handList
        // Sorting builds a new list; "NONE" keeps handList order, and the total and average rows
        // are prepended later so they stay on top.
        when(inStoreFlowRankDesc) {
            "ASC" -> {
                list = list.sortedBy {
                    it.value ?: 0.0
                }
            }
            "DESC" -> {
                list = list.sortedByDescending {
                    it.value ?: 0.0
                }
            }
        }

        // 总计
        val totalModel = InStoreAreaFlowItem(time = getString(R.string.str_total_), value = totalValue)

        // 平均值
        val avgModel = InStoreAreaFlowItem(time = getString(R.string.str_avg_data_time), value = totalValue / handList.size)

        // The average above divides the total by every row, including zero-filled hours; e.g. 4
        // hourly rows totalling 300 give 75.
        val newList = ArrayList<InStoreAreaFlowItem>()
        newList.add(totalModel)
        newList.add(avgModel)
        newList.addAll(list)

        findViewById<LinearLayout>(R.id.in_store_flow_data_list_lay).removeAllViews()

        // Counts go through FormatUtils.getNumberFormatter(0); wander times go through
        // DateUtils.formatTime with the value truncated to an Int.
        val fNumber = FormatUtils.getNumberFormatter(0)
        for (model in newList) {
            val key = model.time
            val value = if (indexType == "customerPersonNum") {
                fNumber.format(model.value ?: 0.0)
            } else {
                DateUtils.formatTime(model.value?.toInt() ?: 0)
            }
            val rowList = arrayListOf(
                PatrolTableRowItem(key, 1f, Gravity.START).setMaxLine(1),
                PatrolTableRowItem(value, 1f)
            )
            val rowView = PatrolTableRowItemView(this).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT)
                setContentRowList(rowList)
            }
            // A 0.5 dp divider follows every row, the last one included.
            val lineView = View(this).apply {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(0.5f))
                setBackgroundColor(Color.parseColor("#E4E8EE"))
            }
            findViewById<LinearLayout>(R.id.in_store_flow_data_list_lay).addView(rowView)
            findViewById<LinearLayout>(R.id.in_store_flow_data_list_lay).addView(lineView)
        }

    }

    private fun loadInStoreAreaList() {
        // Without a store id nothing is requested, so refreshData is never reached from here.
        if (storeId == null) {
            return
        }
        lifecycleScope.launch {
            // getAccInStoreAreas blocks on call.execute(), so it runs on the IO dispatcher; the
            // coroutine then resumes on lifecycleScope's main dispatcher to touch views.
            val resp = withContext(Dispatchers.IO) {
                getAccInStoreAreas(storeId!!, "BM00019S002,BM00019S025,BM00019S102")
            }
            // A null or unsuccessful response leaves areaList and the screen unchanged and skips
            // the first refresh.
            if (resp?.isSucceed() == true) {
                areaList.clear()
                areaList.addAll(resp.data?: emptyList())
                // Scans every group for the area whose id equals floorId; if several match the
                // last wins, and if none match floorName keeps its value.
                areaList.forEach {
                    it.list?.forEach { item ->
                        if (item.areaId == floorId) {
                            floorName = item.areaName
                        }
                    }
                }
                refreshFilterView()
                refreshData() // 获取数据
            }
        }
    }

    private fun refreshData() {
        // No area selected means no request at all.
        if (floorId == null) {
            return
        }
        lifecycleScope.launch {
            // The wait dialog is cancelled after all three requests finish, whatever their
            // outcome.
            showWaitDialog()
            // The three requests start together on IO and are awaited afterwards, so they run in
            // parallel; the comparison range is chosen from currentCompareType before they launch.
            val businessTimeTask = async(Dispatchers.IO) {
                CusFlowApi.getAccHeatBusinessTime(null, storeId, "BM00019S001,BM00019S002,BM00019S025,BM00019S102")
            }
            val curTask = async(Dispatchers.IO) {
                getAccInStoreFlowIndexData(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    "BM00019S002,BM00019S025,BM00019S102",
                    floorId!!
                )
            }
            val lastDate =
                if (currentCompareType == "HUAN") currentDate.dateHuan else currentDate.dateTong
            val lastTask = async(Dispatchers.IO) {
                getAccInStoreFlowIndexData(
                    lastDate.startDateLong,
                    lastDate.endDateLong,
                    lastDate.timeType,
                    "BM00019S002,BM00019S025,BM00019S102",
                    floorId!!
                )
            }
            val timeResp = businessTimeTask.await()
            val resp = curTask.await()
            val lastResp = lastTask.await()
            // All three must succeed; otherwise none of the views or cached fields change.
            if (timeResp?.isSucceed() == true && resp?.isSucceed() == true && lastResp?.isSucceed() == true) {
                currentModel = resp.data
                // Business-time data is read as a map holding "businessStart" and "businessEnd"
                // strings; missing keys fall back to 0 and 23.
                businessStartHour = parseBusinessTime((timeResp.data as Map<*, *>?)?.get("businessStart") as String?, 0)
                businessEndHour = parseBusinessTime((timeResp.data as Map<*, *>?)?.get("businessEnd") as String?, 23)
                // Business hours are set before the chart and table are drawn because both build
                // their hourly slots from them.
                refreshInStoreCompareView(resp.data, lastResp.data)
                refreshChartView(resp.data, lastResp.data, lastDate)
                refreshAreaRankView(currentModel)
            }
            cancleDialog()
        }
    }

    /**
     * Synchronous: call.execute() blocks, so callers must stay off the main thread. Any exception
     * is printed and turned into null, which callers treat as failure.
     */
    fun getAccInStoreAreas(storeIds: String,
                           businessType: String): CommonResp<List<AccInStoreAreaModel>>? {
        val call = RetrofitManager.retrofitService.getAccInStoreAreas(storeIds, businessType)
        return try {
            val execute = call.execute()
            RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The same blocking pattern for one period of area flow data; the caller passes each period's
     * own range and timeType.
     */
    fun getAccInStoreFlowIndexData(startTime: Long,
                                endTime: Long,
                                timeType: String,
                                businessType: String,
                                floorId: String): CommonResp<AccInStoreAreaFlowModel>? {
        val call = RetrofitManager.retrofitService
            .getAccInStoreFlowIndexData(startTime, endTime, timeType, businessType, floorId)
        return try {
            val execute = call.execute()
            RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Intent extra keys read by initData.
     */
    companion object {
        const val SELECT_DATE = "SELECT_DATE"
        const val SELECT_INDEX_TYPE = "SELECT_INDEX_TYPE"
        const val IN_STORE_AREA_ID = "IN_STORE_AREA_ID"
    }
}
