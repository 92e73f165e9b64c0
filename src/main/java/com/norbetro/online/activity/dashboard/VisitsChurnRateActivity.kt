/*
 * Shows a dashboard for one selected store or group: two headline numbers, two trend area charts
 * and a column chart comparing the current period with the last one. On start it prepares an area
 * tree on the IO dispatcher, picks the first area and calls refreshData. refreshData fires up to
 * four coroutine requests at once, and each one decrements refreshCount through
 * checkRefreshComplete, so the wait dialog closes only after the last one finishes. Dates come
 * from a popup list and PickerViewHelper callbacks, and the store or group comes from
 * StoreSelectorActivity over EventBus, matched by TAG. Either change reruns refreshData using the
 * shared date and selection fields.
 */
package com.norbetro.online.activity.dashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAOptionsModel.AAMarker
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel
import com.norbetro.online.retrofit.model.cusflow.AccFlowWanderModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.launchFor
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements OnDatePickListener so PickerViewHelper can report both preset and custom date choices
 * back to this screen.
 */
class VisitsChurnRateActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {
    companion object {
        /**
         * Written into every selector request and compared on every selector result, so results
         * meant for other screens are ignored.
         */
        const val TAG = "VisitsChurnRateActivity"
    }

    /**
     * Set in initData before initView reads it. It is replaced on every date pick and read by each
     * request coroutine when that coroutine starts.
     */
    lateinit var currentDate: PickerDateBaseModel
    /**
     * After a selection, at most one of the store and group ids is non-null, because choosing one
     * clears the other. Both are passed to every API call.
     */
    var selectedStoreId: String? = null
    var selectedGroupId: String? = null
    private var selectedName: String? = null
    lateinit var dateOptions: List<String>
    /**
     * Parallel to dateOptions: picking popup position i passes dateTypeIndexes[i] to
     * PickerViewHelper.pickDate, so the third option gives mode 4.
     */
    lateinit var dateTypeIndexes: List<Int>
    /**
     * Position of the picked mode within dateTypeIndexes, or -1 if the mode is not listed. Only
     * the value 2 changes the tendency request.
     */
    var dateSelectedIndex: Int = 0
    /**
     * Each chart view is created lazily and reused for redraws. The empty-data path removes it and
     * nulls the field, so the next data set builds a fresh one.
     */
    private var aachartView: AAChartView? = null
    private var trafficChartView: AAChartView? = null
    private var avgWanderChartView: AAChartView? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Registered before any selector can be opened, so the selector's result event always
        // finds this subscriber; paired with the unregister in onDestroy.
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_visitschurnrate)
        // initData must run first because initView reads currentDate, and its click handlers rely
        // on dateOptions and dateTypeIndexes.
        initData()
        initView()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initData() {
        dateOptions = listOf(
            getString(R.string.txt_yesterday),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_month),
            getString(R.string.str_natural_year),
            getString(R.string.custom_xml)
        )
        dateTypeIndexes = listOf(
            10,
            2,
            4,
            5,
            6
        )
        val date = PickerDateBaseModel.getYesterday()
        // The default range is yesterday, labelled with its start date formatted as yyyy-MM-dd.
        date.customDateShow =
            getString(R.string.txt_yesterday) + " " + DateUtils.longToStringNew(date.startDateLong, "yyyy-MM-dd")
        currentDate = date
    }

    private fun initView() {
        findViewById<TextView>(R.id.filter_txt_1).let {
            it.text = currentDate.customiseDateStr
        }

        // The popup lists dateOptions. The chosen position becomes a picker mode, and the result
        // comes back through onDatePicked or onCustomPicked.
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener { v ->
            PopupSelectorBuilder().buildWithStr(this, dateOptions, object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    PickerViewHelper.pickDate(dateTypeIndexes[position], this@VisitsChurnRateActivity, this@VisitsChurnRateActivity)
                }
            }).showAsDropDown(v, 0, 0)
        }
        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java).apply {
                // The value 261 appears here, in cabList and in the area tree query, so these
                // places have to change together.
                putExtra("Capability", 261)
            }
            // Posted sticky before the activity starts, so the selector can still read the request
            // after it subscribes.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }

        // Placeholders shown until refreshIndexData writes real values.
        findViewById<TextView>(R.id.tv_traffic).let {
            it.text = "0"
        }
        findViewById<TextView>(R.id.tv_avg_dwell_time).let {
            it.text = "0s"
        }

        loadDefaultData()
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // Builds a single-choice selector in which only group and store nodes are selectable,
        // limited to the ACCURATE_PASS_FLOW_COMMON module. requestClassName lets
        // onStoreOrAreaChosen recognise its own reply.
        val param = SelectorRequestParam(emptyList())
        param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            this.singleChoose = true
            this.showInStoreArea = false
            this.filterNoStore = true
            this.filterNoDeviceGroup = true
            this.cabList = ArrayList<Int>(1).apply { add(261) }
            this.selectAbleSet = HashSet<CommonSelectorNodeType>().apply {
                add(CommonSelectorNodeType.NODE_GROUP)
                add(CommonSelectorNodeType.NODE_STORE)
            }
            this.authModules = listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        }
        param.requestClassName = TAG
        return SelectorRequestEvent(param)
    }

    private fun refreshTrafficView(model: AccFlowTendencyModel?) {
        // setGone is called with true here and with false in the HOUR branch of refreshData, where
        // this trend is not requested.
        setGone(findViewById(R.id.traffic_chart_lay), true)
        // A null model or an empty last list shows the no-content view. Otherwise the chart is
        // drawn from the current list.
        if (model == null || model.last.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.traffic_chart_lay).removeAllViews()
            trafficChartView = null
            findViewById<FrameLayout>(R.id.traffic_chart_lay).addView(NoContentLoadView(this).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                initNocentView()
            })
        } else {
            if (trafficChartView == null) {
                findViewById<FrameLayout>(R.id.traffic_chart_lay).removeAllViews()
                trafficChartView = AAChartView(this)
                findViewById<FrameLayout>(R.id.traffic_chart_lay).addView(trafficChartView)
            }
            val categories = ArrayList<String>()
            val currentData = ArrayList<Double>()
            // Each point's time becomes an x category and getValue_2 becomes its y value, with
            // null drawn as 0.0.
            model.current?.forEach {
                categories.add(it.time.toString())
                currentData.add(it.getValue_2() ?: 0.0)
            }
            var chartModel = AAChartTools.getAreaSplineChartThresholdModel(categories,
                listOf(
                    AAChartTools.makeElementThresholdStyle(
                        getString(R.string.str_avg_wander_time),
                        currentData.toTypedArray(),
                        "#B65329",
                        "#F6E1DC"
                    ),
                )
            )
            // With axes and labels hidden, the area shape and its tooltip are all that remain
            // visible.
            chartModel.xAxisLabelsEnabled = false
            chartModel.yAxisLabelsEnabled = false
            chartModel.xAxisVisible = false
            chartModel.yAxisVisible = false
            trafficChartView?.aa_drawChartWithChartOptions(AAChartTools.makeToolTipOptions(chartModel))
        }
    }

    private fun refreshAvgWanderTimeView(model: AccFlowTendencyModel?) {
        setGone(findViewById(R.id.wander_time_chart_lay), true)
        if (model == null || model.last.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.wander_time_chart_lay).removeAllViews()
            avgWanderChartView = null
            findViewById<FrameLayout>(R.id.wander_time_chart_lay).addView(NoContentLoadView(this).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                initNocentView()
            })
        } else {
            if (avgWanderChartView == null) {
                findViewById<FrameLayout>(R.id.wander_time_chart_lay).removeAllViews()
                avgWanderChartView = AAChartView(this)
                findViewById<FrameLayout>(R.id.wander_time_chart_lay).addView(avgWanderChartView)
            }
            val categories = ArrayList<String>()
            val currentData = ArrayList<Double>()
            model.current?.forEach {
                categories.add(it.time.toString())
                currentData.add(it.getValue_2() ?: 0.0)
            }
            var chartModel = AAChartTools.getAreaSplineChartThresholdModel(categories,
                listOf(
                    AAChartTools.makeElementThresholdStyle(
                        getString(R.string.str_avg_wander_time),
                        currentData.toTypedArray(),
                        "#BF8A6A",
                        "#FFEAD3"
                    ),
                )
            )
            // The tooltip treats the y value as seconds. For 3725, hour = 1; the remainder 125
            // gives min = 2 and sec = 5, so it shows 1h2min5s. A value of 125 shows 2min5s, and 45
            // shows 45s.
            val options =  AAChartTools.makeCustomToolTipOptions(chartModel,
                """function (){
  let format = (time) => {
    var hour = parseInt(time / 3600);
    var min = parseInt((time % 3600) / 60);
    var sec = parseInt((time % 3600) % 60);
    if (hour > 0) {
        return hour + 'h' + min + 'min' + sec + 's';
    } else if (min > 0){
        return min + 'min' + sec + 's';
    } else {
      return  sec + 's';
    }
  };
  let str = this.x + '<br/>';
  let dot1 = '<span style=\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[0].color+';\"></span>';
  let s1 = dot1 + this.points[0].series.name + ':' + format(this.points[0].y) + '<br/>';
  let resultStr = str + s1;
  return resultStr;
}"""
            )
            // Axes are hidden on the built options object here, whereas the traffic chart hides
            // them through flags on the chart model.
            options.xAxis.visible = false
            options.yAxis.visible = false
            avgWanderChartView?.aa_drawChartWithChartOptions(options)
        }
    }

    private fun refreshVisitsChurnRateView(model: AccFlowWanderModel?) {
        // Unlike the two trend charts, this container is never passed to setGone. Empty data
        // replaces its contents with the no-content view.
        if (model == null || model.wanderTimeLast.isNullOrEmpty()) {
            findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = null
            findViewById<FrameLayout>(R.id.aa_chart_lay).addView(NoContentLoadView(this).apply {
                layoutParams = FrameLayout.LayoutParams(-1, -1)
                initNocentView()
            })
        } else {
            if (aachartView == null) {
                findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
                aachartView = AAChartView(this)
                findViewById<FrameLayout>(R.id.aa_chart_lay).addView(aachartView)
            }
            val categories = ArrayList<String>()
            val currentData = ArrayList<Double>()
            val lastData = ArrayList<Double>()
            // The two series are filled separately. The x categories come only from the
            // wanderTimeCurrent names, so last-period bars line up by position, and null values
            // become 0.0.
            model.wanderTimeLast?.forEach {
                lastData.add(it.value ?: 0.0)
            }
            model.wanderTimeCurrent?.forEach {
                categories.add(it.name.orEmpty())
                currentData.add(it.value ?: 0.0)
            }
            var chartModel = AAChartTools.getColumnChartModel(categories,
                listOf(
                    AASeriesElement().name(getString(R.string.str_current_period)).data(currentData.toTypedArray())
                        .color("rgba(30, 144, 255,1)")
                        .marker(AAMarker().symbol("square")),
                    AASeriesElement().name(getString(R.string.str_last_period)).data(lastData.toTypedArray())
                        .color("rgba(76,175,80,1)")
                        .marker(AAMarker().symbol("square")),
                )
            )
            // The tooltip and the y axis both append %, so a value of 12.5 reads 12.5%.
            val options = AAChartTools.makeToolTipOptions(chartModel, "%")
            options.yAxis.labels.format = "{value}%"
            aachartView?.aa_drawChartWithChartOptions(options)
        }
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        // indexOf returns -1 when the mode is not in dateTypeIndexes.
        dateSelectedIndex = dateTypeIndexes.indexOf(date.dateMode)
        findViewById<TextView>(R.id.filter_txt_1).let {
            // This label uses dateShow, while initView showed customiseDateStr for the default
            // date.
            it.text = currentDate.dateShow
        }
        refreshData()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // A fresh launcher is registered through the activity's result registry for each custom
        // pick. Only RESULT_OK changes the date; a cancelled pick leaves currentDate unchanged.
        launchFor(customIntent) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val date = PickerViewHelper.makeDate(result.data)
                onDatePicked(date)
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent) {
        // Results from selectors opened by other screens carry a different requestClassName and
        // are dropped.
        if (event.param.requestClassName == TAG) {
            when (event.param.rootNode.nodeType) {
                CommonSelectorNodeType.NODE_STORE -> {
                    // A null nodeId becomes an empty string, so the store field is still set and
                    // the group field is cleared.
                    selectedStoreId = event.param.rootNode.nodeId ?: ""
                    selectedGroupId = null
                    selectedName = event.param.rootNode.nodeName
                    findViewById<TextView>(R.id.filter_txt_2).let {
                        it.text = selectedName!!
                    }
                    refreshData()
                }
                CommonSelectorNodeType.NODE_GROUP -> {
                    // Mirrors the store branch: the group id is set, the store id is cleared, and
                    // the data reloads for the new filter.
                    selectedGroupId = event.param.rootNode.nodeId ?: ""
                    selectedStoreId = null
                    selectedName = event.param.rootNode.nodeName
                    findViewById<TextView>(R.id.filter_txt_2).let {
                        it.text = selectedName!!
                    }
                    refreshData()
                }
                else -> {}
            }
        }
    }

    /**
     * Counts the jobs still outstanding before the wait dialog closes. It starts at 3, but
     * loadDefaultData decrements it only once before refreshData resets it. With an empty area
     * list it stays at 2, so that path closes the dialog directly.
     */
    private var refreshCount = 3
    private fun loadDefaultData() {
        // 获取区域数据
        this.lifecycleScope.launch {
            showWaitDialog()
            val queryParam = NativeTreeRequestParam(false, false, listOf(261))
            // 准备好区域树
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareAccFlowHeatAreaData(queryParam)
            }
            checkRefreshComplete()
            // Read after the IO preparation has finished, using the same query's paramKey.
            val areaList = StoreAreaDataManager.getAreaList(queryParam.paramKey)
            // 如果数据不为空，默认选择第一个区域
            if (areaList.isNotEmpty()) {
                selectedGroupId = areaList[0].id
                selectedName = areaList[0].context?.name ?: ""
                findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
                refreshData()
            } else {
                refreshVisitsChurnRateView(null)
                cancleDialog()
            }
        }
    }

    /**
     * Called once at the end of every request coroutine, on success or failure, so a failed
     * request still counts toward closing the dialog.
     */
    fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
        }
    }

    private fun refreshData() {
        // Expected completions: an HOUR range runs the index and wander requests (2), and any
        // other time type adds two tendency requests (4). Each launched request must call
        // checkRefreshComplete exactly once, or the dialog stays open.
        refreshCount = 2
        if (currentDate.timeType != "HOUR") {
            refreshCount = 4
        }
        refreshIndexData()
        if (currentDate.timeType != "HOUR") {
            refreshIndexTendencyData("customerPersonNum")
            refreshIndexTendencyData("avgWanderTime")
        } else {
            // Hourly ranges request no trend data, so both containers get setGone with false
            // instead of being refreshed.
            setGone(findViewById(R.id.traffic_chart_lay), false)
            setGone(findViewById(R.id.wander_time_chart_lay), false)
        }
        refreshWanderData()
    }

    private fun refreshIndexData() {
        this.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                CusFlowApi.getIndexData(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    selectedGroupId,
                    selectedStoreId
                )
            }
            if (resp != null && resp.isSucceed) {
                findViewById<TextView>(R.id.tv_traffic).let {
                    // data is read as a map, and only a Double value is accepted. So 1234.0 shows
                    // as 1234, while a missing or non-Double value shows as --.
                    it.text = (resp.data as Map<*, *>?)?.get("customerPersonNum")?.let { it as? Double }?.let { it.toInt().toString() } ?: "--"
                }
                findViewById<TextView>(R.id.tv_avg_dwell_time).let {
                    it.text = (resp.data as Map<*, *>?)?.get("avgWanderTime")?.let { it as? Double }?.let { DateUtils.formatTime(it.toInt()) } ?: "--"
                }
            } else {
                // The server's description is shown unless it is null, empty or the literal text
                // null; in those cases the generic failure string is used.
                koToast(
                    (if ("null" == resp?.errorDescription || TextUtils.isEmpty(resp?.errorDescription)) getString(
                        R.string.toast_get_data_faild
                    ) else resp?.errorDescription).toString()
                )
            }
            checkRefreshComplete()
        }
    }

    private fun refreshIndexTendencyData(indexType: String) {
        this.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // dateSelectedIndex == 2 is true only for mode 4, the third date option.
                CusFlowApi.getAccurateTendency(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    indexType,
                    dateSelectedIndex == 2,
                    selectedGroupId,
                    selectedStoreId
                )
            }
            if (resp != null && resp.isSucceed) {
                // indexType decides which chart receives the data. The two names match the keys
                // read in refreshIndexData.
                if (indexType == "customerPersonNum") {
                    refreshTrafficView(resp.data)
                } else if (indexType == "avgWanderTime") {
                    refreshAvgWanderTimeView(resp.data)
                }
            } else {
                koToast(
                    (if ("null" == resp?.errorDescription || TextUtils.isEmpty(resp?.errorDescription)) getString(
                        R.string.toast_get_data_faild
                    ) else resp?.errorDescription).toString()
                )
            }
            checkRefreshComplete()
        }
    }

    private fun refreshWanderData() {
        this.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                // dateHuan supplies a second date range sent with the current one; its results
                // fill the last-period series.
                val dateHuan = currentDate.dateHuan
                CusFlowApi.getAccurateWander(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    dateHuan.startDateLong,
                    dateHuan.endDateLong,
                    currentDate.timeType,
                    selectedGroupId,
                    selectedStoreId
                )
            }
            if (resp != null && resp.isSucceed) {
                // A successful response with null data still reaches the view and shows the
                // no-content state.
                refreshVisitsChurnRateView(resp.data)
            } else {
                koToast(
                    (if ("null" == resp?.errorDescription || TextUtils.isEmpty(resp?.errorDescription)) getString(
                        R.string.toast_get_data_faild
                    ) else resp?.errorDescription).toString()
                )
            }
            checkRefreshComplete()
        }
    }
}
