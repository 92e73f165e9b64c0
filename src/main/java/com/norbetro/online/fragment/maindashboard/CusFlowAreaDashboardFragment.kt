/*
 * Drives a customer-flow dashboard screen in one of three area modes, GROUP, STORE or STORE_AREA.
 * The mode and the other options are set through the chainable setters before the view exists.
 * Once the view is created, initData loads cached tree data and resolves the default date range
 * and the selected region or store, then runs initView, initListener and loadData in that order.
 * loadData starts the trend request and, depending on the mode, the rank, in-store area or weather
 * requests. refreshChartView, refreshTendencyView, refreshInStoreCompareView and the rank
 * refreshers read the shared fields such as dataThisPeriod, dataLastPeriod, dataLastWeekThisTime
 * and weatherRespList. Date picks, activity results, EventBus selector results and widget clicks
 * update those fields and then call loadData or getTendency again.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.activity.dashboard.CusFlowTableDetailActivity
import com.norbetro.online.activity.dashboard.IndoorAreaFlowActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.CusFlowTableDetailEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.dashboard.AAChartDataContainer
import com.norbetro.online.model.dashboard.CusDataContainer
import com.norbetro.online.model.dashboard.TypeShowModel
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.model.pickerview.PickerDateYearModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.retrofit.model.cusflow.InstoreRankModel
import com.norbetro.online.retrofit.model.cusflow.StoreBasics
import com.norbetro.online.retrofit.model.cusflow.StoreTendencyModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.cusflow.CusDataHelper
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.dashboard.CusRankList
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.InStoreAreaPickerHelper
import com.norbetro.online.widget.dashboard.InStoreAreaRadioGroup
import com.norbetro.online.widget.dashboard.TypeShowWidget
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItemView
import com.norbetro.online.widget.patrolstatistics.SortListTitle
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.util.kotDivide
import com.norbetro.online.util.kotDivideStrWithExceptionStr
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import java.text.NumberFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.Executors

/**
 * Implements PickerViewHelper.OnDatePickListener, so a date picker reports ordinary picks through
 * onDatePicked and custom-range requests through onCustomPicked.
 */
class CusFlowAreaDashboardFragment : BaseFragment() ,PickerViewHelper.OnDatePickListener{


    // 区域模式：GROUP、STORE、STORE_AREA
    var areaMode = "GROUP"

    /**
     * Shown in filter_txt_2 in GROUP mode and passed as areaOrStoreName when the table detail page
     * is opened. It starts as the "please choose" hint until a region is resolved.
     */
    private var selectedGroupName : String ?= null
    /**
     * Comes from, in priority order, the group of the store named in the intent, defaultId, or the
     * cached default area. A selector result with request code 16711697 replaces it, and a null
     * node id becomes "".
     */
    var selectedGroupId : String ?= null

    // 当前查询的门店列表
    var selectedStoreIds : ArrayList<String> ?= null

    /**
     * Shown in filter_txt_2 in STORE mode. If it is empty, the "choose a store" prompt is shown
     * instead.
     */
    private var selectedStoreName : String ?= null
    /**
     * Each time this is set, selectedStoreIds is rebuilt as a one-element list holding it, so the
     * two stay in step for single-store queries.
     */
    var selectedStoreId : String ?= null

    /**
     * Declared lateinit so that setInStoreModeData can supply a date before the view is built.
     * initData fills it with the last-seven-days default only when it is still uninitialized.
     */
    lateinit var currentDate : PickerDateBaseModel // 当前日期数据

    /**
     * Always derived from currentDate through dateHuan or dateTong. It must be recomputed after
     * every change to currentDate or currentCompareType, or the comparison series would cover a
     * stale period.
     */
    lateinit var lastPeriodDate : PickerDateBaseModel // 历史比较日期数据

    // 趋势图数据的开始key和结束key
    private var startDateKey : String?= null
    /**
     * Both date keys are copied from the chart container in refreshChartView and forwarded to
     * CusFlowTableDetailEvent. They are null until the first chart has been prepared.
     */
    private var endDateKey : String ?= null
    /**
     * Metric key for the active data type. It chooses which series the chart draws, the tooltip
     * digits and the rank formatter. It changes only through the TypeShowWidget callback.
     */
    var currentDataType = "IN_DOOR"

    // 比较的类型，比如环比
    private var currentCompareType = "HUAN"

    // 本期的客流
    var dataThisPeriod  : StoreTendencyModel ?= null

    // 当前时间选择器的比较日期的客流，比如环比
    var dataLastPeriod  : StoreTendencyModel ?= null

    /** 上周同期的客流 */
    var dataLastWeekThisTime  : StoreTendencyModel ?= null

    /**
     * Label of the chosen in-store area, shown in filter_txt_2 in STORE_AREA mode. It stays null
     * if a default id was given but matched no area in the list.
     */
    var selectedInStoreAreaName : String ?= null
    /**
     * Area type id chosen in InStoreAreaRadioGroup. getInStoreRank uses it to filter
     * inStoreAreaList.
     */
    var currentAreaType : String ?= null

    /**
     * setInStoreModeData fills this with addAll, so calling that method twice keeps the entries
     * from both events. The picker and the area-type filter read this list.
     */
    var inStoreAreaList = ArrayList<InStoreAreaModel>()
    /**
     * Id of the in-store area being queried in STORE_AREA mode. It is set from the event default,
     * the first list entry, or a picker choice.
     */
    var instoreAreaId : String ?= null

    // 记录一下各时间段的天气数据
    var weatherRespList : List<CommonResp<List<StoreBasics.WeatherBean>>?> ?= null

    var inStoreAreaTypeIdMap = HashMap<String,String>()

    /**
     * Indexed by the radio-button position in onRbChecked. Its order must match the order of the
     * buttons in InStoreAreaRadioGroup, or a tap selects the wrong type.
     */
    var storeAreaTypeIdList = ArrayList<String>()

    /**
     * Flipped by in_store_rank_type_tv. The button label is swapped to match, and then the
     * in-store rank is refetched.
     */
    var inStoreRankDesc = true // 店内排行版默认是高到低
    /**
     * Set to true only when the sort title reports "DESC". sortInStoreFlow reads it when it orders
     * the STORE_AREA flow table.
     */
    private var inStoreFlowRankDesc = true
    /**
     * Gates the in-store area section in initView and the getStoreAreas call in loadData. Both
     * checks apply only in STORE mode.
     */
    private var enableInStoreModule = true

    /**
     * Set by setDefault. In GROUP and STORE modes it takes priority over the cached default, but
     * only when the intent named no store that was found.
     */
    private var defaultId : String ?= null
    private var defaultName : String ?= null

    /**
     * Direction of the region/store rank list: false passes "DESC" and true passes "ASC" to
     * CusRankList. The mode_or_rank_tv click flips it.
     */
    var isAsc = false

    // 趋势图支持的颜色列表
    private lateinit var colorList : List<String>

    private var indoorAreaName : String ?= null

    /**
     * Created lazily when there is chart data. It is set back to null when the no-content view
     * replaces it, so the next non-empty chart builds a fresh view.
     */
    private var aachartView : AAChartView ?= null

    // 网络请求的线程池
    private val netWorkThreadPool  = Executors.newSingleThreadExecutor()

    /**
     * Chooses the cab list used for the tree request and selector filters, and the auth modules
     * returned by getCusFlowAuthModules.
     */
    private var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL

    /**
     * Computed when the object is built, while areaMode is still "GROUP", so setMode recomputes
     * it. onStoreChoosedV2 ignores selector results tagged with any other name, which keeps
     * fragments in different modes from reacting to each other's choices.
     */
    private var requestClassName = "${TAG}_${areaMode}"



    /**
     * Holds the tag and the request codes. The selector request codes 16711697 and 16711698 are
     * written inline where they are sent and matched.
     */
    companion object {
        const val TAG = "CusFlowAreaDashboardFragment"

        /**
         * onActivityResult acts only on an OK result with this request code.
         */
        private const val REQUEST_FOR_CUSTOMER_DATE = 201

        // 趋势预留的选择门店的请求
        private const val REQUEST_FOR_STORE = 200
    }

    // 查找页面中的控件
    private fun <T : View> requireView(id: Int): T = requireView().findViewById(id)

    /**
     * Unregisters from EventBus before the pool is shut down. shutdown lets tasks already queued
     * finish but rejects new submissions, so no rank load can start once the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        netWorkThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * Inflates the layout without attaching it; the fragment manager attaches the returned view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       return inflater.inflate(R.layout.cus_flow_dashboard_area,container,false)
    }


    /**
     * Registration is guarded because EventBus throws when a subscriber registers twice, which
     * could happen if the view is recreated while the fragment instance lives on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    /**
     * ACCURATE and STANDARD each give one module. Any other mode, including NORMAL, gives both, so
     * the store selector accepts nodes granted for either.
     */
    private fun getCusFlowAuthModules() : List<String> = when(authorityMode){

        AuthorityHelper.AUTHORITY_MODE.STANDARD -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name)
        AuthorityHelper.AUTHORITY_MODE.ACCURATE -> listOf(AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
        else -> listOf(AuthModules.STANDARD_FLOW_ANALYSE_COMMON.name,AuthModules.INDIVIDUA_FLOW_ANALYSE_COMMON.name)
    }

    /**
     * Runs once per view creation. The tree-data refresh must finish before the default area and
     * store lookups, and initView, initListener and loadData start only after the selection fields
     * are filled, because all three read them.
     */
    private fun initData() {

        // 支持的折线颜色列表
        colorList = listOf("#2E89FA","#2CCAB9","#FDC201")

        // 默认选中的时间为最近7天
        val pastDay = DateToolModel.getPastDay(7)
        // Keeps a date already supplied by setInStoreModeData instead of resetting it to the last
        // seven days.
        if(!::currentDate.isInitialized){
            currentDate = PickerDateCustomise().also {
                it.dateMode = 0
                it.startDateLong = pastDay.startDateLong
                it.endDateLong = pastDay.endDateLong - 5
                it.setCustomDateShow(getString(R.string.last_seven_day))
            }
        }

        // 页面参数中指定的门店ID
        val storeId = activity?.intent?.getStringExtra("selectedStoreId")

        // 默认以环比计算上期日期
        lastPeriodDate = currentDate.dateHuan

        // 获取本地缓存数据
        mainScope.launch {
            // The same param object supplies the paramKey for both default lookups below, so the
            // lookups read the cache built for this authority mode.
            val reqParams = NativeTreeRequestParam(false,false, AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode))
            // The refresh runs on the IO dispatcher and withContext suspends until it returns, so
            // the cache is ready before the next lines read it.
            withContext(Dispatchers.IO){
                RefreshStoreAreaData(reqParams).run()
            }
            // Looks up the store passed in the activity intent. When none is found, the branches
            // below fall back to defaultId and then to the cached defaults.
            val storeModel = DataManager.getInstance().findStoreById(storeId?:"")
            val defaultDevice = StoreAreaDataManager.getDefaultArea(reqParams.paramKey)
            val defaultStore = StoreAreaDataManager.getDefaultStore(reqParams.paramKey)

            // 1、设置默认的文案,2、默认的区域ID,名称,3、默认门店ID,名称
            selectedGroupName = findStrByResId(R.string.txt_please_choose_hint)
            // Both labels are reset to the hint before the mode branch, so any mode that finds no
            // default shows the hint.
            selectedStoreName = findStrByResId(R.string.txt_please_choose_hint)
            // There is no STORE_AREA branch, so in that mode the area id, area name and store list
            // set by setInStoreModeData are left as they were.
            when(areaMode){
                "GROUP" -> {
                    // 优先使用指定门店所在的区域，其次是设置的默认值，最后是缓存中的默认区域
                    if (storeModel != null) {
                        selectedGroupId = storeModel.groupId
                        selectedGroupName = storeModel.groupName
                    } else if(defaultId == null) {

                        // The cached default area is used only when neither an intent store nor
                        // defaultId is available. If it is null, the group id stays null.
                        if(defaultDevice != null){
                            selectedGroupId = defaultDevice.id
                            selectedGroupName = defaultDevice.context?.name
                        }
                    }else {
                        // defaultId is interpreted as a region id in GROUP mode and as a store id
                        // in STORE mode.
                        selectedGroupId = defaultId
                        selectedGroupName = defaultName
                    }
                }
                "STORE" -> {
                    if (storeModel != null) {
                        selectedStoreId = storeModel.id
                        // selectedStoreIds is rebuilt as a single-element list, as in every place
                        // that sets selectedStoreId.
                        selectedStoreIds = arrayListOf(selectedStoreId?:"")
                        selectedStoreName = storeModel.name
                    } else if(defaultId == null) {
                        if(defaultStore != null){
                            selectedStoreId = defaultStore.id
                            selectedStoreIds = arrayListOf(selectedStoreId?:"")
                            selectedStoreName = defaultStore.name
                        }
                    }else {
                        selectedStoreId = defaultId
                        selectedStoreIds = arrayListOf(selectedStoreId?:"")
                        selectedStoreName = defaultName
                    }
                }
            }
            // initView runs before initListener and loadData because refreshFilterView and the
            // layout toggles need the resolved names and mode.
            initView()
            initListener()
            loadData()
        }
    }

    /**
     * Sets up sections for the current areaMode. An areaMode outside the three known values leaves
     * the layout defaults unchanged.
     */
    private fun initView() {
        // Prepares the empty-state view used by the in-store rank section.
        requireView<NoContentLoadView>(R.id.in_store_rank_no_content).initNocentView()
        refreshFilterView()
        when(areaMode){
            "STORE" -> {
                requireView<DashBoardHeaderView>(R.id.detail_wt).setHeaderTitle(getString(R.string.str_store_details))
                requireView<LinearLayout>(R.id.in_area_rank_lay).visibility = View.GONE

                // The in-store area section is shown only when the module is enabled. Otherwise it
                // keeps its layout visibility.
                if(enableInStoreModule){
                    requireView<LinearLayout>(R.id.instore_area_data_lay).visibility = View.VISIBLE
                }

                requireView<TypeShowWidget>(R.id.type_show_wt).visibility = View.VISIBLE
            }
            "GROUP" -> {
                requireView<DashBoardHeaderView>(R.id.detail_wt).setHeaderTitle(getString(R.string.str_region_detail))
                requireView<LinearLayout>(R.id.instore_area_data_lay).visibility = View.GONE
                requireView<LinearLayout>(R.id.in_area_rank_lay).visibility = View.VISIBLE
                requireView<TypeShowWidget>(R.id.type_show_wt).visibility = View.VISIBLE
            }
            "STORE_AREA" -> {
                requireView<DashBoardHeaderView>(R.id.detail_wt).setHeaderTitle(getString(R.string.str_trend_in_store))
                requireView<LinearLayout>(R.id.in_store_compare_lay).visibility = View.VISIBLE
                requireView<LinearLayout>(R.id.in_area_rank_lay).visibility = View.GONE
                requireView<LinearLayout>(R.id.instore_area_data_lay).visibility = View.GONE
                requireView<TypeShowWidget>(R.id.type_show_wt).visibility = View.GONE
                requireView<TextView>(R.id.check_detail_tv).visibility = View.GONE
                requireView<LinearLayout>(R.id.in_store_flow_data_lay).visibility = View.VISIBLE

                // Defines two equal-weight columns, time and flow. The second column is created
                // with the extra true flag.
                val dataArray = arrayOf(
                    SortConfig(getString(R.string.passenger_time),1F),
                    SortConfig(getString(R.string.str_flow),1F,true)
                )

                // Clicks on this title reach the sort listener set in initListener, which
                // refetches the trend.
                requireView<SortListTitle>(R.id.in_store_flow_data_sort_title).show(dataArray)
            }
        }
        // The comparison-period caption is built from lastPeriodDate, which initData has already
        // set to the HUAN period.
        requireView<TextView>(R.id.last_period_date_tv).text = getString(R.string.str_previous_period) + lastPeriodDate.getDatePeriodDescribe()
        refreshModeView()
    }

    /**
     * Must be called before the view is created, because initData, initView and loadData all
     * branch on areaMode. Returns this so the setters can be chained.
     */
    fun setMode(mod : String):CusFlowAreaDashboardFragment{
        this.areaMode = mod
        this.requestClassName = "${TAG}_${areaMode}"
        return this
    }

    /**
     * Must be set before onViewCreated, because initData builds the tree request from it.
     */
    fun setAuthorityMode(mod: AuthorityHelper.AUTHORITY_MODE) :CusFlowAreaDashboardFragment{
        authorityMode = mod
        return this
    }

    /** 趋势图可以通过传递的默认区域或门店ID查询 */
    fun setDefault(defaultId : String? ,name : String?):CusFlowAreaDashboardFragment{
        // Stores the default id and name for initData, which applies them only when the intent did
        // not name a store that could be found.
        this.defaultId = defaultId
        this.defaultName = name
        return this
    }

    /** 由外界路由入店内模式 */
    fun setInStoreModeData(event: IndoorAreaFlowActivity.OpenIndoorAreaDetailEvent) : CusFlowAreaDashboardFragment {

        // A null date in the event leaves currentDate unset, so initData later fills in the
        // seven-day default.
        event.currentDate?.let {
            currentDate = it
        }
        // 默认是选中的这个门店
        selectedStoreName = event.storeName
        // An empty list leaves instoreAreaId, selectedInStoreAreaName and selectedStoreIds
        // untouched, so nothing is selected.
        inStoreAreaList.addAll(event.indoorAreaList)

        if(inStoreAreaList.isNotEmpty()){
            // 框外传递的默认区域ID
            if (!TextUtils.isEmpty(event.defaultInStoreAreaId)) {
                // The given id is kept even when no listed area has it. In that case the name
                // stays null and filter_txt_2 shows nothing.
                instoreAreaId = event.defaultInStoreAreaId
                //增加保护设计
                val findModel = inStoreAreaList.find { it.id == instoreAreaId }
                if (findModel != null) {
                    selectedInStoreAreaName = findModel.areaName
                }
            } else {
                // With no default, the first area in the event list becomes the selection.
                instoreAreaId = inStoreAreaList[0].id
                selectedInStoreAreaName = inStoreAreaList[0].areaName
            }
            // STORE_AREA queries run against this single store id.
            selectedStoreIds = arrayListOf(event.storeId)
        }

        return this
    }

    /**
     * Builds a single-choice store selector request tagged with code 16711698 and this
     * requestClassName, so that onStoreChoosedV2 accepts the reply.
     */
    private fun packStoreRequestEvent (): SelectorRequestEvent {

        val requestParam = SelectorRequestParam(emptyList()).also {
            it.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().also {fil ->
                fil.singleChoose = true
                fil.filterNoStore = true
                fil.filterNoDeviceGroup = true
                fil.cabList  = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
                fil.authModules = getCusFlowAuthModules()

            }
            it.requestCode = 16711698
            it.requestClassName = requestClassName
        }

        return SelectorRequestEvent(requestParam)
    }

    /** 门店级联选择的结果 */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosedV2(event: StoreSelectorResultEvent) {

        // Results meant for another screen or another mode are dropped here before any field
        // changes.
        if(event.param.requestClassName != requestClassName) {
            return
        }

        // The code tells which selector sent the reply. An unknown code changes no field but still
        // refreshes the filter and reloads.
        when(event.param.requestCode) {

            // 选择区域
            16711697 ->{
                // The group id falls back to "" when the node carries no id, which differs from
                // the null used before any region is chosen.
                selectedGroupId = event.param.rootNode.nodeId?:""
                selectedGroupName = event.param.rootNode.nodeName
            }
            // 选择门店
            16711698 ->{
                selectedStoreId = event.param.rootNode.nodeId?:""
                selectedStoreName = event.param.rootNode.nodeName

                // An empty store id leaves the previous selectedStoreIds in place while
                // selectedStoreId becomes "".
                if(!TextUtils.isEmpty(selectedStoreId)){
                    selectedStoreIds = arrayListOf(selectedStoreId!!)
                }
            }
        }
        // The label is updated before loadData so it shows the new choice while the request runs.
        refreshFilterView()

        loadData()
    }

    // 刷新过滤器视图
    private fun refreshFilterView() {
        // The date label always comes from currentDate.dateShow, whatever the mode.
        requireView<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        when(areaMode){
            "GROUP" -> requireView<TextView>(R.id.filter_txt_2).text = selectedGroupName
            "STORE" -> {
                // An empty or null store name shows the "choose a store" prompt instead of a blank
                // label.
                if(TextUtils.isEmpty(selectedStoreName)){
                    requireView<TextView>(R.id.filter_txt_2).text = getString(R.string.pls_choose_query_store)
                }else{
                    requireView<TextView>(R.id.filter_txt_2).text = selectedStoreName
                }
            }
            "STORE_AREA" -> requireView<TextView>(R.id.filter_txt_2).text = selectedInStoreAreaName
        }
    }

    // 加载数据
    private fun loadData() {

        // 加载趋势数据和表格
        getTendency()

        // getTendency always runs. The rank or in-store area loads depend on the mode, and
        // STORE_AREA adds nothing beyond the trend.
        when(areaMode){
            // 门店内的区域数据
            "STORE" -> if(enableInStoreModule) getStoreAreas()

            // 区域分布列表
            "GROUP" -> getStoreRank()
        }

        // 是否需要显示天气栏目
        if(areaMode == "STORE"){
            // Weather is fetched only in STORE mode with an HOUR time type. Every other case
            // clears the header weather icon.
            if(currentDate.timeType == "HOUR"){
                refreshDayWeatherData()
            }else{
                refreshDayWeatherView(null)
            }
        }else{
            refreshDayWeatherView(null)
        }
    }



    // 刷新当日门店下的天气数据，只有按小时查询的时候，才显示一天之内的天气情况数据
    private fun refreshDayWeatherData () {
        // Launched in the fragment's own lifecycleScope, not the view's, so the task is tied to
        // the fragment's lifetime.
        lifecycleScope.launch {
            refreshDayWeatherTask()
        }
    }


    /**
     * Wires every interactive widget. Most handlers update one state field and then call
     * getTendency, loadData or a rank loader.
     */
    private fun initListener() {

        requireView<SortListTitle>(R.id.in_store_flow_data_sort_title).onClickSortListener = (object : SortListTitle.OnClickSortListener {
            override fun onClickSort(title: String, sortStatus: String) {

                // Any status other than "DESC" means ascending. The whole trend is refetched, not
                // just re-sorted.
                inStoreFlowRankDesc =  (sortStatus == "DESC")

                getTendency()

            }

        })

        // 店内区域客流排序按钮
        requireView<TextView>(R.id.in_store_rank_type_tv).setOnClickListener {

            // The label is swapped to match the new direction before the rank is reloaded.
            inStoreRankDesc = !inStoreRankDesc
            if(inStoreRankDesc){
                requireView<TextView>(R.id.in_store_rank_type_tv).text = getString(R.string.str_high_to_low) //"高到低排列"
            }else{
                requireView<TextView>(R.id.in_store_rank_type_tv).text = getString(R.string.str_low_to_high) //"低到高排列"
            }

            // With no area type chosen yet, "" is passed, which matches only areas whose
            // storeAreaTypeId equals "".
            getInStoreRank(currentAreaType?:"")

        }

        // 年度下的统计粒度切换
        requireView<RadioGroup>(R.id.date_rg).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Only the three granularity buttons change timeType. Any other checked id still
                // triggers a refetch with timeType unchanged.
                com.kunteng.eye.R.id.rb_day -> currentDate.timeType = "DAY"
                R.id.rb_month -> currentDate.timeType = "MONTH"
                com.kunteng.eye.R.id.rb_wek -> currentDate.timeType = "WEEK"
                else -> {

                }
            }

            getTendency()
        }

        // 点击查看表格详情
        requireView<TextView>(R.id.check_detail_tv).setOnClickListener {

            // 当前激活的客流统计信息
            if(dataThisPeriod != null){

                // The detail page opens only when current-period data exists. In STORE_AREA mode
                // areaOrStoreName is left unset.
                val dataEvent = CusFlowTableDetailEvent(dataThisPeriod!!, currentDate,
                        areaMode).also {

                    when(areaMode){
                        "GROUP" -> it.areaOrStoreName = selectedGroupName
                        "STORE" -> it.areaOrStoreName = selectedStoreName
                    }
                    it.startDateKey = startDateKey
                    it.endDateKey = endDateKey
                }

                // The event is posted sticky so the activity started next can receive it after it
                // registers, because EventBus keeps the last sticky event per type.
                EventBus.getDefault().postSticky(dataEvent)

                // The authority mode and area mode travel as extras, separate from the sticky data
                // event.
                startActivity(Intent(activity,CusFlowTableDetailActivity::class.java)
                .also {
                    it.putExtra("AUTHORITY_MODE_KEY", authorityMode)
                    it.putExtra("areaMode",areaMode)
                })

            }
        }

        // 日期切换
        requireView<RelativeLayout>(R.id.filter_lay_1).setOnClickListener(
                FilterClickListener(this))


        // 级联切换区域、门店或店内区域
        requireView<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            // Each mode opens a different chooser. The selector results come back through
            // onStoreChoosedV2, while the in-store picker calls back directly.
            when(areaMode){
                "GROUP" -> {
                    // The region selector hides store data and restricts selectable nodes to
                    // NODE_GROUP. Its request code 16711697 is the one onStoreChoosedV2 maps to a
                    // region.
                    val intent = Intent(context, StoreSelectorActivity::class.java)
                    val storeSelecorParam =  SelectorRequestParam(emptyList()).also {
                        it.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
                            singleChoose = true
                            showStoreData = false
                            filterNoDeviceGroup = true
                            filterNoStore = true
                            this.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
                        }.also {f->
                            val asSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
                            f.selectAbleSet = asSet
                        }

                        it.requestCode = 16711697
                        it.requestClassName = requestClassName
                    }
                    // The request is posted sticky before the activity starts so the selector can
                    // read it once it is up.
                    EventBus.getDefault().postSticky(SelectorRequestEvent(storeSelecorParam))
                    startActivity(intent)
                }

                // 店内区域的切换
                "STORE_AREA" -> {
                    // Does nothing if no in-store areas are loaded.
                    showInStoreAreaPickerView()
                }

                // 门店的切换
                "STORE" -> {
                    // Reuses packStoreRequestEvent, so this store choice is single-choice and
                    // tagged with code 16711698.
                    val intent = Intent(context, StoreSelectorActivity::class.java)
                    EventBus.getDefault().postSticky(packStoreRequestEvent())
                    startActivity(intent)
                }
            }
        }

        // 客流数据类型切换
        requireView<TypeShowWidget>(R.id.type_show_wt).typeChooseListener = (object : TypeShowWidget.TypeChooseListener {
            // Switching the data type redraws from the already loaded data without a new trend
            // request. Only GROUP mode refetches its rank, because the rank values depend on the
            // type.
            override fun onTypeChoose(types: String) {
                currentDataType = types

                // 刷新图表
                refreshChartView()

                // The rank header subtitle follows the selected type in every mode.
                requireView<DashBoardHeaderView>(R.id.rank_header_wt).setSubTitle(CusFlowUtils.getDataDescribe(types,context))

                if(areaMode == "GROUP"){
                    // 切换了数据类型，刷新列表
                    getStoreRank()
                }
            }

        })

        // 区域/门店分布列表排序设置切换
        requireView<TextView>(R.id.mode_or_rank_tv).setOnClickListener {
            // Toggles the rank direction, swaps the label and refetches the rank list.
            isAsc = !isAsc
            if(isAsc) {
                requireView<TextView>(R.id.mode_or_rank_tv).setText(R.string.str_low_to_high)
            }else{
                requireView<TextView>(R.id.mode_or_rank_tv).setText(R.string.str_high_to_low)
            }
            getStoreRank()
        }

        // 环比同比切换
        val languageWidget = requireView<DashBoardHeaderView>(R.id.detail_wt)

        // Toggles between HUAN and TONG. Moving to TONG is first checked against the current date
        // mode, while moving back to HUAN is always allowed.
        languageWidget.findViewById<TextView>(R.id.mode_tv).setOnClickListener {

            // 环比 切换 到 同比切换判断，不支持时提示下
            if(currentCompareType == "HUAN"){
                // An unsupported combination shows a toast inside checkModeAndDate and leaves the
                // compare type as it was.
                if(!checkModeAndDate(currentDate.dateMode,"TONG")){
                    return@setOnClickListener
                }
            }

            currentCompareType = if(currentCompareType == "TONG"){
                "HUAN"
            }else{
                "TONG"
            }

            // lastPeriodDate is recomputed before getTendency so the refetch uses the new
            // comparison period.
            refreshLastPeriodDateByMode()
            refreshModeView()
            getTendency()
        }

        // 店内区域类型的选择
        requireView<InStoreAreaRadioGroup>(R.id.in_store_radio_wt).ls = (object : InStoreAreaRadioGroup.InStoreRbListener {
            override fun onRbChecked(position: Int) {

                // The position maps into storeAreaTypeIdList. A position past its end would throw.
                currentAreaType = storeAreaTypeIdList[position]
                getInStoreRank(currentAreaType?:"")
            }

        })
    }

    // 显示店内区域选择器
    private fun showInStoreAreaPickerView () {

        // With no areas there is nothing to pick, so the picker is never opened.
        if(inStoreAreaList.isEmpty()){
            return
        }

        // A choice updates the area id and name, then refreshes the label and reloads all data for
        // that area.
        InStoreAreaPickerHelper.showInStoreAreaPicker(requireContext(),inStoreAreaList,object : InStoreAreaPickerHelper.InStoreAreaChooseListener{
            override fun onInStoreAreaChoose(area: InStoreAreaModel) {
                instoreAreaId = area.id
                selectedInStoreAreaName = area.areaName

                refreshFilterView()
                loadData()
            }

        })
    }


    // 刷新同比环比视图
    private fun refreshModeView() {
        // Only updates the header's HUAN/TONG caption; it does not change any data.
        requireView<DashBoardHeaderView>(R.id.detail_wt).refreshCompareTxt(currentCompareType)
    }

    // 日期选择后的监听，包括自定义日期和普通日期
    override fun onDatePicked(date: PickerDateBaseModel) {

        // 检测周期，部分日期模式不支持同比
        if(!checkModeAndDate(date.dateMode,currentCompareType)){
            // A rejected date leaves currentDate and every view unchanged; checkModeAndDate has
            // already shown the toast.
            return
        }

        // currentDate must be replaced before refreshLastPeriodDateByMode, which offsets from it.
        currentDate = date

        // 刷新历史日期以当前选择的时间为基准，偏移一个周期，比如环比是上一个周期，同比是一年前
        refreshLastPeriodDateByMode()

        refreshFilterView()

        // Loading is posted 200 ms later on the filter view. The granularity row and compare
        // caption below are updated before the load starts.
        requireView<RelativeLayout>(R.id.filter_lay_1).postDelayed({
            loadData()
        },200)


        // 年度下支持切换统计粒度，其他情况下是不需要显示的
        if(date is PickerDateYearModel){
            // Only a PickerDateYearModel shows the granularity radio row; every other date type
            // hides it.
            requireView<View>(R.id.date_check_rg_lay).visibility = View.VISIBLE
        } else {
            requireView<View>(R.id.date_check_rg_lay).visibility = View.GONE
        }

        // Refreshes the compare caption after the new date has been applied.
        refreshModeView()
    }

    // 跳转到自定义选择日期的页面
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Starts the custom date page from this fragment, so the result comes back to this
        // fragment's onActivityResult.
        this.startActivityForResult(customIntent,requestCode)
    }

    // 验证周期和比较方式，是否支持被支持
    private fun checkModeAndDate(dateMode: Int, compareMode: String): Boolean {

        // Only TONG is ever refused, and only for date modes 3 and 5, each with its own toast.
        // HUAN passes for every mode.
        if(compareMode == "TONG" && dateMode == 3){

            koToast(getString(R.string.str_wow_not_support))
            return false
        }else if(compareMode == "TONG" && dateMode == 5){

            koToast(getString(R.string.str_year_not_support))
            return false
        }

        return true
    }


    // 根据选择的比较类型，比如同比环比,配置的时间选择器
    private fun refreshLastPeriodDateByMode() {

        // HUAN takes currentDate.dateHuan and every other value takes dateTong. The caption is
        // updated from the result.
        val compareDateModel = if(currentCompareType == "HUAN"){
            currentDate.dateHuan
        } else {
            currentDate.dateTong
        }

        lastPeriodDate = compareDateModel
        requireView<TextView>(R.id.last_period_date_tv).text = getString(R.string.str_previous_period) + lastPeriodDate.getDatePeriodDescribe()
    }

    /**
     * Shows the wait dialog and runs loadTendency in the view lifecycle scope, so the work is
     * cancelled when the view is destroyed.
     */
    private fun getTendency (){
        showWaitDialog()
        viewLifecycleOwner.lifecycleScope.launch {
            loadTendency()
        }
    }

    // 店内区域客流信息的封装
    data class SimpleDataModel(var name : String?,var ans : Double?)


    // 刷新店内的显示数据
    private fun refreshInStoreFlowView(data : AAChartDataContainer) {

        /**
         * The table is cleared first, so repeated calls do not stack rows.
         */
        requireView<LinearLayout>(R.id.in_store_flow_data_list_lay).removeAllViews()

        val dataArray = ArrayList<SimpleDataModel>()

        /**
         * With no series, only the total and average rows are built.
         */
        if(data.aaElements.isNotEmpty()){

            val xAxisList = data.xAxisList
            // Rows come only from the first series, which is the current period. Its data length
            // sets the row count, and names are read from xAxisList at the same index.
            val countCount = data.aaElements[0].myData.size

            for( i in 0 until countCount){

                val ans = data.aaElements[0].myData[i]
                val name = xAxisList[i]

                // Stops at the first "null" entry, so any later points are not shown and are not
                // counted in the average divisor.
                if(ans == "null"){
                    break
                }

                // Any entry that is not a Double, such as an Int, throws ClassCastException here
                // and is recorded as 0.0.
                val ansDouble = try {
                    ans as Double
                }catch (e : Exception){
                    e.printStackTrace()
                    0.0
                }

                dataArray.add(SimpleDataModel(name,ansDouble))
            }
        }


        /**
         * Sorting happens before the summary rows are inserted, so total and average always stay
         * on top.
         */
        sortInStoreFlow(dataArray,inStoreFlowRankDesc)


        val averageName = currentDate.getAverageDescribeByTimeType()
        /**
         * The average divides the period's IN_DOOR total by the number of data rows. For example,
         * a total of 700 over 7 rows gives 100.
         */
        dataArray.add(0, SimpleDataModel(averageName, kotDivide(dataThisPeriod?.getValueByType("IN_DOOR")?: 0.0,dataArray.size.toDouble())))
        /**
         * Inserted at index 0 after the average, so the final order is total, average, then the
         * sorted rows.
         */
        dataArray.add(0, SimpleDataModel(getString(R.string.str_total),  dataThisPeriod?.getValueByType("IN_DOOR")))


        /**
         * One formatter is used for every row, including the average.
         */
        val df: NumberFormat = FormatUtils.getNumberFormatter(0)

        // 构建客流数据的表格行
        dataArray.forEach {
            // Equal column weights, name left-aligned on a single line and the count in the second
            // column.
            val nameItem = PatrolTableRowItem(it.name, 1F,Gravity.START).setMaxLine(1)
            val countItem = PatrolTableRowItem(df.format(it.ans?:0.0), 1F)
            val rowContentList = arrayListOf(nameItem,countItem)

            val rowItem = PatrolTableRowItemView(requireContext())
            rowItem.layoutParams = LinearLayout.LayoutParams(-1,-2)
            rowItem.setContentRowList(rowContentList)

            // A half-dip divider follows every row, including the last one.
            val splitLine = View(requireContext())
            splitLine.layoutParams = LinearLayout.LayoutParams(-1,dip2px(0.5F) )
            splitLine.setBackgroundColor(Color.parseColor("#E4E8EE"))

            requireView<LinearLayout>(R.id.in_store_flow_data_list_lay).addView(rowItem)
            requireView<LinearLayout>(R.id.in_store_flow_data_list_lay).addView(splitLine)
        }
    }

    /**
     * The comparator returns only the sign of the difference, which avoids truncating fractional
     * gaps to 0. Null values count as 0.0. For example, with isDesc true, 5.0 and 8.0 give 8.0 -
     * 5.0 > 0, so 8.0 sorts first. A null isDesc takes the ascending branch.
     */
    private fun sortInStoreFlow(array: ArrayList<SimpleDataModel>, isDesc: Boolean? = true) {
        // 按客流值排序，isDesc为true时从高到低
        val c2 = kotlin.Comparator<SimpleDataModel> { o1, o2 ->
            if(isDesc == true){
                val result = (o2.ans?:0.0) - (o1.ans?:0.0)
                when {
                    result == 0.0 -> 0
                    result > 0 -> 1
                    else -> -1
                }
            }else{
                val result = (o1.ans?:0.0) - (o2.ans?:0.0)
                when {
                    result == 0.0 -> 0
                    result > 0 -> 1
                    else -> -1
                }
            }
        }
        array.sortWith(c2)
    }


    // 刷新趋势图的显示
    fun refreshChartView(){
        // Builds the series containers and prepares the chart data. GROUP mode draws the default
        // line options straight from that data. The other modes rebuild the axis, series, weather
        // and tooltip per period before drawing.
        val cusContainerList = ArrayList<CusDataContainer>()

        // 上一个时间段的描述
        val lastPeriodStr = if(currentCompareType == "TONG"){
            getString(R.string.str_same_time_last_year)
        } else {
            CusDataHelper.getDescribeLastTime(currentDate.dateMode,requireContext())
        }

        // 当前时间的描述
        val currentPeriodStr = CusDataHelper.getDescribeThisTime(currentDate.dateMode,requireContext())

        // 当前折线数据的封装
        val dataContainer = CusDataContainer().also {
            // Three containers are built: the current period in the first chart color, the
            // comparison period in the second, and the optional last-week line in the third.
            it.legendStr = currentPeriodStr
            it.color = "#2E89FA"
            it.timeType = currentDate.timeType
            it.startDateLong = currentDate.startDateLong
            it.endlDateLong = currentDate.endDateLong
            it.dataType = currentDataType
            it.originData.addAll(dataThisPeriod?.getDataListByType(currentDataType)?: emptyList())
        }

        // 比较描述折线的的封装
        val dataContainerLast = CusDataContainer().also {
            it.legendStr = lastPeriodStr
            it.color = "#2CCAB9"
            it.timeType = currentDate.timeType
            it.startDateLong = lastPeriodDate.startDateLong
            it.endlDateLong = lastPeriodDate.endDateLong
            it.dataType = currentDataType
            it.originData.addAll(dataLastPeriod?.getDataListByType(currentDataType)?: emptyList())
        }

        // The order of the list is current, then comparison, which fixes the series order in the
        // prepared chart data.
        cusContainerList.add(dataContainer)
        cusContainerList.add(dataContainerLast)

        // 日期模式为2且是环比时，增加上周同日的客流数据
        if(currentDate.dateMode == 2 && currentCompareType == "HUAN"){

            // The last-week-same-day line is added only for date mode 2 with HUAN, and it covers
            // currentDate.lastWeekThisDay.
            val dataContainerLastWeekThisPeriod = CusDataContainer().also {
                it.legendStr = getString(R.string.last_week_this_day)
                it.color = "#FDC201"
                it.timeType = currentDate.timeType
                it.startDateLong = currentDate.lastWeekThisDay.startDateLong
                it.endlDateLong = currentDate.lastWeekThisDay.endDateLong
                it.dataType = currentDataType
                it.originData.addAll(dataLastWeekThisTime?.getDataListByType(currentDataType)?: emptyList())
            }

            cusContainerList.add(dataContainerLastWeekThisPeriod)
        }

        // 准备折线图数据
        val aaChartContainer = CusDataHelper.prepareDataForAAchart(cusContainerList,CusDataHelper.getToolTipStr(currentDataType))

        // The date keys are stored even when the axis turns out empty, so the detail page sees the
        // latest values.
        startDateKey = aaChartContainer.startDateKey
        endDateKey = aaChartContainer.endDateKey


        // An empty axis replaces the chart with a no-content view. The in-store flow table is
        // cleared too, so no stale rows remain.
        if(aaChartContainer.xAxisList.isEmpty()){
            requireView<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
            // Nulling the chart forces a new AAChartView to be created the next time data arrives.
            aachartView = null
            val noContentView = NoContentLoadView(requireContext())
            noContentView.layoutParams = FrameLayout.LayoutParams(-1,-1)
            noContentView.initNocentView()
            requireView<FrameLayout>(R.id.aa_chart_lay).addView(noContentView)

            // 店内区域客流数据也需要清空
            requireView<LinearLayout>(R.id.in_store_flow_data_list_lay).removeAllViews()
        }else{
            // The container is cleared before the chart is first added, which removes any earlier
            // no-content view.
            if(aachartView == null){
                requireView<FrameLayout>(R.id.aa_chart_lay).removeAllViews()
                aachartView = AAChartView(context).also {
                    requireView<FrameLayout>(R.id.aa_chart_lay).addView(it)
                }
            }

            // 根据区域模式构建折线图
            if(areaMode == "GROUP"){
                // 区域分布模式

                val composeOptions = AAChartTools.makeDefaultLineOptions(aaChartContainer.xAxisList,
                        aaChartContainer.aaElements,aaChartContainer.aaToolTipStr,
                        CusDataHelper.getDigitsCountByDataType(currentDataType),true)

                // 定制百分比的
                if(CusDataHelper.getToolTipStr(currentDataType) == "%"){
                    // For percentage data types the y-axis labels get a % suffix.
                    composeOptions.yAxis.labels.format = "{value}%"
                }


                // In GROUP mode the in-store flow table is also fed from the prepared container
                // before the chart is drawn.
                refreshInStoreFlowView(aaChartContainer)

                aachartView?.aa_drawChartWithChartOptions(composeOptions)

                // GROUP mode stops here. The per-period axis, tooltip and weather logic below runs
                // only for STORE and STORE_AREA.
                return
            }

            // 构建图表数据，综合分析的折线
            val securedList = listOf(currentDate,lastPeriodDate,currentDate.lastWeekThisDay)

            // 准备x轴数据
            val xAxisList = ArrayList<String>()
            // Holds dates as yyyy-MM-dd for the current period only, in the DAY branch. The
            // weather icon map is keyed to match it.
            val labelsFormatterList = ArrayList<String>()
            // One list of tooltip date labels per period, in securedList order. It stays empty for
            // HOUR, which turns off the weather tooltip text.
            val labelsDetailList = ArrayList<ArrayList<String>>()

            // 构建折线图数据
            // 这里的xAxisList 和toolTipList 都是为了最终系列数据而服务的，只要构建好了，数据就显示正常了
            when(currentDate.timeType){
                "HOUR" -> {
                    // HOUR mode always has 24 fixed labels, "00:00" to "23:00", whatever the
                    // period length.
                    for(i in 0..23){
                        val formattedStr = if(i < 10){
                            "0$i:00"
                        }else{
                            "$i:00"
                        }

                        xAxisList.add(formattedStr)
                    }
                }
                "DAY" -> {

                    // Walks the current, comparison and last-week periods. Only the first period
                    // (i == 0) defines the x-axis; the others supply tooltip labels.
                    for( (i,obj) in securedList.withIndex()){

                        val subRealDateStrList = ArrayList<String>()

                        var startTime = obj.startDateLong
                        val endTime = obj.endDateLong
                        // Steps one day (86,400,000 ms) at a time while the cursor is before the
                        // end. For example, a start at midnight on one day and an end at any
                        // moment two days later yields three labels.
                        while (startTime < endTime){
                            if(i == 0){
                                // Two formats are kept: yyyyMMdd goes to formatXAxisList, and
                                // yyyy-MM-dd is the key used to match weather dates.
                                xAxisList.add(longToString(startTime,"yyyyMMdd"))
                                labelsFormatterList.add(longToString(startTime,"yyyy-MM-dd"))
                            }

                            subRealDateStrList.add(longToString(startTime,"yyyy-MM-dd"))
                            startTime += 86400000L
                        }

                        // 处理x轴的显示
                        if(i == 0){
                            // The raw keys are replaced in place by their formatted display form,
                            // once the current period is complete.
                            val xAxisFormatterList = CusDataHelper.formatXAxisList(xAxisList,currentDate.timeType)
                            xAxisList.clear()
                            xAxisList.addAll(xAxisFormatterList)
                        }

                        // 长度不足时用--补齐
                        if( i > 0 && subRealDateStrList.size < xAxisList.size){

                            val willAdd = xAxisList.size - subRealDateStrList.size
                            for(index in 0 until  willAdd){
                                subRealDateStrList.add("--")
                            }
                        }

                        labelsDetailList.add(subRealDateStrList)
                    }
                }
                else -> {

                    // For other time types, CusDataHelper supplies the date strings for each
                    // period using the current timeType.
                    for( (i,obj) in securedList.withIndex()){

                        val subRealDateStrList = ArrayList<String>()

                        val startTime = obj.startDateLong
                        val endTime = obj.endDateLong

                        val dateStrList = CusDataHelper.getDateStrList(startTime,endTime,currentDate.timeType)
                        for(dateStrModel in dateStrList){
                            // 总是以这个当前日期周期的数据为参照标准
                            if(i == 0){
                                xAxisList.add(dateStrModel.dateStr)
                            }
                            subRealDateStrList.add(dateStrModel.dateStr)
                        }

                        // x轴显示的数据格式化
                        if(i == 0){
                            val xAxisFormatterList = CusDataHelper.formatXAxisList(xAxisList,currentDate.timeType)
                            xAxisList.clear()
                            xAxisList.addAll(xAxisFormatterList)
                        }

                        // Unlike the DAY branch, the tooltip labels are formatted too. Weather
                        // dates are then matched against these formatted labels.
                        val labelAfterFormatter = CusDataHelper.formatXAxisList(subRealDateStrList,currentDate.timeType)
                        subRealDateStrList.clear()
                        subRealDateStrList.addAll(labelAfterFormatter)

                        // 长度不足时用--补齐
                        if( i > 0 && subRealDateStrList.size < xAxisList.size){

                            val willAdd = xAxisList.size - subRealDateStrList.size
                            for(index in 0 until  willAdd){
                                subRealDateStrList.add("--")
                            }
                        }

                        labelsDetailList.add(subRealDateStrList)
                    }
                }
            }

            // 折线系列数据的封装
            val toolTipSeriesElement = ArrayList<AASeriesElement>()

            // 系列名称：本期、上期、上周同日
            val elementTitleList = listOf(currentPeriodStr,lastPeriodStr,getString(R.string.last_week_this_day))

            // The third series, last week's same time, is included only for HOUR. Index i lines up
            // with securedList and with the colors and titles.
            val seriesList =if(currentDate.timeType == "HOUR") listOf(dataThisPeriod?.getDataListByType(currentDataType)?: emptyList(),dataLastPeriod?.getDataListByType(currentDataType)?: emptyList(),dataLastWeekThisTime?.getDataListByType(currentDataType)?: emptyList()) else
                listOf(dataThisPeriod?.getDataListByType(currentDataType)?: emptyList(),dataLastPeriod?.getDataListByType(currentDataType)?: emptyList())

            for( (i,series) in seriesList.withIndex()){

                // 获取日期数据本来该显示的时间
                val timeListByStartAndEndTime = ArrayList<String>()
                // Expected time keys come from each period's own range and timeType, so the
                // comparison values are matched to their own dates.
                val securedDataList = CusDataHelper.getDateStrList(securedList[i].startDateLong,securedList[i].endDateLong,securedList[i].timeType)
                for (dateStrModel in securedDataList){
                    timeListByStartAndEndTime.add(dateStrModel.dateStr)
                }

                // 获取指定时间对应的数据，如果获取不到，直接用0补充
                val dateValueMap = HashMap<String, Double?>()
                // Builds a time-to-value map. A duplicate time key keeps the value of the later
                // item.
                for (item in series) {
                    val dataTime = item.time ?: ""
                    dateValueMap[dataTime] = item.getValue()
                }

                // 配置的Ans数据
                val ansList = ArrayList<Double>()
                // Values are taken in expected-time order and capped at the axis length. A time
                // with no data becomes 0.0.
                for( (index,d) in timeListByStartAndEndTime.withIndex()){

                    // 避免数据下标越界,由于是配置的数据，可能是缺失的，缺失的默认显示0就行了
                    if(index < xAxisList.size) {
                        val ans = dateValueMap[d] ?:0.0
                        ansList.add(ans)
                    }
                }

                // Short series are padded with zeros to the axis length, so every line has one
                // point per label.
                if(ansList.size < xAxisList.size){
                    val willAdd = xAxisList.size - ansList.size
                    for(index in 0 until  willAdd){
                        ansList.add(0.0)
                    }
                }

                // Title and color are picked by the same index, and both lists hold three entries,
                // matching the most series that can be built.
                toolTipSeriesElement.add(AAChartTools.packElements(elementTitleList[i],colorList[i],ansList))
            }

            // 注入ToolTip额外显示的天气数据
            val toolTipExtraData = ArrayList<ArrayList<String>>()
            // Weather tooltip text is built only when there are per-period labels, which is never
            // the case for HOUR.
            if(labelsDetailList.isNotEmpty() && weatherRespList != null){
                val weatherResultList = weatherRespList!!

                // Entries map by index onto labelsDetailList, so weatherRespList must not have
                // more entries than there are periods.
                for((i,result) in weatherResultList.withIndex()){
                    val weatherStrList = ArrayList<String>()
                    val weatherMap = HashMap<String,String>()

                    // 组装每天的天气数据
                    val dataList = result?.data?: listOf<StoreBasics.WeatherBean>()
                    for(data in dataList){
                        val key = data.dateKey ?: ""
                        // Builds text such as "Rain (12~20°C)". Temperatures are parsed to Double
                        // and truncated with toInt, so 12.7 becomes 12.
                        weatherMap[key] = data.main +" (" + data.tempMin?.toDouble()?.toInt() + "~" + data.tempMax?.toDouble()?.toInt()+ "°C)"
                    }
                    val dateLabelList = labelsDetailList[i]

                    // 根据x轴显示的标签时间匹配天气
                    for( (weatherIndex,dataTime) in dateLabelList.withIndex()){
                        // A label with no weather entry gets an empty string, which keeps
                        // positions aligned with the x-axis.
                        val weatherDes = weatherMap[dataTime] ?: ""
                        weatherStrList.add(weatherDes)
                    }

                    if(weatherStrList.size < xAxisList.size){
                        val willAdd = xAxisList.size - weatherStrList.size
                        for(index in 0 until  willAdd){
                            weatherStrList.add("")
                        }
                    }

                    toolTipExtraData.add(weatherStrList)
                }
            }

            // 折线图生成配置
            val aaChartModel = AAChartTools.makeDefaultLineOptions(xAxisList,toolTipSeriesElement,null,0,true)

            // 配置x轴的天气图标
            if(listOf(0,3).contains(currentDate.dateMode) && weatherRespList != null && weatherRespList!!.isNotEmpty()){

                // 组装每天的天气数据
                val weatherStrList = ArrayList<String>()
                // Icons are added only for date modes 0 and 3 and only from the first weather
                // response. They are matched against labelsFormatterList, which only the DAY
                // branch fills.
                val weatherMap = HashMap<String,String>()
                val weatherResPonseModel = weatherRespList!![0]

                val dataList = weatherResPonseModel?.data?: listOf<StoreBasics.WeatherBean>()
                for(data in dataList){

                    // 天气描述为空时不记录
                    if(data.main != null){
                        val key = data.dateKey ?: ""
                        // Entries without a description were skipped above. A missing icon URL is
                        // stored as "".
                        val url = DataManager.getInstance().findWeatherIconByName(data.main?:"").url ?: ""
                        weatherMap[key] = url
                    }
                }

                for( weatherStr in labelsFormatterList){
                    val weatherDes = weatherMap[weatherStr] ?: ""
                    weatherStrList.add(weatherDes)
                }

                // Extra top margin is reserved only when at least one dated weather entry exists.
                if(weatherMap.isNotEmpty()){
                    // 天气栏目显示
                    aaChartModel.chart.marginTop(30F)
                }

                // One URL slot per current-period day. Slots without a match are empty strings.
                aaChartModel.weatherUrlList = weatherStrList.toTypedArray()
            }

            // tooltip显示的小数位数
            val digitsCount = CusDataHelper.getDigitsCountByDataType(currentDataType)

            // 折线的数量
            val size = toolTipSeriesElement.size

            // 构造toolTip的格式化脚本
            val toolTipJsStrByDataType = if(currentDataType == "TRADE_CONVERSIONS_RATE" || currentDataType == "IN_DOOR_CONVERSIONS_RATE"){
                "  let format = (inRate) => {\n      return  inRate.toFixed(2)+'%';\n  };\n"
            } else{
                "  let format = (inRate) => {\n      return  inRate.toFixed($digitsCount);\n  };\n"
            }
            // The series count, colors, per-period date labels, weather text and value formatter
            // script are passed together. Their list indices must stay aligned by period.
            AAChartTools.makeTooltipWithInfo(aaChartModel,size,colorList,labelsDetailList,toolTipExtraData,toolTipJsStrByDataType)

            // The flow table and the chart are fed from the same prepared container.
            refreshInStoreFlowView(aaChartContainer)

            aachartView?.aa_drawChartWithChartOptions(aaChartModel)
        }
    }

    // 刷新店内总客流和上期总客流的比例
    fun refreshInStoreCompareView() {

        // Missing data counts as 0.0 in both periods.
        val currentFlowCount = dataThisPeriod?.getValueByType("IN_DOOR")?:0.0
        val lastFlowCount = dataLastPeriod?.getValueByType("IN_DOOR")?:0.0

        requireView<TextView>(R.id.in_store_area_count_tv).text = dataThisPeriod?.getDataByType("IN_DOOR") ?: "--"

        // The change is |current - last| × 100 / last; 120 against 100 gives 20 with a % suffix.
        // The icon below shows the direction, since the value itself is never negative.
        requireView<TextView>(R.id.instore_area_compare_rate_tv).text = kotDivideStrWithExceptionStr( Math.abs((currentFlowCount-lastFlowCount)) * 100, lastFlowCount , "%")

        // Equal totals show the up triangle.
        if(currentFlowCount < lastFlowCount){
            requireView<ImageView>(R.id.instore_area_compare_icon_iv).setImageResource(R.drawable.triangle_down)
        }else{
            requireView<ImageView>(R.id.instore_area_compare_icon_iv).setImageResource(R.drawable.triangle_up)
        }
    }

    // 刷新天气展示
    fun refreshDayWeatherView(data : List<StoreBasics.WeatherBean>?) {

        // Clears the icon unless all hold: STORE mode, HOUR type and at least one weather entry.
        if(areaMode != "STORE" || currentDate.timeType != "HOUR" || data == null || data.isEmpty()){

            requireView<DashBoardHeaderView>(R.id.detail_wt).setWeatherIcon(null)
            return
        }

        // Only the first entry of the day is shown in the header.
        requireView<DashBoardHeaderView>(R.id.detail_wt).setWeatherIcon(data[0])
    }

    /**
     * Builds one summary cell per data type from the current and previous period values, then
     * hands the whole list to the type widget.
     */
    fun refreshTendencyView(){

        val dataArray = ArrayList<TypeShowModel>()


        StoreTendencyModel.getDataTypeList().forEach {

            // false表示不可用
            val enableAble = StoreTendencyModel.getDataTypeEnable(it,dataThisPeriod?.outdoorDevice?:false)

            dataArray.add(TypeShowModel().also { t ->

                t.content1 = StoreTendencyModel.getDataDescribe(it,requireContext())

                // Shows "--" when the current period has no data.
                val rateThisPeriod = dataThisPeriod?.getDataByType(it) ?:"--"
                t.content2 = rateThisPeriod

                val currentRateFloatThisPeriod = dataThisPeriod?.getValueByType(it) ?:0.0
                val rateLastPeriod = dataLastPeriod?.getValueByType(it) ?:0.0

                // Conversion rate compares by absolute difference, divided by 1.0 rather than by
                // the last value. For example, 0.35 against 0.30 gives 5 before the % is added.
                val rateChangeStr = if(it == "IN_DOOR_CONVERSIONS_RATE"){

                    // A zero previous rate shows "--", which also hides the triangle below.
                    if(rateLastPeriod == 0.0){
                        "--"
                    }else{
                        kotDivideStrWithExceptionStr(Math.abs(currentRateFloatThisPeriod - rateLastPeriod) * 100,1.0,"%")
                    }

                } else{
                    // Other types show the relative change against the previous period, scaled to
                    // a percentage.
                    kotDivideStrWithExceptionStr(Math.abs(currentRateFloatThisPeriod - rateLastPeriod) * 100,rateLastPeriod,"%")
                }

                t.content3 = rateChangeStr

                // Types not available for this device setup show "--" for both value and change.
                if(!enableAble){
                    t.content2 = "--"
                    t.content3 = "--"
                }

                // Tooltips are offered only in GROUP mode, and only for types that
                // StoreTendencyModel allows.
                t.showTip = StoreTendencyModel.showToolTip(it) && areaMode == "GROUP"
                t.tipContent = StoreTendencyModel.getToolStr(it,requireContext())
                t.type = it
                t.enable = enableAble

                // Equal values show the down triangle. It is replaced by TRIANGLE_NONE below when
                // the type is disabled or the change is "--".
                if(currentRateFloatThisPeriod > rateLastPeriod){
                    t.triangleState = "TRIANGLE_UP"
                }else{
                    t.triangleState = "TRIANGLE_DOWN"
                }

                if(!enableAble || t.content3 == "--"){
                    t.triangleState = "TRIANGLE_NONE"
                }

            })
        }

        requireView<TypeShowWidget>(R.id.type_show_wt).setData(dataArray)
    }

    /**
     * Every item gets the list maximum as numTotal, so bars are scaled relative to the top entry.
     * For example, counts of 30, 80 and 50 all get 80. The fold starts from 0.0, so an empty or
     * all-negative list gives 0.
     */
    fun refreshRankView(data : AreaStoreRankModel?){

        // 取最大值作为百分比统计的基准
        val maxValue = data?.items?.content?.fold(0.0,{
            pre,curr ->
            pre.coerceAtLeast(curr.getCount())
        })?:0.0

        data?.items?.content?.forEach {
            it.numTotal = maxValue

            // Each item's display string comes from the formatter for the current data type.
            it.setContentStr(FormatUtils.getSimpleStringFormatter(currentDataType).formatCusFlowDat(it.value?:""))
        }

        val simpleStringFormatter = FormatUtils.getSimpleStringFormatter(currentDataType)
        // A missing average is formatted as "0.0".
        val averageValue = data?.avgVal ?: "0.0"
        val average = simpleStringFormatter.formatCusFlowDat(averageValue)
        requireView<TextView>(R.id.average_tv).text = getString(R.string.str_average_value)+ "："+average

        // CusRankList receives the order as "ASC" or "DESC"; a null list becomes an empty one.
        if (isAsc) {

            requireView<CusRankList>(R.id.area_store_rank_wt).setRankData(data?.items?.content
                    ?: emptyList(), "ASC")
        }else{
            requireView<CusRankList>(R.id.area_store_rank_wt).setRankData(data?.items?.content
                    ?: emptyList(), "DESC")
        }


    }

    // 请求区域或者门店分布数据
    private fun getStoreRank() {
        // Runs on the single-thread pool, so rank and in-store rank loads execute one at a time in
        // submission order.
        doAsync(null,netWorkThreadPool, StoreRankLoader(this))
    }

    /**
     * 构建趋势请求的参数
     * */
    fun buildReqParams(
        startTime: String,
        endTime: String,
        timeType: String,
        inStorePtIds: List<String>?,
        deviceStoreIds: List<String>?,
        groupId: String?,
        storeIds: List<String>?
    ) : RequestBody {
        // List parameters are converted to arrays. A null list is still placed in the map under
        // its key with a null value.
        val mapParams = HashMap<String, Any?>();

        mapParams["startTime"] = startTime;
        mapParams["endTime"] = endTime;
        mapParams["timeType"] = timeType
        mapParams["inStorePtIds"] = inStorePtIds?.toTypedArray()
        mapParams["deviceStoreIds"] = deviceStoreIds?.toTypedArray()
        mapParams["groupId"] = groupId
        mapParams["storeIds"] = storeIds?.toTypedArray()
        return RetrofitManager.switchModelToBody(mapParams)
    }

    /**
     * A blocking call for the store at selectedStoreIds[0]. It throws if the list is null or
     * empty, so a store must be selected first.
     */
    fun createWeatherTask(curDate: PickerDateBaseModel):CommonResp<List<StoreBasics.WeatherBean>>? {
            return CusFlowApi.getCusFlowWeather(
                selectedStoreIds!![0], curDate.startDateLong,
                curDate.endDateLong
            )
    }

    /**
     * Executes the Retrofit call synchronously, so it must run off the main thread. Any exception
     * is printed and returns null.
     */
    fun getCusFlowTendency(body: RequestBody): CommonResp<StoreTendencyModel>? {
        val call = RetrofitManager.getMultiVerService()
            .getCusFlowTendency(body)
        try {
            val response = call.execute()
            return RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /** 请求门店内部区域信息 */
    private fun getStoreAreas() {
        // Uses doAsync without the shared pool, so this load does not queue behind the rank
        // requests.
        doAsync(task = StoreAreasLoader(this@CusFlowAreaDashboardFragment))
    }

    /** 获取分区域的人流数据和排行数据 */
    private fun getInStoreRank(areaTypeId : String) {

        // 门店下的所有区域ID列表，根据areaTypeId选出符合条件的区域
        val areaIdList = ArrayList<String>()
        // Collects the areas whose type id matches exactly. A null area id is added as "".
        inStoreAreaList.forEach {
            if(areaTypeId == it.storeAreaTypeId){
                areaIdList.add(it.id?:"")
            }
        }

        // The filtered ids go to the loader on the shared single-thread pool.
        doAsync(null,netWorkThreadPool, InStoreRankLoader(this@CusFlowAreaDashboardFragment,areaIdList))
    }

    /**
     * Same sign-only comparator as sortInStoreFlow, applied to count. A null isDesc gives
     * ascending order.
     */
    fun sortData(array: ArrayList<InstoreRankModel.InstoreRankBean>,isDesc : Boolean? = true) {
        // 按客流值排序，isDesc为true时从高到低
        val c2 = kotlin.Comparator<InstoreRankModel.InstoreRankBean> { o1, o2 ->

            if(isDesc == true){
                val result = (o2.count) - (o1.count)
                when {
                    result == 0.0 -> 0
                    result > 0 -> 1
                    else -> -1
                }
            }else{
                val result = (o1.count) - (o2.count)
                when {
                    result == 0.0 -> 0
                    result > 0 -> 1
                    else -> -1
                }
            }


        }
        array.sortWith(c2)
    }

    // 刷新店内排行的数据
    fun refreshInStoreRankList(dataList : List<InstoreRankModel.InstoreRankBean>) {

        // Clears old rows, then hides the section when the list is empty.
        requireView<LinearLayout>(R.id.in_store_rank_lay).removeAllViews()

        // 根据是否有数据控制排行列表的显示
        setGone(requireView<LinearLayout>(R.id.in_store_rank_lay),dataList.isNotEmpty())

        // 根据列表构建界面
        dataList.forEach { item ->
            val nameItem = PatrolTableRowItem(item.name, 3F,Gravity.START).setMaxLine(1)
            // Columns are weighted 3:1:1 for name, value and a colored details link.
            val countItem = PatrolTableRowItem(item.value, 1F)
            val detailItem = PatrolTableRowItem(getString(R.string.details_xml), 1F).setTextColor("#2e89fa")
            val rowContentList = arrayListOf(nameItem,countItem,detailItem)

            val rowItem = PatrolTableRowItemView(requireContext())
            rowItem.layoutParams = LinearLayout.LayoutParams(-1,-2)
            rowItem.setContentRowList(rowContentList)

            val splitLine = View(requireContext())
            splitLine.layoutParams = LinearLayout.LayoutParams(-1,dip2px(0.5F) )
            splitLine.setBackgroundColor(Color.parseColor("#E4E8EE"))

            requireView<LinearLayout>(R.id.in_store_rank_lay).addView(rowItem)
            requireView<LinearLayout>(R.id.in_store_rank_lay).addView(splitLine)

            // Tapping a row opens the indoor-area page for this store. The whole area list, the
            // current date and the tapped area id are sent as the default selection.
            rowItem.setOnClickListener {

                val openActivity = EventBus.getDefault()
                val openParam = IndoorAreaFlowActivity.OpenIndoorAreaDetailEvent(inStoreAreaList,selectedStoreName?:"",selectedStoreId?:"",currentDate,item.id)
                // Posted sticky before the activity starts so the new page can read it once it is
                // running.
                openActivity.postSticky(openParam)
                val intent = Intent(activity, IndoorAreaFlowActivity::class.java)
                activity?.startActivity(intent)


            }

        }

    }

    /**
     * Rebuilds a custom date model from the start and end times returned by the custom picker and
     * sends it through onDatePicked like any other pick.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if(resultCode == Activity.RESULT_OK && requestCode == REQUEST_FOR_CUSTOMER_DATE){

            // 开始和结束时间
            val startTime = data?.getLongExtra("startTime", 0L)?:0L
            val endTime = data?.getLongExtra("endTime", 0L)?:0L

            // 自定义模型的封装
            val customiseDateModel = PickerDateCustomise()
            customiseDateModel.startDateLong = startTime
            customiseDateModel.endDateLong = endTime

            val buffer = StringBuffer()
            val startTimeStr = longToString(startTime, "yyyy/MM/dd")

            val endTimeStr = longToString(endTime, "yyyy/MM/dd")

            buffer.append(startTimeStr)
            // Custom ranges are always queried by day.
            customiseDateModel.timeType = "DAY"

            // When both ends format to the same day, only one date is shown; otherwise the label
            // reads "start~end".
            if(startTimeStr != endTimeStr){
                buffer.append("~")
                buffer.append(endTimeStr)
            }

            customiseDateModel.customiseDateStr = buffer.toString()
            // Date mode 6 is never refused by checkModeAndDate, so a custom range always applies,
            // whichever compare type is active.
            customiseDateModel.dateMode = 6

            onDatePicked(customiseDateModel)
        }
    }
}
