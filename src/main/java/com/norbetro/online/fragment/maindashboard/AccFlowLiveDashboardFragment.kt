/*
 * Shows a live dashboard of customer-flow and sales indexes for one chosen group or store over a
 * chosen date range, with index tiles, a trend chart, averages, a rank list and weather.
 * onViewCreated registers for EventBus and runs initData, initView and loadDefaultData, which
 * picks the first area group and calls refreshData. Each loaded response list is parsed into
 * indexData and indexChatData, keyed by index type. In those maps, list position 0 holds the
 * current period and later positions hold comparison periods. refreshIndexView and
 * refreshChartView read those maps using indexType, selectDateIndex and isChain. refreshCount
 * tracks the parallel loads so that the wait dialog and the pull-to-refresh spinner close only
 * after the last one reports through checkRefreshComplete.
 */
package com.norbetro.online.fragment.maindashboard

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.dashboard.AccFlowOverviewActivity
import com.norbetro.online.activity.dashboard.CusFlowRankActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.CusRankImpl
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.cusflow.AccBusinessIndexChartModel
import com.norbetro.online.retrofit.model.cusflow.AccFlowTendencyModel
import com.norbetro.online.retrofit.model.cusflow.AccRealtimeIndexFlowModel
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.stringToString
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.TypeShowWidget

import java.io.Serializable

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Receives index choices from TypeShowWidget and date picks from PickerViewHelper, and reacts to
 * each by redrawing or reloading.
 */
class AccFlowLiveDashboardFragment : BaseFragment(), TypeShowWidget.TypeChooseListener,
    PickerViewHelper.OnDatePickListener {

    companion object {
        /**
         * Sent as requestClassName in the selector request, so onStoreOrAreaChosen can ignore
         * selector results that belong to other screens.
         */
        const val TAG = "AccFlowLiveDashboardFragment"
    }
    /**
     * A timeType of "HOUR" switches chart keys, the x-axis and weather handling to hourly mode;
     * any other value uses one point per day.
     */
    internal lateinit var currentDate: PickerDateBaseModel //当前选择的时间格式
    /**
     * Kept exclusive with selectedStoreId: choosing a store clears this field, and the rank list
     * and enterprise labels depend on it being non-null.
     */
    internal var selectedGroupId: String? = null    //选择的企业ID
    /**
     * When non-null, weather is loaded and the flow, sales and customer requests are narrowed to
     * this one store.
     */
    internal var selectedStoreId: String? = null    //选择的门店ID
    private var selectedName: String? = null        //选择的企业/门店名称
    /**
     * Index into the parallel lists dateOptions, dateTypeIndexes, dateTongList, dateChainList and
     * dateDescOptions: 0 today, 1 yesterday, 2 this week, 3 this month.
     */
    internal var selectDateIndex = 0
    private var aachartView: AAChartView? = null    //显示曲线
    /**
     * Together with businessEndHour this gives an inclusive hour range for the hourly x-axis. For
     * example, 9 to 21 gives 13 labels, "09:00" through "21:00".
     */
    internal var businessStartHour = 0    //营业开始时间，小时数，如：1
    internal var businessEndHour = 23        //营业结束时间，小时数，如：22
    private lateinit var colorList: List<String>
    internal lateinit var dateOptions: List<String>
    private lateinit var dateTongList: List<String>
    private lateinit var dateChainList: List<String>
    private lateinit var dateChainTongList: List<String>
    private lateinit var dateDescOptions: List<String>
    /**
     * Parallel to dateOptions, with one value per date option.
     */
    internal lateinit var dateTypeIndexes: List<Int>
    private lateinit var typeShowList: List<String>
    private lateinit var typeEnableList: List<Boolean>
    /**
     * true compares with the previous period (labels from dateChainList), false compares with the
     * same period a year earlier (labels from dateTongList).
     */
    internal var isChain = true    //是否环比（or 同比）
    internal var indexType = "CUSTOMER_PERSON_NUM"    //默认统计指标
    /**
     * Kept so that onTypeChoose can redraw the chart with weather tooltips without reloading the
     * weather.
     */
    internal var weatherRespList: List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null    //天气数据
    private val typeDataList = ArrayList<TypeShowModel>()    //指标列表显示数据

    /**
     * Filled by buildIndexData with one list per entry of typeShowList, so types that are not
     * shown never get a key here.
     */
    private val indexData = HashMap<String, ArrayList<String>>()    //指标数据，0:当前值，其他：临近时间值
    /**
     * Each map goes from a time key to a value. Hourly keys look like "HH:00" and daily keys look
     * like yyyyMMdd, so they match the keys refreshChartView builds.
     */
    private val indexChatData = HashMap<String, ArrayList<Map<String, Double>>>()    //曲线图数据，0:当前值，其他：临近时间值
    /**
     * Number of grid columns in the index tile widget. initData sets it to fit the number of
     * tiles.
     */
    private var typeShowSpan: Int = 3
    /**
     * refreshData resets it to 4 and each finished load counts it down. onTypeChoose sets it to 1
     * because only the rank reload runs in that case.
     */
    private var refreshCount: Int = 4    //异步加载计数器

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.activity_accflowlivedashboard, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Subscribes to StoreSelectorResultEvent. It is paired with unregister in onDestroyView,
        // so no result reaches a view that has been destroyed.
        EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
        // initData must run before initView, because initView reads dateDescOptions and
        // typeShowList is needed by every later build step.
        initData()
        initView()
        loadDefaultData()
    }

    override fun onDestroyView() {
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initData() {
        dateOptions = listOf(
            resources.getString(R.string.txt_today),
            resources.getString(R.string.txt_yesterday),
            resources.getString(R.string.this_week),
            resources.getString(R.string.this_moth)
        )
        // Position i here belongs to date option i in dateOptions.
        dateTypeIndexes = listOf(11, 10, 12, 13)
        // The this-week slot is "--" because there is no year-over-year label for a week. The mode
        // toggle refuses to switch to that comparison for this week.
        dateTongList = listOf(
            getString(R.string.str_same_day_lst_year),
            getString(R.string.str_same_day_lst_year),
            "--",
            getString(R.string.str_same_month_lst_year)
        )
        dateChainList = listOf(
            getString(R.string.txt_yesterday),
            getString(R.string.str_day_before_yesterday),
            getString(R.string.last_week),
            getString(R.string.last_moth)
        )
        // Label for a third chart series. It only has entries for the today and yesterday options.
        dateChainTongList = listOf(
            getString(R.string.last_week_this_day),
            getString(R.string.last_week_this_day)
        )
        // One color per chart series, matched by series position, so at most three series can be
        // colored.
        colorList = listOf("#2E89FA", "#2CCAB9", "#FDC201")
        // The two capability flags decide which index tiles appear and how many columns the grid
        // uses.
        val posSupport = DataManager.instance.posSupportAble_2
        val outdoor = DataManager.instance.outdoorSupportAble
        //POS启用&&室外启用
        if (posSupport && outdoor) {
            typeShowSpan = 3
            typeShowList = listOf(
                "CUSTOMER_PERSON_NUM", "INDOOR_COUNT", "OUTDOOR_COUNT",
                "INDOOR_CONVERSIONS_RATE", "SALES", "POS_TRADE",
                "TRADE_CONVERSIONS_RATE", "AMOUNT_PER_TRADE", "JOINT_RATE"
            )
        }
        //POS启用&&室外禁用
        else if (posSupport && !outdoor) {
            typeShowSpan = 4
            typeShowList = listOf(
                "CUSTOMER_PERSON_NUM","INDOOR_COUNT", "SALES", "POS_TRADE",
                "TRADE_CONVERSIONS_RATE", "AMOUNT_PER_TRADE", "JOINT_RATE"
            )
        }
        //POS禁用&&室外启用
        else if (!posSupport && outdoor) {
            typeShowSpan = 4
            typeShowList =
                listOf(
                    "CUSTOMER_PERSON_NUM",
                    "INDOOR_COUNT",
                    "OUTDOOR_COUNT",
                    "INDOOR_CONVERSIONS_RATE"
                )
        }
        //POS禁用&&室外禁用
        else if (!posSupport && !outdoor) {
            typeShowSpan = 2
            typeShowList = listOf(
                "CUSTOMER_PERSON_NUM",
                "INDOOR_COUNT"
            )
        }
        // Builds one tile model per shown index type. content1 is the unit label, and tipContent
        // is only non-empty for the two conversion-rate indexes.
        typeShowList.forEach {
            TypeShowModel().also { model ->
                model.type = it
                model.content1 = when (it) {
                    "CUSTOMER_PERSON_NUM" -> getString(R.string.str_customer_unit)
                    "INDOOR_COUNT" -> getString(R.string.str_traffic_in_unit)
                    "OUTDOOR_COUNT" -> getString(R.string.str_traffic_pass_unit)
                    else -> CusFlowIndexUtil.getIndexResId(requireContext(),it)
                }
                model.tipContent = when(it){
                    "INDOOR_CONVERSIONS_RATE"->getString(R.string.str_indoor_conversion_describe)
                    "TRADE_CONVERSIONS_RATE"->getString(R.string.str_trade_conversion_describe)
                    else->""
                }
                typeDataList.add(model)
            }
        }
        // The default is today, which matches selectDateIndex 0.
        currentDate = PickerDateBaseModel.getToday()
        val today = PickerDateBaseModel.getToday()
        val yesterday = PickerDateBaseModel.getYesterday()
        // Filter labels parallel to dateOptions. The day options add a yyyy-MM-dd date after the
        // label, while the week and month options use the model's own custom text.
        dateDescOptions = listOf(
            resources.getString(R.string.txt_today) + " " + DateUtils.longToStringNew(
                today.startDateLong,
                "yyyy-MM-dd"
            ),
            resources.getString(R.string.txt_yesterday) + " " + DateUtils.longToStringNew(
                yesterday.startDateLong,
                "yyyy-MM-dd"
            ),
            PickerDateBaseModel.getThisWeek(requireContext()).customiseDateStr,
            PickerDateBaseModel.getThisMonth(requireContext()).customiseDateStr
        )
    }

    private fun initView() {
        // These sections are hidden from the start, and nothing in this dashboard makes them
        // visible again.
        requireView().findViewById<DashBoardHeaderView>(R.id.group_ana_wt).visibility = View.GONE
        requireView().findViewById<NoContentLoadView>(R.id.unit_no_data).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.pie_wt_lay).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.store_average_lay).visibility = View.GONE
        //统计日期
        requireView().findViewById<TextView>(R.id.filter_txt_1).text =
            dateDescOptions[selectDateIndex]
        //标题
        requireView().findViewById<CustomerInfoPieChart>(R.id.gender_pie_wt)
            .findViewById<TextView>(R.id.title_tv).setText(R.string.str_gender_distribution)
        requireView().findViewById<CustomerInfoPieChart>(R.id.age_pie_wt)
            .findViewById<TextView>(R.id.title_tv).setText(R.string.str_age_distribution)
        requireView().findViewById<CustomerInfoPieChart>(R.id.cus_type_pie_wt)
            .findViewById<TextView>(R.id.title_tv).setText(R.string.str_customer_type)
        //空白页
        requireView().findViewById<NoContentLoadView>(R.id.unit_no_data).initNocentView()
        //Tips弹框
        requireView().findViewById<ImageView>(R.id.tip_iv).setOnClickListener(TipIconClickListener(this))
        //下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener { refreshData() }
        //选择门店
        requireView().findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            // The request is posted as a sticky event before the activity starts, so it is still
            // delivered to a subscriber that registers after the post. The selected node comes
            // back as a StoreSelectorResultEvent.
            val intent = Intent(requireActivity(), StoreSelectorActivity::class.java)
            intent.putExtra(
                "Capability",
                215
            )
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(intent)
        }
        //统计日期
        requireView().findViewById<RelativeLayout>(R.id.filter_lay_1)
            .setOnClickListener(DateFilterClickListener(this))
        //指标选择
        requireView().findViewById<TypeShowWidget>(R.id.type_show_wt).typeChooseListener = this
        //查看曲线图
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
            .findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener {
                // Leaves without opening the overview when AuthorityHelper rejects the two
                // store-flow authorities.
                if (!AuthorityHelper.checkAuthorities(
                        listOf(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt),
                        true
                    )
                ) {
                    return@setOnClickListener
                }
                // Passes a copy of the current range with the same timeType to the overview
                // screen.
                val customise =
                    PickerViewHelper.makeDate(
                        currentDate.startDateLong,
                        currentDate.endDateLong
                    )
                customise.timeType = currentDate.timeType
                val intent = Intent(requireContext(), AccFlowOverviewActivity::class.java)
                intent.putExtra("SELECT_DATE", customise as Serializable)
                // Today and yesterday pass option 1; this week and this month pass option 4.
                intent.putExtra("SELECT_DATE_OPTION", if (listOf(0, 1).contains(selectDateIndex)) {
                    1
                } else {
                    4
                })
                intent.putExtra("KEY_GROUP_ID", selectedGroupId)
                intent.putExtra("KEY_STORE_ID", selectedStoreId)
                intent.putExtra("KEY_STORE_NAME", selectedName)
                startActivity(intent)
            }
        //同环比切换
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
            .findViewById<TextView>(R.id.mode_tv)
            .setOnClickListener {
                // For this week there is no year-over-year comparison, so switching from chain to
                // year-over-year is refused. Switching back from year-over-year to chain is still
                // allowed.
                if (selectDateIndex == 2 && isChain) {
                    koToast(resources.getString(R.string.str_wow_not_support))
                    return@setOnClickListener
                }
                // Changing the comparison changes which periods are requested, so all data is
                // reloaded, not just redrawn.
                isChain = !isChain
                requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
                    .refreshCompareTxt(if (isChain) {
                        "HUAN"
                    } else {
                        "TONG"
                    })
                showWaitDialog()
                refreshData()
            }
        // Sets the initial comparison label to match the default isChain value.
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
            .refreshCompareTxt(if (isChain) {
                "HUAN"
            } else {
                "TONG"
            })
        //统计数据更多
        requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setSubTitle(
            CusFlowIndexUtil.getIndexResId(requireContext(),indexType) ?: ""
        )
        // Opens the full rank screen for the current index and date range, but only when the user
        // has the flow-rank authority.
        requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header)
            .findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener details@{
                if (!checkFlowRankAuthority()) {
                    return@details
                }
                val intent = Intent(requireContext(), CusFlowRankActivity::class.java)
                intent.putExtra(
                    "Capability",
                    215
                )
                intent.putExtra("DEFAULT_INDEX_TYPE", indexType)
                intent.putExtra("SELECT_DATE", currentDate as Serializable)
                startActivity(intent)
            }
    }

    /**
     * The chart is redrawn from data already cached in indexChatData and weatherRespList, without
     * a request. Only the rank depends on the index type on the server side. Setting refreshCount
     * to 1 lets that single rank load close the dialog.
     */
    override fun onTypeChoose(types: String) {
        indexType = types
        requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setSubTitle(
            CusFlowIndexUtil.getIndexResId(requireContext(),types) ?: ""
        )
        refreshChartView(weatherRespList)
        if (checkFlowRankAuthority() && selectedGroupId != null) {
            showWaitDialog()
            refreshCount = 1
            refreshStoreRankData()
        }
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
    }

    /**
     * The label comes from selectDateIndex, not from date, so selectDateIndex has to be updated
     * before this callback runs.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
        requireView().findViewById<TextView>(R.id.filter_txt_1).text =
            dateDescOptions[selectDateIndex]
        showWaitDialog()
        refreshData()
    }

    /**
     * A store choice clears the group and hides the rank section, because ranks are only loaded
     * for groups. A group choice clears the store. Any other node type is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != TAG) {
            return
        }
        when (event.param.rootNode.nodeType) {
            CommonSelectorNodeType.NODE_STORE -> {
                // A null id becomes "", which keeps the store non-null so refreshData still loads
                // weather for it.
                selectedStoreId = event.param.rootNode.nodeId ?: ""
                selectedGroupId = null
                selectedName = event.param.rootNode.nodeName
                requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedName
                requireView().findViewById<LinearLayout>(R.id.store_rank_lay).visibility = View.GONE
                showWaitDialog()
                refreshData()
            }
            CommonSelectorNodeType.NODE_GROUP -> {
                selectedGroupId = event.param.rootNode.nodeId ?: ""
                selectedStoreId = null
                selectedName = event.param.rootNode.nodeName
                requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedName
                showWaitDialog()
                refreshData()
            }
            else -> {
            }
        }
    }

    //Activity选择器相关配置
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        // Asks for a single-choice selector limited to capability 215, where only group and store
        // nodes can be picked. It is tagged with TAG so that the result is accepted in
        // onStoreOrAreaChosen.
        val requestParam = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose=true
        filterParam.showInStoreArea=false
        filterParam.filterNoStore=true
        filterParam.filterNoDeviceGroup=true
        filterParam.cabList= arrayListOf(215)
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP,CommonSelectorNodeType.NODE_STORE)
        filterParam.authModules=listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        requestParam.requestCode = 16711681
        requestParam.filterParam = filterParam
        requestParam.requestClassName = TAG
        return SelectorRequestEvent(requestParam)
    }

    private fun checkFlowRankAuthority(): Boolean {
        return AuthorityHelper.checkAuthority(AuthorityTypes.flowRankingJz)
    }

    //检查刷新是否完成
    internal fun checkRefreshComplete() {
        refreshCount--
        if (refreshCount <= 0) {
            cancleDialog()
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
        }
    }

    //刷新天气视图
    internal fun refreshDayWeatherView(data: List<StoreBasics.WeatherBean>?) {
        // The weather icon needs a store, hourly mode and at least one weather entry. In every
        // other case the icon is cleared.
        if (selectedStoreId != null && currentDate.timeType == "HOUR" && !data.isNullOrEmpty()) {
            requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
                .setWeatherIcon(data[0])
        } else {
            requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt)
                .setWeatherIcon(null)
        }
    }

    //组装指标数据
    internal fun buildIndexData(
        flowRespList: List<CommonResp<AccRealtimeIndexFlowModel>?>,
        poseRespList: List<CommonResp<Map<String, Any>>?>,
        customerRespList: List<CommonResp<Map<String, Any>>?>
    ) {
        // Responses are added in list order, so position i in every index list comes from response
        // i (current period first). An index that is not in typeShowList has no key, and the ?.add
        // call skips it without error.
        indexData.clear()
        typeShowList.forEach { indexData[it] = ArrayList() }
        // Flow responses feed three indexes, POS responses feed five and customer responses feed
        // one. A null response still adds an entry, which keeps the positions aligned.
        for (data in flowRespList) {
            indexData["INDOOR_COUNT"]?.add(FormatUtils.formatString(data?.data?.current?.trafficInSum?.toString(), 0))
            indexData["OUTDOOR_COUNT"]?.add(FormatUtils.formatString(data?.data?.current?.trafficPassingSum?.toString(), 0))
            indexData["INDOOR_CONVERSIONS_RATE"]?.add(FormatUtils.formatPercentString(data?.data?.current?.walkInRateSum?.toString(), 2))
        }
        for (data in poseRespList) {
            indexData["JOINT_RATE"]?.add(FormatUtils.formatStringSimple(data?.data?.get("jointRate")?.toString(), 2))
            indexData["AMOUNT_PER_TRADE"]?.add(FormatUtils.formatString(data?.data?.get("amountPerTrade")?.toString(), 2))
            indexData["SALES"]?.add(FormatUtils.formatString(data?.data?.get("posAmount")?.toString(), 2))
            indexData["POS_TRADE"]?.add(FormatUtils.formatString(data?.data?.get("posNums")?.toString(), 0))
            indexData["TRADE_CONVERSIONS_RATE"]?.add(FormatUtils.formatPercentString(data?.data?.get("tradeConversionsRate")?.toString(), 2))
        }

        for (data in customerRespList) {
            indexData["CUSTOMER_PERSON_NUM"]?.add(FormatUtils.formatString(data?.data?.get("customerPersonNum")?.toString(),0))
        }

    }

    //组装指标曲线数据
    internal fun buildChatData(
        flowRespList: List<CommonResp<AccRealtimeIndexFlowModel>?>, poseChatRespList: List<CommonResp<List<AccBusinessIndexChartModel>>?>,
        customerChatRespList: List<CommonResp<AccFlowTendencyModel>?>
    ) {
        // Uses the same positional rule as buildIndexData: chart list i comes from response i, and
        // only indexes that are shown get a list.
        indexChatData.clear()
        typeShowList.forEach { indexChatData[it] = ArrayList() }
        for (data in flowRespList) {
            indexChatData["INDOOR_COUNT"]?.add(buildFlowValueMap(data?.data?.current?.trafficInList, true))
            indexChatData["OUTDOOR_COUNT"]?.add(buildFlowValueMap(data?.data?.current?.trafficPassingList, true))
            indexChatData["INDOOR_CONVERSIONS_RATE"]?.add(buildFlowValueMap(data?.data?.current?.walkInRateList, true, 100))
        }
        for (data in poseChatRespList) {
            val poseDatList = data?.data ?: emptyList()
            buildPoseChartData(poseDatList)
        }
        for (data in customerChatRespList) {
            val mapList= HashMap<String,Double>()
            data?.data?.current?.forEach {
                // Hourly keys are used as received. Daily keys are converted from yyyy-MM-dd to
                // yyyyMMdd so they match the day keys built in refreshChartView.
                mapList[ if (currentDate.timeType == "HOUR") it.time ?: "" else stringToString(it.time ?: "", "yyyy-MM-dd", "yyyyMMdd")] = it.getValue_2()?:0.0
            }
            indexChatData["CUSTOMER_PERSON_NUM"]?.add(mapList)
        }
    }

    //组装客流数据，time长度不大于2时以空字符串为key
    private fun buildFlowValueMap(dataList: List<Map<String, Any?>>?, isFlow: Boolean, ratio: Int = 1): Map<String, Double> {
        // ratio scales each value; a ratio of 100 turns a rate fraction like 0.235 into 23.5. A
        // missing value counts as 0.0. A null time, or one with two characters or fewer, is stored
        // under "", so later such entries overwrite earlier ones.
        val resultMap = HashMap<String, Double>()
        dataList?.forEach {
            val time = it["time"]?.toString()
            resultMap[if (time != null && time.length > 2) formatDate(time, isFlow) else ""] = (it["value"]?.toString()?:"0.0").toDouble() * ratio
        }
        return resultMap
    }

    private fun formatDate(time: String, isFlow: Boolean): String {
        // In hourly mode, flow times are kept as they are, and other times keep their last two
        // characters plus ":00", so a time ending in "09" gives "09:00". In daily mode, flow dates
        // are converted to yyyyMMdd and other dates are kept.
        return if (currentDate.timeType == "HOUR") {
            if (isFlow) time else time.substring(time.length - 2) + ":00"
        } else {
            if (isFlow) stringToString(time, "yyyy-MM-dd", "yyyyMMdd") else time
        }
    }

    //组装销售数据
    private fun buildPoseChartData(dataList: List<AccBusinessIndexChartModel>) {
        // Called once per sales response and adds one map to each of the five sales indexes, so
        // positions stay aligned with the other indexes. Hourly keys add ":00" to the hour, for
        // example "14" becomes "14:00". Trade conversion is multiplied by 100 to get a percent.
        val associatedPurchaseRateList = HashMap<String, Double>()
        val amountPerTradeList = HashMap<String, Double>()
        val posAmountList = HashMap<String, Double>()
        val posNumsList = HashMap<String, Double>()
        val tradeConversionsRateList = HashMap<String, Double>()
        dataList.forEach {
            val key = if (currentDate.timeType == "HOUR") {
                it.date + ":00"
            } else {
                stringToString(it.date?:"", "yyyy-MM-dd", "yyyyMMdd")
            }
            associatedPurchaseRateList[key] = it.totalAssociatedPurchaseRate?:0.0
            amountPerTradeList[key] = it.totalAmountPerTrade?:0.0
            posAmountList[key] = it.totalAmount?:0.0
            posNumsList[key] = it.totalPosTrade?:0.0
            tradeConversionsRateList[key] = (it.totalTradeConversionsRate?:0.0)*100
        }
        indexChatData["JOINT_RATE"]?.add(associatedPurchaseRateList)
        indexChatData["AMOUNT_PER_TRADE"]?.add(amountPerTradeList)
        indexChatData["SALES"]?.add(posAmountList)
        indexChatData["POS_TRADE"]?.add(posNumsList)
        indexChatData["TRADE_CONVERSIONS_RATE"]?.add(tradeConversionsRateList)
    }

    //刷新指标
    internal fun refreshIndexView() {
        // Year-over-year mode uses a fixed label. Chain mode uses the previous-period label for
        // the selected date option.
        val compareTxt = if (isChain) {
            dateChainList[selectDateIndex]
        } else {
            getString(R.string.str_compare_tong)
        }
        typeDataList.forEach {model->
            model.selected=model.type==indexType
            model.enable = true
            model.content2 = indexData[model.type]?.get(0)
            // When there are three entries (current, chain, year-over-year), position 1 or 2 is
            // chosen by isChain, so isChain=false with three entries shows entry 2. Otherwise
            // entry 1 is shown. Every shown type needs at least two entries, or this lookup fails.
            model.content3 = compareTxt + ": " + if (indexData[model.type]!!.size == 3) {
                if (isChain) indexData[model.type]!![1] else indexData[model.type]!![2]
            } else {
                indexData[model.type]!![1]
            }
            // The tip icon appears only on the two conversion-rate tiles, and only when a group is
            // selected.
            model.showTip=(model.type=="INDOOR_CONVERSIONS_RATE" || model.type=="TRADE_CONVERSIONS_RATE") &&selectedGroupId!=null
        }
        requireView().findViewById<TypeShowWidget>(R.id.type_show_wt).setSpanCount(typeShowSpan)
        // Passes the position of the current index so the widget can mark it as selected.
        requireView().findViewById<TypeShowWidget>(R.id.type_show_wt).setData(typeDataList,typeShowList.indexOf(indexType))
    }

    //刷新下方曲线
    internal fun refreshChartView(weatherList: List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null) {
        val series = indexChatData[indexType]

        // When there is no data, the chart is replaced with an empty-state view and aachartView is
        // dropped, so the next draw with data creates a new chart view.
        if (series == null || series.all { it.isEmpty() }) {
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = null
            val noDataView = NoContentLoadView(requireContext())
            noDataView.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            noDataView.initNocentView()
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).addView(noDataView)
            return
        }
        if (aachartView == null) {
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = AAChartView(requireContext())
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).addView(aachartView)
        }
        val dateList = ArrayList<PickerDateBaseModel>()
        val xList = ArrayList<String>()
        val compareDateDescList = ArrayList<String>()
        var date: Long
        // Daily mode has one axis label per day from start up to but not including end, stepping
        // by 24 hours, so a 7-day week gives 7 labels. dateList holds the current range and then
        // the chain or year-over-year range that its series is drawn over.
        if (currentDate.timeType != "HOUR") {
            dateList.add(currentDate)
            if (isChain) {
                dateList.add(currentDate.getDateHuan())
            } else {
                dateList.add(currentDate.getDateTong())
            }
            date = currentDate.startDateLong
            while (date < currentDate.endDateLong) {
                xList.add(longToString(date, "MM-dd"))
                compareDateDescList.add(longToString(date, "yyyy-MM-dd"))
                date += (24 * 60 * 60 * 1000).toLong() // 增加一天
            }
        } else {
            var hour = businessStartHour
            while (hour <= businessEndHour) {
                xList.add((if (hour < 10) "0$hour" else hour).toString() + ":00")
                if (hour == businessEndHour) {
                    break
                }
                hour++
            }
        }
        val dataElements = ArrayList<AASeriesElement>()
        val descList = ArrayList<ArrayList<String>>()
        // Each series builds its own day keys from its own period. Values are looked up by key,
        // with 0.0 where there is no data, and trimmed or padded with 0.0 to exactly the number of
        // axis labels, so all series line up.
        series.forEachIndexed { index, map ->
            val day: ArrayList<String> = ArrayList()
            val compareDayDesc: ArrayList<String> = ArrayList()
            if (currentDate.timeType == "HOUR") {
                var hour = businessStartHour
                while (hour <= businessEndHour) {
                    day.add((if (hour < 10) "0$hour" else hour).toString() + ":00")
                    if (hour == businessEndHour) {
                        break
                    }
                    hour++
                }
            } else {
                date = dateList[index].startDateLong
                while (date < dateList[index].endDateLong) {
                    day.add(
                        longToString(
                            date,
                            "yyyyMMdd"
                        )
                    )
                    compareDayDesc.add(longToString(date, "yyyy-MM-dd"))
                    date += (24 * 60 * 60 * 1000).toLong() // 增加一天
                }
                // A shorter comparison period is padded with "--". For example, a 31-day month
                // compared with a 30-day month gets one "--" day, so the tooltip rows keep the
                // same length as the axis.
                if (compareDayDesc.size < xList.size) {
                    for (i in 0 until xList.size - compareDayDesc.size) {
                        compareDayDesc.add("--")
                    }
                }
                descList.add(compareDayDesc)
            }
            val dataValues = ArrayList<Double>()
            day.forEachIndexed { count, time ->
                if (count < xList.size) {
                    dataValues.add(map[time] ?: 0.0)
                }
            }
            if (dataValues.size < xList.size) {
                for (t in 0 until xList.size - dataValues.size) {
                    dataValues.add(0.0)
                }
            }
            // Series names are the current-period label, then the comparison label, then the
            // third-series label.
            val key: String = when (index) {
                0 -> {
                    dateOptions[selectDateIndex]
                }
                1 -> {
                    val compareOptions = if (isChain) dateChainList else dateTongList
                    compareOptions[selectDateIndex]
                }
                else -> {
                    dateChainTongList[selectDateIndex]
                }
            }
            dataElements.add(AAChartTools.packElements(key, colorList[index], dataValues))
        }
        val weatherDescList = ArrayList<ArrayList<String>>()
        // Weather tooltips are only built in daily mode, because descList is only filled there.
        // Weather response i is matched to series i by date, each day gets "main (min~max°C)" with
        // temperatures truncated to whole degrees, and days without weather get "".
        if (descList.isNotEmpty() && weatherList != null) {
            weatherList.forEachIndexed { index, weatherResp ->
                val weatherList: ArrayList<String> = ArrayList()
                val weatherMap = HashMap<String, String>()
                weatherResp?.data?.forEach {
                    weatherMap[it.dateKey ?: ""] = (it.main + " (" + it.tempMin?.toDouble()?.toInt() + "~" + it.tempMax?.toDouble()?.toInt() + "\u00B0C)")
                }
                for (day in descList[index]) {
                    weatherList.add(weatherMap[day] ?: "")
                }
                if (weatherList.size < xList.size) {
                    for (i in 0 until xList.size - weatherList.size) {
                        weatherList.add("")
                    }
                }
                weatherDescList.add(weatherList)
            }
        }
        val options = AAChartTools.makeDefaultLineOptions(xList, dataElements)
        // Weather icons along the axis need a store, the this-week option and weather data. They
        // come from the first weather response, with one icon URL per axis day. The top margin
        // grows only when at least one icon was found.
        if (selectedStoreId != null && selectDateIndex == 2 && weatherList != null && weatherList.isNotEmpty()) {
            val weatherLinkList: ArrayList<String> = ArrayList()
            val weatherLinkMap = HashMap<String, String>()
            weatherList[0]?.data?.forEach {
                if (it.main != null) {
                    weatherLinkMap[it.dateKey ?: ""] =
                        DataManager.instance.findWeatherIconByName(it.main ?: "").url ?: ""
                }
            }
            compareDateDescList.forEach{
                weatherLinkList.add(weatherLinkMap[it] ?: "")
            }
            if (weatherLinkMap.isNotEmpty()) {
                options.chart.marginTop(30.0f)
            }
            options.weatherUrlList = weatherLinkList.toTypedArray()
        }
        // For the two rate indexes, a JavaScript formatter shows values with two decimals and a
        // percent sign. Other indexes pass null and get the default tooltip format.
        AAChartTools.makeTooltipWithInfo(
            options,
            dataElements.size,
            colorList,
            descList,
            weatherDescList,
            if (indexType == "INDOOR_CONVERSIONS_RATE" || indexType == "TRADE_CONVERSIONS_RATE") {
                "  let format = (inRate) => {\n" +
                        "      return  inRate.toFixed(2)+'%';\n" +
                        "  };\n"
            } else {
                null
            }
        )
        aachartView?.aa_drawChartWithChartOptions(options)
    }

    //刷新统计视图
    internal fun refreshAvgView(data: Map<String, Double>?) {
        // Reads the "flow" and "pos" averages from the response, and the row labels switch between
        // enterprise and store depending on whether a group is selected.
        requireView().findViewById<TextView>(R.id.indoor_avg_tv).text = formatNumWithDefault(data?.get("flow"), 1.0, nn = 0)
        requireView().findViewById<TextView>(R.id.amount_avg_tv).text = formatNumWithDefault(data?.get("pos"), 1.0, nn = 0)
        if (selectedGroupId != null) {
            requireView().findViewById<TextView>(R.id.daily_indoor_average_tv).text = getString(R.string.str_enterprise_flow_per_day)
            requireView().findViewById<TextView>(R.id.daily_amount_average_tv).text = getString(R.string.str_enterprise_amount_per_day)
        } else {
            requireView().findViewById<TextView>(R.id.daily_indoor_average_tv).text = getString(R.string.str_store_flow_per_day)
            requireView().findViewById<TextView>(R.id.daily_amount_average_tv).text = getString(R.string.str_store_amount_per_day)
        }
    }

    //刷新客流量排行榜
    private fun refreshStoreRankView(storeRankData: List<Map<String, Any?>>?) {
        requireView().findViewById<LinearLayout>(R.id.store_rank_lay).visibility = View.VISIBLE
        requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setSubTitle(
            CusFlowIndexUtil.getIndexResId(requireContext(),indexType) ?: ""
        )
        val rankList=ArrayList<StoreRanksBean>()
        var maxNum=0.0
        // Bars are scaled against the largest value in the whole list, and only the first ten
        // entries (indexes 0 to 9) are shown.
        storeRankData?.forEach { maxNum=maxNum.coerceAtLeast(it["value"] as? Double?:0.0) }
        storeRankData?.forEachIndexed{index,map->
            if(index<=9){
                rankList.add(StoreRanksBean().also {itemBean->
                    itemBean.name=map["storeName"]?.toString()?:"--"
                    itemBean.value=map["value"] as? Double?:0.0
                    itemBean.numTotal=maxNum
                    // For avgWanderTime the value is shown as a formatted time; for other indexes
                    // it is shown as a whole number. A missing value shows "--".
                    itemBean.setContentStr(if(indexType=="avgWanderTime") (map["value"] as Double?)?.let {
                        DateUtils.formatTime(it.toInt())
                    }?:"--" else (map["value"] as Double?)?.toInt()?.toString()?:"--")
                })
            }
        }
        requireView().findViewById<CusRankList>(R.id.store_rank_wt).setRankData(rankList)
    }

    //刷新区域对比排行榜
    internal fun refreshStoreRank2View(data:List<Map<String, Any?>>?){
        // The section and subtitle are updated even when data is null, and only then does the
        // method return without building rows.
        requireView().findViewById<LinearLayout>(R.id.store_rank_lay).visibility = View.VISIBLE
        requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setSubTitle(
            when(indexType){
                "INDOOR_COUNT"->getString(R.string.str_traffic_in_unit)
                "OUTDOOR_COUNT"->getString(R.string.str_traffic_pass_unit)
                else->CusFlowIndexUtil.getIndexResId(requireContext(),indexType)?:""
            }
        )
        data?:return
        val rankList=ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>()
        var maxNum=0.0
        data.forEachIndexed{index, map->
            if(index<=9){
                val rateValue: Any? = map[CusFlowIndexUtil.INDEX_TO_FIELD_MAP[indexType]]
                // Rate values arrive as text with a percent sign, so the part before "%" is
                // parsed, for example "12.5%" gives 12.5. Other values are read as Double, and 0.0
                // is used when a value is not a Double.
                if((indexType=="INDOOR_CONVERSIONS_RATE" || indexType=="TRADE_CONVERSIONS_RATE") && rateValue!=null){
                    maxNum=maxNum.coerceAtLeast(rateValue.toString().split("%")[0].toDouble())
                }else{
                    maxNum=maxNum.coerceAtLeast(rateValue as? Double?:0.0)
                }
                parseStoreRankData(rankList, maxNum, map)
            }
        }
        requireView().findViewById<CusRankList>(R.id.store_rank_wt).setRankData(rankList)
    }
    private fun parseStoreRankData(
        rankList: ArrayList<AreaStoreRankModel.ItemsBean.ContentBean>,
        maxNum: Double,
        map: Map<String, Any?>
    ) {
        // The bar value for rates is the number text before "%", and for other indexes it is the
        // Double as text. The displayed text is the raw rate string or the integer part, with "--"
        // when the value is missing.
        rankList.add(AreaStoreRankModel.ItemsBean.ContentBean().also { itemBean ->
            itemBean.name = map["storeName"]?.toString() ?: "--"
            val rateValue2: Any? = map[CusFlowIndexUtil.INDEX_TO_FIELD_MAP[indexType]]
            itemBean.value = if ((indexType == "INDOOR_CONVERSIONS_RATE" || indexType == "TRADE_CONVERSIONS_RATE") && rateValue2!=null) {
                rateValue2.toString().split("%")[0]
            } else {
                ((rateValue2 as? Double)?:0.0).toString()
            }
            itemBean.numTotal = maxNum
            itemBean.setContentStr(
                if (indexType == "INDOOR_CONVERSIONS_RATE" || indexType == "TRADE_CONVERSIONS_RATE") {
                    rateValue2?.toString() ?: "--"
                } else {
                    (rateValue2 as Double?)?.toInt()?.toString() ?: "--"
                })
        })
    }

    //加载默认门店
    private fun loadDefaultData() {
        // The area tree for capability 215 is prepared on the IO dispatcher, and the first group
        // becomes the default selection. Its checkRefreshComplete only counts down the starting
        // value, because refreshData then resets the counter. With no groups, the indicators are
        // simply turned off.
        lifecycleScope.launch {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                true
            val nativeTreeRequestParam = NativeTreeRequestParam(false,false,
                listOf(215)
            )
            withContext(Dispatchers.IO) {
                prepareAccFlowAreaDataTask(nativeTreeRequestParam)
            }
            checkRefreshComplete()
            val groupRepos = StoreAreaDataManager.getAreaList(nativeTreeRequestParam.paramKey)
            if (groupRepos.isNotEmpty()) {
                selectedGroupId = groupRepos[0].id
                selectedName = groupRepos[0].context?.name ?: ""
                requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedName
                refreshData()
            } else {
                cancleDialog()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing =
                    false
            }
        }
    }

    //刷新数据
    private fun refreshData() {
        // The four loads are index and chart data, averages, rank and weather. A load that is
        // skipped counts down straight away. For example, a group on a daily range skips weather,
        // so the counter drops from 4 to 3 immediately.
        refreshCount = 4
        refreshIndexChatData()
        refreshAvgData()
        if (checkFlowRankAuthority() && selectedGroupId != null) {
            refreshStoreRankData()
        } else {
            checkRefreshComplete()
        }
        // Weather needs a store id because createWeatherTask uses selectedStoreId!!.
        if (selectedStoreId != null && currentDate.timeType == "HOUR") {
            refreshDayWeatherData()
        } else {
            refreshDayWeatherView(null)
            checkRefreshComplete()
        }
    }

    //刷新天气数据
    private fun refreshDayWeatherData() {
        lifecycleScope.launch {
            fetchAndRefreshDayWeather()
        }
    }

    //刷新指标曲线数据
    private fun refreshIndexChatData() {
        lifecycleScope.launch {
            refreshIndexChatData(this@AccFlowLiveDashboardFragment)
        }
    }

    internal fun parseBusinessTime(time: String?, default: Int): Int {
        // Takes the hour before the first ":", so "09:30" gives 9 and "22:00" gives 22. A null
        // time returns default, and text that is not a number throws.
        if (time != null) {
            val timeString = time.split(":")[0]
            return if (timeString.startsWith("0")) {
                timeString.substring(1).toInt()
            } else {
                timeString.toInt()
            }
        }
        return default
    }

    //刷新指标均值数据
    private fun refreshAvgData() {
        lifecycleScope.launch {
            fetchAndRefreshAvgData()
        }
    }

    /**
     * 请求获取门店排名数据
     */
    private fun refreshStoreRankData() {
        // Asks for the first page of ten ranked entries for the selected group and current index.
        // On failure it shows the server message, or a generic message when that is empty or
        // "null". The counter is counted down in both cases.
        viewLifecycleOwner.lifecycleScope.launch {
            val resp = withContext(Dispatchers.IO) {
                CusFlowApi.getIndexRankDetails(
                    currentDate.startDateLong.toString(), currentDate.endDateLong.toString(), currentDate.timeType,
                    indexType, -1, null, selectedGroupId, 1, 10
                )
            }
            if (resp != null && resp.isSucceed) {
                val container = resp.data as PageListContainer<StoreRank>?
                refreshStoreRank2View(container?.content)
            } else {
                val errorDescription = resp?.errorDescription
                koToast(
                    (if (("null" == errorDescription || TextUtils.isEmpty(errorDescription))
                    ) getString(R.string.toast_get_data_faild) else errorDescription).toString()
                )
            }
            checkRefreshComplete()
        }
    }

    /**
     * These builders make blocking network calls, so they must be called off the main thread. Each
     * one uses the current group and store selection.
     */
    internal fun createFlowAsyncTask(curDate: PickerDateBaseModel) =
        getAccRealtimeIndexFlow(
            curDate.startDateLong,
            curDate.endDateLong,
            curDate.timeType,
            "BM00019",
            selectedGroupId,
            selectedStoreId
        )

    /**
     * The store id is wrapped in a one-item list, and null is passed when only a group is
     * selected.
     */
    internal fun createSaleAsyncTask(curDate: PickerDateBaseModel) =
        getAccBusinessIndexInfo(
            curDate.startDateLong,
            curDate.endDateLong,
            curDate.timeType,
            "BM00019",
            selectedGroupId,
            if (selectedStoreId == null) null else listOf(selectedStoreId!!)
        )

    internal fun createAccBusinessIndexAsyncTask(curDate: PickerDateBaseModel) =
        getAccBusinessIndexTable(
            curDate.startDateLong,
            curDate.endDateLong,
            curDate.timeType,
            "BM00019",
            selectedGroupId,
            if (selectedStoreId == null) null else listOf(selectedStoreId!!)
        )

    internal fun createCustomerNumAsyncTask(curDate: PickerDateBaseModel) =
        CusFlowApi.getIndexData(curDate.startDateLong, curDate.endDateLong,
            curDate.timeType,selectedGroupId,selectedStoreId,"BM00019")

    /**
     * The last-but-one flag is true only for the this-month option (index 3).
     */
    internal fun createCustomerNumChatAsyncTask(curDate: PickerDateBaseModel):CommonResp<AccFlowTendencyModel>? =
        CusFlowApi.getAccurateTendency(curDate.startDateLong,curDate.endDateLong,curDate.timeType,"customerPersonNum",selectDateIndex==3,
            selectedGroupId,
            selectedStoreId,"BM00019")

    internal fun createWeatherTask(curDate: PickerDateBaseModel) =
        CusFlowApi.getCusFlowWeather(
            selectedStoreId!!,
            curDate.startDateLong,
            curDate.endDateLong
        )

    private fun getAccRealtimeIndexFlow(
        startTime: Long,
        endTime: Long,
        timeType: String,
        businessType: String,
        groupId: String? = null,
        storeIds: String? = null
    ): CommonResp<AccRealtimeIndexFlowModel>? {
        // The call runs synchronously on the calling thread. Any exception gives null, which the
        // build steps treat as a missing response.
        val call = RetrofitManager.retrofitService.getAccRealtimeIndexFlow(
            startTime,
            endTime,
            timeType,
            businessType,
            groupId,
            storeIds
        )
        try {
            val execute = call.execute()
            return RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getAccBusinessIndexInfo(
        startTime: Long,
        endTime: Long,
        timeType: String,
        businessType: String,
        groupId: String? = null,
        storeIds: List<String>? = null
    ): CommonResp<Map<String, Any>>? {
        // The parameters are turned into a request body, and the business type is sent as a
        // one-item list.
        val params = mapOf(
            "startTime" to startTime,
            "endTime" to endTime,
            "timeType" to timeType,
            "groupId" to groupId,
            "storeIds" to storeIds,
            "businessType" to listOf(businessType)
        )
        val call = RetrofitManager.retrofitService.getAccBusinessIndexInfo(
            RetrofitManager.switchModelToBody(params)
        )

        try {
            val execute = call.execute()
            return RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    private fun getAccBusinessIndexTable(
        startTime: Long,
        endTime: Long,
        timeType: String,
        businessType: String,
        groupId: String? = null,
        storeIds: List<String>? = null
    ): CommonResp<List<AccBusinessIndexChartModel>>? {
        val params = mapOf(
            "startTime" to startTime,
            "endTime" to endTime,
            "timeType" to timeType,
            "groupId" to groupId,
            "storeIds" to storeIds,
            "businessType" to listOf(businessType)
        )
        val call = RetrofitManager.retrofitService.getAccBusinessIndexTable(
            RetrofitManager.switchModelToBody(params)
        )

        try {
            val execute = call.execute()
            return RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    internal fun getAccFlowDayAvg(
        startTime: Long,
        endTime: Long,
        timeType: String,
        groupId: String? = null,
        storeIds: List<String>? = null
    ): CommonResp<Map<String, Double>>? {
        // Unlike the sales requests, this body has no business type.
        val params = mapOf(
            "startTime" to startTime,
            "endTime" to endTime,
            "timeType" to timeType,
            "groupId" to groupId,
            "storeIds" to storeIds

        )
        val call = RetrofitManager.retrofitService.getAccFlowDayAvg(
            RetrofitManager.switchModelToBody(params)
        )

        try {
            val execute = call.execute()
            return RetrofitManager.transFormer(execute)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Adapts a rank row to CusRankImpl: the count falls back to 0.0 and the title falls back to ""
     * when the fields are null.
     */
    class StoreRanksBean:CusRankImpl(){
        var name:String?=null
        var value:Double?=null
        override fun getCount(): Double {
            return value?:0.0
        }

        override fun getTitle(): String {
            return name ?: ""
        }
    }
}
