package com.norbetro.online.fragment.maindashboard

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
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
import com.norbetro.online.activity.dashboard.CusFlowCompareDetailActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.DashBoardDimensionTypes
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.event.XaCusFlowCompareDetailDateEvent
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.dashboard.CusRankImpl
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.model.cusflow.CusCapabilityModel
import com.norbetro.online.retrofit.model.cusflow.CusCombineParam
import com.norbetro.online.retrofit.model.cusflow.CusCombineUtil
import com.norbetro.online.retrofit.model.cusflow.CusFlowCompareAreaModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.viewmodel.CusCompareVm
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import kotlinx.android.synthetic.main.cus_flow_compare_fragment.*
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.backgroundColor

/**
 * Compares customer-flow data across two or more selected stores or areas, showing a chart, a
 * brief table and, in area mode, a ranked store list. The filter state it reads (areaMode, the
 * selected lists and ids, currentDate, currentDimension, availableDimensions) is inherited from
 * CusFilterBaseFragment. Data loads in a chain: a selection change requests capabilities, the
 * capability response rebuilds the dimension list, and that rebuild triggers the compare requests
 * whose observers fill the views.
 */
class CusFlowCompareFragment : CusFilterBaseFragment<CusCompareVm>() {

    /**
     * The enum constant's name is sent as the search-type argument of the area compare requests,
     * so the constant names must match what that request expects.
     */
    enum class SearchType {
        sum,
        avg,
    }

    /**
     * indexTypeMap is lateinit and is written on every refreshDataByArea call, so this must run
     * before any data refresh.
     */
    override fun initVM() {
        indexTypeMap = hashMapOf()
        viewModel = ViewModelProvider(this).get(CusCompareVm::class.java)
    }

    /**
     * Holds capability flags OR-ed over every entry of the last capability response;
     * refreshCabList uses them to decide which dimensions are offered.
     */
    private var cabModel = CusCapabilityModel()
    /**
     * Area-mode detail table for the detail screen: one inner list per area holding that area's
     * index values in time order; leftValueArr holds the time labels and topNameArr the column
     * titles.
     */
    var contentValueArr: ArrayList<ArrayList<String>>? = null
    var leftValueArr: ArrayList<String>? = null
    /**
     * Store-mode counterparts of the area arrays above, rebuilt on each store detail response and
     * sent to the detail screen.
     */
    var storeContentValueArr: ArrayList<ArrayList<String>>? = null
    var storeLeftValueArr: ArrayList<String>? = null
    private var topNameArr: ArrayList<String>? = null
    private var storeTopNameArr: ArrayList<String>? = null
    var xaAreaId: String? = null
    private var aachartView: AAChartView? = null
    /**
     * Maps a dimension constant to the field name passed to the area rank request; a dimension
     * missing from the map passes null.
     */
    private lateinit var indexTypeMap: HashMap<String, String>
    /**
     * Last rank response keyed by "top" and "bottom", cached so toggling the rank order re-renders
     * without a new request.
     */
    private var rankListMap: HashMap<String, List<CusFlowCompareAreaModel>>? = null
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.cus_flow_compare_fragment, container, false)
    }

    private var searchType: SearchType = SearchType.sum
    /**
     * "DESC" shows the top list and "ASC" the bottom list; the value is also handed to the rank
     * widget.
     */
    private var storeRankMode = "DESC"
    private var currentIndexString = ""
    /**
     * setListener runs before refreshStoreRankModeTv, and that call reaches showTopOrBottomRank
     * while rankListMap is still null, so it returns without drawing anything.
     */
    override fun initView() {
        chart_no_content.initNocentView()
        tendency_header_wt.showModeLay(areaMode == "GROUP")
        setListener()
        refreshStoreRankModeTv()
        refreshDataTypeModeTv()
        refreshFilterView()
        refreshViewByAreaType()
    }

    /**
     * Called once stores or areas are loaded; the capability request started here is what
     * eventually triggers the first data load.
     */
    override fun onStoreOrAreaDataInitFinish() {
        refreshCapability()
        refreshBottomFilterTv()
    }

    /**
     * The three rank views take their visibility from whether the fragment is in GROUP mode,
     * evaluated once when the view is initialised.
     */
    private fun refreshViewByAreaType() {
        divider_above_store_rank.setGone(areaMode == "GROUP")
        store_of_area_rank.setGone(areaMode == "GROUP")
        area_store_rank_wt.setGone(areaMode == "GROUP")
    }


    /**
     * Keeps, in CusFlowUtils.dimensionList order, the dimensions the capability flags allow. It
     * then resets the selection to the first one and reloads. first() throws if no dimension
     * passes, so at least one must always be enabled.
     */
    private fun refreshCabList() {
        availableDimensions.clear()
        CusFlowUtils.dimensionList.filter {
            return@filter DashBoardDimensionTypes.checkTypeEnable(
                it,
                cabModel.existPos,
                cabModel.existOutdoor
            )
        }.forEach {
            availableDimensions.add(it)
        }
        currentDimension = availableDimensions.first()
        refreshRightFilterTv()
        refreshData()
    }

    override fun observeData() {
        super.observeData()
        viewModel.capabilityData.observe(viewLifecycleOwner, Observer {
            it?.data?.run {
                // Flags are cleared before OR-ing so a previous selection's capabilities do not
                // carry over; e.g. two stores where only one has POS yield existPos = true. If the
                // response has no data the old flags stay and the list is still rebuilt.
                cabModel.existPos = false
                cabModel.existOutdoor = false
                forEach {
                    cabModel.existOutdoor = cabModel.existOutdoor || it.existOutdoor
                    cabModel.existPos = cabModel.existPos || it.existPos
                }
            }
            refreshCabList()
        })
        // Example with stores A and B and records A@t1, A@t2, B@t1, B@t2: the left labels become
        // [t1, t2] and the content becomes [[A1, A2], [B1, B2]].
        viewModel.cusStoreCompareDetailData.observe(viewLifecycleOwner, Observer {
            it.data?.run {
                val input = CusCombineParam().apply {
                    dimension = currentDimension
                }
                storeTopNameArr = arrayListOf()
                storeContentValueArr = arrayListOf()
                storeLeftValueArr = arrayListOf()
                // Column ids and titles follow the user's selection order, not the response order.
                selectedStoreList.forEach {
                    input.storeOrAreaIDList.add(it.nodeId.orEmpty())
                    storeTopNameArr?.add(it.nodeName.orEmpty())
                }
                it.data?.forEach {
                    // Time labels are taken only from the first selected store's records, in
                    // response order.
                    if (it.storeId == input.storeOrAreaIDList.first()) {
                        storeLeftValueArr?.add(it.dateTime.orEmpty())
                    }
                }

                // The range is 1-based, so the index is shifted back by one to read
                // storeOrAreaIDList.
                for (i in 1..input.storeOrAreaIDList.size) {
                    val arr = arrayListOf<String>()
                    it.data?.forEach {
                        if (it.storeId == input.storeOrAreaIDList[i - 1]) {
                            // Setting currentIndex makes getIndexValue return the value of the
                            // current dimension; null values are skipped, so an inner list can be
                            // shorter than the label list.
                            it.currentIndex = currentDimension
                            it.getIndexValue()?.run {
                                arr.add(this)
                            }
                        }
                    }
                    storeContentValueArr?.add(arr)
                }
                input.inputDataList.addAll(it.data ?: emptyList())
                input.toolTip = CusDataHelper.getToolTipStr(currentDimension)
                refreshChartView(input)
            }
        })

        // Brief rows are rendered from the raw records; ids come from the selection and areaMode
        // is forwarded for the combiner.
        viewModel.cusStoreCompareBriefData.observe(viewLifecycleOwner, Observer {
            val input = CusCombineParam().apply {
                selectedStoreList.forEach {
                    storeOrAreaIDList.add(it.nodeId.orEmpty())
                }
                dimension = currentDimension
                this.areaMode = this@CusFlowCompareFragment.areaMode
            }
            input.inputDataList.addAll(it.data ?: emptyList())
            refreshBriefView(input)
        })

        viewModel.cusAreaCompareDetailData.observe(viewLifecycleOwner, Observer {
            val input = CusCombineParam()
            // selectedAreaIds is a comma-separated string; its first id supplies the time labels
            // for the detail table.
            val firstAreaId = selectedAreaIds.split(",").first()
            topNameArr = arrayListOf()
            contentValueArr = arrayListOf()
            leftValueArr = arrayListOf()
            input.areaMode = areaMode
            input.dimension = currentDimension

            it.data?.run {
                (it.data?.get(firstAreaId) ?: emptyList()).forEach {
                    leftValueArr!!.add(it.dateTime.orEmpty())
                }
                // Columns follow the response map's key order, which need not match the selection
                // order; the title is the name on a key's first record, or empty when that key has
                // no records.
                for (key in keys) {
                    input.storeOrAreaIDList.add(key)
                    val title = if (this[key]?.isNullOrEmpty() == false) {
                        this[key]?.first()?.name.orEmpty()
                    } else {
                        ""
                    }
                    topNameArr?.add(title)

                    val arr = arrayListOf<String>()
                    (it.data?.get(key) ?: emptyList()).forEach {
                        // Each record is tagged with its area key, the current dimension and a
                        // key-to-name entry before the chart combiner reads it.
                        it.keyId = key
                        it.currentIndex = currentDimension
                        it.nameMap[key] = it.name.orEmpty()
                        input.inputDataList.add(it)
                        it.getIndexValue()?.run {
                            arr.add(this)
                        }
                    }
                    contentValueArr?.add(arr)
                }
            }
            input.toolTip = CusDataHelper.getToolTipStr(currentDimension)
            refreshChartView(input)
        })
        viewModel.cusAreaCompareBriefData.observe(viewLifecycleOwner, Observer {
            val input = CusCombineParam().apply {
                this.areaMode = this@CusFlowCompareFragment.areaMode
                dimension = currentDimension
            }
            // Same tagging as the detail observer except currentIndex; the brief combiner receives
            // every area's records in one list.
            it.data?.forEach {
                val key = it.key
                input.storeOrAreaIDList.add(key)
                (it.value ?: emptyList()).forEach {
                    it.keyId = key
                    it.nameMap[key] = it.name.orEmpty()
                    input.inputDataList.add(it)
                }
            }
            refreshBriefView(input)
        })
        //区域排行榜
        viewModel.cusAreaComparelStoreRankData.observe(viewLifecycleOwner, Observer {
            it.data?.run {
                // Cache the whole response so the rank-order toggle can switch lists without
                // asking again.
                rankListMap = it.data
                showTopOrBottomRank(rankType, rankListMap)
            }
        })
    }

    /**
     * Kept in step with storeRankMode by refreshStoreRankModeTv and used as the key into
     * rankListMap.
     */
    private var rankType = "top"

    /**
     * Returns early on a null map or an empty list. It then finds the largest index value, which
     * every rank item reports as its total. Values have "%" removed and are parsed as doubles,
     * null counting as 0.00. A non-numeric string throws NumberFormatException. Example: "12.5%",
     * "30%", "8%" give counts 12.5, 30 and 8 with total 30.0.
     */
    private fun showTopOrBottomRank(type: String, data: HashMap<String, List<CusFlowCompareAreaModel>>?) {
        if (data == null) {
            return
        }
        val rankData: List<CusFlowCompareAreaModel>? = data[type]
        if (rankData?.size == 0) {
            return
        }
        val list = arrayListOf<CusRankImpl>()
        // Starting at 0.0 means the shared total never drops below zero, even if every value is
        // negative.
        var temCount: Double? = 0.0
        rankData!!.forEach {
            it.currentIndex = currentDimension
            val value = (it.getIndexValue()?.replace("%", "") ?: "0.00").toDouble()
            if(temCount!! < value){
                temCount = value
            }
        }

        rankData.forEach {
            // Each item reads its model when the widget asks, so getIndexValue uses the
            // currentIndex set in the loop above.
            list.add(object : CusRankImpl() {
                override fun getTitle(): String {
                    // The title is looked up in the record's nameMap by its uuidStoreId; a missing
                    // entry shows as an empty string.
                    return it.nameMap[it.uuidStoreId.orEmpty()].orEmpty()
                }


                override fun getContentStr(): String {
                    return it.getIndexValue().toString()
                }

                override fun getCount(): Double {
                    return (it.getIndexValue()?.replace("%", "") ?: "0.00").toDouble()
                }
                override fun getTotal(): Double {
                    return temCount?.toDouble()!!
                }

            })
        }
        area_store_rank_wt.setRankData(list, storeRankMode)
    }

    /**
     * When the combiner returns null, the container shows an empty-state view and the chart
     * reference is cleared. The next valid options then create a new AAChartView instead of
     * drawing into one that was removed. Otherwise the existing chart is reused and redrawn.
     */
    private fun refreshChartView(input: CusCombineParam? = null) {
        val options = CusCombineUtil.combineDataForChart(input)
        if (options == null) {
            aa_chart_lay.removeAllViews()
            aachartView = null
            aa_chart_lay.addView(NoContentLoadView(requireContext()).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT
                )
                initNocentView()
            })
            return
        }
        if (aachartView == null) {
            aachartView = AAChartView(context)
            aa_chart_lay.removeAllViews()
            aa_chart_lay.addView(aachartView)
        }
        aachartView?.run {
            aa_drawChartWithChartOptions(options)
        }
    }

    /**
     * Store mode asks with store ids and any other mode with area ids; the answer arrives through
     * the capabilityData observer.
     */
    private fun refreshCapability() {
        if (areaMode == "STORE") {
            //选门店的能力
            viewModel.getStoreOrGroupCapability(null, selectedStoreIds)
        } else {
            //选区域的能力
            viewModel.getStoreOrGroupCapability(selectedAreaIds, null)
        }
    }

    override fun refreshData() {
        if (areaMode == "GROUP") {
            refreshDataByArea()
        } else {
            refreshDataByStore()
        }
    }

    /**
     * Standard and accurate authority each need one module; any other mode requires both.
     */
    override fun getCusFilterAuthModules(): List<String> {
        return when (authorityMode) {
            AuthorityHelper.AUTHORITY_MODE.STANDARD -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name)
            AuthorityHelper.AUTHORITY_MODE.ACCURATE -> listOf(AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
            else -> listOf(
                AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name, AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name
            )
        }
    }

    /**
     * Needs at least two areas. The compare request is sent twice, differing only in the boolean
     * flag, and the results come back through the area detail and brief observers. Start and end
     * times are sent as decimal strings of their long values.
     */
    private fun refreshDataByArea() {
        //至少选择两个区域进行对比
        if (selectedAreaList.size < 2) {
            return
        }
        viewModel.getGroupCompareData(
            selectedAreaIds,
            currentDate.startDateLong.toString(),
            currentDate.endDateLong.toString(),
            currentDate.timeType,
            true,
            searchType.name
        )

        viewModel.getGroupCompareData(
            selectedAreaIds,
            currentDate.startDateLong.toString(),
            currentDate.endDateLong.toString(),
            currentDate.timeType,
            false,
            searchType.name
        )

        //客流指标与对比接口指标  单独处理
        indexTypeMap["IN_DOOR"] = "indoorCount"  //室内人数
        indexTypeMap["OUT_DOOR"] = "outdoorCount"  //室外人数
        indexTypeMap["IN_DOOR_CONVERSIONS_RATE"] = "indoorConversionsRate"  //进店转化率
        indexTypeMap["CUSTOMER_PER_AREA"] = "customerPerArea"  //平均区域人流量
        indexTypeMap["POS_AMOUNT"] = "posAmount"
        indexTypeMap["POS_TRADE"] = "posTrade"  //交易笔数
        indexTypeMap["TRADE_CONVERSIONS_RATE"] = "tradeConversionsRate"  //成单率
        indexTypeMap["AMOUNT_PERTRADE"] = "amountPerTrade"
        indexTypeMap["AMOUNT_PERCUSTOMER"] = "amountPerCustomer"

        var startTimeLong = currentDate.startDateLong.toString()
        var endTimeLong = currentDate.endDateLong.toString()

        //排行榜
        viewModel.getAreaStoreRankData(
            selectedAreaIds,
            startTimeLong,
            endTimeLong,
            currentDate.timeType,
            indexTypeMap[currentDimension]
        )

    }

    /**
     * Needs at least two stores; as in area mode, two requests differ only in the boolean flag. No
     * search type or rank request is sent in store mode.
     */
    private fun refreshDataByStore() {
        //至少选择两个门店进行对比
        if (selectedStoreList.size < 2) {
            return
        }

        viewModel.getStoreCompareData(
            selectedStoreIds, currentDate.startDateLong.toString(), currentDate.endDateLong.toString(),
            currentDate.timeType, true
        )

        viewModel.getStoreCompareData(
            selectedStoreIds, currentDate.startDateLong.toString(), currentDate.endDateLong.toString(),
            currentDate.timeType, false
        )
    }

    private fun setListener() {
        // Declared outside the click listener, so the event persists between clicks; if areaMode
        // is neither value, the previous event (or null) is posted.
        var targetEvent: XaCusFlowCompareDetailDateEvent? = null
        check_detail_tv.setOnClickListener {

            when (areaMode) {
                "STORE" -> {
                    //点击查看详情把数据准备好（门店）
                    targetEvent = XaCusFlowCompareDetailDateEvent(storeLeftValueArr, storeTopNameArr, storeContentValueArr)
                }
                "GROUP" -> {
                    //点击查看详情把数据准备好（区域）
                    targetEvent = XaCusFlowCompareDetailDateEvent(leftValueArr, topNameArr, contentValueArr)
                }
            }

            targetEvent?.run {
                dateStr = currentDate.getDatePeriodDescribe()
                areaMode = this@CusFlowCompareFragment.areaMode
                dimensionName = CusFlowUtils.getDataDescribe(currentDimension, requireContext())
            }

            // The event is posted sticky before the activity starts, so the detail screen can read
            // it after it registers. Its arrays stay null until a detail response has arrived.
            EventBus.getDefault().postSticky(targetEvent)
            startActivity(Intent(requireContext(), CusFlowCompareDetailActivity::class.java))
        }

        tendency_header_wt.apply {
            findViewById<TextView>(R.id.mode_tv).setOnClickListener {
                // Toggles between sum and average and reloads; only the area requests send this
                // value.
                searchType = if (searchType == SearchType.sum) {
                    SearchType.avg
                } else {
                    SearchType.sum
                }
                refreshDataTypeModeTv()
                refreshData()
            }
        }
        //区域内门店排行的排序
        store_of_area_rank.apply {
            findViewById<TextView>(R.id.mode_tv).setOnClickListener {
                // Only flips the order and re-renders from the cached rank data; no request is
                // made.
                storeRankMode = if (storeRankMode == "DESC") {
                    "ASC"
                } else {
                    "DESC"
                }
                refreshStoreRankModeTv()
            }
        }
    }

    /**
     * Shows the selected count for the current mode, or a prompt when nothing is selected.
     */
    override fun refreshBottomFilterTv() {
        when (areaMode) {
            "STORE" -> {
                if (selectedStoreList.size == 0) {
                    filter_txt_bottom.text = getString(R.string.pls_choose)
                } else {
                    filter_txt_bottom.text = getString(R.string.have_choosen_stores).format(
                        selectedStoreList.size
                    )
                }
            }
            "GROUP" -> {
                if (selectedAreaList.size == 0) {
                    filter_txt_bottom.text = getString(R.string.pls_choose)
                } else {
                    filter_txt_bottom.text = getString(R.string.str_area_in_total).format(
                        selectedAreaList.size
                    )
                }
            }
        }

    }


    private fun refreshDataTypeModeTv() {
        if (searchType == SearchType.sum) {
            tendency_header_wt.refreshModeTv(resources.getString(R.string.str_total))
        } else {
            tendency_header_wt.refreshModeTv(resources.getString(R.string.str_average))
        }


    }

    /**
     * DESC maps to the "top" list and ASC to "bottom"; the re-render needs rankType set first.
     */
    private fun refreshStoreRankModeTv() {
        if (storeRankMode == "DESC") {
            store_of_area_rank.refreshModeTv(resources.getString(R.string.str_top_10))
            rankType = "top"
        } else {
            rankType = "bottom"
            store_of_area_rank.refreshModeTv(resources.getString(R.string.str_bottom_10))
        }

        //展示top或者Bottom
        showTopOrBottomRank(rankType, rankListMap)
    }

    /**
     * Gives the base class the container for its date, type and store filter views.
     */
    override fun getFilterVp(): ViewGroup {
        return filter_date_type_store_lay
    }

    /**
     * A new area selection goes through the capability request, which rebuilds the dimensions and
     * reloads the data.
     */
    override fun onAreaChoose(node: CommonListNode) {
        super.onAreaChoose(node)
        refreshBottomFilterTv()
        refreshCapability()
    }

    override fun onStoreChoose(node: CommonListNode) {
        super.onStoreChoose(node)
        refreshBottomFilterTv()
        refreshCapability()
    }

    /**
     * A date change keeps the current dimensions and reloads directly, skipping the capability
     * request.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        super.onDatePicked(date)
        refreshData()
        refreshLeftFilterTv()
    }

    /**
     * The new dimension is stored in currentIndexString, and the reload uses the current filters.
     */
    override fun onDimensionChanged(dimension: String) {
        currentIndexString = dimension
        refreshData()
    }

    /**
     * Clears the table, then adds a 0.5dp divider above each row. Every cell is capped at two
     * lines before its row view is built.
     */
    private fun refreshBriefView(input: CusCombineParam) {
        val rowArr = CusCombineUtil.combineDataForBriefView(input, requireContext())
        store_average_lay.removeAllViews()
        rowArr.forEach {
            it.forEach {
                it.maxLine = 2
            }
            val view = PatrolTableRowItemView(requireContext())

            view.setContentRowList(it)
            val divider = View(context)
            divider.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, dip2px(0.5f)
            )
            divider.backgroundColor = Color.parseColor("#E4E8EE")
            store_average_lay.addView(divider)
            store_average_lay.addView(view)
        }
    }
}
