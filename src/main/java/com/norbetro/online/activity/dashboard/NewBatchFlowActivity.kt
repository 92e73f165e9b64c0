/*
 * Shows a batch flow dashboard with a date filter and a location filter. The chosen date range and
 * the selected group, store or in-store area are held in activity fields. refreshData sends them
 * to a view model, and LiveData observers draw the results: index cards, a line chart comparing
 * this period with the previous one, and a pie chart with a legend. setUpViewAndData must create
 * the view model before wiring the views and observers. It then calls loadDefaultStore, whose
 * result triggers the first refresh. Location choice goes out to StoreSelectorActivity as a sticky
 * EventBus event and comes back as a StoreSelectorResultEvent.
 */
package com.norbetro.online.activity.dashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider

import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.viewmodel.BatchFlowViewModel
import com.norbetro.online.viewmodel.cusflow.AccBatchFlowVm
import com.norbetro.online.viewmodel.cusflow.BaseBatchFlowVm
import com.norbetro.online.viewmodel.cusflow.IndexChartItem
import com.norbetro.online.viewmodel.cusflow.IndexDataItem
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.TypeShowWidget
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class NewBatchFlowActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {
    private var aachartView: AAChartView? = null
    /**
     * Declared as BaseBatchFlowVm but created as AccBatchFlowVm in initVm. It must be set before
     * initView, because the click listeners and observers call it.
     */
    private lateinit var viewModel: BaseBatchFlowVm
    /**
     * Set once in initData with the last seven days, then replaced by each picked date. Every
     * request and chart label reads from it.
     */
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * For a group, store or in-store-area node, onStoreChosen sets the matching id and clears the
     * other two. The default-store observer sets only selectedGroupId.
     */
    private var selectedStoreId: String? = null
    private var selectedInStoreId: String? = null
    private var selectedGroupId: String? = null
    private var selectedName: String? = null
    /**
     * The key of the index card being shown. Each date or location change resets it to
     * "batchFlowSum".
     */
    private var selectIndex: String? = null
    private var refreshCount = 2


    /**
     * Order matters here. The EventBus registration must exist before a selector result can
     * arrive. The view model must exist before initView and observeData use it. Default loading
     * comes last, so its result reaches observers that are already set.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.new_batch_flow_activity)
        // Paired with the unregister in onDestroy. Without this registration, onStoreChosen would
        // never receive StoreSelectorResultEvent.
        EventBus.getDefault().register(this)
        initVm()
        initData()
        initView()
        observeData()
        // The result comes back through defaultStoreLiveData, whose observer calls refreshData, so
        // the screen's first data load starts here.
        viewModel.loadDefaultStore()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initData() {
        val lastSevenDay = DateToolModel.getPastDay(7)
        // Keeps a date that is already set, so a second call does not overwrite the user's choice.
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise().apply {
                dateMode = 0
                startDateLong = lastSevenDay.startDateLong
                endDateLong = lastSevenDay.endDateLong.minus(5)
                customDateShow = getString(R.string.last_seven_day)
            }
        }
        selectIndex = "batchFlowSum"
    }

    private fun initView() {
        findViewById<DashBoardHeaderView>(R.id.header_wt).showModeLay(false)

        findViewById<DashBoardHeaderView>(R.id.header_wt).apply {
            findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener {
                // Opening the detail screen is ignored when neither a group id nor a store id is
                // set. That includes the case where only an in-store area is selected.
                if (selectedGroupId == null && selectedStoreId == null) {
                    return@setOnClickListener
                }
                val intent = Intent(this@NewBatchFlowActivity, BatchFlowTableDetailActivity::class.java)
                intent.putExtra("KEY_TYPE", 261)
                // The detail screen gets a deepClone of currentDate rather than the field itself.
                // The previous-period date is taken from that clone's dateHuan.
                val currentDateClone = deepClone(currentDate)
                val param = BatchFlowViewModel.BatchFlowParam(
                    currentDateClone.timeType,
                    selectedInStoreId,
                    selectedStoreId,
                    selectedGroupId,
                    selectedName,
                    currentDateClone,
                    currentDateClone.dateHuan
                )
                // Posted as sticky before startActivity. EventBus keeps the latest sticky event of
                // this type, so the detail activity can read it once it subscribes.
                EventBus.getDefault().postSticky(param)
                startActivity(intent)
            }
        }

        findViewById<TextView>(R.id.filter_txt_1).apply {
            // The first label uses customiseDateStr. Later picks set the label from dateShow in
            // onDatePicked.
            text = currentDate.customiseDateStr
        }
        findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener {
            // The chosen popup position goes to PickerViewHelper with this activity as the
            // listener. The picked range then comes back through onDatePicked, or through
            // onCustomPicked for a custom range.
            PopupSelectorBuilder().buildWithStr(this, PickerViewHelper.getDescribeList(this), object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    PickerViewHelper.showPickerView(position, this@NewBatchFlowActivity, this@NewBatchFlowActivity)
                }
            }).apply {
                showAsDropDown(findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
            }
        }

        findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java)
            intent.putExtra("Capability", 261)
            // The request is posted as sticky before the selector starts, so the selector can read
            // it when it opens. Its answer returns to onStoreChosen.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }

        findViewById<CustomerInfoPieChart>(R.id.cus_info_pie).showTitle(false)

        // Three cards per row. Tapping a card stores its type key and asks the view model to post
        // chart data for that key only, without a new date or location request.
        findViewById<TypeShowWidget>(R.id.type_show_wt).apply {
            setSpanCount(3)
            typeChooseListener = (object : TypeShowWidget.TypeChooseListener {
                override fun onTypeChoose(types: String) {
                    selectIndex = types
                    viewModel.postIndexChartData(selectIndex!!)
                }
            })
        }
    }

    private fun initVm() {
        viewModel = ViewModelProvider(this).get(AccBatchFlowVm::class.java)
    }

    private fun observeData() {
        // The view model alone decides when the wait dialog is shown or closed.
        viewModel.loadingDialogData.observe(this) {
            if (it.show) {
                showWaitDialog()
            } else {
                cancleDialog()
            }
        }
        // A null default store gives a null group id and an empty name. refreshData then takes its
        // no-selection branch.
        viewModel.defaultStoreLiveData.observe(this) {
            selectedGroupId = it?.id
            selectedName = it?.context?.name ?: ""
            findViewById<TextView>(R.id.filter_txt_2).text = selectedName!!
            refreshData()
        }
        viewModel.indexDataLiveData.observe(this) {
            refreshIndexView(it)
        }
        viewModel.indexChartLiveData.observe(this) {
            refreshChartView(it)
        }
        viewModel.pieLiveData.observe(this){
            refreshBatchPieView(it)
        }
    }

    /**
     * Called by PickerViewHelper for preset ranges and by customDateLauncher for custom ones. The
     * index resets so the cards and chart start from the total again.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        findViewById<TextView>(R.id.filter_txt_1).apply {
            text = currentDate.dateShow
        }
        selectIndex = "batchFlowSum"
        refreshData()
    }

    // Launcher must be registered before the activity is started.
    private val customDateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled result changes nothing. On success, dateMode is set to 6 before
        // onDatePicked, and the chart labels from CusDataHelper depend on that mode.
        if (it.resultCode == Activity.RESULT_OK) {
            currentDate = PickerViewHelper.makeDate(it.data)
            currentDate.dateMode = 6
            onDatePicked(currentDate)
        }
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // requestCode is not used. The result is delivered through the launcher callback above,
        // not through onActivityResult.
        customDateLauncher.launch(customIntent)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        // Only results carrying the request code set in packStoreRequestEvent are handled.
        // Selector results meant for other screens pass through untouched.
        if (event.param.requestCode == 16711682) {
            when (event.param.rootNode.nodeType) {
                CommonSelectorNodeType.NODE_GROUP -> {
                    selectedStoreId = null
                    // A missing node id becomes "" rather than null, so refreshData still treats
                    // the group as selected and takes the request branch.
                    selectedGroupId = event.param.rootNode.nodeId ?: ""
                    selectedInStoreId = null
                }
                CommonSelectorNodeType.NODE_STORE -> {
                    selectedStoreId = event.param.rootNode.nodeId ?: ""
                    selectedInStoreId = null
                    selectedGroupId = null
                }
                // Clearing both group and store here means refreshData takes the same branch as
                // when nothing is selected.
                CommonSelectorNodeType.NODE_IN_STORE_AREA -> {
                    selectedGroupId = null
                    selectedStoreId = null
                    selectedInStoreId = event.param.rootNode.nodeId
                        ?: ""
                }
                else -> {
                }
            }
            // The name and label update for every node type, including types that fall into the
            // empty else branch and leave the ids as they were.
            selectedName = event.param.rootNode.nodeName
            findViewById<TextView>(R.id.filter_txt_2).text = selectedName ?: ""
            selectIndex = "batchFlowSum"
            refreshData()
        }
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // The request allows a single choice among groups, stores and in-store areas. It is
        // limited by capability 261 and the ACCURATE_PASS_FLOW_COMMON auth module.
        val param = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.singleChoose = true
        filterParam.showInStoreArea = true
        filterParam.cabList = arrayListOf(261)
        filterParam.selectAbleSet = hashSetOf(
            CommonSelectorNodeType.NODE_GROUP,
            CommonSelectorNodeType.NODE_STORE,
            CommonSelectorNodeType.NODE_IN_STORE_AREA,
        )
        filterParam.authModules = listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        // Must match the check in onStoreChosen, or the result is dropped.
        param.requestCode = 16711682
        param.filterParam = filterParam
        return SelectorRequestEvent(param)
    }

    /**
     * Builds one card per item. currentIndex ends at the position of the item whose index equals
     * selectIndex, or stays 0 if none matches. For example, items keyed [a, batchFlowSum, c] with
     * selectIndex "batchFlowSum" give 1.
     */
    private fun refreshIndexView(indexDataList: List<IndexDataItem>) {
        var currentIndex = 0
        val list = mutableListOf<TypeShowModel>().apply {
            indexDataList.forEachIndexed { index, indexDataItem ->
                add(TypeShowModel().apply {
                    content1 = indexDataItem.label
                    content2 = indexDataItem.value
                    content3 = indexDataItem.rate
                    showTip = false
                    type = indexDataItem.index
                    if (indexDataItem.index == selectIndex) {
                        currentIndex = index
                    }
                    // isAsc maps to an arrow: null gives no arrow, true an up arrow, false a down
                    // arrow.
                    indexDataItem.isAsc.run {
                        if (indexDataItem.isAsc == null) {
                            triangleState = "TRIANGLE_NONE"
                        } else if (indexDataItem.isAsc == true) {
                            triangleState = "TRIANGLE_UP"
                        } else {
                            triangleState = "TRIANGLE_DOWN"
                        }
                    }
                })
            }
        }
        findViewById<TypeShowWidget>(R.id.type_show_wt).setData(list, currentIndex)
    }

    private fun refreshChartView(model: IndexChartItem?) {
        // With no model, the chart container shows a no-content view. aachartView is reset to
        // null, so the next non-null model builds a fresh chart view instead of drawing into a
        // removed one.
        if (model == null) {
            findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = null
            findViewById<FrameLayout>(R.id.aa_chart_lay).addView(NoContentLoadView(this).apply {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                initNocentView()
            })
            return
        }

        // The chart view is created only when none exists, and is reused for later draws.
        aachartView ?: let {
            findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = AAChartView(this)
            findViewById<FrameLayout>(R.id.aa_chart_lay).addView(aachartView)
        }

        // The "previous period" label comes from the comparison range held in
        // currentDate.dateHuan.
        val lastPeriodDate = currentDate.dateHuan.run {
            getString(R.string.str_previous_period) + getDatePeriodDescribe()
        }
        findViewById<TextView>(R.id.last_period_date_tv).text = lastPeriodDate
        val currentName = CusDataHelper.getDescribeThisTime(currentDate.dateMode, this)
        val lastName = CusDataHelper.getDescribeLastTime(currentDate.dateMode, this)
        // Two line series share the model's x labels: the current period in blue and the previous
        // period in green. Their names depend on currentDate.dateMode.
        val series1 = AAChartTools.packElements(currentName, "#2E89FA", model.currentDataList)
        val series2 = AAChartTools.packElements(lastName, "#2CCAB9", model.lastDataList)
        val options = AAChartTools.makeDefaultLineOptions(model.xLabelList, listOf(series1, series2))

        if (null != aachartView) {
            aachartView?.aa_drawChartWithChartOptions(options)
        }
    }

    private fun refreshBatchPieView(dataList:List<CusFlowMultiUseModel.PieDataModel>){
        val formatPercent = FormatUtils.getCustomNumberFormatter(2, 2)
        // piePercent is treated as a fraction. The legend multiplies it by 100, so 0.25 is
        // formatted as 25 before the "%".
        val percentList = arrayListOf<Float>().apply {
            dataList.forEach {
                add(it.piePercent.toFloat())
            }
        }
        val colorList = arrayListOf<Int>().apply {
            dataList.forEach {
                // A color that fails to parse is logged and skipped, so colorList can hold fewer
                // entries than percentList.
                try {
                    add(Color.parseColor(it.color))
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
        }

        val legendList = mutableListOf<ChartLegendView.LegendModel>().apply {
            dataList.forEach {
                add(ChartLegendView.LegendModel().apply {
                    showSpannableStr = true
                    // Legend text is the description, a full-width colon, the period value, and
                    // the percentage in parentheses, followed by spaces before any comparison.
                    val savedStr = it.legendDescribe + "：" + formatNumWithDefault(it.dataThisPeriod, 1.0,"",0)+"(" +formatPercent.format(it.piePercent * 100) + "%)   "
                    legendColor = it.color
                    spannableSb = SpannableStringBuilder().apply {
                        append(savedStr.buildColorfulStrSpan("#666666"))
                        // Only items with a comparison value get a triangle, pointing up when
                        // moreThanLastPeriod is true, followed by the comparison text in lighter
                        // gray.
                        it.dataCompare?.let {compare->
                            val img = if(it.moreThanLastPeriod){
                                R.drawable.triangle_up
                            }else{
                                R.drawable.triangle_down
                            }
                            append(MyImageSpan(this@NewBatchFlowActivity, img).run {
                                // The image span covers all six placeholder characters, from 0 to
                                // 6, so they display as the icon and not as text.
                                SpannableString("012345").apply {
                                    setSpan(this@run, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                                }
                            })
                            append(("   "+compare).buildColorfulStrSpan("#999999"))
                        }
                    }
                })
            }
        }

        // The pie and the legend are looked up inside the CustomerInfoPieChart widget and fed the
        // lists built above, in the same order.
        findViewById<CustomerInfoPieChart>(R.id.cus_info_pie).findViewById<PieChartWithTitle>(R.id.pie_view).show(percentList, colorList)
        findViewById<CustomerInfoPieChart>(R.id.cus_info_pie).findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }

    private fun checkRefreshComplete(){
        if(--refreshCount <= 0){
            cancleDialog()
        }
    }

    private fun refreshData(){
        // With no group id and no store id, the view model only posts index data and the total
        // chart. Otherwise it requests chart and pie data for the current date and the selected
        // group or store.
        if(selectedGroupId == null && selectedStoreId == null){
            viewModel.postIndexData(this)
            viewModel.postIndexChartData("batchFlowSum")
        }else{
            viewModel.getIndexChartData(this,currentDate,selectedGroupId,selectedStoreId)
            viewModel.getBatchFlowPieData(this,currentDate,selectedGroupId,selectedStoreId)
        }
    }
}
