/*
 * Shows device online and offline statistics for a set of stores. A summary row and a bar chart
 * are built from the shared device list, a pie chart breaks offline figures down by device type,
 * and a ranked list shows up to ten stores. The chosen date, stores, offline-time window and count
 * type live in fields. Each change updates the filter labels through refreshFilterView and then
 * calls refreshData, which starts two requests on the IO dispatcher and closes the wait dialog
 * after both have called checkRefreshComplete. Store choices go out as a sticky EventBus event and
 * return in onStoreChosen, and custom dates return through an activity-result launcher.
 */
package com.norbetro.online.activity.maintenance

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.activity.DeviceListSummaryActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.StoreRankInfoModel
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.LegendModel
import com.norbetro.online.widget.chart.LegendWidget
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.chart.horbar.HorBarChart
import com.norbetro.online.widget.chart.horbar.HorBarData
import com.norbetro.online.widget.chart.horbar.HorBarItem
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import retrofit2.Call
import retrofit2.Response

/**
 * 设备离线管理
 */
class OnlineDeviceManageActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    companion object {
        const val TAG = "OnlineDeviceManageActivity"
    }

    /**
     * Counts the loads still running; checkRefreshComplete decrements it and closes the wait
     * dialog at zero. It starts at 3, loadDefaultData uses one decrement after the store data is
     * prepared, and refreshData resets it to 2 for its two requests.
     */
    private var refreshCount = 3

    /**
     * 全量门店数量
     */
    internal var totalStoreSize = 0

    /**
     * 已选门店
     */
    internal val selectedStoreIds = ArrayList<String>()

    /**
     * 当前已选日期
     */
    internal lateinit var currentDate: PickerDateBaseModel

    /**
     * 离线时间可选项
     */
    internal lateinit var offTimeTypeOptions: List<String>

    /**
     * 离线时间选项对应的枚举(后台传参)
     */
    internal lateinit var offTimeTypeList: List<String>

    /**
     * 已选离线时间
     * 0:工作时间 1:全时段
     */
    internal var selectedOffTimeType = 0
    //--------------------------------------------------------------------------------------------
    /**
     * 设备类型
     */
    private lateinit var typeKeyList: List<String>


    /**
     * Matches typeKeyList by index: the response type at index i in typeKeyList is sent as the
     * value at index i here, so "FLOW" becomes "FOR_FLOW". Both lists must keep the same length
     * and order.
     */
    private lateinit var typeParamList: List<String>

    /**
     * Display names keyed by the raw response type; a type missing from this map shows an empty
     * name in the legend.
     */
    private lateinit var resMap: Map<String, String>

    /**
     * 日期持续类型(展示文字)
     */
    internal lateinit var dateOptions: List<String>

    /**
     * 日期持续类型(对应数据)
     */
    internal lateinit var dateTypes: List<Int>
    /**
     * Set to 90 days back in initData; its start and the end of that same day form the range
     * passed to the date picker.
     */
    internal lateinit var limitDate: DateToolModel

    /**
     * 统计类型(后台传参)
     */
    internal lateinit var countTypeList: List<String>

    /**
     * 当前已选统计类型
     */
    internal var countTypeOption = 0

    /**
     * 数据总览
     */
    private lateinit var summaryMap: LinkedHashMap<String, String>
    /**
     * The three summary labels used as summaryMap keys. Their insertion order becomes the child
     * index in inflateAdapter and the EXTRA_DEVICE_STATUS value 0, 1 or 2.
     */
    private lateinit var keyList: List<String>

    private lateinit var deviceTypeList: List<String>

    /**
     * Hex colors picked by a type's position in the response list (through indexMap in
     * refreshTypePieView), not by its position in typeKeyList.
     */
    private lateinit var colorList: List<String>

    /**
     * Receives the result of the custom date screen opened from onCustomPicked. Only RESULT_OK
     * results are used, and any other result leaves the current date as it is.
     */
    private val customDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult ->
        if (activityResult.resultCode == RESULT_OK) {
            val back = activityResult.data
            // PickerViewHelper.makeDate turns the returned intent into a date model.
            val date = PickerViewHelper.makeDate(back)
            // 6 is the value dateTypes pairs with the custom option, so the custom pick carries
            // the same mode as that menu entry before it goes through the normal onDatePicked
            // path.
            date.dateMode = 6
            onDatePicked(date)
        }
    }


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_onlinedevicemanage)
        //注册事件监听
        EventBus.getDefault().register(this)
        // Must run first: initView and refreshFilterView read lateinit fields (summaryMap,
        // currentDate, offTimeTypeOptions) that only initData assigns, and reading them earlier
        // throws UninitializedPropertyAccessException.
        initData()
        initView()
        initListener()
        // Subscribes before the load starts so an update to the device list during loading is not
        // missed.
        observeData()
        loadDefaultData()
    }

    override fun onDestroy() {
        // The unregister call below pairs with the register in setUpViewAndData, so the bus drops
        // its reference to this activity.
        super.onDestroy()
        //注销事件监听
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        offTimeTypeOptions = listOf(getString(R.string.str_business_hours_only), getString(R.string.str_full_time))
        // Matches offTimeTypeOptions by index; selectedOffTimeType indexes both lists, so 0 shows
        // the business-hours label and sends "DURING_BUSINESS".
        offTimeTypeList = listOf("DURING_BUSINESS", "ALL")
        typeKeyList = listOf("IPC", "FLOW","NVR")
        typeParamList=listOf("IPC","FOR_FLOW","NVR")
        resMap = mapOf("IPC" to getString(R.string.str_ipc_device),"NVR" to getString(R.string.str_nvr_device), "FLOW" to getString(R.string.str_flow_device))
        // Popup labels for the date menu; the chosen position is used as an index into dateTypes.
        dateOptions = listOf(
            getString(R.string.txt_today),
            getString(R.string.txt_yesterday),
            getString(R.string.last_seven_day),
            getString(R.string.str_last_30d),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_week),
            getString(R.string.str_natural_month),
            getString(R.string.custom_xml)
        )
        // Same length and order as dateOptions (eight entries). For example, choosing the third
        // option, last seven days, passes 0 to PickerViewHelper.pickDate.
        dateTypes = listOf(
            11,
            10,
            0,
            1,
            2,
            3,
            4,
            6
        )
        //默认今天
        val today = DateToolModel.getDay(0)
        // Creates the default only when no date has been assigned yet, so a date that is already
        // set is kept.
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            // 11 is the value dateTypes pairs with the today option, so the default matches
            // choosing the first menu entry.
            currentDate.dateMode = 11
            currentDate.timeType = "HOUR"
            currentDate.startDateLong = today.startDateLong
            // The end is the close of the same day, so the default range covers the whole of
            // today.
            currentDate.endDateLong = today.getSamedayEndlLongDate()
            currentDate.customDateShow = "${getString(R.string.txt_today)} ${DateUtils.longToStringNew(currentDate.startDateLong, "yyyy-MM-dd")}"
        }
        limitDate = DateToolModel.getPastDay(90)

        // Indexed by countTypeOption: 0 is DEVICES, 1 is TIMES and 2 is DURATION, in the same
        // order as the three radio buttons in initListener.
        countTypeList = listOf("DEVICES", "TIMES", "DURATION")

        keyList = listOf(getString(R.string.str_device_total_count), getString(R.string.str_online_device), getString(R.string.str_offline_device_count))
        summaryMap = LinkedHashMap()
        // "--" placeholders show until the device list observer fills in real counts.
        summaryMap[keyList[0]] = "--"
        summaryMap[keyList[1]] = "--"
        summaryMap[keyList[2]] = "--"

        deviceTypeList = listOf(
            getString(R.string.str_device_total_count),
            getString(R.string.str_online_device),
            getString(R.string.str_offline_device_count)
        )


        colorList = listOf("#FDC201", "#2E89FA", "#2CCAB9", "#5EBE67", "#FE576A", "#E357C4")
    }

    private fun initView() {
        // Checked here, before initListener attaches the change listener, so this default does not
        // start a refresh.
        findViewById<RadioButton>(R.id.rb_offline_count).isChecked = true
        findViewById<DashBoardHeaderView>(R.id.dh_type_analyze).setHeaderTitle(getString(R.string.str_device_offline_count) + getString(R.string.str_category_analyze))

        findViewById<DashBoardHeaderView>(R.id.dh_store_rank).setHeaderTitle(getString(R.string.str_device_offline_count) + getString(R.string.str_store_rank))

        // The first call inflates three summary cells showing the placeholders; later calls reuse
        // those cells.
        inflateAdapter(findViewById(R.id.online_details_lay), summaryMap)

        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<TextView>(R.id.title_tv).setGone(false)

        // The offline-time filter row. Its popup is the only place that changes
        // selectedOffTimeType; otherwise the value stays 0 and requests send "DURING_BUSINESS".
        findViewById<RelativeLayout>(R.id.filter_lay_3).setGone(true)

        findViewById<NoContentLoadView>(R.id.store_rank_empty_lay).initNocentView()

        // Fills the labels from the defaults; the store count reads 0 until loadDefaultData fills
        // selectedStoreIds.
        refreshFilterView()
    }

    private fun initListener() {

        // Each button sets both chart titles and the countTypeOption index used by requests and
        // legends. Any checked id then reloads both charts.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rb_offline_count -> {
                    findViewById<DashBoardHeaderView>(R.id.dh_type_analyze).setHeaderTitle(getString(R.string.str_device_offline_count) + getString(R.string.str_category_analyze))
                    findViewById<DashBoardHeaderView>(R.id.dh_store_rank).setHeaderTitle(getString(R.string.str_device_offline_count) + getString(R.string.str_store_rank))
                    countTypeOption = 0
                }
                R.id.rb_offline_times -> {
                    findViewById<DashBoardHeaderView>(R.id.dh_type_analyze).setHeaderTitle(getString(R.string.str_device_offline_times) + getString(R.string.str_category_analyze))
                    findViewById<DashBoardHeaderView>(R.id.dh_store_rank).setHeaderTitle(getString(R.string.str_device_offline_times) + getString(R.string.str_store_rank))
                    countTypeOption = 1
                }
                R.id.rb_offline_duration -> {
                    findViewById<DashBoardHeaderView>(R.id.dh_type_analyze).setHeaderTitle(getString(R.string.str_device_offline_duration) + getString(R.string.str_category_analyze))
                    findViewById<DashBoardHeaderView>(R.id.dh_store_rank).setHeaderTitle(getString(R.string.str_device_offline_duration) + getString(R.string.str_store_rank))
                    countTypeOption = 2
                }
            }
            refreshData()
        }
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            // The date menu. The picked position is mapped through dateTypes, and the activity
            // passes itself as the listener, so results arrive in onDatePicked or onCustomPicked.
            val timeOptionSelector = PopupSelectorBuilder()
            timeOptionSelector.buildWithStr(this@OnlineDeviceManageActivity,dateOptions,object :PopupSelectorBuilder.ItemSelectListener{
                override fun onItemSelected(position: Int) {
                    val num=dateTypes[position]
                    PickerViewHelper.pickDate(
                        num,
                        this@OnlineDeviceManageActivity,
                        this@OnlineDeviceManageActivity,
                        LongRange(limitDate.startDateLong, limitDate.getSamedayEndlLongDate())
                    )
                }
            }).showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1),0,0)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java)
            // Posted as sticky before the selector starts, so the selector can still receive the
            // request after it registers. Its answer comes back in onStoreChosen.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }

        findViewById<RelativeLayout>(R.id.filter_lay_3).setOnClickListener {
            val timeOptionSelector = PopupSelectorBuilder()
            timeOptionSelector.buildWithStr(this@OnlineDeviceManageActivity,offTimeTypeOptions,object :PopupSelectorBuilder.ItemSelectListener{
                override fun onItemSelected(position: Int) {
                    // Stores the position, which indexes both offTimeTypeOptions and
                    // offTimeTypeList, then updates the label and reloads.
                    selectedOffTimeType = position
                    refreshFilterView()
                    refreshData()
                }
            }).showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1),0,0)
        }

        findViewById<TextView>(R.id.tv_view_details).setOnClickListener {
            val intent = Intent(this, DeviceListSummaryActivity::class.java)
            // Status 0 is the first summary cell (total). Unlike the requests, this sends the
            // whole selected list even when every store is selected.
            intent.putExtra("EXTRA_DEVICE_STATUS", 0)
            intent.putExtra("EXTRA_SELECT_STORES", selectedStoreIds as Serializable)
            startActivity(intent)
        }
    }

    private fun observeData() {
        //设备列表切换后刷新
        DataManager.getInstance().storeAndDevicesLiveData.observe(this) { fail ->
            if (fail) {
                refreshDeviceDetailsView()
            }
        }
    }

    private fun loadDefaultData() {
        lifecycleScope.launch {
            // The dialog stays open while store data is prepared on the IO dispatcher; the code
            // after withContext runs back on the main thread.
            showWaitDialog()
            val param = NativeTreeRequestParam(false, false)
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            // Takes refreshCount from 3 to 2, so the dialog stays open for the requests that
            // follow.
            checkRefreshComplete()
            val stores = StoreAreaDataManager.getStoreList(param.paramKey)
            // With no stores, the dialog is closed and no statistics are requested.
            if (stores.isEmpty()) {
                cancleDialog()
            } else {
                // Records the full count so later checks can tell a partial selection from a full
                // one. Only stores with a non-null id are selected, so with 10 stores and one null
                // id, 9 of 10 count as partial and storeIds is sent.
                totalStoreSize = stores.size
                selectedStoreIds.clear()
                stores.forEach { store ->
                    store.id?.let { selectedStoreIds.add(it) }
                }
                refreshFilterView()
                refreshData()
            }
        }
    }

    internal fun refreshData() {
        // Exactly two requests follow, and each calls checkRefreshComplete once whether it
        // succeeds or fails.
        refreshCount = 2
        showWaitDialog()
        refreshOfflineLogTypeStat()
        refreshOfflineLogStoreRank()
    }

    internal fun checkRefreshComplete() {
        // Uses <= 0, so an extra call cannot leave the dialog open. For example, from 2 the first
        // reply gives 1 and the second gives 0, which closes the dialog.
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
        }
    }

    /**
     * 选择了非自定义日期
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        // Also reached from customDateLauncher, so preset and custom dates follow the same path:
        // store the date, update the label, reload.
        currentDate = date
        refreshFilterView()
        refreshData()
    }

    /**
     * 自定义日期-进入日期选择界面
     * 的选完的结果返回
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Hands the custom date intent to the launcher; the result is handled where
        // customDateLauncher is declared.
        customDateLauncher.launch(customIntent)
    }


    /**
     * 门店选择完成后-同步刷新门店日期
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        val param = event.param
        // Every registered subscriber receives this event, so results meant for another screen are
        // ignored by comparing the simple class name set in packStoreRequestEvent.
        if (param.requestClassName != OnlineDeviceManageActivity::class.java.getSimpleName()) {
            return
        }
        selectedStoreIds.clear()
        // Replaces the whole selection with the chosen leaf node ids instead of merging them.
        selectedStoreIds.addAll(param.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        refreshData()
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // Starts with the current selection so the selector opens with these stores already
        // chosen.
        val selectorRequestParam = SelectorRequestParam(selectedStoreIds)
        val config = StoreSelectorActivity.StoreSlectorFilterParam()
        //不显示 空的门店或区域
        config.filterNoStore = true
        //过滤 无设备的设备组
        config.filterNoDeviceGroup = true
        //门店选择 时弹出的信息提示
        config.selectTip = getString(R.string.str_filter_no_devices_store_tip)
        // The request code is passed through as given.
        selectorRequestParam.requestCode = 16711682
        selectorRequestParam.filterParam = config
        // Echoed back in the result and checked in onStoreChosen.
        selectorRequestParam.requestClassName = OnlineDeviceManageActivity::class.java.getSimpleName()
        return SelectorRequestEvent(selectorRequestParam)
    }


    internal fun refreshFilterView() {
        //日期
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        // The string resource is used as a format pattern filled with the number of selected
        // stores.
        findViewById<TextView>(R.id.filter_txt_2).text = getString(R.string.have_choosen_stores).format(selectedStoreIds.size)

        //离线时间
        findViewById<TextView>(R.id.filter_txt_3).text = offTimeTypeOptions[selectedOffTimeType]
    }


    /**---------设备状态概览------------*/
    /**
     * 设备状态概览
     */
    private fun refreshDeviceDetailsView() {
        // Sorts every device in the shared list into online or offline by its flag, so the total
        // always equals online plus offline.
        val devices = DataManager.getInstance().deviceList
        val totalCount = devices.size
        var onlineCount = 0
        var offlineCount = 0
        devices.forEach {
            if (it.online) {
                onlineCount++
            } else {
                offlineCount++
            }
        }
        summaryMap[keyList[0]] = totalCount.toString()
        summaryMap[keyList[1]] = onlineCount.toString()
        summaryMap[keyList[2]] = offlineCount.toString()
        // Updates the existing summary cells in place, because the map keeps its three keys in the
        // same order.
        inflateAdapter(findViewById(R.id.online_details_lay), summaryMap)
        refreshDeviceDetailsBarView(totalCount, onlineCount, offlineCount)
    }


    /**
     * 在线、离线设备占比
     */
    private fun refreshDeviceDetailsBarView(totalCount: Int, onlineCount: Int, offlineCount: Int) {
        val layout = findViewById<LinearLayout>(R.id.online_details_bar_lay)
        // The chart is rebuilt on each call; clearing first keeps bars from stacking up.
        layout.removeAllViews()
        val hBarData = HorBarData()
        val items = hBarData.items
        items.add(HorBarItem().apply {
            // kotDivide gives the share of the total to 5 decimals; 3 online of 4 gives 0.75.
            this.itemPercent = (onlineCount.toDouble().kotDivide(totalCount.toDouble(), 5)).toFloat()
            this.type = "online"
            this.color = "#2E89FA"
            // The raw count is stored next to the share.
            this.data = onlineCount.toFloat()
        })
        items.add(HorBarItem().apply {
            this.itemPercent = (offlineCount.toDouble().kotDivide(totalCount.toDouble(), 5)).toFloat()
            this.type = "online"
            this.color = "#FE576A"
            this.data = offlineCount.toFloat()
        })

        val horBarChart = HorBarChart(this)
        horBarChart.findViewById<TextView>(R.id.chart_label_tv).setGone(false)
        horBarChart.setData(hBarData)
        horBarChart.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        layout.addView(horBarChart)

        //legend views
        val legends: MutableList<LegendModel> = ArrayList()
        legends.add(LegendModel().apply {
            // Same share as the bar, shown as a percentage with one decimal by
            // FormatUtils.formatPercentString.
            val percent = (onlineCount.toDouble().kotDivide(totalCount.toDouble(), 5)).toFloat()
            this.legendColor = "#2E89FA"
            this.legendStr = "${getString(R.string.str_online_device)} ${FormatUtils.formatPercentString(percent.toString(), 1)}"
            this.showDotView = true
            // START for online and END for offline place the two legends at opposite ends.
            this.gravity = Gravity.START
            this.height = ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
        })
        legends.add(LegendModel().apply {
            val percent = (offlineCount.toDouble().kotDivide(totalCount.toDouble(), 5)).toFloat()
            this.legendColor = "#FE576A"
            this.legendStr = "${getString(R.string.str_offline_device_count)} ${FormatUtils.formatPercentString(percent.toString(), 1)}"
            this.showDotView = true
            this.gravity = Gravity.END
            this.height = ViewGroup.LayoutParams.MATCH_PARENT.toFloat()
        })
        findViewById<LegendWidget>(R.id.m_legend_view).setLegendData(legends)
    }

    /**
     * Reuses child i for map entry i and inflates only the missing ones. The click listener is
     * attached only when a cell is created, and it keeps that cell's index as EXTRA_DEVICE_STATUS
     * (0 total, 1 online, 2 offline in keyList order). Children beyond the map size are left as
     * they are.
     */
    private fun inflateAdapter(parent: LinearLayout, dataMap: LinkedHashMap<String, String>) {
        dataMap.entries.forEachIndexed { i, entry ->
            var view: View?
            if (parent.childCount > i) {
                view = parent.getChildAt(i)
            } else {
                //inflate 出来的占宽度太大格式不对
                view = LayoutInflater.from(this).inflate(R.layout.item_summary_info, parent, false)
                // Zero width with weight 1 splits the row evenly among the cells.
                view.layoutParams = LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT).apply { weight = 1F }
                parent.addView(view)
                view.setOnClickListener {
                    val intent = Intent(this, DeviceListSummaryActivity::class.java)
                    intent.putExtra("EXTRA_DEVICE_STATUS", i)
                    startActivity(intent)
                }
            }
            view?.findViewById<TextView>(R.id.tv_content)?.text = entry.value
            view?.findViewById<TextView>(R.id.tv_title)?.text = entry.key
        }
    }


    /**---------设备类型分析------------*/
    /**
     * 设备类型分析 饼状图
     */
    internal fun refreshTypePieView(dataList: List<Map<String, Any>>) {
        val decimalReserved = 2
        // Percentages use exactly two decimals, with the same minimum and maximum.
        val formatter = FormatUtils.getCustomNumberFormatter(decimalReserved, decimalReserved)
        val percents = ArrayList<Float>()
        val colors = ArrayList<Int>()
        val legendModels = ArrayList<ChartLegendView.LegendModel>()
        //-------------------------预处理数据------------------------
        var countTotal = 0.0
        // Adds up only counts that are Doubles; any other value adds 0. The total covers every
        // response entry, including types not in typeKeyList, so the slices may not add up to
        // 100%.
        dataList.forEach { data ->
            data.get("count").let { count -> countTotal += count as? Double ?: 0.0 }
        }
        // Maps each type string to its response index; a repeated type keeps its last index, and a
        // null type is stored under "".
        val indexMap = HashMap<String, Int>()
        dataList.forEachIndexed { index, data ->
            indexMap[data.get("type")?.toString() ?: ""] = index
        }
        //---------------------------图表显示---------------------------
        val pickedCountStrList = ArrayList<String>()
        val pickedCountRateList = ArrayList<String>()
        val pickedTypeParamList = ArrayList<String>()
        // Walking typeKeyList fixes the slice order as IPC, FLOW, NVR whatever the response order,
        // and drops types not in that list.
        typeKeyList.forEach {   //遍历给定的 key列表
            if (indexMap.containsKey(it)) {
                val count = dataList[indexMap[it]!!].get("count")
                // toLong drops any fraction, so 12.7 becomes 12.
                val num = (count as? Double)?.toLong() ?: 0L

                // With IPC at 30 and FLOW at 10, the total is 40 and IPC's share is 0.75, shown as
                // 75.00%.
                val percent = num.toDouble().kotDivide(countTotal, 5).toFloat()

                percents.add(percent)
                colors.add(Color.parseColor(colorList[indexMap[it]!!]))
                //从数据生成图例
                val legendModel = ChartLegendView.LegendModel()
                legendModel.showSpannableStr = false
                // The suffix depends on the count type: a device count, a times count, or for
                // duration the text from DateUtil.getDateStr.
                val pickedStr = when (countTypeOption) {
                    0 -> "$num${getString(R.string.txt_individual)}"
                    1 -> "$num${getString(R.string.to_store_next)}"
                    2 -> "${DateUtil.getDateStr(num)}"
                    else -> ""
                }
                // Builds the legend text as name, percentage and suffix, for example "<IPC name>
                // 75.00% 30<unit>".
                val legendStr = "${resMap[dataList[indexMap[it]!!].get("type")] ?: ""} ${formatter.format(percent * 100)}% $pickedStr"
                legendModel.legendColor = colorList[indexMap[it]!!]
                legendModel.legendStr = legendStr
                legendModels.add(legendModel)

                // These three lists grow with legendModels, so a legend click position maps back
                // to the matching value, rate and type parameter.
                pickedCountStrList.add(pickedStr)
                pickedCountRateList.add("${formatter.format(percent * 100)}%")
                pickedTypeParamList.add(typeParamList[typeKeyList.indexOf(it)])
            }
        }
        val pie = findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie)
        pie.findViewById<PieChartWithTitle>(R.id.pie_view).show(percents, colors)

        // Replaced on every refresh, so the listener always uses the lists built in this call.
        pie.findViewById<ChartLegendView>(R.id.legend_view).onItemClickListener = object : ChartLegendView.OnItemClickListener {
            override fun onItemClick(position: Int) {
                val intent = Intent(this@OnlineDeviceManageActivity, DeviceStatListActivity::class.java)
                intent.putExtra("DEVICE_TYPE", pickedTypeParamList[position])
                intent.putExtra("SELECT_DATE", currentDate as Serializable)
                //非全选就传递ids
                if (selectedStoreIds.isNotEmpty()) {
                    // Sends storeIds only for a partial selection or an unknown total, the same
                    // rule the requests use.
                    if (totalStoreSize==0||(totalStoreSize!=0 && selectedStoreIds.size < totalStoreSize)) {
                        intent.putExtra("STORE_IDS", selectedStoreIds as Serializable)
                    }
                }

                intent.putExtra("OFF_TIME_TYPE", offTimeTypeList.get(selectedOffTimeType))
                intent.putExtra("DEVICE_TYPE_DATA", "${pickedCountStrList.get(position)}")
                intent.putExtra("DEVICE_TYPE_RATE", "${pickedCountRateList.get(position)}")
                startActivity(intent)
            }
        }

        // Set after the click listener, with lists that match it position for position.
        pie.findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendModels)
    }


    /**---------门店离线排行榜------------*/
    /**
     * 门店离线排行榜--日期,离线时间类型 发生变化时进行刷新
     */
    internal fun refreshStoreRankView(dataList: List<StoreRankInfoModel>?) {
        val noContentLoadView = findViewById<NoContentLoadView>(R.id.store_rank_empty_lay)
        // The empty view and the rank list get opposite setGone flags from the same null-or-empty
        // check.
        noContentLoadView.setGone(dataList == null || dataList.isEmpty())
        findViewById<CusRankList>(R.id.store_rank_wt).setGone(dataList != null && dataList.isNotEmpty())
        if (dataList != null && dataList.isNotEmpty()) {
            val contentBeans = ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>()
            var maxNum = 0.0
            val maxIter=10
            // Takes at most the first ten entries, in the order the server sent them.
            for (i in 0 until dataList.size.coerceAtMost(maxIter)) {
                val item=dataList[i]
                // A null count is treated as 0.
                val num = item.count.let {   if(it==null) 0L else it}

                // A running maximum, so each bean's numTotal is the largest value seen so far
                // rather than the whole list's maximum; counts 50 then 80 give 50 to the first
                // bean and 80 to the second.
                maxNum = maxNum.coerceAtLeast(num.toDouble())

                // Looks the store name up in the item's own nameMap by storeId; a null id is
                // looked up as "", and a missing name becomes an empty string.
                val name = item.nameMap?.get(item.storeId?:"") ?: ""
                val countStr = num.toString()
                // For duration, num is divided by 1000 with integer division before
                // DateUtils.formatLongTime, so 90500 becomes 90.
                val formatStr = if (countTypeOption == 2) DateUtils.formatLongTime(num / 1000) else num.toString()
                parseStoreRankData(contentBeans, maxNum, name, countStr, formatStr)
            }
            // "DESC" is the order flag passed to the list widget.
            findViewById<CusRankList>(R.id.store_rank_wt).setRankData(contentBeans, "DESC")
        }
    }

    private fun parseStoreRankData(
        rankList: ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>,
        maxNum: Double,
        name: String,
        value: String,
        formatValue: String
    ) {
        val item = AreaStoreRankModel.ItemsBean.ContentBean()
        item.name = name
        // The raw number goes in value, and the display text goes in through setContentStr.
        item.value = value
        item.numTotal = maxNum
        item.setContentStr(formatValue)
        rankList.add(item)
    }

    /**
     * 设备类型分析 数据请求
     */
    private fun refreshOfflineLogTypeStat() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // The parameters are built on the IO thread from the current filter fields.
                val param = hashMapOf<String, Any>(
                    "startTime" to currentDate.startDateLong,
                    "endTime" to currentDate.endDateLong,
                    "countType" to countTypeList[countTypeOption],
                    "offlineTimeType" to offTimeTypeList[selectedOffTimeType]
                )
                //非全选就传递ids
                if (selectedStoreIds.isNotEmpty() && (totalStoreSize == 0 || selectedStoreIds.size < totalStoreSize)) {
                    param["storeIds"] = selectedStoreIds
                }
                getDeviceOfflineLogTypeStat(param)
            }
            if (resp != null && resp.isSucceed()) {
                // When the response data is null, the pie chart keeps what it showed before.
                resp.data?.let { refreshTypePieView(it) }
            } else {
                val errorDescription = resp?.errorDescription
                // Falls back to a generic message when the description is null, empty or the
                // literal text "null".
                val msg = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) getString(R.string.toast_get_data_faild) else errorDescription
                koToast(msg.toString())
            }
            // Always runs, so the pending count drops on failure too.
            checkRefreshComplete()
        }
    }

    /**
     * call.execute() blocks, so this must run off the main thread. Any exception is printed and
     * turned into null, which the caller treats as a failure.
     */
    internal fun getDeviceOfflineLogTypeStat(param: Map<String, Any>): CommonResp<List<Map<String, Any>>>? {
        val call: Call<List<Map<String, Any>>> = RetrofitManager.getRetrofitService()
            .getDeviceOfflineLogTypeStat(RetrofitManager.switchModelToBody(param))
        return try {
            val response: Response<List<Map<String, Any>>> = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 门店离线排行榜 数据请求
     */
    private fun refreshOfflineLogStoreRank() {
        lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                val param = hashMapOf<String, Any>(
                    "startTime" to currentDate.startDateLong,
                    "endTime" to currentDate.endDateLong,
                    "countType" to countTypeList[countTypeOption],
                    "offlineTimeType" to offTimeTypeList[selectedOffTimeType]
                )
                //非全选就传递ids
                if (selectedStoreIds.isNotEmpty() && (totalStoreSize == 0 || selectedStoreIds.size < totalStoreSize)) {
                    param["storeIds"] = selectedStoreIds
                }
                getDeviceOfflineLogStoreRank(param)
            }
            if (resp != null && resp.isSucceed()) {
                // The data may be null here; refreshStoreRankView handles null as empty.
                refreshStoreRankView(resp.data)
            } else {
                val errorDescription = resp?.errorDescription
                val msg = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) getString(R.string.toast_get_data_faild) else errorDescription
                koToast(msg.toString())
            }
            checkRefreshComplete()
        }
    }

    /**
     * Blocking like getDeviceOfflineLogTypeStat: it must run off the main thread, and any
     * exception becomes null.
     */
    internal fun getDeviceOfflineLogStoreRank(param: Map<String, Any>): CommonResp<List<StoreRankInfoModel>>? {
        val call: Call<List<StoreRankInfoModel>> = RetrofitManager.getRetrofitService()
            .getDeviceOfflineLogStoreRank(RetrofitManager.switchModelToBody(param))
        return try {
            val response: Response<List<StoreRankInfoModel>> = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


}
