/*
 * Shows customer-attribute statistics (gender or age split) for one selected group or store over a
 * chosen date range, as a pie chart with legend above a scrollable table that reveals ten rows per
 * page. setUpViewAndData builds labels and listeners, then loadDefaultData prepares area data off
 * the main thread, selects the first area and calls refreshData, which starts two independent
 * coroutines (pie totals and table rows). Each coroutine calls checkRefreshComplete when done, and
 * the wait dialog is dismissed when refreshCount reaches zero. Store choice leaves through a
 * sticky SelectorRequestEvent and returns as a StoreSelectorResultEvent filtered by TAG; date
 * choice returns through onDatePicked. FormAdapter reads mainDimension, page and formData from the
 * activity, so these must be updated before notifyDataSetChanged.
 */
package com.norbetro.online.activity.dashboard

import android.graphics.Color
import android.os.Bundle
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.kelin.scrollablepanel.library.PanelAdapter
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.CusMultiUseData
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.cusflow.AccFlowCusConstituteModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.popup.PopupSelectorBuilder

import kotlinx.android.synthetic.main.activity_acc_flow_unit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 精准客流单店客群属性（性别/年龄）统计
 * */
class AccFlowUnitActivity : BaseAppCompatActivity(), PickerViewHelper.OnDatePickListener {

    companion object {

        /**
         * Written into the selector request and compared in onStoreChosen, so only results
         * requested by this screen are applied.
         */
        const val TAG = "AccFlowUnitActivity"

        private const val REQUEST_FOR_STORE = 200
    }

    //主维度，AGE：年龄，GENDER：性别，TYPE：客户类型
    private var mainDimension = "GENDER"

    //当前日期选择范围
    private lateinit var currentDate: PickerDateBaseModel

    //当前日期选择器的选项名
    private lateinit var dateOptions: List<String>

    //当前日期选择器的选项名对应的选项类型
    private lateinit var dateTypes: List<Int>

    //当前日期选择器的选项名索引
    private var currentDateType = 0

    /**
     * Label of the chosen group or store, shown in filter_txt_2; null until an area or selection
     * supplies one.
     */
    private var selectedName: String? = null

    //选择的组ID
    private var selectedGroupId: String? = null

    //选择的门店ID
    private var selectedStoreId: String? = null

    /**
     * Built in initData; prefix and suffix at the same index join into one age-bucket label, e.g.
     * index 0 gives the child string + "(0" + "~6" + the years-old unit + ")".
     */
    private lateinit var agePrefixList: List<String>
    private lateinit var ageSuffixList: List<String>

    /**
     * Colour keys per age bucket, index-aligned with agePrefixList; refreshPieView looks each one
     * up through CusMultiUseData.getColorByKey.
     */
    private val ageColorList =
        listOf(
            "ageNineteenToTwentyNine", "ageThirtyToThirtyNine", "ageFortyToFortyNine",
            "ageFiftyToFiftyNine", "ageOverSixty"
        )

    //区域模式
    var areaMode = "GROUP"

    /**
     * Full row list from the last table fetch; FormAdapter holds this same ArrayList, so
     * clear/addAll here changes what the adapter shows without a new adapter.
     */
    private val formData = ArrayList<AccFlowCusConstituteModel>()

    /**
     * Zero-based page of the table; rows shown are (page + 1) * 10, capped at formData.size.
     */
    private var page = 0

    /**
     * Number of loads still running before the wait dialog may close; starts at 3 for the default
     * load, and refreshData resets it to 2.
     */
    private var refreshCount = 3

    private lateinit var panelAdapter: FormAdapter

    //自定义日期选择结果，须在界面启动前注册
    private val customDateLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            // Custom results are tagged with mode 6, the same value as the custom entry in
            // dateTypes, before passing through the common onDatePicked path.
            val date = PickerViewHelper.makeDate(result.data)
            date.dateMode = 6
            onDatePicked(date)
        }
    }

    /* 主界面初始化 */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // The layout must be set before any synthetic view reference below is touched.
        setContentView(R.layout.activity_acc_flow_unit)
        EventBus.getDefault().register(this)

        // Order matters: initData assigns currentDate and the label lists that initView's
        // refreshFilterView and the adapter read, and loadDefaultData runs last because it may
        // show results immediately.
        initData()
        initView()
        initListener()
        loadDefaultData()
    }

    override fun isUpdateOssToken(): Boolean {
        return false
    }

    /* 移除监听器 */
    override fun onDestroy() {
        // Balances the register call in setUpViewAndData so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initView() {
        // Applies setGone with false to the title view inside the pie layout.
        setGone(cus_info_pie.findViewById(R.id.title_tv), false)
        refreshHeaderView()
        refreshFilterView()

        // The adapter is installed once; later changes go through formData and
        // notifyDataSetChanged in loadFormData.
        panelAdapter = FormAdapter(formData)
        scroll_panel.setPanelAdapter(panelAdapter)
    }

    private fun initData() {
        agePrefixList = listOf(
            getString(R.string.str_child) + "(0",
            getString(R.string.str_early_youth) + "(7",
            getString(R.string.str_youth) + "(16",
            getString(R.string.str_mid_life) + "(36",
            getString(R.string.str_old_age) + "(61"
        )

        ageSuffixList = listOf(
            "~6" + getString(R.string.str_years_old_unit) + ")",
            "~15" + getString(R.string.str_years_old_unit) + ")",
            "~35" + getString(R.string.str_years_old_unit) + ")",
            "~60" + getString(R.string.str_years_old_unit) + ")",
            getString(R.string.str_years_old_unit) + getString(R.string.str_count_over) + ")"
        )

        dateOptions = listOf(
            getString(R.string.last_seven_day),
            getString(R.string.str_last_30d),
            getString(R.string.str_natural_day),
            getString(R.string.str_natural_month),
            getString(R.string.custom_xml)
        )

        // Parallel to dateOptions: the popup index selects both the label and the picker type
        // passed to PickerViewHelper.pickDate.
        dateTypes = listOf(0, 1, 2, 4, 6)

        //默认近七天
        val sevenDay = DateToolModel.getAssignPastDay(7, 1)
        // Leaves an already-assigned date in place, so the seven-day default is set only when
        // nothing was chosen yet.
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.startDateLong = sevenDay.startDateLong
            // The same -5 adjustment is applied in onDatePicked and in the picker range, so the
            // default end matches dates chosen later.
            currentDate.endDateLong = sevenDay.endDateLong - 5
            currentDate.customDateShow = getString(R.string.last_seven_day)
        }
    }

    private fun initListener() {
        //点击时间
        filter_lay_1.setOnClickListener {
            PopupSelectorBuilder()
                .buildWithStr(this, dateOptions, object : PopupSelectorBuilder.ItemSelectListener {
                    override fun onItemSelected(optionIndex: Int) {
                        // Stored for reference; the actual range arrives later in onDatePicked.
                        currentDateType = optionIndex
                        //到时间筛选弹出框
                        PickerViewHelper.pickDate(
                            dateTypes[optionIndex], this@AccFlowUnitActivity,
                            this@AccFlowUnitActivity,
                            0..(DateToolModel.getDay(1).endDateLong - 5)
                        )
                    }
                })
                .showAsDropDown(filter_lay_1, 0, 0)
        }
        //点击门店
        filter_lay_2.setOnClickListener {
            val intent = Intent(this, StoreSelectorActivity::class.java)
            // Capability 215 matches cabList in packStoreRequestEvent and the area request in
            // loadDefaultData.
            intent.putExtra("Capability", 215)
            // Sticky posting keeps the request available after this call returns, so
            // StoreSelectorActivity can receive it once it registers.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }
        //人流组成维度选择器
        radio_group.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_gender -> mainDimension = "GENDER"
                R.id.rb_age -> mainDimension = "AGE"
            }
            // The header title and both data sets depend on mainDimension, so both are refreshed
            // after it changes.
            refreshHeaderView()
            refreshData()
        }
        //刷新监听
        smart_refresh_lay.setOnRefreshListener {
            // Pull-to-refresh and load-more only page through the rows already in formData;
            // neither one fetches from the server again.
            loadFormData(false)
        }
        smart_refresh_lay.setOnLoadMoreListener {
            loadFormData(true)
        }
    }

    private fun getAuthModules(): List<String> {
        return listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        // Results addressed to any other requester are ignored.
        if (event.param.requestClassName != TAG) {
            return
        }
        //获取选择的门店
        when (event.param.rootNode.nodeType) {
            CommonSelectorNodeType.NODE_GROUP -> {
                // Exactly one of group id and store id is non-null after a selection; a null node
                // id becomes "" rather than null.
                selectedGroupId = event.param.rootNode.nodeId ?: ""
                selectedStoreId = null
                selectedName = event.param.rootNode.nodeName
            }
            CommonSelectorNodeType.NODE_STORE -> {
                selectedStoreId = event.param.rootNode.nodeId ?: ""
                selectedGroupId = null
                selectedName = event.param.rootNode.nodeName
            }
            else -> {
            }
        }
        refreshFilterView()
        refreshData()
    }


    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(emptyList())
        // Single choice of a group or a store, restricted to nodes with capability 215 and the
        // auth module from getAuthModules.
        with(StoreSelectorActivity.StoreSlectorFilterParam()) {
            singleChoose = true
            showInStoreArea = false
            filterNoStore = true
            filterNoDeviceGroup = true
            //可选择组和门店
            selectAbleSet =
                hashSetOf(CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE)
            //仅选择客流节点
            cabList = arrayListOf(215)
            authModules = getAuthModules()
            param.filterParam = this
        }
        //过滤类名为本类
        param.requestClassName = TAG
        return SelectorRequestEvent(param)
    }

    //==========日期选择器回调监听==========
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        // Every range is queried with a daily granularity, whichever picker option produced it.
        currentDate.timeType = "DAY"
        //如果结束时间为“今天”或之后，设置为昨天的最晚时间
        val todayDate = DateToolModel.getDay(0)
        val yesterdayDate = DateToolModel.getDay(1)
        // E.g. a range ending today at 18:00 is cut back to yesterday's end minus 5, so today's
        // incomplete data is never requested.
        if (currentDate.endDateLong >= todayDate.startDateLong) {
            currentDate.endDateLong = yesterdayDate.endDateLong - 5
        }

        refreshFilterView()
        refreshData()
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Custom ranges come back through customDateLauncher, which is registered when the
        // activity is constructed.
        customDateLauncher.launch(customIntent)
    }


    /**
     * 刷新顶部日期和门店筛选
     */
    private fun refreshFilterView() {
        filter_txt_1.text = currentDate.dateShow
        filter_txt_2.text = selectedName
    }

    /**
     * 刷新顶部主维度
     */
    private fun refreshHeaderView() {
        // Unknown dimensions fall back to an empty header title.
        val headerTitleMap = mapOf(
            "GENDER" to getString(R.string.str_gender_distribution),
            "AGE" to getString(R.string.str_age_distribution),
            "TYPE" to getString(R.string.str_customer_type_distribution),
        )
        tendency_header_wt.setHeaderTitle(headerTitleMap[mainDimension] ?: "")
    }

    /**
     * 刷新图表
     */
    private fun refreshPieView(data: AccFlowCusConstituteModel?) {
        // Shared by all legend entries; each share is multiplied by 100 before formatting, e.g.
        // 0.25 becomes 25 and then gets a "%" suffix.
        val percentNumberFormat = FormatUtils.getCustomNumberFormatter(2, 2)

        // 饼状图数据
        val pieDataList: ArrayList<Float> = arrayListOf()
        // 饼状图颜色集合
        val viewDataList: ArrayList<Int> = arrayListOf()
        // 图例表集合
        val legendList: MutableList<ChartLegendView.LegendModel> = mutableListOf()

        // Age mode: one slice per bucket, in agePrefixList order; index i of attributesDetailList
        // is read as bucket i.
        if (mainDimension == "AGE") {
            for (item in agePrefixList.indices) {
                //图表数值
                val value = data?.attributesDetailList?.getOrNull(item)?.let {
                    (it.maleAccount?.toFloat() ?: 0f) + (it.femaleAccount?.toFloat() ?: 0f)
                }
                // A missing bucket, or a null data object, adds a 0 slice and shows "--" in the
                // legend instead of a percentage.
                pieDataList.add(value ?: 0F)
                //图表颜色
                viewDataList.add(Color.parseColor(CusMultiUseData.getColorByKey(ageColorList[item])))
                //图表图例
                val legendStr = if (value == null) {
                    agePrefixList[item] + ageSuffixList[item] + ": --"
                } else {
                    agePrefixList[item] + ageSuffixList[item] + ": " + percentNumberFormat.format(
                        value * 100
                    ) + "%"
                }
                legendList.add(
                    buildLegendModel(CusMultiUseData.getColorByKey(ageColorList[item]), legendStr)
                )
            }
        } else {
            // Gender mode: two slices, male first then female; the colours and legends are added
            // in the same order so they line up.
            val maleValue = data?.allMaleAccount?.toFloat()
            val femaleValue = data?.allFemaleAccount?.toFloat()
            pieDataList.add(maleValue ?: 0F)
            pieDataList.add(femaleValue ?: 0F)
            viewDataList.add(Color.parseColor(CusMultiUseData.getColorByKey("sexMale")))
            viewDataList.add(Color.parseColor(CusMultiUseData.getColorByKey("sexFemale")))
            legendList.add(
                buildLegendModel(
                    CusMultiUseData.getColorByKey("sexMale"),
                    if (maleValue == null) {
                        getString(R.string.str_male) + ": --"
                    } else {
                        getString(R.string.str_male) + ": " + percentNumberFormat.format(maleValue * 100) + "%"
                    }
                )
            )
            legendList.add(
                buildLegendModel(
                    CusMultiUseData.getColorByKey("sexFemale"),
                    if (femaleValue == null) {
                        getString(R.string.str_female) + ": --"
                    } else {
                        getString(R.string.str_female) + ": " + percentNumberFormat.format(femaleValue * 100) + "%"
                    }
                )
            )
        }
        // Slice values and colours are index-aligned lists passed together.
        cus_info_pie.findViewById<PieChartWithTitle>(R.id.pie_view).show(pieDataList, viewDataList)
        cus_info_pie.findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }

    /**
     * Builds a plain (non-spannable) legend entry with a colour key string and its label.
     */
    private fun buildLegendModel(color: String, legendStr: String): ChartLegendView.LegendModel {
        return ChartLegendView.LegendModel().apply {
            showSpannableStr = false
            legendColor = color
            this.legendStr = legendStr
        }
    }

    /**
     * Paged table: row 0 is the header and row r shows data[r - 1]; mainDimension selects the
     * column layout.
     */
    inner class FormAdapter(var data: List<AccFlowCusConstituteModel>) :
        PanelAdapter() {

        private val formatter = FormatUtils.getCustomNumberFormatter(2, 2)

        override fun getRowCount(): Int {
            // Header plus min((page + 1) * 10, size): with 23 items, page 0 gives 11 rows, page 1
            // gives 21, page 2 gives 24.
            return ((if ((page + 1) * 10 >= data.size) {
                data.size
            } else {
                ((page + 1) * 10)
            }) + 1)
        }

        override fun getColumnCount() : Int{
            // Age mode: store, date, then male/female for each of 5 buckets (2 + 10). Gender mode:
            // store, date, 5 male columns (2–6), spacer column 7, 5 female columns (8–12).
            return if (mainDimension == "AGE") 12 else 13
        }

        override fun getItemViewType(row: Int, column: Int): Int {
            // Types map to widths in onCreateViewHolder: 0 keeps the layout width, 1 is 60dp, 2 is
            // 100dp, 3 is the 40dp gender spacer.
            return when (column) {
                0,1 -> 0
                7 -> if (mainDimension == "AGE") 1 else 3
                else -> if (mainDimension == "AGE") 1 else 2
            }
        }

        inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var headerTv: TextView? = itemView.findViewById(R.id.tv_content_1)
            var contentTextView: TextView? = itemView.findViewById(R.id.tv_content_2)
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            // The cast holds because every branch of onCreateViewHolder builds a BaseItemHolder.
            val baseHolder = holder as BaseItemHolder
            if (mainDimension == "AGE") {
                if (row == 0) {
                    setAgeHeader(baseHolder,column)
                } else {
                    setGone(baseHolder.headerTv, false)
                    // Data row r reads item r - 1 because row 0 is the header.
                    baseHolder.contentTextView?.text = getAgeShowData(column,data[row - 1])
                }
            } else {
                if (row == 0) {
                    setGenderHeader(baseHolder,column)
                } else {
                    setGone(baseHolder.headerTv, false)
                    baseHolder.contentTextView?.text = getGenderShowData(column,data[row - 1])
                }
            }
        }

        /**
         * All types inflate the same cell layout; they differ only in the width forced on its
         * layout params.
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            return when (viewType) {
                1 -> {
                    val holder = BaseItemHolder(
                        LayoutInflater.from(parent?.context)
                            .inflate(R.layout.item_simple_form, parent, false)
                    )
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.width = dip2px(60f)
                    holder.itemView.layoutParams = layoutParams
                    holder
                }
                2 -> {
                    val holder = BaseItemHolder(
                        LayoutInflater.from(parent?.context)
                            .inflate(R.layout.item_simple_form, parent, false)
                    )
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.width = dip2px(100f)
                    holder.itemView.layoutParams = layoutParams
                    holder
                }
                3 -> {
                    val holder = BaseItemHolder(
                        LayoutInflater.from(parent?.context)
                            .inflate(R.layout.item_simple_form, parent, false)
                    )
                    val layoutParams = holder.itemView.layoutParams
                    layoutParams.width = dip2px(40f)
                    holder.itemView.layoutParams = layoutParams
                    holder
                }
                else -> {
                    BaseItemHolder(
                        LayoutInflater.from(parent?.context)
                            .inflate(R.layout.item_simple_form, parent, false)
                    )
                }
            }
        }

        /**
         * Header cells that use the upper text line pass true to setGone, and the store and date
         * cells pass false. Column 7 sets nothing.
         */
        private fun setGenderHeader(baseHolder: BaseItemHolder, column: Int) {
            when (column) {
                0 -> {
                    setGone(baseHolder.headerTv, false)
                    baseHolder.contentTextView?.text = getString(R.string.passenger_store)
                }
                1 -> {
                    setGone(baseHolder.headerTv, false)
                    baseHolder.contentTextView?.text = getString(R.string.str_date)
                }
                // (column - 2) % 5 maps columns 2, 3, 5, 6 to buckets 0, 1, 3, 4; column 4, bucket
                // 2, is handled separately so the sex label can sit centred over the middle of its
                // group.
                2,3,5,6 -> {
                    setGone(baseHolder.headerTv, true)
                    baseHolder.headerTv?.text = ""
                    baseHolder.contentTextView?.text =
                        (agePrefixList[(column-2)%5] + ageSuffixList[(column-2)%5])
                }
                // Column 4 centres "male" over the male group and column 10 centres "female" over
                // the female group, both above the bucket-2 label.
                4,10 -> {
                    setGone(baseHolder.headerTv, true)
                    baseHolder.headerTv?.gravity = Gravity.CENTER
                    baseHolder.headerTv?.text =
                        getString(if (column == 4) R.string.str_male else R.string.str_female)
                    baseHolder.contentTextView?.text =
                        (agePrefixList[2] + ageSuffixList[2])
                }
                // (column - 8) % 5 maps columns 8, 9, 11, 12 to buckets 0, 1, 3, 4.
                8,9,11,12 -> {
                    setGone(baseHolder.headerTv, true)
                    baseHolder.headerTv?.text = ""
                    baseHolder.contentTextView?.text =
                        (agePrefixList[(column-8)%5] + ageSuffixList[(column-8)%5])
                }
            }
        }

        private fun getGenderShowData(column: Int, item: AccFlowCusConstituteModel): String {
            // A row with no attribute details shows "--" in every column, including the store name
            // and date.
            if (item.attributesDetailList.isNullOrEmpty()){
                return "--"
            }
            return when (column) {
                0 -> {
                    (item.storeName ?: "--").toString()
                }
                1 -> {
                    (item.time ?: "--").toString()
                }
                // Male counts: column c reads bucket c - 2; a missing bucket or a null count shows
                // "--", and a count is truncated to a whole number.
                2,3,4,5,6 -> {
                    if (column - 2 >= item.attributesDetailList!!.size || item.attributesDetailList!![column - 2].maleNum == null){
                        "--"
                    }else{
                        item.attributesDetailList!![column - 2].maleNum!!.toLong().toString()
                    }
                }
                // Female counts: column c reads bucket c - 8, with the same "--" and truncation
                // rules.
                8,9,10,11,12 -> {
                    if (column - 8 >= item.attributesDetailList!!.size || item.attributesDetailList!![column - 8].femaleNum == null){
                        "--"
                    }else{
                        item.attributesDetailList!![column - 8].femaleNum!!.toLong().toString()
                    }
                }
                else -> ""
            }
        }

        /**
         * Each bucket spans two columns: the prefix is right-aligned over the male column and the
         * suffix left-aligned over the female column, so the two halves read as one label.
         */
        private fun setAgeHeader(baseHolder: BaseItemHolder, column: Int) {
            when (column) {
                0 -> {
                    setGone(baseHolder.headerTv, false)
                    baseHolder.contentTextView?.text = getString(R.string.passenger_store)
                }
                1 -> {
                    setGone(baseHolder.headerTv, false)
                    baseHolder.contentTextView?.text = getString(R.string.str_date)
                }
                // column / 2 - 1 maps 2, 4, 6, 8, 10 to buckets 0–4.
                2,4,6,8,10 -> {
                    setGone(baseHolder.headerTv, true)
                    baseHolder.headerTv?.text = ""
                    baseHolder.headerTv?.text = agePrefixList[column/2-1]
                    baseHolder.headerTv?.gravity = Gravity.END
                    baseHolder.contentTextView?.text = getString(R.string.str_male)
                }
                // (column - 3) / 2 maps 3, 5, 7, 9, 11 to buckets 0–4, matching the even column to
                // the left.
                3,5,7,9,11 -> {
                    setGone(baseHolder.headerTv, true)
                    baseHolder.headerTv?.text = ""
                    baseHolder.headerTv?.text = ageSuffixList[(column-3)/2]
                    baseHolder.headerTv?.gravity = Gravity.START
                    baseHolder.contentTextView?.text = getString(R.string.str_female)
                }
            }
        }

        private fun getAgeShowData(column: Int, item: AccFlowCusConstituteModel): String {
            if (item.attributesDetailList.isNullOrEmpty()){
                return "--"
            }
            return when (column) {
                0 -> {
                    (item.storeName ?: "--").toString()
                }
                1 -> {
                    (item.time ?: "--").toString()
                }
                // Male count for bucket column / 2 - 1, e.g. column 6 gives bucket 2; "--" if the
                // bucket or count is missing.
                2,4,6,8,10 -> {
                    if (column/2-1 >= item.attributesDetailList!!.size || item.attributesDetailList!![column/2-1].maleNum == null){
                        "--"
                    }else{
                        item.attributesDetailList!![column/2-1].maleNum!!.toLong().toString()
                    }
                }
                // Female count for bucket (column - 3) / 2, e.g. column 7 gives bucket 2.
                3,5,7,9,11 -> {
                    if ((column-3)/2 >= item.attributesDetailList!!.size || item.attributesDetailList!![(column-3)/2].femaleNum == null){
                        "--"
                    }else{
                        item.attributesDetailList!![(column-3)/2].femaleNum!!.toLong().toString()
                    }
                }
                else -> ""
            }
        }

    }

    /**
     * Called once per finished load; the dialog closes only after the last pending load, so the
     * order in which loads finish does not matter.
     */
    private fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
        }
    }

    private fun refreshData() {
        showWaitDialog()
        // Two loads follow, and each one decrements the counter once.
        refreshCount = 2
        getAccCusFlowUnitPieData()
        getAccCusFlowUnitChartData()
    }

    private fun loadDefaultData() {
        // The area preparation runs on the IO dispatcher, while the view updates afterwards resume
        // on the main thread.
        lifecycleScope.launch {
            showWaitDialog()
            //获取区域数据
            val requestParam = NativeTreeRequestParam(false, false, listOf(215))
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareAccFlowAreaData(
                    requestParam
                )
            }
            // Counts this preparation step against the initial 3; refreshData resets the counter
            // anyway.
            checkRefreshComplete()

            val areas = StoreAreaDataManager.getAreaList(requestParam.paramKey)
            // The first area becomes the default group selection; the store id stays null.
            if (areas.isNotEmpty()) {
                selectedGroupId = areas[0].id
                selectedName = areas[0].context?.name ?: ""
                filter_txt_2.text = selectedName
            }
            // With nothing to query, an empty pie is drawn and the dialog is closed directly,
            // because no further load would decrement the counter.
            if (selectedGroupId == null && selectedStoreId == null) {
                refreshPieView(null)
                cancleDialog()
            } else {
                refreshData()
            }
        }
    }

    /* 获取饼状图数据 */
    private fun getAccCusFlowUnitPieData() {
        // Runs independently of the table load; the pie is redrawn with empty values on failure,
        // so old figures are not left on screen.
        lifecycleScope.launch {
            //拉取数据
            val getCusFlowUnitPieData = withContext(Dispatchers.IO) {
                CusFlowApi.getAccCusAttrData(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    "BM00019",
                    selectedGroupId,
                    selectedStoreId
                )
            }

            //返回数据
            if (getCusFlowUnitPieData != null && getCusFlowUnitPieData.isSucceed) {
                //获取数据成功
                refreshPieView(getCusFlowUnitPieData.data)
            } else {
                //获取数据失败
                koToast(
                    (if ("null" == getCusFlowUnitPieData?.errorDescription || TextUtils.isEmpty(
                            getCusFlowUnitPieData?.errorDescription
                        )
                    ) {
                        // Used when the error description is empty or the literal string "null".
                        getString(R.string.toast_get_data_faild)
                    } else {
                        getCusFlowUnitPieData?.errorDescription
                    }).toString()
                )
                refreshPieView(null)
            }
            checkRefreshComplete()
        }
    }

    /* 获取表单数据 */
    private fun getAccCusFlowUnitChartData() {
        // page is reset before the fetch so the adapter shows the first ten rows of the new
        // result.
        lifecycleScope.launch {
            //拉取数据
            page = 0
            val getCusFlowUnitChartData = withContext(Dispatchers.IO) {
                CusFlowApi.getAccCusAttrChart(
                    currentDate.startDateLong,
                    currentDate.endDateLong,
                    currentDate.timeType,
                    "BM00019",
                    selectedGroupId,
                    selectedStoreId
                )
            }

            //返回数据
            if (getCusFlowUnitChartData != null && getCusFlowUnitChartData.isSucceed) {
                //获取数据成功
                val data =
                    getCusFlowUnitChartData.data
                // A successful response with null data leaves formData and the table unchanged.
                if (data != null) {
                    formData.clear()
                    formData.addAll(data)
                    loadFormData(false, true)
                }
            } else {
                //获取数据失败
                koToast(
                    (if ("null" == getCusFlowUnitChartData?.errorDescription || TextUtils.isEmpty(
                            getCusFlowUnitChartData?.errorDescription
                        )
                    ) {
                        getString(R.string.toast_get_data_faild)
                    } else {
                        getCusFlowUnitChartData?.errorDescription
                    }).toString()
                )
                // On failure the table is emptied, leaving only the header row.
                formData.clear()
                loadFormData(false, true)
            }
            checkRefreshComplete()
        }
    }

    /**
     * noDelay skips the 500 ms pause used for user gestures, so results that were just fetched
     * appear at once.
     */
    private fun loadFormData(isLoadMore: Boolean = false, noDelay: Boolean = false) {
        lifecycleScope.launch {
            if (!noDelay) {
                delay(500)
            }
            if (isLoadMore) {
                page += 1
            } else {
                page = 0
            }
            // When the current page already covers every row, further load-more is switched off;
            // e.g. 8 rows on page 0 end paging at once.
            if (page == 0) {
                smart_refresh_lay.finishRefresh()
                if ((page + 1) * 10 >= formData.size) {
                    // 数据已全部加载，不再触发加载更多
                    smart_refresh_lay.finishRefreshWithNoMoreData()
                }
            } else {
                smart_refresh_lay.finishLoadMore()
                if ((page + 1) * 10 >= formData.size) {
                    smart_refresh_lay.finishLoadMoreWithNoMoreData()
                }
            }
            scroll_panel?.notifyDataSetChanged()
            // Runs after layout so the measured height is known: page 0 wraps its content, and
            // later pages are capped at 550dp once they grow taller.
            scroll_panel?.post {
                val mMaxHeight = dip2px(550f)
                if (page == 0) {
                    val params = RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    scroll_panel.layoutParams = params
                } else {
                    if (scroll_panel.height > mMaxHeight) {
                        val params = RelativeLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            mMaxHeight
                        )
                        scroll_panel.layoutParams = params
                    }
                }
            }
        }
    }
}
