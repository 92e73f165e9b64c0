/*
 * Shows a batch-flow dashboard for one chosen store, store group or in-store area over a chosen
 * date range. It compares that range with a previous range, either period-over-period ("HUAN") or
 * year-over-year ("TONG"). On view creation it loads the store tree, picks a default area or
 * store, and only then wires the views and listeners and makes the first request to
 * BatchFlowViewModel. Date pickers, the store selector (reached through sticky EventBus events),
 * the compare toggle and the day/week/month buttons all update fragment state and call loadData.
 * The view model's LiveData then drives three views: a line chart, a grid of per-type summaries
 * and a pie chart with legend.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.dashboard.BatchFlowTableDetailActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAndroidXFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.CusDataContainer
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.model.pickerview.PickerDateYearModel
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.viewmodel.BatchFlowViewModel
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.TypeShowWidget
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.koToast
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.longToString

import kotlinx.android.synthetic.main.batch_flow_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import kotlin.math.abs

class BatchFlowFragment : BaseAndroidXFragment<BatchFlowViewModel>(), PickerViewHelper.OnDatePickListener {

    /**
     * After a selector result, exactly one of selectedStoreId, selectedGroupId and
     * selectedInStoreId is non-null and the other two are cleared; the default chosen in initData
     * sets only a group id or only a store id.
     */
    private var selectedStoreName: String? = null
    private var selectedStoreId: String? = null
    private var selectedGroupId: String? = null
    private var selectedInStoreId: String? = null

    /**
     * Both date keys are copied from the chart preparation result in refreshChartView and are not
     * read anywhere else in this class.
     */
    private var startDateKey: String? = null
    lateinit var currentDate: PickerDateBaseModel
    lateinit var lastPeriodDate: PickerDateBaseModel
    private var currentCompareType = "HUAN"
    private var aachartView: AAChartView? = null
    private var endDateKey: String? = null
    /**
     * A value of 0 means no chart data has been prepared yet; in that case the detail screen gets
     * currentDate's own range instead.
     */
    private var startDateLong: Long = 0
    private var endDateLong: Long = 0
    /**
     * The data type plotted on the line chart, and the one whose tooltip suffix and digit count
     * are used. TypeShowWidget changes it.
     */
    private var currentDataType = "BATCH_NUM"
    /**
     * Holds the last tendency result so a change of data type can redraw the chart without a new
     * request.
     */
    private var combineData = BatchFlowViewModel.CombineData()

    private var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard prevents a second registration, which would make EventBus throw, when the view
        // is inflated again while the fragment instance is still registered.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.batch_flow_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This is set before initData so that both the store-tree request and the selector's cab
        // list use the ACCURATE authority mode.
        authorityMode = AuthorityHelper.AUTHORITY_MODE.ACCURATE
        initData()
    }

    private fun initView() {
        // The pie title is hidden here. The filter texts and the previous-period label can only be
        // filled after initData has chosen a default store name.
        type_show_wt.setSpanCount(3)
        cus_info_pie.showTitle(false)
        refreshFilterView()
        refreshLastPeriodDateByMode()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun setListener() {
        header_wt.findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener {
            // The copy is cloned so that putting the chart's actual start and end into it does not
            // change currentDate itself.
            val newParam = deepClone<PickerDateBaseModel>(currentDate)
            if (startDateLong != 0L) {
                newParam.startDateLong = startDateLong
            }
            if (endDateLong != 0L) {
                newParam.endDateLong = endDateLong
            }

            val batchFlowPackParam = BatchFlowViewModel.BatchFlowParam(newParam.timeType, selectedInStoreId, selectedStoreId, selectedGroupId,
                    selectedStoreName, newParam, lastPeriodDate)
            // The event is sticky so that BatchFlowTableDetailActivity can still receive it after
            // it starts and registers, which happens after this post.
            EventBus.getDefault().postSticky(batchFlowPackParam)
            startActivity(Intent(context, BatchFlowTableDetailActivity::class.java))
        }
        // A checked id that matches none of the cases leaves timeType unchanged, but the data is
        // still reloaded.
        date_rg.setOnCheckedChangeListener { _, i ->
            when (i) {
                com.kunteng.eye.R.id.rb_day -> currentDate.timeType = "DAY"
                R.id.rb_month -> currentDate.timeType = "MONTH"
                com.kunteng.eye.R.id.rb_wek -> currentDate.timeType = "WEEK"
            }
            loadData()
        }

        //filter chooser
        (filter_lay_1 as View).setOnClickListener {
            // Picking an item opens the matching picker. Its result comes back through
            // onDatePicked, or through onCustomPicked and then onActivityResult for a custom
            // range.
            PopupSelectorBuilder().buildWithStr(requireContext(), PickerViewHelper.getDescribeList(requireContext()),
                    object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            PickerViewHelper.showPickerView(position, activity!!, this@BatchFlowFragment)
                        }
                    }).showAsDropDown(filter_lay_1, 0, 0)
        }
        (filter_lay_2 as View).setOnClickListener {
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(context, StoreSelectorActivity::class.java))
        }
        header_wt.findViewById<TextView>(R.id.mode_tv).setOnClickListener {
            // Only the switch from HUAN to TONG is validated, because checkModeAndDate never
            // rejects HUAN. The order matters: the previous period is recomputed before the view
            // and the request use it.
            if (currentCompareType == "HUAN" && !checkModeAndDate(currentDate.dateMode, "TONG")) {
                return@setOnClickListener
            }
            currentCompareType = if (currentCompareType == "TONG") "HUAN" else "TONG"
            refreshLastPeriodDateByMode()
            refreshModeView()
            loadData()
        }
        type_show_wt.typeChooseListener = (object : TypeShowWidget.TypeChooseListener {
            override fun onTypeChoose(types: String) {
                currentDataType = types
                // Posting the cached result again makes the tendencyData observer redraw the chart
                // with the new currentDataType, and no new request is made.
                viewModel.tendencyData.postValue(combineData)
            }
        })
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(listOf())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.singleChoose = true
        filterParam.showInStoreArea = true
        filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP
                , CommonSelectorNodeType.NODE_STORE
                , CommonSelectorNodeType.NODE_IN_STORE_AREA)
        filterParam.authModules = listOf(AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
        // onStoreChoosed checks this same request code, so results from other selector screens are
        // ignored.
        requestParam.requestCode = 16711682
        requestParam.filterParam = filterParam
        return SelectorRequestEvent(requestParam)
    }


    override fun initVM() {
        val vm: BatchFlowViewModel = ViewModelProvider(this).get(BatchFlowViewModel::class.java)
        viewModel = vm
    }

    override fun observeData() {
        super.observeData()
        // The observers are bound to viewLifecycleOwner, so updates stop when the view is
        // destroyed and are not delivered to views that no longer exist.
        viewModel.tendencyData.observe(viewLifecycleOwner, Observer {
            combineData = it
            refreshChartView(it)
            refreshTendencyView(it)
        })
        viewModel.scaleData.observe(viewLifecycleOwner, Observer {
            // The result is only logged before it is passed on to the pie chart.
            Log.e("--", "--" + it)
            packPieData(it)
        })
    }

    private fun initData() {
        val lastWeek = DateToolModel.getPastDay(7)
        // currentDate survives a view recreation in the same fragment instance, so the seven-day
        // default is only built the first time.
        if (!::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.dateMode = 0
            currentDate.startDateLong = lastWeek.startDateLong
            currentDate.endDateLong = lastWeek.endDateLong - 5
            currentDate.customDateShow = getString(R.string.last_seven_day)
        }
        // lastPeriodDate is given a value at once so this lateinit field is set before the
        // coroutine finishes. initView later replaces it according to currentCompareType.
        lastPeriodDate = currentDate.dateHuan

        // The store tree is prepared on the IO dispatcher, and the default lookup then runs back
        // on the main scope. Listeners are attached and the first load is made only after this, so
        // the filters do nothing until the tree is ready.
        mainScope.launch {
            val param = NativeTreeRequestParam(false, false, AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode))
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            val area = StoreAreaDataManager.getDefaultArea(param.paramKey)
            val store = StoreAreaDataManager.getDefaultStore(param.paramKey)

            // A default area takes precedence over a default store. If there is neither, all ids
            // stay null and the hint text is shown as the name.
            selectedStoreName = getString(R.string.txt_please_choose_hint)
            if (area != null) {
                selectedGroupId = area.id
                selectedStoreName = area.context?.name
            } else if (store != null) {
                selectedStoreId = store.id
                selectedStoreName = store.name
            }
            initView()
            setListener()
            loadData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosed(event: StoreSelectorResultEvent) {
        // Each known node type sets its own id and clears the other two, and a null nodeId becomes
        // an empty string. For an unknown type the ids stay as they were, but the name is still
        // replaced and the data reloaded.
        if (event.param.requestCode == 16711682) {
            when (event.param.rootNode.nodeType) {
                CommonSelectorNodeType.NODE_STORE -> {
                    selectedStoreId = event.param.rootNode.nodeId ?: ""
                    selectedInStoreId = null
                    selectedGroupId = null
                }
                CommonSelectorNodeType.NODE_GROUP -> {
                    selectedStoreId = null
                    selectedGroupId = event.param.rootNode.nodeId ?: ""
                    selectedInStoreId = null
                }
                CommonSelectorNodeType.NODE_IN_STORE_AREA -> {
                    selectedGroupId = null
                    selectedStoreId = null
                    selectedInStoreId = event.param.rootNode.nodeId ?: ""
                }
                else -> {}
            }
            selectedStoreName = event.param.rootNode.nodeName
            refreshFilterView()
            loadData()
        }
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        // A rejected date leaves currentDate and every view unchanged; checkModeAndDate has
        // already shown the toast.
        if (!checkModeAndDate(date.dateMode, currentCompareType)) return
        currentDate = date
        refreshLastPeriodDateByMode()
        refreshFilterView()
        loadData()
        // The day/week/month switch row is shown only when a year range is picked.
        date_check_rg_lay.visibility = if (date is PickerDateYearModel) View.VISIBLE else View.GONE
        refreshModeView()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        startActivityForResult(customIntent, requestCode)
    }

    private fun refreshModeView() {
        header_wt.refreshCompareTxt(currentCompareType)
    }

    private fun refreshLastPeriodDateByMode() {
        // Both previous-period dates come from currentDate, so this has to run again every time
        // currentDate or currentCompareType changes.
        lastPeriodDate = if (currentCompareType == "HUAN") {
            currentDate.dateHuan
        } else {
            currentDate.dateTong
        }
        val str = StringBuilder(getString(R.string.str_previous_period)).append(lastPeriodDate.getDatePeriodDescribe()).toString()
        last_period_date_tv.text = str
    }

    private fun refreshFilterView() {
        filter_txt_1.text = currentDate.getDateShow()
        filter_txt_2.text = selectedStoreName
    }

    private fun loadData() {
        // The store name is passed as null here; only the detail-screen parameter carries it.
        val batchFlowPackParam = BatchFlowViewModel.BatchFlowParam(currentDate.timeType, selectedInStoreId, selectedStoreId, selectedGroupId,
                null, currentDate, lastPeriodDate)
        // The two requests are independent. Their results arrive separately through the
        // tendencyData and scaleData observers.
        viewModel.getTendency(batchFlowPackParam)
        viewModel.getBatchScale(batchFlowPackParam)
    }

    // Week-to-date (3) and year (5) modes have no year-over-year comparison
    private fun checkModeAndDate(dateMode: Int, compareMode: String): Boolean {
        // Example: dateMode 3 with "TONG" shows the week toast and returns false, while dateMode 3
        // with "HUAN" returns true. Any other mode is accepted with either compare type.
        if (compareMode == "TONG") {
            if (dateMode == 3) {
                koToast(getString(R.string.str_wow_not_support))
                return false
            } else if (dateMode == 5) {
                koToast(getString(R.string.str_year_not_support))
                return false
            }
        }
        return true
    }

    private fun packPieData(scaleData: BatchFlowViewModel.ScaleCombineData) {
        val dataThisTime = scaleData.dataThisPeriod
        val dataLastTime = scaleData.dataLastPeriod
        // The "BATCH" key is passed so the shared helper builds the batch-flow breakdown rather
        // than another kind.
        refreshPieView(CusFlowMultiUseModel.prepareData(dataThisTime, dataLastTime, "BATCH", requireContext()))
    }

    private fun refreshPieView(dataList: List<CusFlowMultiUseModel.PieDataModel>) {
        val format = FormatUtils.getNumberFormatter(2)
        val pieData = ArrayList<Float>()
        val pieColors = ArrayList<Int>()
        val legendList = ArrayList<ChartLegendView.LegendModel>()
        dataList.forEach {
            // piePercent is a fraction, so the legend multiplies it by 100. For example, 0.255 is
            // shown as "25.5%", with 2 passed as the formatter's digit count.
            pieData.add(it.piePercent.toFloat())
            try {
                // A color that fails to parse is skipped, so pieColors can end up shorter than
                // pieData.
                pieColors.add(Color.parseColor(it.color))
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val legendModel = ChartLegendView.LegendModel()
            legendModel.showSpannableStr = true
            val legendStr = "${it.legendDescribe}：${it.dataThisPeriod.toInt()}(${format.format(it.piePercent * 100)}%)   "
            legendModel.legendColor = it.color
            val res = if (it.moreThanLastPeriod) R.drawable.triangle_up else R.drawable.triangle_down
            val sb = SpannableStringBuilder()
            sb.append(legendStr.buildColorfulStrSpan("#666666"))
            val imageSpan = MyImageSpan(requireContext(), res)
            // The six placeholder characters are fully covered by the image span from 0 to 6, so
            // the up or down triangle is drawn in place of the text.
            val drawStr = SpannableString("012345")
            drawStr.setSpan(imageSpan, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            sb.append(drawStr)
            sb.append("   ${it.dataCompare}".buildColorfulStrSpan("#999999"))
            legendModel.spannableSb = sb
            legendList.add(legendModel)
        }
        cus_info_pie.findViewById<PieChartWithTitle>(R.id.pie_view).show(pieData, pieColors)
        cus_info_pie.findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }

    private fun refreshTendencyView(combineData: BatchFlowViewModel.CombineData) {
        val dataList = ArrayList<TypeShowModel>()
        CusDataHelper.getBatchFlowTypeList().forEach {
            val model = TypeShowModel()
            model.content1 = CusFlowUtils.getDataDescribe(it, context)
            // If there is no current-period data, "--" is shown as the value.
            model.content2 = combineData.dataThisPeriod?.getDataByType(it) ?: "--"
            model.content3 = run {
                val dataThis = combineData.dataThisPeriod?.getValueByType(it) ?: 0.0
                val datalast = combineData.dataLastPeriod?.getValueByType(it) ?: 0.0
                // The conversion-rate type shows the absolute change in percentage points: 0.30
                // against 0.25 gives 5 with a "%" suffix. The default branch shows the relative
                // change: 120 against 100 gives 2000/100 = 20%. Both are unsigned, and the
                // triangle carries the direction.
                when(it){
                    "IN_DOOR_CONVERSIONS_RATE" ->if(datalast==0.0) "--" else kotDivideStrWithExceptionStr(abs(dataThis - datalast) * 100, 1.0, "%")
                    "AVG_CUSTOMER_FLOW_NUM" ->{
                        val inCountThis = combineData.dataThisPeriod?.getValueByType("CUSTOMER_FLOW_NUM")
                        val batchNumThis = combineData.dataThisPeriod?.getValueByType("BATCH_NUM")
                        val inCountLast = combineData.dataLastPeriod?.getValueByType("CUSTOMER_FLOW_NUM")
                        val batchNumLast = combineData.dataLastPeriod?.getValueByType("BATCH_NUM")
                        // These two calls only test whether each ratio can be computed; a "--"
                        // result from either one makes the whole cell "--".
                        val percentThis = kotDivideStrWithExceptionStr(inCountThis, batchNumThis)
                        val percentLast = kotDivideStrWithExceptionStr(inCountLast, batchNumLast)
                        if(percentLast == "--"||percentThis == "--") "--" else {
                            // The average is customer flow divided by batch count. With 300/100 =
                            // 3 this period and 200/100 = 2 last period, (3 - 2) / 2 gives
                            // "50.00%".
                            val temp1 = if(batchNumThis != null) inCountThis!! / batchNumThis else 0.0
                            val temp2 = if(batchNumLast != null) (inCountLast!! / batchNumLast) else 0.0
                            val temp3 = (temp1 - temp2) / temp2
                            String.format("%.2f", abs(temp3 * 100))+"%"
                        }
                    }
                    else -> kotDivideStrWithExceptionStr(abs(dataThis - datalast) * 100, datalast, "%")
                }
            }

            model.showTip = false
            model.tipContent = StoreTendencyModel.getToolStr(it, requireContext())
            model.type = it
            // The triangle compares the raw values, and missing data counts as 0.0. Equal values
            // show a down triangle unless the change text is "--", which hides the triangle.
            model.triangleState = if ((combineData.dataThisPeriod?.getValueByType(it) ?: 0.0) > (combineData.dataLastPeriod?.getValueByType(it) ?: 0.0))
                "TRIANGLE_UP"
            else "TRIANGLE_DOWN"
            if (model.content3 == "--") {
                model.triangleState = "TRIANGLE_NONE"
            }
            dataList.add(model)
        }
        type_show_wt.setData(dataList)
    }

    private fun refreshChartView(combineData: BatchFlowViewModel.CombineData) {
        val dataContainers = ArrayList<CusDataContainer>()
        // A year-over-year series gets a fixed label, while a period-over-period label depends on
        // the date mode.
        val lastDesc = if (currentCompareType == "TONG") getString(R.string.str_compare_tong) else CusDataHelper.getDescribeLastTime(currentDate.dateMode, requireContext())
        val nowDesc = CusDataHelper.getDescribeThisTime(currentDate.dateMode, requireContext())
        val itemThisTime = CusDataHelper.packDataContainer(nowDesc, "#2E89FA", currentDate.timeType, currentDate, currentDataType, combineData.dataThisPeriod)
        dataContainers.add(itemThisTime)
        val itemLastTime = CusDataHelper.packDataContainer(lastDesc, "#2CCAB9", currentDate.timeType, lastPeriodDate, currentDataType, combineData.dataLastPeriod)
        dataContainers.add(itemLastTime)
        // Week mode (2) with period-over-period comparison also shows the same day of last week
        if (currentDate.dateMode == 2 && currentCompareType == "HUAN") {
            val title = getString(R.string.last_week_this_day)
            val itemLastWeekThisTime = CusDataHelper.packDataContainer(title, "#FDC201", currentDate.timeType, currentDate.lastWeekThisDay, currentDataType, combineData.dataLastWeekThisTime)
            dataContainers.add(itemLastWeekThisTime)
        }
        val res = CusDataHelper.prepareDataForAAchart(dataContainers, CusDataHelper.getToolTipStr(currentDataType))
        // The prepared range is stored so that a click on the detail view uses the dates the chart
        // actually covers.
        startDateKey = res.startDateKey
        endDateKey = res.endDateKey
        startDateLong = res.startDateLong
        endDateLong = res.endDateLong

        // With no x-axis points, the placeholder replaces the chart and aachartView is set to
        // null. The next non-empty result then builds a new chart view.
        if (res.xAxisList.isEmpty()) {
            aa_chart_lay.removeAllViews()
            aachartView = null
            val nocentView = NoContentLoadView(requireContext())
            nocentView.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            nocentView.initNocentView()
            aa_chart_lay.addView(nocentView)
            return
        }

        // An existing chart view is reused, and only its options are redrawn.
        if (aachartView == null) {
            aa_chart_lay.removeAllViews()
            aachartView = AAChartView(context)
            aa_chart_lay.addView(aachartView)
        }
        val model = AAChartTools.makeDefaultLineOptions(res.xAxisList,
                res.aaElements, res.aaToolTipStr
                , CusDataHelper.getDigitsCountByDataType(currentDataType), true)
        // Data types whose tooltip suffix is "%" also get "%" on the y-axis labels.
        if (CusDataHelper.getToolTipStr(currentDataType) == "%") {
            model.yAxis.labels.format = "{value}%"
        }
        aachartView?.aa_drawChartWithChartOptions(model)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing extras default to 0. A range that starts and ends on the same day is shown as
        // one date, and any other range as "start~end".
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {//自定义日期选择回调
            val start = data?.getLongExtra("startTime", 0L) ?: 0L
            val end = data?.getLongExtra("endTime", 0L) ?: 0L
            val datePicked = PickerDateCustomise()
            datePicked.startDateLong = start
            datePicked.endDateLong = end
            val buffer = StringBuffer()
            val startStr = longToString(start, "yyyy/MM/dd")
            val endStr = longToString(end, "yyyy/MM/dd")
            buffer.append(startStr)
            datePicked.timeType = "DAY"
            if (startStr != endStr) {
                buffer.append("~")
                    .append(endStr)
            }
            datePicked.customiseDateStr = buffer.toString()
            // The custom range goes through onDatePicked, so it is checked against the current
            // compare type like any other picked date.
            datePicked.dateMode = 6
            onDatePicked(datePicked)
        }
    }
}
