/*
 * Shows a live customer-flow dashboard for either one area ("GROUP" mode) or one store ("STORE"
 * mode): a trend line chart, per-metric summary figures, customer composition pies, and either a
 * store ranking or a per-store basics table. Startup runs onViewCreated, then initData, which
 * builds the four date presets, loads the store/area tree on the IO dispatcher, picks a default
 * area or store, wires views and listeners, and calls loadData. loadData sends the trend request
 * through a view-lifecycle coroutine and sends the other requests to a single-thread executor; the
 * refresh* methods then turn the shared data fields into views. A new area or store arrives as a
 * StoreSelectorResultEvent, and only events tagged with TAG plus this instance's authorityMode are
 * accepted. Because initData reads mode and authorityMode, setMode and setAuthorityMode must be
 * called before the view is created.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import android.view.Gravity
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
import com.norbetro.online.activity.dashboard.CusFlowActivity
import com.norbetro.online.activity.dashboard.CusFlowUnitActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.data.StoreDataBuilder
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.CusFlowUtil
import com.norbetro.online.retrofit.model.cusflow.CustomerConstituteModel
import com.norbetro.online.retrofit.model.cusflow.LiveDashBoardDataModel
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.retrofit.model.cusflow.StoreRankModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.TypeShowWidget
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

/**
 * Implements TypeChooseListener through onTypeChoose, which sets currentDimensionType.
 * initListener installs a separate anonymous listener on type_show_wt that sets currentDataType
 * instead. checkUnitAuthority and showMyUnit are open so subclasses can change the unit section's
 * gating.
 */
open class LiveAreaDashboardFragment : BaseFragment(), TypeShowWidget.TypeChooseListener{
    /**
     * The comparison period that refreshChartView draws as the second series. initData sets it to
     * currentSelectedDate.dateHuan, and the compare toggle switches it between dateHuan and
     * dateTong. It is lateinit, so it must not be read before initData runs.
     */
    lateinit var lastPeriodDate: PickerDateBaseModel
    lateinit var lastWeekThisDay: PickerDateBaseModel

    private var selectedStoreName: String? = null
    private var selectedGroupName: String? = null
    /**
     * Holds at most one id in practice. createWeatherTask reads element 0 with !!, so weather
     * requests need a selected store.
     */
    internal var selectedStoreIds: ArrayList<String>? = null
    internal var selectedGroupIds: ArrayList<String>? = null
    /**
     * refreshTxt compares this with rootAreaId to choose enterprise-wide or area labels. It is set
     * to null when a store is chosen.
     */
    private var selectedGroupId: String? = null

    private var aachartView: AAChartView? = null

    /**
     * Holds one weather response per date series. refreshChartView pairs entry i with
     * weatherList[i] for tooltips, and takes icon URLs only from entry 0.
     */
    internal var weatherRespList: List<CommonResp<List<StoreBasics.WeatherBean>>?>? = null

    /**
     * Keys 0 to 3 match DATE_TODAY to DATE_THIS_MONTH; initData fills them.
     */
    var dateAr = SparseArray<PickerDateBaseModel>()

    /**
     * "HOUR" gives 24 fixed hourly x labels. Any other value gives one label per day from the
     * selected date's start to its end.
     */
    var currentTimeType = "HOUR"

    /**
     * Maps a date preset to its granularity: today and yesterday use "HOUR", this week and this
     * month use "DAY".
     */
    var timeTypeSA = SparseArray<String>()

    var currentDimensionType = "IN_DOOR"

    /**
     * Returned by showMyUnit. In GROUP mode it is true when the chosen area has stores in
     * storeDataBuilder; in STORE mode it is true when the chosen store is found there.
     */
    internal var showUnit = true

    /**
     * Holds "HUAN" or "TONG". It decides whether the comparison date and label come from
     * dateHuan/dateHuanStrs or dateTong/dateTongStrs.
     */
    internal  var currentCompareType = "HUAN"//TONG

    /**
     * Feeds the authority checks, the cab list of tree and selector requests, the auth module
     * filter, and the selector event tag.
     */
    private var authorityMode : AuthorityHelper.AUTHORITY_MODE = AuthorityHelper.AUTHORITY_MODE.STANDARD_ACCURATE

    /**
     * Holds "GROUP" or "STORE". initData and refreshAllData force "STORE" when no default area
     * exists.
     */
    var mode = "GROUP"//STORE

    /**
     * Holds three colors. Series i in the chart and in the tooltip uses colorList[i], so at most
     * three series can be drawn.
     */
    private lateinit var colorList:List<String>

    /**
     * The metric key used to pick chart data lists, the rank value formatting and the tooltip
     * number format. The two conversion-rate keys are shown as percentages.
     */
    internal var currentDataType = "IN_DOOR"

    /**
     * The id of the default area found at startup. refreshTxt treats a selected group equal to it
     * as the whole enterprise.
     */
    internal var rootAreaId = ""

    internal var storeDataBuilder = StoreDataBuilder()

    /**
     * 今天 = 0
     * 昨天 = 1
     * 本周 = 2
     * 本月 = 3
     */
    internal var currentDateType = DATE_TODAY

    /**
     * This series and the next two are read by refreshChartView as the current, comparison and
     * last-week-same-day series; the third is drawn only in HOUR mode.
     */
    internal var dataThisPeriod: LiveDashBoardDataModel = LiveDashBoardDataModel()

    internal var dataLastPeriod: LiveDashBoardDataModel = LiveDashBoardDataModel()

    internal var dataLastWeekThisDay: LiveDashBoardDataModel= LiveDashBoardDataModel()

    /**
     * Indexed by currentDateType. initData replaces these literals with string resources in the
     * same order.
     */
    private var currentDateStrs: ArrayList<String> = arrayListOf("今天", "昨天", "本周", "本月")

    /**
     * Index 2 is "--" because the compare toggle refuses to switch from HUAN to TONG while this
     * week is selected.
     */
    private var dateTongStrs: ArrayList<String> = arrayListOf("去年同日", "去年同日", "--", "去年同月")

    private var dateHuanStrs: ArrayList<String> = arrayListOf("昨天", "前天", "上周", "上月")

    lateinit var currentSelectedDate:PickerDateBaseModel

    /**
     * Runs queued tasks one at a time in submission order, so the tasks sent by loadData never
     * overlap each other.
     */
    private var netWorkThreadPool = Executors.newSingleThreadExecutor()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.live_dashboard_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registered here and unregistered in onDestroyView, so selector results arrive while the
        // view exists.
        EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
        this.initData()
    }

    /**
     * Runs both checks under the current authorityMode. It returns the passenger_flow_detail_group
     * result in GROUP mode and the store result otherwise, and it decides whether the trend header
     * shows its detail link.
     */
    fun checkFlowAuthority() : Boolean{
        val storeResult = AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_group, authorityMode = authorityMode)
        val groupResult = AuthorityHelper.checkAuthority(AuthorityTypes.passenger_flow_detail_store, authorityMode = authorityMode)
        return if(mode=="GROUP") storeResult else groupResult
    }

    /**
     * Unlike checkFlowAuthority, these checks are made without passing authorityMode.
     */
    open fun checkUnitAuthority() : Boolean {
        val storeResult = AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_group)
        val groupResult = AuthorityHelper.checkAuthority(AuthorityTypes.customers_analysis_store)
        return if (mode == "GROUP") storeResult else groupResult
    }

    override fun onDestroyView() {
        // Pairs with the register call in onViewCreated, so no event is delivered to a destroyed
        // view.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // shutdown stops new submissions; tasks already queued still run.
        netWorkThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * Delivered on the main thread. The early return drops results whose requestClassName differs
     * from the one packStoreRequestEvent built, so several instances with different authority
     * modes each react only to their own selector request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaChosen(event: StoreSelectorResultEvent){
       if(event.param.requestClassName != TAG + this.authorityMode){
           return
       }
        when(event.param.rootNode.nodeType){
            CommonSelectorNodeType.NODE_GROUP -> {
                // A group choice clears the store ids, so the two id lists never both describe the
                // current selection.
                selectedStoreIds?.clear()
                this.selectedGroupName = event.param.rootNode.nodeName
                this.selectedGroupId = event.param.rootNode.nodeId ?: ""
                // The !! cannot fail because the line above assigned a non-null value.
                this.selectedGroupIds = arrayListOf(selectedGroupId!!)
                mode = "GROUP"
                showUnit = storeDataBuilder.findStoresByAreaId(this.selectedGroupId ?: "").isNotEmpty()
            }
            CommonSelectorNodeType.NODE_STORE -> {
                var storeId = event.param.rootNode.nodeId ?: ""
                // An empty store id keeps the previous store list, while the name and mode still
                // change.
                if(!TextUtils.isEmpty(storeId)) {
                    this.selectedStoreIds = arrayListOf(storeId)
                }
                selectedStoreName = event.param.rootNode.nodeName
                this.selectedGroupId = null
                this.selectedGroupIds?.clear()
                mode = "STORE"
                showUnit = storeDataBuilder.findStore(storeId) != null
            }
            else -> {}
        }
        // Labels are refreshed first, then layout visibility and the filter texts, and only then
        // is data reloaded for the new selection.
        refreshTxt()

        this.refreshStoreOrAreaView()
        this.refreshFilterView()
        this.loadData()
    }

    private fun refreshCab32Data() {
        // Receives this fragment. It is called only in NORMAL authority mode.
        doAsync(executorService = netWorkThreadPool,task = RefreshCab32Task(this@LiveAreaDashboardFragment))
    }

    /**
     * Builds the sticky request that StoreSelectorActivity reads: single choice, groups and stores
     * both selectable, and nodes without stores or device groups filtered out. requestClassName is
     * set to the same tag that onStoreOrAreaChosen checks.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.showInStoreArea = false
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(this.authorityMode)
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP, CommonSelectorNodeType.NODE_STORE)
        filterParam.authModules = getFilterAuthModules()
        requestParam.requestCode = 16711681
        requestParam.filterParam = filterParam
        requestParam.requestClassName = TAG + this.authorityMode
        return SelectorRequestEvent(requestParam)
    }

    /**
     * Returns this so it can be chained when the fragment is created. mode is read in initData, so
     * this must be set before the view is created.
     */
    fun setMode(mod:String):LiveAreaDashboardFragment{
        this.mode = mod
        return this
    }

    fun setAuthorityMode(authorityMode: AuthorityHelper.AUTHORITY_MODE) : LiveAreaDashboardFragment{
        this.authorityMode = authorityMode
        return this
    }

    /**
     * STANDARD maps to the standard module and ACCURATE to the individual one. Every other mode,
     * including the default STANDARD_ACCURATE, maps to both.
     */
    private fun getFilterAuthModules(): List<String> {
        return when (this.authorityMode) {
            AuthorityHelper.AUTHORITY_MODE.STANDARD -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name)
            AuthorityHelper.AUTHORITY_MODE.ACCURATE -> listOf(AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
            else -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name, AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
        }
    }

    /**
     * Reads currentSelectedDate, so it may only run after initData has assigned it.
     */
    internal fun refreshFilterView(){
        requireView().findViewById<TextView>(R.id.filter_txt_1).text = this.currentSelectedDate.customiseDateStr
       if(mode == "GROUP") {
           requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedGroupName
       }else{
           requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedStoreName
       }
    }

    private fun initData(){
        colorList = listOf("#2E89FA","#2CCAB9", "#FDC201")

        // Order matches DATE_TODAY to DATE_THIS_MONTH, because currentDateType indexes these lists
        // directly.
        currentDateStrs = arrayListOf(getString(R.string.txt_today), getString(R.string.txt_yesterday), getString(R.string.this_week), getString(R.string.this_moth))

        dateTongStrs = arrayListOf(getString(R.string.str_same_day_lst_year), getString(R.string.str_same_day_lst_year), "--", getString(R.string.str_same_month_lst_year))

        dateHuanStrs = arrayListOf(getString(R.string.txt_yesterday), getString(R.string.str_day_before_yesterday), getString(R.string.last_week), getString(R.string.last_moth))

        val today = PickerDateBaseModel.getToday()
        val yesterday = PickerDateBaseModel.getYesterday()

        // The label shows the localized day name, a space and the start date as yyyy-MM-dd.
        val dayDateBean = today.setCustomDateShow(getString(R.string.txt_today) +" "+DateUtils.longToStringNew(today.startDateLong,"yyyy-MM-dd"))

        val yestDayDate = yesterday.setCustomDateShow(getString(R.string.txt_yesterday)+" "+DateUtils.longToStringNew(yesterday.startDateLong,"yyyy-MM-dd"))

        dateAr?.put(0, dayDateBean)
        dateAr?.put(1, yestDayDate)
        dateAr?.put(2, PickerDateBaseModel.getThisWeek(requireContext()))
        dateAr?.put(3, PickerDateBaseModel.getThisMonth(requireContext()))

        timeTypeSA?.put(0, "HOUR")
        timeTypeSA?.put(1, "HOUR")
        timeTypeSA?.put(2, "DAY")
        timeTypeSA?.put(3, "DAY")

        // Starts on today with the HUAN comparison, which matches the default currentCompareType.
        currentSelectedDate = dateAr!!.get(0)
        lastPeriodDate = currentSelectedDate.dateHuan

        lastWeekThisDay = currentSelectedDate.lastWeekThisDay
        // The refresh spinner is shown before the tree loads on the IO dispatcher. Everything
        // after withContext runs back on the coroutine's own dispatcher and can touch views.
        this.mainScope.launch {
            val requestParam = NativeTreeRequestParam(false, false, AuthorityHelper.getFlowCabsByAuthorityMode(this@LiveAreaDashboardFragment.authorityMode))
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            withContext(Dispatchers.IO) {
                prepareInitData(requestParam)
            }
            val defaultArea = StoreAreaDataManager.getDefaultArea(requestParam.paramKey)
            val defaultStore = StoreAreaDataManager.getDefaultStore(requestParam.paramKey)
            // Both names start as the "please choose" hint; refreshAllData treats that hint as "no
            // selection yet".
            selectedGroupName = getString(R.string.txt_please_choose_hint)
            selectedStoreName = getString(R.string.txt_please_choose_hint)
            if (defaultArea == null) {
                mode = "STORE"
            }
            if (mode == "GROUP") {
                // Setting rootAreaId equal to selectedGroupId here makes refreshTxt show
                // enterprise-wide labels for the default area.
                if(defaultArea != null) {
                    rootAreaId = defaultArea.id?:""
                    selectedGroupId = rootAreaId
                    selectedGroupName = defaultArea.context?.name
                    selectedGroupIds = arrayListOf(rootAreaId)
                }
            } else {
                if (defaultStore != null) {
                    selectedStoreName = defaultStore.name
                    selectedStoreIds = arrayListOf(defaultStore.id?:"")
                }
            }
            // Views and listeners are set up only after the selection fields are filled, because
            // the click handlers read them.
            this@LiveAreaDashboardFragment.initView()
            this@LiveAreaDashboardFragment.initListener()
            if (this@LiveAreaDashboardFragment.authorityMode == AuthorityHelper.AUTHORITY_MODE.NORMAL) {
                refreshCab32Data()
            }
            loadData()
            this@LiveAreaDashboardFragment.refreshFilterView()
            this@LiveAreaDashboardFragment.refreshFilterView()
        }
    }

    /**
     * Sets the dimension field and redraws the chart.
     */
    override fun onTypeChoose(types: String) {
        currentDimensionType = types
        refreshChartView()
    }

    internal fun refreshModeView(){
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).refreshCompareTxt(currentCompareType)
    }

    /**
     * Attaches every click and refresh handler. Called once from initData after the default
     * selection exists.
     */
    private fun initListener(){
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).setOnRefreshListener {
            //重新加载数据
            refreshAllData()
        }

        requireView().findViewById<ImageView>(R.id.tip_iv).setOnClickListener(LiveAreaTipClickListener(this@LiveAreaDashboardFragment))

        // Opens the flow detail screen for the current area or store. It does nothing unless
        // checkFlowAuthority passes. In STORE mode only the first selected store id is passed.
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener{
            if(!checkFlowAuthority()){
                return@setOnClickListener
            }
            //客流 - 明细
            val intent = Intent(this.context, CusFlowActivity::class.java)
            intent.putExtra("AREA_MODE", this.mode)
            if(this.mode == "GROUP"){
                this.selectedGroupId?.let {
                    intent.putExtra("DEFAULT_ID", it)
                }
                this.selectedGroupName?.let {
                    intent.putExtra("DEFAULT_NAME", it)
                }
            }else{
                this.selectedStoreIds?.let {
                    if (it.isNotEmpty()) {
                        intent.putExtra("DEFAULT_ID", it[0])
                    }
                }
                this.selectedStoreName?.let {
                    intent.putExtra("DEFAULT_NAME", it)
                }
            }
            // Only this detail screen receives the authority mode; the unit screen below does not.
            intent.putExtra("AUTHORITY_MODE_KEY",authorityMode)
            this@LiveAreaDashboardFragment.activity?.startActivity(intent)
        }

        // Opens the unit analysis screen with the same AREA_MODE, DEFAULT_ID and DEFAULT_NAME
        // extras, gated by checkUnitAuthority.
        requireView().findViewById<DashBoardHeaderView>(R.id.group_ana_wt).findViewById<LinearLayout>(R.id.detail_lay).setOnClickListener{
            if(!checkUnitAuthority()){
                return@setOnClickListener
            }
            val intent = Intent(this.context, CusFlowUnitActivity::class.java)
            intent.putExtra("AREA_MODE", this.mode)
            if(this.mode == "GROUP"){
                this.selectedGroupId?.let {
                    intent.putExtra("DEFAULT_ID", it)
                }
                this.selectedGroupName?.let {
                    intent.putExtra("DEFAULT_NAME", it)
                }
            }else{
                this.selectedStoreIds?.let {
                    if (it.isNotEmpty()) {
                        intent.putExtra("DEFAULT_ID", it[0])
                    }
                }
                this.selectedStoreName?.let {
                    intent.putExtra("DEFAULT_NAME", it)
                }
            }
            this@LiveAreaDashboardFragment.activity?.startActivity(intent)
        }

        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).findViewById<TextView>(R.id.mode_tv).setOnClickListener {
            // With this week selected, TONG has no label (see dateTongStrs), so leaving HUAN is
            // refused with a toast.
            if(currentDateType == DATE_THIS_WEEK  && currentCompareType == "HUAN"){
                val tipStr = resources.getString(R.string.str_wow_not_support)
                koToast(tipStr)
                return@setOnClickListener
            }
            // Flips the mode and picks the matching comparison date. Only the trend is reloaded,
            // because the other sections do not depend on the comparison.
            currentCompareType = if(currentCompareType == "TONG") "HUAN" else "TONG"
            lastPeriodDate = if(currentCompareType == "HUAN") currentSelectedDate.dateHuan else currentSelectedDate.dateTong
            refreshModeView()
            getTendency()
        }

        requireView().findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener{
            // Posted as sticky before the activity starts, so the event is still available when
            // the selector subscribes.
            EventBus.getDefault().postSticky(packStoreRequestEvent())
            startActivity(Intent(this.context, StoreSelectorActivity::class.java))
        }
        // Order matches the DATE_* constants used as indexes by the date filter listener.
        val dateList = listOf(getString(R.string.txt_today), getString(R.string.txt_yesterday), getString(R.string.this_week), getString(R.string.this_moth))
        requireView().findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener(LiveAreaFilterClickListener(this@LiveAreaDashboardFragment,dateList))

        requireView().findViewById<TypeShowWidget>(R.id.type_show_wt).typeChooseListener = (object : TypeShowWidget.TypeChooseListener {
            override fun onTypeChoose(types: String) {
                // Ranking values depend on the data type, so in GROUP mode the rank is reloaded as
                // well as the chart being redrawn.
                this@LiveAreaDashboardFragment.currentDataType = types
                requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setSubTitle(CusFlowUtils.getDataDescribe(types,context))
                refreshChartView()
                if(mode == "GROUP") {
                    getStoreRank()
                }
            }
        })
    }

    override fun onResume() {
        // Re-evaluates both authority checks every time the fragment resumes.
        refreshDetailViewByAuthority()
        super.onResume()
    }

    /**
     * Titles the three pies and applies mode-based layout visibility. initData calls it after the
     * default selection is known.
     */
    private fun initView(){
        requireView().findViewById<CustomerInfoPieChart>(R.id.gender_pie_wt).findViewById<TextView>(R.id.title_tv).setText(R.string.str_gender_distribution)
        requireView().findViewById<CustomerInfoPieChart>(R.id.age_pie_wt).findViewById<TextView>(R.id.title_tv).setText(R.string.str_age_distribution)
        requireView().findViewById<CustomerInfoPieChart>(R.id.cus_type_pie_wt).findViewById<TextView>(R.id.title_tv).setText(R.string.str_customer_type)

        requireView().findViewById<NoContentLoadView>(R.id.unit_no_data).initNocentView()
        this.refreshStoreOrAreaView()
    }

    /**
     * Reloads the tree like initData, but fills in the default area or store only while the name
     * is still null or the hint, so a user's choice survives a pull-to-refresh.
     */
    private fun refreshAllData(){
        this.mainScope.launch{
            val requestParam = NativeTreeRequestParam(false, false, AuthorityHelper.getFlowCabsByAuthorityMode(this@LiveAreaDashboardFragment.authorityMode))
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
            withContext(Dispatchers.IO){
                this@LiveAreaDashboardFragment.prepareRefreshAllData(requestParam)
            }
            val defaultArea = StoreAreaDataManager.getDefaultArea(requestParam.paramKey)
            val defaultStore = StoreAreaDataManager.getDefaultStore(requestParam.paramKey)
            if(defaultArea == null){
                mode = "STORE"
            }
            if(mode == "GROUP") {
                if((selectedGroupName == null || selectedGroupName == getString(R.string.txt_please_choose_hint))&&defaultArea!=null) {
                    rootAreaId = defaultArea.id?:""
                    selectedGroupName = defaultArea.context?.name
                    selectedGroupIds = arrayListOf(rootAreaId)
                }
            }else{
                if((selectedStoreName == null || selectedStoreName == getString(R.string.txt_please_choose_hint))&&defaultStore != null) {
                    selectedStoreName = defaultStore.name
                    selectedStoreIds = arrayListOf(defaultStore.id?:"")
                }
            }
            if(this@LiveAreaDashboardFragment.authorityMode == AuthorityHelper.AUTHORITY_MODE.NORMAL){
                refreshCab32Data()
            }
            loadData()
            this@LiveAreaDashboardFragment.refreshFilterView()
        }
    }

    /**
     * Switches between the area layouts (average and ranking) and the store layout according to
     * mode.
     */
    private fun refreshStoreOrAreaView() {
        requireView().findViewById<LinearLayout>(R.id.area_average_lay).setGone(mode == "GROUP")
        requireView().findViewById<LinearLayout>(R.id.store_average_lay).setGone(mode == "STORE")
        requireView().findViewById<LinearLayout>(R.id.store_rank_lay).setGone(mode == "GROUP")
    }

    /**
     * Because this returns false, the three setGone calls in refreshCustomerConstituteView always
     * receive false.
     */
    private fun enableUnit(): Boolean {
        return false
    }


    private fun refreshDetailViewByAuthority() {
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).showDetailLay(checkFlowAuthority())
        requireView().findViewById<DashBoardHeaderView>(R.id.group_ana_wt).showDetailLay(checkUnitAuthority())
    }


     /**
      * Trend and composition load in both modes; the area ranking loads in GROUP mode and store
      * basics in STORE mode.
      */
     internal fun loadData() {
        getTendency()
        getCustomerConstitute()
        if(mode == "GROUP"){
            getStoreRank()
        }else{
            getStoreBasics()
        }
    }


    /**
     * Rebuilds the trend chart from the three data series for currentDataType, comparison labels,
     * date-based x labels, weather tooltips and weather icons.
     */
    internal fun refreshChartView(){
        val lastModeStr: String = if(currentCompareType == "HUAN"){
            dateHuanStrs[currentDateType]
        }else{
            dateTongStrs[currentDateType]
        }
        // When every series is empty, the chart view is replaced by a placeholder and aachartView
        // is set to null, so the next call with data creates a fresh chart.
        if (dataThisPeriod.getDataListByType(currentDataType).isNullOrEmpty() && dataLastPeriod.getDataListByType(currentDataType).isNullOrEmpty() && dataLastWeekThisDay.getDataListByType(currentDataType).isNullOrEmpty()){
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            aachartView = null

            val noDataView = NoContentLoadView(requireContext())
            noDataView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            noDataView.initNocentView()
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).addView(noDataView)
            return
        }
        if(aachartView == null){
            aachartView = AAChartView(context)
            requireView().findViewById<FrameLayout>(R.id.aa_chart_lay).addView(aachartView)
        }

        // Has only two entries, current and comparison. Daily mode draws only two series, so
        // allDateModel[index] stays in range; the third series appears only in HOUR mode, which
        // never reads it.
        val allDateModel = listOf(
            currentSelectedDate,
            lastPeriodDate
        )

        // xStrList holds the visible labels ("MM-dd" or "HH:00"). xStrList2 holds the same days as
        // yyyy-MM-dd for matching weather icons. Both step 86400000 ms, one day; for example, a
        // seven-day week gives seven labels.
        val xStrList: MutableList<String> = ArrayList()
        val xStrList2: MutableList<String> = ArrayList()
        if (currentTimeType != "HOUR") {
            var curDatLongTmp = currentSelectedDate.startDateLong
            while (curDatLongTmp < currentSelectedDate.endDateLong) {
                xStrList.add(longToString(curDatLongTmp, "MM-dd"))
                xStrList2.add(longToString(curDatLongTmp, "yyyy-MM-dd"))
                curDatLongTmp += 86400000
            }
        } else {
            for (i in 0..23) {
                val time =
                    StringBuilder()
                if (i in 0..9) {
                    time.append("0")
                }
                time.append(i).append(":00")
                xStrList.add(time.toString())
            }
        }

        // Holds one list of yyyy-MM-dd keys per date model, padded with "--" up to xStrList's
        // length. For example, a 30-day current month against a 28-day previous month gives the
        // second list two "--" entries; a longer previous period is not trimmed.
        val weatherList: MutableList<ArrayList<String>> = ArrayList()

        if (currentTimeType != "HOUR") {
            allDateModel.forEach {
                val tmpList: ArrayList<String> = ArrayList()
                var curDatLongTmp1 = it.startDateLong
                while (curDatLongTmp1 < it.endDateLong) {
                    tmpList.add(longToString(curDatLongTmp1, "yyyy-MM-dd"))
                    curDatLongTmp1 += 86400000
                }
                if(tmpList.size < xStrList.size) {
                    val end = xStrList.size - tmpList.size
                    for (i in 0 until end){
                        tmpList.add("--")
                    }
                }
                weatherList.add(tmpList)
            }
        }

        val showDataList: MutableList<AASeriesElement> = ArrayList()

        // Series names in draw order: the current period, the comparison label, then last week's
        // same day.
        val yIndexList: MutableList<String> = arrayListOf(
            currentDateStrs[currentDateType],
            lastModeStr,
            getString(R.string.last_week_this_day)
        )
        val list = if (currentTimeType == "HOUR"){
            listOf (
                dataThisPeriod.getDataListByType(currentDataType) ?: emptyList(),
                dataLastPeriod.getDataListByType(currentDataType) ?: emptyList(),
                dataLastWeekThisDay.getDataListByType(currentDataType) ?: emptyList()
            )
        }else {
            listOf (
                dataThisPeriod.getDataListByType(currentDataType) ?: emptyList(),
                dataLastPeriod.getDataListByType(currentDataType) ?: emptyList()
            )
        }

        // Each series is aligned by position, not by calendar date. The keys are "HH:00" in HOUR
        // mode, or the series' own days as yyyyMMdd. Day 1 of last month therefore sits under day
        // 1 of this month.
        list.forEachIndexed { index, it ->
            val xStrListA: MutableList<String> = ArrayList()
            if (currentTimeType == "HOUR") {
                for (i in 0..23) {
                    val time =
                        StringBuilder()
                    if (i in 0..9) {
                        time.append("0")
                    }
                    time.append(i).append(":00")
                    xStrListA.add(time.toString())
                }
            }else {
                var curDatLongTmp = allDateModel[index].startDateLong
                while (curDatLongTmp < allDateModel[index].endDateLong) {
                    xStrListA.add(longToString(curDatLongTmp, "yyyyMMdd"))
                    curDatLongTmp += 86400000
                }
            }

            val resultList = ArrayList<Double>()
            val tmpmap: MutableMap<String, Double> = HashMap()
            it.forEach { it1 ->
                if (currentTimeType == "HOUR") {
                    val time = (it1.time ?: "")
                    // Uses the last two characters of time as the hour, so a time ending in "09"
                    // maps to "09:00". time must have at least two characters or substring throws.
                    tmpmap[StringBuilder().append(time.substring(time.length-2)).append(":00").toString()] = it1.getValue()
                } else {
                    // A daily value matches only if its time string equals the yyyyMMdd key
                    // exactly.
                    tmpmap[(it1.time ?: "")] = it1.getValue()
                }
            }
            xStrListA.forEachIndexed { index1, it2 ->
                if (index1 < xStrList.size) {
                    // Missing keys become 0.0, and keys beyond the x axis length are dropped. The
                    // padding below fills a shorter series with zeros.
                    resultList.add(tmpmap[it2] ?: 0.0)
                }
            }
            if(resultList.size < xStrList.size){
                val end = xStrList.size - resultList.size
                for (index2 in 0 until end){
                    resultList.add(0.0)
                }
            }
            showDataList.add(
                AAChartTools.packElements(
                    yIndexList[index],
                    colorList[index],
                    resultList
                )
            )
        }

        // Tooltip weather text, one list per response, filled only in daily mode where weatherList
        // is non-empty. Each entry reads "main (min~max°C)", with temperatures truncated by toInt;
        // for example, 12.7 gives 12.
        val weatherData = ArrayList<ArrayList<String>>()
        if (!weatherList.isNullOrEmpty()) {
            // weatherList has at most two entries, so more than two weather responses would make
            // weatherList[index] throw.
            weatherRespList?.forEachIndexed { index, it ->
                val a = ArrayList<String>()
                val tMap = HashMap<String, String>()

                it?.data?.forEach {
                    tMap[it.dateKey ?: ""] = "${it.main} (${it.tempMin?.toDouble()?.toInt()}~${it.tempMax?.toDouble()?.toInt()}°C)"
                }
                weatherList[index].forEach { it1 ->
                    val weatherStr = tMap[it1] ?: ""
                    a.add(weatherStr)
                }
                if(a.size < xStrList.size){
                    val end = xStrList.size - a.size
                    for (index2 in 0 until end){
                        a.add("")
                    }
                }
                weatherData.add(a)
            }
        }
        val aaChartViewOptions = AAChartTools.makeDefaultLineOptions(
            xStrList,
            showDataList,
            legendEnabled = true
        )
        // Icons are added only for a selected store in this week with weather responses. They are
        // taken from the first response and matched against xStrList2 dates; days without a match
        // get an empty URL.
        if(!selectedStoreIds.isNullOrEmpty() && currentDateType == DATE_THIS_WEEK && !weatherRespList.isNullOrEmpty()) {

            val weatherMap:HashMap<String ,String> = HashMap()

            weatherRespList?.get(0)?.let { it ->
                it.data?.forEach {
                    if(it.main!=null) {
                        weatherMap[it.dateKey ?: ""] = DataManager.instance.findWeatherIconByName(it.main?:"").url ?: ""
                    }
                }
            }
            val a = ArrayList<String>()
            xStrList2.forEach {
                val weatherUrl = weatherMap[it] ?: ""
                a.add(weatherUrl)
            }

            if(weatherMap.isNotEmpty()){
                // Leaves 30 units of top margin for the icons only when at least one was found.
                aaChartViewOptions.chart.marginTop(30F)
            }
            aaChartViewOptions.weatherUrlList = a.toTypedArray()
        }
        val digitsCountByDataType = CusDataHelper.getDigitsCountByDataType(this.currentDataType)

        // The JavaScript formatter gives the two conversion-rate types two decimals plus "%".
        // Other types use the digit count for currentDataType.
        AAChartTools.makeTooltipWithInfo(
            aaChartViewOptions,
            showDataList.size,
            colorList,
            weatherList,
            weatherData,
            if(currentDataType == "IN_DOOR_CONVERSIONS_RATE" || currentDataType == "TRADE_CONVERSIONS_RATE")
                "  let format = (inRate) => {\n" +
                            "      return  inRate.toFixed(2)+'%';\n" +
                            "  };\n"
            else "  let format = (inRate) => {\n" +
                            "      return  inRate.toFixed(${digitsCountByDataType});\n" +
                            "  };\n"

        )
        aachartView?.aa_drawChartWithChartOptions(aaChartViewOptions)
    }

    /**
     * Builds one summary cell per metric that LiveDashBoardDataModel lists for the current pos and
     * outdoorDevice flags. Disabled metrics show "--". The comparison line is prefixed with a
     * generic label for TONG, or with the period name for HUAN (for example, the yesterday label
     * when today is selected).
     */
    internal fun packTrendViewData() : List<TypeShowModel>{
        val conpareStr = if(currentCompareType == "TONG"){
            "${getString(R.string.str_compare_tong)}:"
        } else {
            "${dateHuanStrs[currentDateType]}:"
        }
        val allTypes = LiveDashBoardDataModel.getDataTypeList(dataThisPeriod.pos,dataThisPeriod.outdoorDevice)
        val dataList = ArrayList<TypeShowModel>()
        allTypes.forEach{
            val typeEnable = LiveDashBoardDataModel.getDataTypeEnable(it,dataThisPeriod.pos,dataThisPeriod.outdoorDevice)
            val model = TypeShowModel()
            model.content1 = CusFlowUtils.getDataDescribe(it,context)
            if(!typeEnable) {
                model.content2 = "--"
                model.content3 = "$conpareStr--"
            }else{
                model.content2 = dataThisPeriod.getDataByType(it)
                model.content3 = "$conpareStr${dataLastPeriod.getDataByType(it)}"
            }
            // Tooltips are offered only in GROUP mode.
            model.showTip = CusFlowUtils.showToolTip(it) && this.mode == "GROUP"
            context?.let { it1 -> model.tipContent = CusFlowUtils.getToolStr(it1, it) }
            model.type = it
            model.enable = typeEnable
            dataList.add(model)
        }
        return dataList
    }

    /**
     * Fills the gender, age and customer-type pies and their legends; a null model leaves the pies
     * untouched.
     */
    internal fun refreshCustomerConstituteView(constituteModel: CustomerConstituteModel?){
        constituteModel?.let {
            val result = buildPieData(constituteModel.sexConstitutes ?: emptyList(), "GENDER")
            requireView().findViewById<CustomerInfoPieChart>(R.id.gender_pie_wt)
                .findViewById<PieChartWithTitle>(R.id.pie_view).show(
                result.piedata,
                result.pieColor
                )
            requireView().findViewById<CustomerInfoPieChart>(R.id.gender_pie_wt)
                .findViewById<ChartLegendView>(R.id.legend_view).setLegendList(result.legendData)

            val result2 = buildPieData(constituteModel.ageConstitutes ?: emptyList(), "AGE")
            requireView().findViewById<CustomerInfoPieChart>(R.id.age_pie_wt)
                .findViewById<PieChartWithTitle>(R.id.pie_view).show(
                result2.piedata,
                result2.pieColor
            )
            requireView().findViewById<CustomerInfoPieChart>(R.id.age_pie_wt)
                .findViewById<ChartLegendView>(R.id.legend_view).setLegendList(result2.legendData)

            val result3 = buildPieData(constituteModel.customerTypeConstitutes ?: emptyList(), "TYPE")
            requireView().findViewById<CustomerInfoPieChart>(R.id.cus_type_pie_wt)
                .findViewById<PieChartWithTitle>(R.id.pie_view).show(
                result3.piedata,
                result3.pieColor
            )
            requireView().findViewById<CustomerInfoPieChart>(R.id.cus_type_pie_wt)
                .findViewById<ChartLegendView>(R.id.legend_view).setLegendList(result3.legendData)
        }

        requireView().findViewById<NoContentLoadView>(R.id.unit_no_data).setGone(constituteModel==null && showMyUnit() && enableUnit())
        requireView().findViewById<LinearLayout>(R.id.pie_wt_lay).setGone(constituteModel!=null && showMyUnit() && enableUnit())
        requireView().findViewById<DashBoardHeaderView>(R.id.group_ana_wt).setGone(showMyUnit() && enableUnit())
    }

    /**
     * Defaults to showUnit; open so a subclass can decide differently.
     */
    open fun showMyUnit():Boolean {
        return showUnit;
    }

    /**
     * Orders slices by the category list for type and keeps only keys present there. total sums
     * every input item, including skipped ones and duplicates, so the kept slices can add up to
     * less than the whole. Each slice is kotDivide(cnt, total, 5), and each legend is
     * kotDivide(cnt * 100, total, 2) followed by "%".
     */
    private fun buildPieData(inputData:List<CustomerConstituteModel.ConstituteBaseBean>, type:String = "")
            : CustomerInfoPieChart.CustomerPieDataContainer {
        val pieDataContainer = CustomerInfoPieChart.CustomerPieDataContainer()
        val categoryList = CusFlowUtil.getRankListByType(type);
        val inputRawMap: HashMap<String, CustomerConstituteModel.ConstituteBaseBean> =
            HashMap<String, CustomerConstituteModel.ConstituteBaseBean>()
        var total = 0.0
        inputData.forEach {
            total += it.cnt
            // A duplicate key overwrites the earlier map entry, but both counts stay in total.
            inputRawMap[it.key ?: ""] = it
        }
        val inputSorted =
            ArrayList<CustomerConstituteModel.ConstituteBaseBean>()
        categoryList.forEach {
            val findItem: CustomerConstituteModel.ConstituteBaseBean? = inputRawMap[it]
            if (findItem != null) {
                inputSorted.add(findItem)
            }
        }
        inputSorted.forEach {
            val cusTypeStr = CusFlowUtil.getDescribV2(requireContext(),it.key);
            //过滤掉数量为0的未知项和无描述项
            if (it.key == "UNKNOWN" && it.cnt == 0.0 || TextUtils.isEmpty(cusTypeStr)) {
                return@forEach
            }
            val cl = CusFlowUtil.getAAchartColor(it.dimension,it.key)
            pieDataContainer.piedata.add(kotDivide(it.cnt,total,5).toFloat())
            pieDataContainer.pieColor.add(Color.parseColor(cl))
            val model = ChartLegendView.LegendModel()
            model.legendStr = "$cusTypeStr：${kotDivide(it.cnt * 100,total,2).toFloat()}%"
            model.legendColor = cl
            pieDataContainer.legendData.add(model)
        }
        return pieDataContainer
    }

    internal fun refreshWeatherView(data: StoreBasics?){
        // The weather icon applies only to today or yesterday with data present; otherwise it is
        // hidden.
        if(data == null || (currentDateType != DATE_TODAY && currentDateType != DATE_YESTERDAY)){
            requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).showWeatherIcon(false)
        } else {
            requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).setWeatherIcon(data.weather)
        }
    }

    /**
     * Rebuilds the store table from scratch: a header row (blank, traffic and, when
     * dataThisPeriod.pos is set, sales), then a divider and one row for each item. The sales
     * column therefore follows the most recently loaded trend data.
     */
    internal fun refreshStoreBasicsView(data:StoreBasics?){
        requireView().findViewById<LinearLayout>(R.id.store_average_lay).removeAllViews()
        val headerView = PatrolTableRowItemView(requireContext())
        val headerList = ArrayList<PatrolTableRowItem>()

        headerList.add(PatrolTableRowItem("", 1f))
        headerList.add(PatrolTableRowItem(getString(R.string.str_traffic_in), 1f))
        if(dataThisPeriod.pos) {
            headerList.add(PatrolTableRowItem(getString(R.string.sales_amount), 1f))
        }
        headerView.setContentRowList(headerList)
        val dividerView = View(context)
        val layOutParam = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(0.5f))
        dividerView.layoutParams = layOutParam
        dividerView.setBackgroundColor(Color.parseColor("#E4E8EE"))
        requireView().findViewById<LinearLayout>(R.id.store_average_lay).addView(dividerView)
        requireView().findViewById<LinearLayout>(R.id.store_average_lay).addView(headerView)
        data?.getDataList()?.forEach{
            val contentView = PatrolTableRowItemView(requireContext())
            val rowItems = ArrayList<PatrolTableRowItem>()
            rowItems.add(PatrolTableRowItem(getString(it.itemName), 1f).setGravity(Gravity.START))
            rowItems.add(PatrolTableRowItem(it.indoor, 1f).setTextColor("#666666"))
            if(dataThisPeriod.pos) {
                rowItems.add(PatrolTableRowItem(it.posAmount, 1f).setTextColor("#666666"))
            }
            contentView.setContentRowList(rowItems)
            val dividerView2 = View(context)
            val layOutParam2 = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(0.5f))
            dividerView2.layoutParams = layOutParam2
            dividerView2.setBackgroundColor(Color.parseColor("#E4E8EE"))
            requireView().findViewById<LinearLayout>(R.id.store_average_lay).addView(dividerView2)
            requireView().findViewById<LinearLayout>(R.id.store_average_lay).addView(contentView)
        }
    }

    private fun refreshTxt(){
        // A null selectedGroupId in STORE mode matches rootAreaId only if both are null, and
        // rootAreaId is never null, so STORE mode always takes the area branch.
        if(selectedGroupId == rootAreaId){
            //全企业
            requireView().findViewById<TextView>(R.id.daily_indoor_average_tv).setText(R.string.str_enterprise_flow_per_day)
            requireView().findViewById<TextView>(R.id.daily_amount_average_tv).setText(R.string.str_enterprise_amount_per_day)
            requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setHeaderTitle(getString(R.string.str_enterprise_store_ranking))
        }else{
            //区域
            requireView().findViewById<TextView>(R.id.daily_indoor_average_tv).setText(R.string.str_area_flow_per_day)
            requireView().findViewById<TextView>(R.id.daily_amount_average_tv).setText(R.string.str_area_amount_per_day)
            requireView().findViewById<DashBoardHeaderView>(R.id.area_rank_header).setHeaderTitle(getString(R.string.str_area_store_ranking))
        }
    }

    internal fun refreshStoreRank(rankData: StoreRankModel?){
        // Visibility of the amount column follows dataLastPeriod.pos.
        requireView().findViewById<View>(R.id.area_rank_divider_view).setGone(dataLastPeriod.pos)
        requireView().findViewById<LinearLayout>(R.id.area_rank_amount_lay).setGone(dataLastPeriod.pos)
        requireView().findViewById<TextView>(R.id.indoor_avg_tv).text = rankData?.indoorAvg ?: "--"
        requireView().findViewById<TextView>(R.id.amount_avg_tv).text = rankData?.posAmountAvg ?:"--"
        // maxNum ends as the largest count, or 0.0 for an empty list. Each item gets it as
        // numTotal, so each item's numTotal is the top store's count.
        var maxNum = 0.0
        val rankList = rankData?.storeRanks ?: emptyList();

        rankList.forEach {
            maxNum = maxNum.coerceAtLeast(it.getCount())
        }
        rankList.forEach {
            it.numTotal = maxNum
            it.setContentStr(FormatUtils.getSimpleStringFormatter(currentDataType).formatCusFlowDat(it.value?:""))
        }
        requireView().findViewById<CusRankList>(R.id.store_rank_wt).setRankData(rankList)
    }

    /**
     * Packs the request map. Null group or store lists are still put under their keys, and
     * storeIds is converted to an array before the body is built.
     */
    internal fun buildReqParams(
        startTime: String,
        endTime: String,
        timeType: String,
        groupIds: List<String>?,
        storeIds: List<String>?
    ): RequestBody {
        val builder: MutableMap<String, Any?> = HashMap()

        builder["startTime"] = startTime
        builder["endTime"] = endTime
        builder["timeType"] = timeType
        builder["groupIds"] = groupIds
        builder["storeIds"] = storeIds?.toTypedArray()
        return RetrofitManager.switchModelToBody(builder)
    }

    private fun getTendency(){
        // The wait dialog is skipped while the swipe spinner is active, so only one loading
        // indicator shows.
        if (!requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing) {
            showWaitDialog()
        }

        // Tied to viewLifecycleOwner, so the work is cancelled when the view is destroyed.
        this.viewLifecycleOwner.lifecycleScope.launch {
            getTendencyTask(this)
        }
    }

    /**
     * Uses a blocking execute(), so it must run off the main thread. Any exception is printed and
     * turned into null.
     */
    internal fun getCusFlowOverallResult(body: RequestBody) : CommonResp<LiveDashBoardDataModel>? {
        val cusFlowOverallResult = RetrofitManager.multiVerService.getCusFlowOverallResult(body)
        return try {
            RetrofitManager.transFormer(cusFlowOverallResult.execute())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Requests weather for the first selected store over curDate's start and end times; it throws
     * if no store is selected.
     */
    internal fun createWeatherTask(curDate: PickerDateBaseModel): CommonResp<List<StoreBasics.WeatherBean>>? {
        return CusFlowApi.getCusFlowWeather(selectedStoreIds!![0],
            curDate.startDateLong,
            curDate.endDateLong
        )
    }

    private fun getCustomerConstitute(){
        // This method and the next two queue their tasks on the single-thread executor, so the
        // tasks run one after another in call order.
        doAsync(executorService = netWorkThreadPool,task = CustomerConstituteTask(this@LiveAreaDashboardFragment))
    }

    private fun getStoreRank(){
        doAsync(executorService = netWorkThreadPool,task = StoreRankTask(this@LiveAreaDashboardFragment))
    }

    private fun getStoreBasics(){
        doAsync(executorService = netWorkThreadPool,task = StoreBasicsTask(this@LiveAreaDashboardFragment))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Used only for REQUEST_FOR_STORE. The name is replaced even when null, but an empty id
        // keeps the previous store list.
        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_STORE){
            selectedStoreName = data?.getStringExtra("KEY_STORE_NAME")
            val ss = data?.getStringExtra("KEY_STORE_ID")
            if(!TextUtils.isEmpty(ss)) {
                selectedStoreIds = arrayListOf(ss!!)
            }
            refreshFilterView()
            this.loadData()
        }
    }

    /**
     * The DATE_* values index dateAr, timeTypeSA and the three label lists.
     */
    companion object{
        private const val DATE_TODAY = 0
        private const val DATE_YESTERDAY = 1
        private const val DATE_THIS_WEEK = 2
        private const val DATE_THIS_MONTH = 3

        private const val REQUEST_FOR_STORE = 200
        /**
         * Combined with authorityMode to form the tag that selector requests carry and results
         * must match.
         */
        const val TAG = "LiveAreaDashboardFragment"
    }

}
