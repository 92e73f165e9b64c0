/*
 * Shows customer-flow analysis for a group, a store or an in-store area, chosen by areaMode, as a
 * pie chart with legend and a sortable table. The host configures it through chainable setters
 * before the view exists. onViewCreated registers for EventBus and runs initData, which loads the
 * area tree on an IO coroutine, resolves the default group or store, then wires views and
 * listeners and calls loadData. Every filter change (date, group or store picked in
 * StoreSelectorActivity, in-store area, main or contrast dimension, the HUAN/TONG toggle) updates
 * fields and calls loadData, which queues tasks on one single-thread executor. packRequest and
 * packGoupQuery turn the current selection into request parameters, and refreshPieView and
 * refreshTableView redraw from result data.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.kelin.scrollablepanel.library.ScrollablePanel
import com.norbetro.online.R
import com.norbetro.online.activity.dashboard.CusUnitInStoreDetailActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.CusFlowMultiUseModel
import com.norbetro.online.model.CustomeFlowMutiRequestBean
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.AreaListModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.cusflow.InStoreAreaModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.MyImageSpan
import com.norbetro.online.widget.chart.ChartLegendView
import com.norbetro.online.widget.chart.PieChartWithTitle
import com.norbetro.online.widget.dashboard.CustomerInfoPieChart
import com.norbetro.online.widget.dashboard.DashBoardHeaderView
import com.norbetro.online.widget.dashboard.InStoreAreaPickerHelper

import java.util.concurrent.Executors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync

//门店或片区的数据分析
class CusFlowUnitAreaDashboardFragment : BaseFragment(), PickerViewHelper.OnDatePickListener, TablePanelAdapter.OnSortChangeListener {

    /**
     * Set either by setEvent before the view is created or by the default in initData; reading it
     * earlier throws UninitializedPropertyAccessException. Each accepted onDatePicked replaces it.
     */
    lateinit var currentDate : PickerDateBaseModel //当前时间
    /**
     * Always derived from currentDate, through getDateHuan in initData or through
     * refreshLastPeriodDateByMode, so it must be recomputed whenever currentDate or
     * currentCompareType changes.
     */
    lateinit var lastPeriodDate : PickerDateBaseModel //同比环比的时间
    var dataList : List<Any>? = ArrayList()
    /**
     * Expected to be "GROUP", "STORE" or "STORE_AREA". It picks the branch in initData,
     * refreshFilterView and the filter_lay_2 click handler, and packRequest sends it as
     * queryDimension. Any other value leaves filter_txt_2 unset and makes that click do nothing.
     */
    var areaMode : String = "GROUP"
    /**
     * One of the keys of subDimensions: "GENDER", "AGE" or "TYPE". The radio_group listener only
     * ever sets the first two.
     */
    internal var mainDimention : String = "GENDER" //主维度
    internal var contrastDimension : String = "AGE" //交叉对比维度
    /**
     * Index i of each list is the contrast dimension chosen by the i-th multi radio button. It
     * must stay aligned with subDimensionDescribe, which supplies that button's label.
     */
    private var subDimensions : HashMap<String, ArrayList<String>> = HashMap() //子维度合集
    private val subDimensionDescribe : HashMap<String, ArrayList<String>> = HashMap() //子维度名称合集
    internal var dataThisPeriod : CusFlowMultiUseModel? = null //得到的数据
    /**
     * Read by refreshTableView only when contrastDimension is "STORE"; while it is empty the table
     * keeps its previous contents.
     */
    internal var  storeTableDataList : ArrayList<HashMap<String, Any>> = ArrayList() //门店的表信息

    internal var  currentInStoreArea : InStoreAreaModel? = null //当前选中的店内区域
    /**
     * An empty list blocks both the in-store entry, which shows a toast, and the STORE_AREA
     * picker, which returns silently.
     */
    internal var  inStoreAreaList : ArrayList<InStoreAreaModel> = ArrayList() //店内区域的分析

    /**
     * When null or empty, packRequest leaves groupIds unset; packGoupQuery adds it whenever it is
     * non-null.
     */
    private var selectedGroupIds : ArrayList<String>? = null
    private var selectedStoreIds : ArrayList<String>? = null

    private var selectedGroupName : String? = null
    private var selectedStoreName : String ? = null

    private var defaultId : String ? = null
    private var defaultName : String ? = null
    /**
     * Can become "" after a selector result with no node id; initView treats an empty id as no
     * store when deciding the in-store entry's visibility.
     */
    internal var selectedStoreId : String ? = null //选择的门店
    internal var  currentDateType = 0
    private var panelAdapter : TablePanelAdapter? = null
    /**
     * One worker thread, so tasks queued by loadData and getStoreAreas run one at a time, in the
     * order they were submitted.
     */
    private val networkThreadPool = Executors.newSingleThreadExecutor()
    /**
     * Holds "HUAN" or "TONG". The mode_tv click switches it, and onDatePicked forces it back to
     * "HUAN" when the date being replaced has dateMode 3.
     */
    private var currentCompareType = "HUAN" //当前的对比方式
    /**
     * When false, getStoreAreas returns without queuing anything and initView's condition for
     * in_store_mode_tv fails.
     */
    private var enableInStoreModule = true
    /**
     * Passed to AuthorityHelper.getFlowCabsByAuthorityMode for the area tree load and for both
     * selector requests, so all three use the same cab list.
     */
    private var authorityMode : AuthorityHelper.AUTHORITY_MODE = AuthorityHelper.AUTHORITY_MODE.NORMAL //权限模式


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cus_flow_unit_area_fragment, container, false)
    }

    /**
     * Like the other chainable setters, this value is first read in initData, so it must be set
     * before the view is created to affect the first load.
     */
    fun setMode(mode : String) : CusFlowUnitAreaDashboardFragment {
        areaMode = mode
        return this
    }

    fun setAuthorityMode(mode: AuthorityHelper.AUTHORITY_MODE) : CusFlowUnitAreaDashboardFragment {
        authorityMode = mode
        return this
    }

    fun setDefault(defaultId : String?, name : String?) : CusFlowUnitAreaDashboardFragment {
        this.defaultId = defaultId
        this.defaultName = name
        return this
    }

    /**
     * Only a non-null currendDate is taken. Because initData keeps an already initialized
     * currentDate, this replaces the default last-seven-days range.
     */
    fun setEvent(event : CusUnitInStoreDetailActivity.CusUnitInStoreEvent) : CusFlowUnitAreaDashboardFragment {
        event.currendDate?.let {
            currentDate = it
        }


        return this
    }

    /**
     * A null store clears selectedStoreId but leaves any earlier selectedStoreIds in place.
     */
    fun setSelectStore(store : StoreModel?) : CusFlowUnitAreaDashboardFragment {
        this.selectedStoreId = store?.id
        this.selectedStoreId?.let {
            this.selectedStoreIds = arrayListOf(it)
        }
        return this
    }



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Registering here means store selection results can be received while the view exists.
        // Unregistering happens in onDestroyView.
        EventBus.getDefault().register(this)
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onDestroyView() {
        // Keeps registration paired with onViewCreated. The subscriber reaches views through
        // requireView, which throws once the view is gone.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    override fun onDestroy() {
        // shutdown lets tasks already queued finish, but the executor rejects any new submission.
        networkThreadPool.shutdown()
        super.onDestroy()
    }

    //渠道树选择后的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChoosedV2(event: StoreSelectorResultEvent) {
        // The request codes match the ones this fragment posts: 16711699 from the group branch of
        // the filter_lay_2 listener and 16711700 from packStoreRequestEvent. Any other code skips
        // both branches but still falls through to refreshFilterView and loadData.
        when (event.param.requestCode) {
            16711699 -> {
                // A node without an id becomes a single "" entry, and packRequest still sends it
                // because the list is non-empty.
                selectedGroupIds = arrayListOf(event.param.rootNode.nodeId ?: "")
                this.selectedGroupName = event.param.rootNode.nodeName
            }
            16711700 -> {
                this.selectedStoreId =
                    event.param.rootNode.nodeId ?: ""
                this.selectedStoreName = event.param.rootNode.nodeName
                // An empty id leaves the previous selectedStoreIds in place, so the next request
                // still targets the old store.
                if (!this.selectedStoreId.isNullOrEmpty()) {
                    this.selectedStoreIds = arrayListOf(selectedStoreId!!)
                }
                // The area fetch for the new store is queued before loadData's tasks on the same
                // single-thread executor, so it runs first.
                getStoreAreas()

            }
        }
        refreshFilterView()
        loadData()
    }

    /**
     * Builds a single-choice store picker request. Its requestCode 16711700 is the one
     * onStoreChoosedV2 handles as a store result. Callers post it sticky, so the event is still
     * held when StoreSelectorActivity starts.
     */
    private fun packStoreRequestEvent() : SelectorRequestEvent {
        val candidateParam = SelectorRequestParam(emptyList())
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.singleChoose = true
        filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        filterParam.authModules = getAuthModules()
        candidateParam.requestCode = 16711700
        candidateParam.filterParam = filterParam
        return SelectorRequestEvent(candidateParam)
    }

    private fun initData() {
        val dateModel = DateToolModel.getPastDay(7)
        // Builds the default range only when the host has not supplied one through setEvent.
        if (!::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.startDateLong =  dateModel.startDateLong
            currentDate.endDateLong =  dateModel.endDateLong - 5
            currentDate.customDateShow = getString(R.string.last_seven_day)
        }

        // Matches the initial "HUAN" of currentCompareType; later changes go through
        // refreshLastPeriodDateByMode.
        lastPeriodDate = currentDate.getDateHuan()

        // Example: with mainDimention "GENDER", multi_rb_1 takes the first label of
        // subDimensionDescribe["GENDER"] and sets contrastDimension to "AGE", while multi_rb_2
        // takes the store label and sets "STORE".
        subDimensions["GENDER"] = arrayListOf("AGE", "STORE")
        subDimensions["AGE"] = arrayListOf("GENDER", "STORE")
        subDimensions["TYPE"] = arrayListOf("GENDER", "AGE", "STORE")

        subDimensionDescribe["GENDER"] = arrayListOf(getString(R.string.str_age_period), getString(R.string.str_store))
        subDimensionDescribe["AGE"] = arrayListOf(getString(R.string.gender), getString(R.string.str_store))
        subDimensionDescribe["TYPE"] = arrayListOf(getString(R.string.gender), getString(R.string.str_age_period), getString(R.string.str_store))

        // Views, listeners and the first loadData in this coroutine all wait until the tree load
        // returns.
        mainScope.launch {
            //更新数据，限制渠道权限
            val param = NativeTreeRequestParam(false, false, AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode))
            // loadAreaTree runs off the main thread. The code after withContext resumes in the
            // coroutine's original context and reads the defaults stored under the same
            // param.paramKey.
            withContext(Dispatchers.IO) {
                loadAreaTree(param)
            }

            val selectedGroupNode : AreaListModel? = StoreAreaDataManager.getDefaultArea(param.paramKey)
            val selectedStore : StoreModel? = StoreAreaDataManager.getDefaultStore(param.paramKey) //获取当前默认的门店信息

            // Both names start as the please-choose hint and keep it when there is neither a
            // default id nor a stored default.
            selectedGroupName = findStrByResId(R.string.txt_please_choose_hint)
            selectedStoreName = findStrByResId(R.string.txt_please_choose_hint)

            when (areaMode) {
                "GROUP" -> {
                    // A defaultId from the host takes precedence over the stored default. In
                    // "STORE_AREA" mode neither branch runs, so no group or store ids are preset.
                    if (defaultId == null) {
                        if (selectedGroupNode != null ) {
                            selectedGroupIds = arrayListOf(selectedGroupNode.id ?: "")
                            selectedGroupName = selectedGroupNode.context?.name
                        }
                    } else {
                        //如果传过来默认的集团ID
                        selectedGroupIds = arrayListOf(defaultId!!)
                        selectedGroupName = this@CusFlowUnitAreaDashboardFragment.defaultName
                    }

                }
                "STORE" -> {
                    if (defaultId == null) {
                        if (selectedStore != null) {
                            selectedStoreId = selectedStore.id
                            selectedStoreIds = arrayListOf(selectedStoreId ?: "")
                            selectedStoreName = selectedStore.name
                        }
                    } else {
                        selectedStoreId = defaultId
                        selectedStoreIds = arrayListOf(defaultId!!)
                        selectedStoreName = defaultName
                    }

                }
            }
            initView()
            initListener()
            // "STORE_AREA" needs the area list for its picker and "STORE" needs it for the
            // in-store entry; "GROUP" never fetches areas.
            if (areaMode == "STORE_AREA" ||
                areaMode == "STORE") {
                getStoreAreas()
            }
            loadData()
        }
    }



    override fun onDatePicked(date: PickerDateBaseModel) {
        // A rejected date keeps the old date and compare type; checkModeAndDate has already shown
        // the toast.
        if (!checkModeAndDate(date.dateMode, currentCompareType)) {
            return
        }

        if (currentDate.dateMode == 3) {
            currentCompareType = "HUAN"
        }

        this.currentDate = date
        refreshLastPeriodDateByMode()
        // With dateMode 6 the new date and last-period date are stored, but the filters and data
        // are not refreshed here.
        if (date.dateMode != 6) {
            refreshFilterView()
            loadData()
        }
    }

    /**
     * The picked range comes back through onActivityResult, which accepts only request code 201.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode : Int) {
        startActivityForResult(customIntent, requestCode)
    }

    private fun refreshLastPeriodDateByMode() {
        // Example: "TONG" takes currentDate.getDateTong(), and anything else, including "HUAN",
        // takes getDateHuan().
        lastPeriodDate = if (currentCompareType == "HUAN") {
            currentDate.getDateHuan()
        } else {
            currentDate.getDateTong()
        }
    }

    private fun initView() {
        // The condition combines store mode, the in-store flag and a non-empty selectedStoreId,
        // and is evaluated only here; later store changes do not re-run it.
        requireView().findViewById<TextView>(R.id.in_store_mode_tv)?.setGone(areaMode == "STORE" && enableInStoreModule && !TextUtils.isEmpty(selectedStoreId)) //只在门店模式下处理店内入口
        requireView().findViewById<ImageView>(R.id.tip_iv)?.setGone(areaMode == "GROUP") //只有集团模式
        requireView().findViewById<CustomerInfoPieChart>(R.id.cus_info_pie)!!.findViewById<TextView>(R.id.title_tv)
            .setGone(false)

        refreshHeaderView()
        // The adapter is created only here, so setData through panelAdapter?. in refreshTableView
        // is skipped until initView has run. The fragment registers itself as the adapter's sort
        // listener.
        this.panelAdapter = TablePanelAdapter()
        panelAdapter?.setLis(this)
        requireView().findViewById<ScrollablePanel>(R.id.scroll_panel)!!.setPanelAdapter(panelAdapter)
        refreshFilterView()
        requireView().findViewById<RadioButton>(R.id.multi_rb_2).setGone(areaMode == "GROUP")
    }

    /**
     * Sent as authModules in the store selector filter built by packStoreRequestEvent.
     */
    private fun getAuthModules() = listOf(AuthModules.INDIVIDUA_CUSTOMERS_ANALYSIS_COMMON.name)

    internal  fun refreshFilterView() {
        // Called from the selector event, date picks, the area picker and initView; each path
        // needs a live view, because requireView throws without one.
        requireView().findViewById<TextView>(R.id.filter_txt_1).text = currentDate.dateShow
        when (areaMode) {
            "GROUP" -> {
                requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedGroupName
            }
            "STORE" -> {
                // A null or empty store name shows the pls_choose_query_store prompt instead.
                if (!TextUtils.isEmpty(selectedStoreName)) {
                    requireView().findViewById<TextView>(R.id.filter_txt_2).text = selectedStoreName
                } else {
                    requireView().findViewById<TextView>(R.id.filter_txt_2).text = findStrByResId(R.string.pls_choose_query_store)
                }
            }
            "STORE_AREA" -> {
                // Until an in-store area is chosen, currentInStoreArea is null, so the text is set
                // to null.
                requireView().findViewById<TextView>(R.id.filter_txt_2).text = currentInStoreArea?.areaName
            }
        }
    }

    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.tip_iv)?.setOnClickListener(
            TipClickListener(this)
        )

        requireView().findViewById<TextView>(R.id.in_store_mode_tv).setOnClickListener {
            if (inStoreAreaList.isEmpty()) {
                koToast(getString(R.string.str_no_in_store_data))
                return@setOnClickListener
            }

            // The sticky event carries currentDate to the detail screen; setEvent accepts this
            // event type and copies its currendDate.
            EventBus.getDefault().postSticky(CusUnitInStoreDetailActivity.CusUnitInStoreEvent(currentDate))
            val inStoreIntent = Intent(activity, CusUnitInStoreDetailActivity::class.java)
            inStoreIntent.putExtra("CURRENT_STORE_ID", selectedStoreId)
            startActivity(inStoreIntent)
        }


        requireView().findViewById<RelativeLayout>(R.id.filter_lay_1).setOnClickListener(AreaFilterClickListener(this))
        requireView().findViewById<RelativeLayout>(R.id.filter_lay_2).setOnClickListener {
            when (areaMode) {
                "GROUP" -> {
                    val groupIntent = Intent(context, StoreSelectorActivity::class.java)
                    val param = SelectorRequestParam(emptyList())
                    val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
                    filterParam.singleChoose = true
                    filterParam.showStoreData = false
                    filterParam.cabList = AuthorityHelper.getFlowCabsByAuthorityMode(authorityMode)
                    filterParam.filterNoDeviceGroup = true
                    filterParam.filterNoStore = true
                    // selectAbleSet limits selection to group nodes, and requestCode 16711699
                    // routes the result to the group branch of onStoreChoosedV2.
                    filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
                    param.filterParam = filterParam
                    param.requestCode = 16711699
                    EventBus.getDefault().postSticky(SelectorRequestEvent(param))
                    startActivity(groupIntent)
                }
                "STORE" -> {
                    EventBus.getDefault().postSticky(packStoreRequestEvent())
                    startActivity(Intent(context, StoreSelectorActivity::class.java))
                }
                "STORE_AREA" -> {
                    // The picker opens only once areas are loaded; see showInStoreAreaPickerView.
                    showInStoreAreaPickerView()
                }
            }
        }

        requireView().findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, i ->
            when (i) {
                R.id.rb_gender -> {
                    mainDimention = "GENDER"
                }
                R.id.rb_age -> {
                    mainDimention = "AGE"
                }
            }
            // The labels are refreshed before the contrast buttons are reset, so multi_rb_1 shows
            // the new main dimension's first sub-dimension.
            refreshHeaderView()
            requireView().findViewById<RadioButton>(R.id.multi_rb_1).isChecked = false
            requireView().findViewById<RadioButton>(R.id.multi_rb_2).isChecked = false
            // Checking multi_rb_2 moves the group's checked id away from multi_rb_1. That makes
            // check(multi_rb_1) a real change, so RadioGroup calls the cus_multi_rb_group
            // listener, which takes index 0 for the new mainDimention and calls loadData.
            requireView().findViewById<RadioButton>(R.id.multi_rb_2).isChecked = true
            requireView().findViewById<RadioGroup>(R.id.cus_multi_rb_group).check(R.id.multi_rb_1)
        }


        requireView().findViewById<RadioGroup>(R.id.cus_multi_rb_group).setOnCheckedChangeListener { radioGroup, i ->
            when(i) {
                R.id.multi_rb_1 -> {
                    // The !! throws if mainDimention is not one of the keys filled in initData.
                    contrastDimension = subDimensions[mainDimention]!![0]
                }
                R.id.multi_rb_2 -> {
                    contrastDimension = subDimensions[mainDimention]!![1]
                }
                R.id.multi_rb_3 -> {
                    contrastDimension = subDimensions[mainDimention]!![2]
                }
            }
            loadData()
        }

        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).findViewById<TextView>(R.id.mode_tv).setOnClickListener {
            if (currentCompareType == "HUAN") { //是环比的时候才检查同比
                // Example: with dateMode 3 and "HUAN", the click shows the week toast and the type
                // stays "HUAN". The switch back from "TONG" is never checked.
                if (!checkModeAndDate(currentDate.dateMode, "TONG")) {
                    return@setOnClickListener
                }
            }
            currentCompareType = if (currentCompareType == "TONG") {
                "HUAN"
            } else {
                "TONG"
            }
            // The order matters: lastPeriodDate is recomputed and the header text updated before
            // loadData queues requests.
            refreshLastPeriodDateByMode()
            refreshModeView()
            loadData()

        }
    }


    /**
     * Returns false only after showing a toast, so callers just return. Any dateMode paired with
     * "HUAN" passes.
     */
    private fun checkModeAndDate(dateMode: Int, compareMode : String) : Boolean { //周和年都没有同比
        if (compareMode == "TONG" &&
            dateMode == 3) { //周不支持同比
            koToast(getString(R.string.str_wow_not_support))
            return false
        }
        if (compareMode == "TONG" &&
            dateMode == 5) { //年不支持同比
            koToast(getString(R.string.str_year_not_support))
            return false
        }
        return true
    }

    private fun refreshModeView() {
        // Passes the raw "HUAN" or "TONG" code; the header view decides the text it shows.
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).refreshCompareTxt(currentCompareType)
    }


    private fun refreshHeaderView() {
        val nameMap = HashMap<String, String>()
        nameMap["GENDER"] = getString(R.string.str_gender_distribution)
        nameMap["AGE"] = getString(R.string.str_age_distribution)
        nameMap["TYPE"] = getString(R.string.str_customer_type_distribution)
        // A mainDimention without a name entry gets an empty title, while the button labels below
        // use !! and throw instead.
        requireView().findViewById<DashBoardHeaderView>(R.id.tendency_header_wt).setHeaderTitle(nameMap[ mainDimention] ?: "")
        requireView().findViewById<RadioButton>(R.id.multi_rb_1).text = subDimensionDescribe[mainDimention]!![0]
        requireView().findViewById<RadioButton>(R.id.multi_rb_2).text = subDimensionDescribe[mainDimention]!![1]
    }



    /**
     * Builds parallel lists for the pie (percentages and colors) and the legend, with one legend
     * row per item, in input order.
     */
    internal fun refreshPieView(dataList : List<CusFlowMultiUseModel.PieDataModel>) {
        val nf = FormatUtils.getNumberFormatter(2)
        val piePercentList : ArrayList<Float> = ArrayList()
        val attrColorList : ArrayList<Int> = ArrayList()
        val legendList : ArrayList<ChartLegendView.LegendModel> = ArrayList()
        for (item in dataList) {
            piePercentList.add(item.piePercent.toFloat())
            try {
                // A color string that fails to parse is printed and skipped, so no color is added
                // for that item while its percent still is.
                attrColorList.add(Color.parseColor(item.color))
            } catch (e : Exception) {
                e.printStackTrace()
            }

            val legendModel = ChartLegendView.LegendModel()
            legendModel.showSpannableStr = true
            // piePercent is a fraction: 0.25 becomes nf.format(25.0) followed by "%".
            val percent = "${nf.format( item.piePercent * 100)}%"
            // toInt() drops the fraction, so 12.9 shows as 12.
            var normalStr = "${item.legendDescribe}：${item.dataThisPeriod.toInt()}(${percent})   "
            // Only true gives the up triangle; any other value gives the down one.
            val upOrDown = when(item.moreThanLastPeriod) {
                true -> R.drawable.triangle_up
                else -> R.drawable.triangle_down
            }
            legendModel.legendColor = item.color

            val builder = SpannableStringBuilder() // 用于组合文字和图像

            builder.append(buildColorfulStrSpan(normalStr, "#666666"))
             //添加图片
            val imageSpan = MyImageSpan(requireContext(), upOrDown )
            // The image span covers the six placeholder characters from 0 to 6, so they are drawn
            // as the triangle instead of as text.
            val spannableString = SpannableString("012345")
            spannableString.setSpan(imageSpan, 0, 6, 1)
            builder.append(spannableString)
            // normalStr is reused for the grey comparison text that follows the triangle.
            normalStr = "   ${item.dataCompare}"
            builder.append(buildColorfulStrSpan(normalStr, "#999999"))
            legendModel.spannableSb = builder
            legendList.add(legendModel)
        }
        requireView().findViewById<CustomerInfoPieChart>(R.id.cus_info_pie).findViewById<PieChartWithTitle>(R.id.pie_view).show(piePercentList, attrColorList)
        requireView().findViewById<CustomerInfoPieChart>(R.id.cus_info_pie).findViewById<ChartLegendView>(R.id.legend_view).setLegendList(legendList)
    }


    /**
     * 刷新表格
     *
     */
    internal fun  refreshTableView(sortKey : String, sortType : String) {
        // A "STORE" contrast reads the row maps in storeTableDataList. Other contrasts build rows
        // from dataThisPeriod.content, using an empty list when content is null. Nothing is
        // redrawn while the chosen source is empty or null.
        if (contrastDimension == "STORE") {
            if (storeTableDataList.isNotEmpty()) {
                val tableDataSource = CusFlowMultiUseModel.getTableDataFromhashMap(storeTableDataList, contrastDimension, mainDimention, sortKey, sortType, requireContext())
                this.panelAdapter?.setData(tableDataSource.tableLeftData, tableDataSource.tableTopRankRow, tableDataSource.tableContent)
                requireView().findViewById<ScrollablePanel>(R.id.scroll_panel)?.notifyDataSetChanged()
            }

        } else {
            if (dataThisPeriod != null) {
                val tableDataSource = CusFlowMultiUseModel.getTableData(dataThisPeriod?.content ?: ArrayList(), contrastDimension, mainDimention, sortKey, sortType, requireContext())
                this.panelAdapter?.setData(tableDataSource.tableLeftData, tableDataSource.tableTopRankRow, tableDataSource.tableContent)
                requireView().findViewById<ScrollablePanel>(R.id.scroll_panel)?.notifyDataSetChanged()
            }

        }

    }

    //显示店内区域view
    private fun showInStoreAreaPickerView() {
        // Returns silently, unlike the in_store_mode_tv click, which shows a toast.
        if (inStoreAreaList.isEmpty()) {
            return
        }
        InStoreAreaPickerHelper.showInStoreAreaPicker(requireContext(), inStoreAreaList ,object : InStoreAreaPickerHelper.InStoreAreaChooseListener {
            override fun onInStoreAreaChoose(area: InStoreAreaModel) {
                // In "STORE_AREA" mode, the chosen area reaches packRequest's storeAreaIds on the
                // loadData that follows.
                currentInStoreArea = area
                refreshFilterView()
                loadData()
            }
        })
    }



    /**
     * MultiData1Task is always queued first. The second task depends on contrastDimension at call
     * time: GroupByTask for "STORE", MultiData2Task otherwise. The single-thread executor runs
     * them in that order.
     */
    internal fun loadData() {
        getMultiData1()
        if (contrastDimension == "STORE") {
            getGroupBy()
        } else {
            getMultiData2()
        }
    }


    private fun getMultiData1() {
        doAsync(executorService = networkThreadPool, task = MultiData1Task(this))
    }

    private fun getMultiData2() {
        doAsync(executorService = networkThreadPool, task =  MultiData2Task(this))
    }


    /**
     * contrast defaults to the current contrastDimension, and a caller can override it for a
     * single request.
     */
    internal fun packRequest(date : PickerDateBaseModel, contrast : String = contrastDimension) : RequestBody {
        val bean = CustomeFlowMutiRequestBean()
        bean.mainDimension = mainDimention
        bean.contrastDimension = contrast
        bean.startTime = date.startDateLong
        // timeType is always "DAY", whatever range is selected.
        bean.timeType = "DAY"
        bean.endTime = date.endDateLong
        bean.queryDimension = areaMode
        // Example: in STORE mode after picking store "s1" in the selector, storeIds is ["s1"].
        // groupIds is present only if selectedGroupIds was set earlier.
        if (selectedGroupIds != null && selectedGroupIds!!.isNotEmpty()) {
            bean.groupIds = selectedGroupIds
        }
        if (selectedStoreIds != null && selectedStoreIds!!.isNotEmpty()) {
            bean.storeIds = selectedStoreIds
        }
        // storeAreaIds is added only in "STORE_AREA" mode, and only once an area with a uuid has
        // been chosen.
        if (currentInStoreArea?.uuid != null && areaMode == "STORE_AREA") {
            bean.storeAreaIds = arrayListOf(currentInStoreArea?.uuid ?: "")
        }
        return RetrofitManager.switchModelToBody(bean)
    }


    /**
     * Always builds a group-level query from currentDate, ignoring areaMode, contrastDimension and
     * any store ids.
     */
    internal fun packGoupQuery() : HashMap<String, Any> {
        val map = HashMap<String, Any>()
        map["startTime"] = currentDate.startDateLong
        map["endTime"] = currentDate.endDateLong
        map["timeType"] = "DAY"
        map["queryDimension"] = "GROUP"
        selectedGroupIds?.let {
            map["groupIds"] = it
        }
        return map
    }


    private fun getGroupBy() {
        doAsync(executorService = networkThreadPool, task =  GroupByTask(this))
    }

    private fun getStoreAreas() {
        // Returns without queuing StoreAreasTask when the in-store module is disabled.
        if (!enableInStoreModule) {
            return
        }
        doAsync(executorService = networkThreadPool, task =  StoreAreasTask(this))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Missing data or extras give 0 for both times.
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            val startTime = data?.getLongExtra("startTime", 0) ?: 0
            val endTime = data?.getLongExtra("endTime", 0)?: 0
            val customDate = PickerDateCustomise()
            customDate.startDateLong = startTime
            customDate.endDateLong = endTime
            val timeBuffer = StringBuffer()
            val startTimeStr = longToString(startTime, "yyyy/MM/dd")
            val endTimeStr = longToString(endTime, "yyyy/MM/dd")
            timeBuffer.append(startTimeStr)

            customDate.timeType = "DAY"
            // When both times format to the same day, a single date is shown; otherwise the text
            // is "start~end" in yyyy/MM/dd.
            if (startTimeStr != endTimeStr) {
                timeBuffer.append("~")
                timeBuffer.append(endTimeStr)
            }
            customDate.customiseDateStr = timeBuffer.toString()
            // The custom date goes through the same checks and reload as a choice from the picker.
            onDatePicked(customDate)
        }
    }

    override fun onSortStatusChange(key: String, sortType: String) {
        // TablePanelAdapter calls this when the sort changes; the table is rebuilt from the
        // current data with the new key and order.
        refreshTableView(key, sortType)
    }

    companion object {
        private const val REQUEST_FOR_STORE = 200 //请求选择门店

    }

}
