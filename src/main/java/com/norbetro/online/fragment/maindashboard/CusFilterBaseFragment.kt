/*
 * Base fragment for screens that filter data by a date range, a dimension and a set of stores or
 * areas, shown in three filter views taken from the container returned by getFilterVp. When the
 * view is created it sets a default date and starts loading default stores or areas on a
 * background thread according to areaMode. It then binds the filter views and wires their click
 * listeners, and the load's completion calls refreshData. Dates return through the
 * PickerViewHelper listener methods, and dimensions through an options picker that calls
 * onDimensionChanged. Store or area requests go out as a sticky SelectorRequestEvent, and results
 * are accepted only when their uid matches the last request.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseAndroidXFragment
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.cusflow.utils.CusFlowUtils
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.viewmodel.base.BaseViewModel
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import com.norbetro.online.widget.selector.SelectorType

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * T is the view model type passed through to BaseAndroidXFragment; the fragment itself is the
 * date-pick listener handed to PickerViewHelper.
 */
abstract class CusFilterBaseFragment<T : BaseViewModel> : BaseAndroidXFragment<T>(), PickerViewHelper.OnDatePickListener {

    protected var dateFilterLay: ViewGroup? = null
    protected var categoryFilterLay: ViewGroup? = null
    protected var storeOrAreaFilterLay: ViewGroup? = null

    protected var dateFilterTv: TextView? = null
    private var categoryFilterTv: TextView? = null
    protected var storeOrAreaFilterTv: TextView? = null

    protected lateinit var currentDate:PickerDateBaseModel

    private lateinit var launchRes: ActivityResultLauncher<Intent>

    /**
     * "STORE" selects stores and "GROUP" selects areas; it is read when onViewCreated starts the
     * default load, so set it through setMode or setMyAreaMode before the view is created. Other
     * values load no defaults, and selector requests and results treat them as store mode.
     */
    var areaMode = "GROUP"
    /**
     * Picks the list returned by getStoreCaps and, unless overridden, getAreaCaps; like areaMode
     * it only affects the default load if set before the view is created.
     */
    var authorityMode = AuthorityHelper.AUTHORITY_MODE.NORMAL

    protected var currentDimension = "IN_DOOR"
    /**
     * Written by the background load and by the selector result handler, then read by the id
     * getters and the selector params; after a selection in store mode it holds at most five
     * nodes.
     */
    protected var selectedStoreList = ArrayList<CommonListNode>()
    protected var selectedAreaList = ArrayList<CommonListNode>()

    // The property form the compare screens read: getSelectedStoreIds() / getSelectedAreaIds().
    protected val selectedStoreIds: String @JvmName("selectedStoreIdsText") get() = getSelectedStoreIds()
    protected val selectedAreaIds: String @JvmName("selectedAreaIdsText") get() = getSelectedAreaIds()

    /**
     * Refilled from CusFlowUtils.getDimensionList on every view creation; its order is the row
     * order of the dimension picker.
     */
    protected var availableDimensions = ArrayList<String>()

    /**
     * fragment 中使用的 store 选择器 的请求id
     * 点击过才有用
     */
    private var storeRequestUid = ""

    abstract fun getFilterVp(): ViewGroup

    /**
     * The numbers pass unchanged into the tree request's capabilities and the selector's cabList;
     * NORMAL and STANDARD_ACCURATE ask for both values, the other two modes for one each.
     */
    open fun getStoreCaps():ArrayList<Int>{
        return when (authorityMode) {
            AuthorityHelper.AUTHORITY_MODE.NORMAL -> arrayListOf(32, 8)
            AuthorityHelper.AUTHORITY_MODE.STANDARD -> arrayListOf(8)
            AuthorityHelper.AUTHORITY_MODE.ACCURATE -> arrayListOf(32)
            AuthorityHelper.AUTHORITY_MODE.STANDARD_ACCURATE -> arrayListOf(32, 8)
        }
    }

    /**
     * Areas use the store list unless a subclass overrides this.
     */
    open fun getAreaCaps():ArrayList<Int>{
        return getStoreCaps()
    }

    /**
     * Empty by default and only passed to the store selector, not the area selector.
     */
    open fun getCusFilterAuthModules():List<String>{
        return listOf()
    }

    open fun initView() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister in onDestroy; a recreated view finds the fragment already
        // registered and skips registering again.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        // initDate runs first because refreshLeftFilterTv reads the lateinit currentDate. The load
        // started next only posts its result later, so the views bound here exist when refreshData
        // runs.
        initDate()
        initStoreOrAreaData()
        bindFilterView()
        initView()
        initFilterListeners()
    }

    private fun initStoreOrAreaData() {
        availableDimensions.clear()
        availableDimensions.addAll(CusFlowUtils.getDimensionList())

        // This dialog is dismissed in the uiThread block, and only if the activity is still alive.
        showWaitDialog(false)
        // prepareData and the default lookups run off the main thread; the selected lists are
        // rewritten here before the uiThread block reads their sizes.
        doAsync {
            when (areaMode) {
                "STORE" -> {
                    val param = NativeTreeRequestParam().apply {
                        capabilities = getStoreCaps()
                        showEmptyStoreGroup = false
                        showEmptyDeviceStore = false
                    }
                    StoreAreaDataManager.prepareData(param)
                    // Defaults are looked up by the paramKey of the request that was just
                    // prepared.
                    val defaultStores = StoreAreaDataManager.getDefaultStores(param.paramKey)
                    selectedStoreList.clear()
                    for (defaultStore in defaultStores) {
                        CommonListNode().apply {
                            nodeId = defaultStore.id
                            nodeName = defaultStore.name
                            selectedStoreList.add(this)
                        }
                    }
                }
                "GROUP" -> {
                    val param = NativeTreeRequestParam().apply {
                        capabilities = getAreaCaps()
                        showEmptyStoreGroup = false
                        showEmptyDeviceStore = false
                    }
                    StoreAreaDataManager.prepareData(param)
                    val defaultSameDepthAreas = StoreAreaDataManager.getDefaultSameDepthAreas(param.paramKey)
                    selectedAreaList.clear()
                    for (area in defaultSameDepthAreas) {
                        CommonListNode().apply {
                            nodeId = area.id
                            // The area name comes from its context and may be null.
                            nodeName = area.context?.name
                            selectedAreaList.add(this)
                        }
                    }
                }
            }
            // Posted to the main thread, so it runs after onViewCreated has returned.
            uiThread {
                if (isActivityAlive()) {
                    cancleDialog()
                    // Warns when fewer than two defaults were found, the selectors' minimum, but
                    // still goes on to onStoreOrAreaDataInitFinish.
                    if (areaMode == "GROUP" && selectedAreaList.size < 2) {
                        koToast(getString(R.string.str_area_less_than_2))
                    }
                    if (areaMode == "STORE" && selectedStoreList.size < 2) {
                        koToast(getString(R.string.str_store_less_than_2))
                    }
                    onStoreOrAreaDataInitFinish()
                }
            }
        }
    }

    /**
     * 区域/门店数据初始化结束
     * 一般用于刷新数据
     */
    open fun onStoreOrAreaDataInitFinish(){
        refreshData()
    }

    open fun refreshData(){

    }

    open fun initDate() {
        val dayList = DateToolModel.getPastDay(7)
        // The field lives on the fragment instance, so a date picked earlier survives a recreated
        // view instead of being reset.
        if (!::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.dateMode = 0
            currentDate.startDateLong = dayList.startDateLong
            currentDate.endDateLong = dayList.endDateLong - 5
            currentDate.customDateShow = getString(R.string.last_seven_day)
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Registered in onAttach, before the fragment is created, as the Activity Result API
        // needs; only RESULT_OK results reach PickerViewHelper.onCustomResult, with this fragment
        // as listener.
        launchRes = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) PickerViewHelper.onCustomResult(it.data,this)
        }
    }

    /**
     * Runs on the main thread and only updates the lists; it does not redraw the filter text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreOrAreaSelect(event: StoreSelectorResultEvent) {
        val param = event.param
        // 确保是这个 filter 的回调
        if (param.resultUid != storeRequestUid) return
        when (areaMode) {
            "GROUP" -> {
                onAreaChoose(param.rootNode)
            }
            else -> {
                onStoreChoose(param.rootNode)
            }
        }
    }

    /**
     * Replaces the selection with the chosen leaves of the returned tree, with no count limit
     * here.
     */
    open fun onAreaChoose(node: CommonListNode) {
        selectedAreaList.clear()
        selectedAreaList.addAll(node.getSelectedLeaves())
    }

    /**
     * Keeps the first five leaves: with seven, indices 0 to 4 are added and the loop stops when
     * index reaches 5.
     */
    open fun onStoreChoose(node: CommonListNode) {
        selectedStoreList.clear()
        var index = 0
        for (leaf in node.getSelectedLeaves()) {
            if (index > 4) {
                break
            }
            index++
            selectedStoreList.add(leaf)
        }
    }

    open fun bindFilterView() {
        val filterVp = getFilterVp()
        // The non-null casts throw if the container lacks any of these ids, so every filter layout
        // must define all six.
        dateFilterLay = filterVp.findViewById<View>(com.kunteng.eye.R.id.filter_lay_1) as ViewGroup
        categoryFilterLay = filterVp.findViewById<View>(com.kunteng.eye.R.id.filter_lay_2) as ViewGroup
        storeOrAreaFilterLay = filterVp.findViewById<View>(R.id.bottom_filter_lay) as ViewGroup

        dateFilterTv = filterVp.findViewById<View>(com.kunteng.eye.R.id.filter_txt_1) as TextView
        categoryFilterTv = filterVp.findViewById<View>(com.kunteng.eye.R.id.filter_txt_2) as TextView
        storeOrAreaFilterTv = filterVp.findViewById<View>(com.kunteng.eye.R.id.filter_txt_bottom) as TextView
    }

    /**
     * Returns this so it can be chained with setAuthorityMode_2 before the fragment is shown.
     */
    fun setMode(mode: String): CusFilterBaseFragment<*> {
        areaMode = mode
        return this
    }

    fun setAuthorityMode_2(mode: AuthorityHelper.AUTHORITY_MODE): CusFilterBaseFragment<*> {
        this.authorityMode = mode
        return this
    }

    fun setMyAreaMode(mode: String) {
        areaMode = mode
    }

    /**
     * 门店角色的序列化参数
     */
    open fun getStoreSelectParam(): SelectorRequestParam {
        // Current selection becomes the selector's preselected ids in list order; a null id
        // becomes an empty entry.
        val defaultSelectedIds = ArrayList<String>()
        for (commonNode in selectedStoreList) {
            val nodeId = commonNode.nodeId
            defaultSelectedIds.add(nodeId ?: "")
        }
        val param = SelectorRequestParam(defaultSelectedIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        // Each built request replaces the uid, so onStoreOrAreaSelect accepts only the result for
        // the most recently opened selector.
        storeRequestUid = param.requestUid
        // 使用新接口
        filterParam.mUseNewInterface = true
        filterParam.selectorType = SelectorType.TYPE_MULTI_STORE_MIN_MAX
        filterParam.filterNoStore = true
        filterParam.filterNoDeviceGroup = true
        // The bounds 2 to 5 match the five-node cap in onStoreChoose.
        filterParam.minSelection = 2
        filterParam.maxSelection = 5
        filterParam.cabList = getStoreCaps()
        filterParam.authModules = getCusFilterAuthModules()
        param.filterParam = filterParam
        return param
    }

    /**
     * 区域角色的序列化参数
     */
    open fun getAreaSelectParam(): SelectorRequestParam {
        val defaultSelectedIds = ArrayList<String>()
        for (commonNode in selectedAreaList) {
            val nodeId = commonNode.nodeId
            defaultSelectedIds.add(nodeId ?: "")
        }
        val param = SelectorRequestParam(defaultSelectedIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        storeRequestUid = param.requestUid
        // 使用新接口
        filterParam.mUseNewInterface = true
        // 不显示门店
        filterParam.showStoreData = false
        // Exactly two areas, chosen from group nodes only, since stores are hidden and
        // selectAbleSet allows NODE_GROUP alone.
        filterParam.minSelection = 2
        filterParam.maxSelection = 2
        filterParam.singleChoose = true
        filterParam.filterNoDeviceGroup = true
        filterParam.filterNoStore = true
        filterParam.selectorType = SelectorType.TYPE_MULTI_GROUP_MIN_MAX
        filterParam.selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
        // 区域能力要用门店的
        filterParam.cabList = getAreaCaps()
        param.filterParam = filterParam
        return param
    }

    /**
     * Uses the same "GROUP" test as onStoreOrAreaSelect, so the request and the result handling
     * follow the same branch.
     */
    private fun getStoreOrAreaSelectParam(): SelectorRequestParam {
        return if (areaMode == "GROUP") {
            getAreaSelectParam()
        } else getStoreSelectParam()
    }

    /**
     * 各自刷新各自的刷新自己的filterView
     */
    fun refreshFilterView() {
        // The bottom view does nothing here; subclasses fill it in refreshBottomFilterTv.
        refreshLeftFilterTv()
        refreshRightFilterTv()
        refreshBottomFilterTv()
    }

    open fun refreshLeftFilterTv() {
        dateFilterTv?.text = currentDate.dateShow
    }

    open fun refreshRightFilterTv() {
        categoryFilterTv?.text = CusFlowUtils.getDataDescribe(currentDimension, requireContext())
    }

    open fun refreshBottomFilterTv() {}

    open fun initFilterListeners() {
        dateFilterLay?.setOnClickListener {
            PopupSelectorBuilder()
                    .buildWithStr(requireContext(), PickerViewHelper.getDescribeList(requireContext()), object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            // The chosen row position goes to PickerViewHelper.showPickerView with
                            // this fragment as the listener.
                            PickerViewHelper.showPickerView(position,activity!!,this@CusFilterBaseFragment)
                        }

                    })
                    .showAsDropDown(requireView().findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
        }

        categoryFilterLay?.setOnClickListener {
            // 维度
            val dimensionList: MutableList<String> = ArrayList()
            // Stays 0 when currentDimension is not in the list; with duplicates the last match
            // wins.
            var selectedIndex = 0
            val size = availableDimensions.size
            for (i in 0 until size) {
                val dimension = availableDimensions[i]
                if (currentDimension == dimension) {
                    selectedIndex = i
                }
                dimensionList.add(CusFlowUtils.getDataDescribe(dimension, requireContext()))
            }
            val dimensionPickerView = PickerViewHelper.buildPicker(requireContext(), object : OptionsPickerView.OnOptionsSelectListener {
                override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                    // options1 indexes availableDimensions directly because dimensionList was
                    // built in the same order; the text is refreshed before the subclass hook
                    // runs.
                    currentDimension = availableDimensions[options1]
                    refreshFilterView()
                    onDimensionChanged(currentDimension)
                }
            })
            dimensionPickerView.setPicker(dimensionList as MutableList<Any?>)
            dimensionPickerView.setSelectOptions(selectedIndex)
            dimensionPickerView.show()
        }

        storeOrAreaFilterLay?.setOnClickListener {
            val intent = Intent(context, StoreSelectorActivity::class.java)
            // Building the param also resets storeRequestUid. The event is sticky, so
            // StoreSelectorActivity still receives it when it registers after starting.
            EventBus.getDefault().postSticky(SelectorRequestEvent(getStoreOrAreaSelectParam()))
            startActivity(intent)
        }
    }

    /**
     * Joins ids with commas and drops the trailing one: nodes a, b, c give "a,b,c," and then
     * "a,b,c"; an empty list gives an empty string.
     */
    protected fun getSelectedStoreIds(): String {
        val sb = StringBuffer()
        for (commonListNode in selectedStoreList) {
            sb.append(commonListNode.nodeId).append(",")
        }
        if (sb.isNotEmpty()) {
            sb.delete(sb.length - 1, sb.length)
        }
        return sb.toString()
    }

    protected fun getSelectedAreaIds(): String {
        val sb = StringBuffer()
        if (selectedAreaList.isEmpty()) {
            sb.append("413cad00-e120-11ea-97db-eb63eee49fc7,13af5a60-0e00-11eb-91a1-258e388db9fd")
        } else {
            for (commonListNode in selectedAreaList) {
                sb.append(commonListNode.nodeId).append(",")
            }
            // Only reached with at least one node, so there is always a trailing comma to remove.
            sb.delete(sb.length - 1, sb.length)
        }
        return sb.toString()
    }

    /**
     * A later node with the same id replaces an earlier one; null ids share the empty key.
     */
    protected fun getAreaNodeMap(): HashMap<String, CommonListNode> {
        val map = HashMap<String, CommonListNode>()
        for (commonListNode in selectedAreaList) {
            val nodeId = commonListNode.nodeId
            map[nodeId ?: ""] = commonListNode
        }
        return map
    }

    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        // Builds its own intent from PickerViewHelper with a limit of 90 under "maxSelectCount"
        // and starts it through launchRes, whose callback handles the result.
        launchRes.launch(PickerViewHelper.buildCustomIntent(requireContext()).putExtra("maxSelectCount", 90L))
    }

    /**
     * Only stores the date; the text changes when refreshFilterView or refreshLeftFilterTv runs
     * next.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        currentDate = date
    }

    /**
     * Called after the filter text has been refreshed for the new dimension.
     */
    abstract fun onDimensionChanged(dimension: String)

}
