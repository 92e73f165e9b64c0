/*
 * Shows device alarm statistics for a chosen date range and store set: a pie of alarm counts per
 * type, an alarm trend line and a top-ten store ranking. On start it loads the store list on the
 * IO dispatcher, selects every store that has an id, then requests the per-type breakdown. That
 * response rebuilds the type filter and then fires the trend and ranking requests, which share the
 * refreshCount countdown that closes the wait dialog once both finish. A new date, a new store set
 * or a new type filter reruns the part of this chain it affects, and when the whole store list is
 * selected the store ids are left out of requests and detail intents.
 */
package com.norbetro.online.activity.maintenance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.TopActionBar
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnDatePickListener so PickerViewHelper can return preset picks through onDatePicked
 * and hand over custom-screen intents through onCustomPicked; it is registered on EventBus for the
 * store selector result.
 */
class DeviceAlarmAnalyzeActivity: BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    companion object{
        const val TAG = "DeviceAlarmAnalyzeActivity"
    }


    /**
     * 日期筛选项
     */
    private lateinit var dateOptions: List<String>
    /**
     * Parallel to dateOptions: menu entry i passes dateTypes[i] to the picker, so both lists must
     * keep the same eight entries in the same order; the last entry, 6, is also the mode forced on
     * custom results.
     */
    private lateinit var dateTypes: List<Int>

    /**
     * 数据类型筛选项
     */
    private lateinit var typeKeyList: List<String>
    /**
     * Maps the alarmTypeName keys returned by the server to localized labels, while typeKeyList
     * fixes the order in which types are listed in the pie, legend and type filter.
     */
    private lateinit var typeKeyMap: Map<String, String>

    /**
     * Slice and legend colours are picked by a type's position in the server response, not by its
     * place in typeKeyList.
     */
    private lateinit var colorList: List<String>

    /**
     * Holds the active range (startDateLong/endDateLong), its timeType and dateMode; every request
     * reads it and onDatePicked replaces it.
     */
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * Start of the range the date picker may offer, 90 days back.
     */
    private lateinit var limitDate: DateToolModel

    //选门店数据
    private val selectedStoreIds = ArrayList<String>()
    /**
     * Number of stores loaded at start; while the selection is at least this size (and this is
     * non-zero) it counts as "all stores" and no ids are sent.
     */
    private var totalStoreSize = 0

    //类型筛选项
    private val typeOptions = ArrayList<String>()
    /**
     * Index into typeOptions; 0 is always the total entry, which sends no alarmType filter.
     */
    private var alarmTypeOption = 0

    /**
     * Created on the first non-empty trend result and reset to null when the empty view replaces
     * it, so the next data builds a new chart.
     */
    private var aachartView: AAChartView? = null

    //刷新计数
    private var refreshCount = 3

    //自定义日期选择结果
    private val customDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Custom results are tagged with mode 6, the same code as the custom menu entry, and
            // then go through the same path as preset picks.
            val customResultModel = PickerViewHelper.makeDate(result.data)
            customResultModel.dateMode = 6
            onDatePicked(customResultModel)
        }
    }

    /**
     * initData must run before initView and initListener because both read currentDate and the
     * option lists it fills.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_devicealarmanalyze)

        // Registered before any request so the store selector result can be received; unregistered
        // in onDestroy.
        EventBus.getDefault().register(this)

        initData()
        initView()
        initListener()
        loadDefaultData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData(){
        typeKeyList = listOf("设备状态", "移动侦测", "视频源丢失", "外接设备报警", "存储报警")
        typeKeyMap = mapOf(
            "设备状态" to getString(R.string.str_device_status),
            "移动侦测" to getString(R.string.str_motion_detection),
            "视频源丢失" to getString(R.string.str_video_source_is_lost),
            "外接设备报警" to getString(R.string.str_external_device_alert),
            "存储报警" to getString(R.string.str_storage_warning),
        )

        dateOptions = listOf(
            this.getString(R.string.txt_today),
            this.getString(R.string.txt_yesterday),
            this.getString(R.string.last_seven_day),
            this.getString(R.string.str_last_30d),
            this.getString(R.string.str_natural_day),
            this.getString(R.string.str_natural_week),
            this.getString(R.string.str_natural_month),
            this.getString(R.string.custom_xml))

        dateTypes = listOf(11, 10, 0, 1, 2, 3, 4, 6)
        colorList = listOf("#FDC201", "#2E89FA", "#2CCAB9", "#5EBE67", "#FE576A", "#E357C4")

        val defaultDate = DateToolModel.getDay(0)
        // Defaults to today with hourly buckets only when no date is set yet; mode 11 matches the
        // first dateTypes entry, "today".
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.dateMode = 11
            currentDate.timeType = "HOUR"
            currentDate.startDateLong = defaultDate.startDateLong
            currentDate.endDateLong = defaultDate.samedayEndlLongDate
            currentDate.setCustomDateShow(
                "" + getString(R.string.txt_today) + " " + DateUtils.longToStringNew(
                    currentDate.startDateLong,
                    "yyyy-MM-dd"
                )
            )
        }

        // Used in initListener as the bounds of the date picker range.
        limitDate = DateToolModel.getPastDay(90)
    }

    private fun initView(){
        findViewById<NoContentLoadView>(R.id.store_rank_empty_lay).initNocentView()
        findViewById<NoContentLoadView>(R.id.pie_empty_lay).initNocentView()

        val typeChart = findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie)
        // Hides the pie widget's own title.
        setGone(typeChart.findViewById<TextView>(R.id.title_tv), false)

        // At this point no stores are loaded, so the store label shows a count of 0 until
        // loadDefaultData fills the selection.
        refreshFilterView()
    }

    private fun initListener(){
        findViewById<TopActionBar>(R.id.top_bar)
            .findViewById<TextView>(R.id.action_right_txt)
            .setOnClickListener {
                // Opens the detail table with the current range; an empty id list stands for all
                // stores, using the same rule as the requests.
                val intent = Intent(this, DeviceAlarmTableDetailActivity::class.java)
                intent.putExtra("SELECT_DATE", currentDate)
                intent.putExtra("STORE_IDS", if(totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize){
                    ArrayList<String>()
                } else {
                    selectedStoreIds
                })
                startActivity(intent)
            }

        // Runs after initView, so the date label shows customiseDateStr until the next
        // refreshFilterView writes dateShow.
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.customiseDateStr
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            val popupSelectorBuilder = PopupSelectorBuilder()
            popupSelectorBuilder.buildWithStr(this, dateOptions, object :
                PopupSelectorBuilder.ItemSelectListener{
                override fun onItemSelected(index: Int) {
                    // Passes the menu entry's date code and a range from limitDate's start to 5 ms
                    // before its end; preset results return via onDatePicked, custom ones via
                    // onCustomPicked.
                    PickerViewHelper.pickDate(dateTypes[index], this@DeviceAlarmAnalyzeActivity, this@DeviceAlarmAnalyzeActivity, LongRange(limitDate.startDateLong,limitDate.endDateLong - 5 ))
                }
            }).showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
        }

        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java)
            // Posted sticky before the selector starts so it can read the request on creation; the
            // answer arrives in onStoreChosen.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }

        findViewById<TextView>(R.id.tv_type_filter).setOnClickListener {
            val optionsPickerBuilder =  PickerViewHelper.buildPicker(this,
                OptionsPickerView.OnOptionsSelectListener { options1, option2, options3, v ->
                    alarmTypeOption = options1
                    // Only the trend and ranking depend on the type filter, so the pie is not
                    // reloaded.
                    findViewById<TextView>(R.id.tv_type_filter).text = typeOptions[alarmTypeOption]
                    refreshAlarmTypeData()
                })

            optionsPickerBuilder.setPicker(typeOptions)
            // Reopens the picker on the current choice.
            optionsPickerBuilder.setSelectOptions(alarmTypeOption)
            optionsPickerBuilder.show()
        }
    }

    /**
     * Loads the store list once, selects it all and starts the first full refresh; an empty list
     * just closes the dialog and requests nothing.
     */
    private fun loadDefaultData(){
        lifecycleScope.launch {
            showWaitDialog()
            val param = NativeTreeRequestParam(false, false)
            withContext(Dispatchers.IO){
                StoreAreaDataManager.prepareData(param)
            }
            // Takes refreshCount from 3 to 2, so the dialog stays open here; refreshAlarmTypeData
            // later resets the count to 2 for its own two requests.
            checkRefreshComplete()
            val storeData = StoreAreaDataManager.getStoreList(param.paramKey)
            if(storeData.isEmpty()){
                cancleDialog()
            } else {
                totalStoreSize = storeData.size
                selectedStoreIds.clear()
                storeData.forEach{
                    // Stores without an id are skipped, so with 10 stores and one null id the
                    // selection is 9, below totalStoreSize, and the 9 ids are sent explicitly.
                    if (it.id != null) selectedStoreIds.add(it.id!!)
                }

                refreshFilterView()
                //触发刷新
                refreshData()
            }
        }
    }

    /**
     * 刷新数据
     */
    private fun refreshData(){
        // Resets to the total entry because refreshTypePieData rebuilds typeOptions and an old
        // index could point at a different type.
        alarmTypeOption = 0
        refreshTypePieData()
    }

    /**
     * 告警类型变化时，只刷新趋势和门店排名两个接口
     */
    private fun refreshAlarmTypeData(){
        showWaitDialog()
        // One count per pending request: each calls checkRefreshComplete, 2 -> 1 -> 0, and the
        // dialog closes after the slower one.
        refreshCount = 2
        refreshAlarmTrendData()
        refreshAlarmStoreRankData()
    }

    // The server type key of the chosen typeOptions label (typeKeyMap maps keys to labels).
    private fun alarmTypeKey(): String =
        typeKeyMap.entries.firstOrNull { it.value == typeOptions[alarmTypeOption] }?.key ?: typeOptions[alarmTypeOption]

    /**
     * Uses <= 0 so extra calls after the count ran out still close the dialog instead of going
     * negative unnoticed.
     */
    private fun checkRefreshComplete(){
        refreshCount--
        if(refreshCount <= 0){
            cancleDialog()
        }
    }

    /**
     * A new range changes all three charts, so the label is updated and the full chain reruns.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        refreshFilterView()
        refreshData()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Custom dates are picked in another screen; its result comes back through
        // customDateLauncher.
        customDateLauncher.launch(customIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        // Other screens also receive this event; the name must match requestClassName set in
        // packStoreRequestEvent.
        if (event.param.requestClassName != "DeviceAlarmAnalyzeActivity"){
            return
        }
        selectedStoreIds.clear()
        // totalStoreSize is not changed, so picking every store again makes the selection "all
        // stores" once more.
        selectedStoreIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
        refreshFilterView()
        refreshData()
    }

    /**
     * 门店/区域选择事件
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // Carries the current selection and this screen's name so the result can be matched in
        // onStoreChosen.
        val param = SelectorRequestParam((selectedStoreIds))
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.selectTip = getString(R.string.str_filter_no_devices_store_tip)
        param.filterParam = filterParam
        param.requestClassName = "DeviceAlarmAnalyzeActivity"

        return SelectorRequestEvent(param)
    }

    private fun refreshFilterView(){
        findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        // Shows how many store ids are currently selected.
        findViewById<TextView>(R.id.filter_txt_2).text = String.format(getString(R.string.have_choosen_stores), selectedStoreIds.size)
    }

    /**
     * Draws the per-type pie and legend; an empty list shows only the empty view.
     */
    private fun refreshTypePieView(dataList: List<Map<String, Any?>>){
        setGone(findViewById<NoContentLoadView>(R.id.pie_empty_lay), dataList.isEmpty())
        setGone(findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie), dataList.isNotEmpty())

        if(dataList.isEmpty()){
            return
        }

        val nf = FormatUtils.getCustomNumberFormatter(2,2)
        val valueList = ArrayList<Float>()
        val colorStrList = ArrayList<Int>()
        val legendList = ArrayList<ChartLegendView.LegendModel>()

        // Sums every entry, including types not in typeKeyList; a count that is not a Double adds
        // 0.
        var totalNum = 0.0
        dataList.forEach {
            totalNum += it["alarmCount"] as? Double ?: 0.0
        }

        // Position of each type in the response; if a name repeats, the last position wins.
        val itemPosMap = HashMap<String, Int>()
        dataList.forEachIndexed { index, map ->
            itemPosMap[map["alarmTypeName"]?.toString() ?: ""] = index
        }

        val orderKeyList = ArrayList<String>()
        // Walks typeKeyList so slices follow its order and unknown types get no slice. Example:
        // counts 30 and 10 give a total of 40, rates 0.75 and 0.25, and legends "75.00% | 30" and
        // "25.00% | 10" plus the unit text.
        typeKeyList.forEach {
            if(itemPosMap.containsKey(it)){
                orderKeyList.add(it)

                val index = itemPosMap[it]!!
                val item = dataList[index]
                val itemNumberVal = (item["alarmCount"] as? Double)?.toLong() ?: 0L
                val itemRate =  kotDivide(itemNumberVal.toDouble(), totalNum, 5).toFloat()
                valueList.add(itemRate)
                // The colour index is the response position, so a type's colour can change when
                // the server reorders the list.
                colorStrList.add(Color.parseColor(colorList[index]))
                val model = ChartLegendView.LegendModel()
                model.showSpannableStr = false
                // Legend text is the localized label, the rate as a percentage with two decimals,
                // and the count with the unit string.
                val legendStr = (typeKeyMap.get(item["alarmTypeName"]?.toString() ?: "") ?: "") + " " + nf.format(itemRate * 100) + "% | " + itemNumberVal + getString(R.string.to_store_next)

                model.legendColor = colorList[index]
                model.legendStr = legendStr
                legendList.add(model)
            }
        }

        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<PieChartWithTitle>(R.id.pie_view).show(valueList, colorStrList)
        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<ChartLegendView>(R.id.legend_view).onItemClickListener =
            object : ChartLegendView.OnItemClickListener{
                override fun onItemClick(pos: Int) {
                    val intent = Intent(this@DeviceAlarmAnalyzeActivity, DeviceAlarmTableDetailActivity::class.java)
                    intent.putExtra("SELECT_DATE", currentDate)
                    intent.putExtra("STORE_IDS", if(totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize){
                        ArrayList<String>()
                    } else {
                        selectedStoreIds
                    })
                    // orderKeyList and legendList grow together, so legend position pos maps to
                    // the same type's server key.
                    intent.putExtra("ALARM_TYPE", orderKeyList[pos])
                    startActivity(intent)
                }
            }

        findViewById<CustomerInfoPieChart>(R.id.type_analyze_pie).findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }

    /**
     * Draws the trend line for the current range; null or empty data swaps in an empty view.
     */
    private fun refreshTendencyChatView(dataList: List<Map<String, Any?>>?){
        if(dataList != null && dataList.isNotEmpty()){
            if(aachartView == null){
                // Clears any empty view left by an earlier empty result before adding the chart.
                findViewById<FrameLayout>(R.id.tendency_chart_lay).removeAllViews()
                aachartView = AAChartView(this)
                findViewById<FrameLayout>(R.id.tendency_chart_lay).addView(aachartView!!)
            }

            val xDataList = ArrayList<String>()
            val yDataList = ArrayList<Double>()
            //横坐标
            if(currentDate.timeType != "HOUR"){
                // Daily mode: results are keyed by their "time" value, matched against yyyyMMdd
                // keys built from the range.
                val valueMap = HashMap<String, Double>()
                dataList.forEach{ item ->
                    val key = item["time"]?.toString()
                    if(key != null){
                        valueMap[key] = item["alarmCount"] as? Double ?: 0.0
                    }
                }

                //按日期间隔取值
                var time = currentDate.startDateLong
                // One point per day from the start while below endDateLong, stepping 86,400,000
                // ms; days missing from the response plot 0. A seven-day range from midnight to
                // the end of day seven gives seven points.
                while (time < currentDate.endDateLong){
                    val key = longToString(time, "yyyyMMdd")
                    xDataList.add(longToString(time, "MM-dd"))
                    yDataList.add(valueMap[key] ?: 0.0)
                    time += 24*60*60*1000
                }
            } else {
                val valueMap = HashMap<String, Double>()
                dataList.forEach{ item ->
                    val orign = item["time"]?.toString()
                    // Hourly mode keys each result by the last two characters of its "time", so a
                    // value ending in "09" fills the 09:00 point; values of two characters or
                    // fewer are skipped.
                    if(!orign.isNullOrEmpty() && orign.length > 2){
                        val key = orign.substring(orign.length - 2)
                        valueMap[key] = item["alarmCount"] as? Double ?: 0.0
                    }
                }

                // Always 24 points, with keys zero-padded to two digits to match the response
                // keys.
                for(i in 0..23){
                    val key = if (i < 10) "0$i" else i.toString()
                    xDataList.add("$key:00")
                    yDataList.add(valueMap[key] ?: 0.0)
                }
            }

            // The series is named after the selected type label, the total entry included.
            val name = typeOptions[alarmTypeOption]
            val element = AAChartTools.packElements(name, "#2E89FA", yDataList)
            val option = AAChartTools.makeDefaultLineOptions(xDataList, listOf(element))
            option.legend.enabled = false

            // Tooltip values use the same unit string as the legend and ranking.
            option.tooltip.valueSuffix = getString(R.string.to_store_next)

            aachartView?.aa_drawChartWithChartOptions(option)
        } else {
            findViewById<FrameLayout>(R.id.tendency_chart_lay).removeAllViews()
            // Forces a new chart to be built the next time there is data.
            aachartView = null
            val emptyView = NoContentLoadView(this)
            emptyView.layoutParams = FrameLayout.LayoutParams(-1, -1)
            emptyView.initNocentView()
            findViewById<FrameLayout>(R.id.tendency_chart_lay).addView(emptyView)
        }
    }

    /**
     * Fills the store ranking; null or empty data shows only the empty view.
     */
    private fun refreshStoreRankView(dataList: List<Map<String, Any?>>?){
        setGone(findViewById<NoContentLoadView>(R.id.store_rank_empty_lay), dataList.isNullOrEmpty())
        setGone(findViewById<CusRankList>(R.id.store_rank_wt), !dataList.isNullOrEmpty())

        if(dataList.isNullOrEmpty()){
            return
        }

        val rankList = ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>()
        // Takes at most the first 10 entries in server order.
        val maxCount = dataList.size.coerceAtMost(10)
        var maxNum = 0.0
        for(i in 0 until maxCount){
            val itemVal = dataList[i]
            val numberVal = (itemVal["alarmCount"] as? Double )?.toLong() ?: 0L

            // Running maximum: each row gets the highest count seen so far, so counts 5 then 8
            // give numTotal 5 to the first row and 8 to the second.
            maxNum = maxNum.coerceAtLeast(numberVal.toDouble())
            val storeName = itemVal["storeName"]?.toString() ?: ""
            parseStoreRankData(rankList, maxNum, storeName, numberVal.toString(), numberVal.toString() + getString(R.string.to_store_next))
        }
        findViewById<CusRankList>(R.id.store_rank_wt).setRankData(rankList, "DESC")
    }

    /**
     * Builds one ranking row from a name, its raw value, the reference maximum and the display
     * text.
     */
    private fun parseStoreRankData(rankList: ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>, maxNum: Double, name: String, value: String, formatValue: String){
        val item = AreaStoreRankModel.ItemsBean.ContentBean()
        item.name = name
        item.value = value
        item.numTotal = maxNum
        item.setContentStr(formatValue)
        rankList.add(item)
    }

    /**
     * 报警类型
     */
    private fun refreshTypePieData() {
        // Loads the per-type breakdown, which rebuilds the type filter before the trend and
        // ranking are requested.
        lifecycleScope.launch {
            showWaitDialog()
            val commonResp = withContext(Dispatchers.IO) {
                val params = hashMapOf<String, Any>()
                params["startTime"] = currentDate.startDateLong
                params["endTime"] = currentDate.endDateLong
                // Ids are sent only for a partial, non-empty selection; an empty or full selection
                // sends none.
                if (selectedStoreIds.isNotEmpty() && !(totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize)
                ) {
                    params["storeIds"] = selectedStoreIds
                }

                getTypePieData(params)
            }
            // Closed here, but refreshAlarmTypeData opens it again for the two follow-up requests.
            cancleDialog()
            if (commonResp?.isSucceed == true) {
                val dataList = commonResp.data
                // Null data leaves the pie, the type filter and the other charts as they were.
                if(dataList != null){
                    // Index 0 is the total entry, followed by localized labels of the returned
                    // types in typeKeyList order.
                    typeOptions.clear()
                    typeOptions.add(getString(R.string.str_total1_count))

                    val itemPosMap = HashMap<String, Int>()
                    dataList.forEachIndexed { index, map ->
                        itemPosMap[map["alarmTypeName"]?.toString() ?: ""] = index
                    }

                    typeKeyList.forEach {
                        if(itemPosMap.containsKey(it)){
                            val index = itemPosMap[it]!!
                            val item = dataList[index]
                            val typeName = typeKeyMap.get(item["alarmTypeName"]?.toString() ?: "") ?: ""
                            typeOptions.add(typeName)
                        }
                    }

                    refreshTypePieView(dataList)
                    // refreshData reset alarmTypeOption to 0 before this request, so the label
                    // shows the total entry.
                    findViewById<TextView>(R.id.tv_type_filter).text = typeOptions[alarmTypeOption]
                    //触发趋势图和门店排名的刷新
                    refreshAlarmTypeData()
                }
            } else {
                // Uses the generic message when the description is null, empty or the literal text
                // "null"; after a failure the trend and ranking are not requested.
                var errorDes = commonResp?.getErrorDescription() ?: ""
                if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                    errorDes = getString(R.string.toast_get_data_faild)
                }
                koToast(this@DeviceAlarmAnalyzeActivity, errorDes.toString())
            }
        }
    }

    /**
     * Blocking execute, so it must run off the main thread; any exception gives null, which the
     * caller treats as a failure.
     */
    private fun getTypePieData(param: Map<String, Any>): CommonResp<List<Map<String, Any?>>>? {
        val call = RetrofitManager.getRetrofitService().getDeviceAlarmsType(RetrofitManager.switchModelToBody(param))
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 报警趋势
     */
    private fun refreshAlarmTrendData() {
        // Shows no dialog itself; it relies on the one opened by refreshAlarmTypeData.
        lifecycleScope.launch {
            val commonResp = withContext(Dispatchers.IO) {
                val params = hashMapOf<String, Any>()
                params["startTime"] = currentDate.startDateLong
                params["endTime"] = currentDate.endDateLong
                // The same timeType later decides between hourly and daily axes in
                // refreshTendencyChatView.
                params["timeType"] = currentDate.timeType

                if (selectedStoreIds.isNotEmpty() && !(totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize)
                ) {
                    params["storeIds"] = selectedStoreIds
                }

                // Index 0 is the total entry, so no alarmType filter is sent. Otherwise the
                // server type key of the typeOptions label at that index is sent.
                if(alarmTypeOption > 0){
                    params["alarmType"] = alarmTypeKey()
                }

                getTrendData(params)
            }
            if (commonResp?.isSucceed == true) {
                refreshTendencyChatView(commonResp.data)
            } else {
                var errorDes = commonResp?.getErrorDescription() ?: ""
                if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                    errorDes = getString(R.string.toast_get_data_faild)
                }
                koToast(this@DeviceAlarmAnalyzeActivity, errorDes.toString())
            }
            // Called after success and failure alike so the shared count still reaches zero.
            checkRefreshComplete()
        }
    }

    /**
     * Blocking trend request with the same null-on-exception contract as getTypePieData.
     */
    private fun getTrendData(param: Map<String, Any>): CommonResp<List<Map<String, Any?>>>? {
        val call = RetrofitManager.getRetrofitService().getDeviceAlarmsTrend(RetrofitManager.switchModelToBody(param))
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 门店报警top10排名
     */
    private fun refreshAlarmStoreRankData() {
        // Loads the store ranking with the same store and type filters as the trend request.
        lifecycleScope.launch {
            val commonResp = withContext(Dispatchers.IO) {
                val params = hashMapOf<String, Any>()
                params["startTime"] = currentDate.startDateLong
                params["endTime"] = currentDate.endDateLong

                if (selectedStoreIds.isNotEmpty() && !(totalStoreSize != 0 && selectedStoreIds.size >= totalStoreSize)
                ) {
                    params["storeIds"] = selectedStoreIds
                }

                if(alarmTypeOption > 0){
                    params["alarmType"] = alarmTypeKey()
                }

                getStoreRankData(params)
            }
            if (commonResp?.isSucceed == true) {
                refreshStoreRankView(commonResp.data)
            } else {
                var errorDes = commonResp?.getErrorDescription() ?: ""
                if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
                    errorDes = getString(R.string.toast_get_data_faild)
                }
                koToast(this@DeviceAlarmAnalyzeActivity, errorDes.toString())
            }
            // Counts this request as finished whether or not it succeeded.
            checkRefreshComplete()
        }
    }

    /**
     * Blocking ranking request; exceptions are printed and returned as null.
     */
    private fun getStoreRankData(param: Map<String, Any>): CommonResp<List<Map<String, Any?>>>? {
        val call = RetrofitManager.getRetrofitService().getDeviceAlarmsStoreRank(RetrofitManager.switchModelToBody(param))
        return try {
            val response = call.execute()
            RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    override fun isUpdateOssToken(): Boolean {
        return false
    }

}
