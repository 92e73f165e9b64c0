/*
 * Shows a comparison of customer-flow data, split by gender or age, across 2 to 5 selected groups
 * or stores (`areaMode`) for a chosen date range. `onViewCreated` registers with EventBus and
 * builds the screen. `loadDefaultData` then fills a default selection and calls `refreshData`,
 * which asks `AccCusUnitCompareVm` for group or store data. The two observers rebuild `dataList`
 * from the reply, and `refreshBarAndTableView` draws bars, table and legend from it. Date picks
 * arrive in `onDatePicked`, and selector results arrive in `onStoreChosen`. Each of these updates
 * `currentDate` or the selected lists, then refreshes the labels and requests data again.
 */
package com.norbetro.online.fragment.maindashboard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.google.android.material.tabs.TabLayout
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.adapter.TablePanelAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.CommonSelectorNodeType
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.common.CommonListNode
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.model.cusflow.CusUnitCompareModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.viewmodel.AccCusUnitCompareVm
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.chart.LegendWidget
import com.norbetro.online.widget.chart.horbar.HorBarChart
import com.norbetro.online.widget.popup.PopupSelectorBuilder
import com.norbetro.online.widget.selector.SelectorType

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** 店组对比 or 门店对比  */
class AccCusUnitCompareFragment : BaseFragment(), PickerViewHelper.OnDatePickListener {

    companion object {

        /**
         * Joined with `areaMode` to form the `requestClassName` sent to the selector, so
         * `onStoreChosen` can accept only results meant for this fragment and mode.
         */
        const val TAG = "AccCusUnitCompareFragment"
    }

    private lateinit var viewModel: AccCusUnitCompareVm
    private lateinit var currentDate: PickerDateBaseModel
    /**
     * Parallel to `dateTypes`: a popup position indexes both lists. For example, position 3
     * (natural month) maps to date mode 4, and position 4 (custom) maps to 6.
     */
    private lateinit var dateOptions: List<String>
    private lateinit var dateTypes: List<Int>
    /**
     * Compared against "GROUP" and "STORE" in different branches. In `refreshData`, any value
     * other than "STORE" takes the group path.
     */
    var areaMode: String = "GROUP"
    private var dataList = arrayListOf<CusUnitCompareModel>()
    /**
     * Holds the tag of the selected tab ("GENDER" or "AGE"), which the view model uses to shape
     * the bar, table and legend data.
     */
    private var dataCategory = "GENDER"
    private var selectedStoreList = ArrayList<CommonListNode>()      //最多5个
    /**
     * `refreshData` sends no request while either list for the current mode holds fewer than two
     * nodes.
     */
    private var selectedAreaList = ArrayList<CommonListNode>()      // 2-5个
    private var panelAdapter: TablePanelAdapter? = null
    /**
     * Must be registered as a field, before the fragment is started. A custom range comes back
     * here, is forced to mode 6 to match the custom entry of `dateTypes`, and then takes the same
     * path as any other pick.
     */
    private val customDateLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val dateRange = PickerViewHelper.makeDate(result.data)
                dateRange.dateMode = 6
                onDatePicked(dateRange)
            }
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return  inflater.inflate(R.layout.frag_acccusunitcompare, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters here. `initData` must run before `initView`, because `refreshFilterView`
        // reads `currentDate`. `observeData` must run before `loadDefaultData`, so the first reply
        // is observed.
        EventBus.getDefault().register(this)
        initVm()
        initData()
        initView()
        initListener()
        observeData()
        loadDefaultData()
    }

    override fun onDestroyView() {
        // Pairs with the `register` call in `onViewCreated`, so a recreated view can register
        // again.
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    private fun initData() {
        dateOptions = listOf(getString(R.string.last_seven_day), getString(R.string.str_last_30d),
            getString(R.string.str_natural_day), getString(R.string.str_natural_month), getString(R.string.custom_xml))
        dateTypes = listOf(0, 1, 2, 4, 6)
        // The default is the past seven days. The end is shifted back by the same 5 used in
        // `onDatePicked` and in the picker's upper bound.
        val defaultDate = DateToolModel.getAssignPastDay(7, 1)
        // The fragment instance can outlive its view, so a date already chosen is kept when the
        // view is recreated.
        if (!this::currentDate.isInitialized) {
            currentDate = PickerDateCustomise()
            currentDate.startDateLong = defaultDate.startDateLong
            currentDate.endDateLong = defaultDate.endDateLong - 5
            currentDate.customDateShow = getString(R.string.last_seven_day)
        }
    }

    private fun initView() {
        // The popup lists `dateOptions`. The chosen position gives the date mode, and the picker
        // range ends at `getDay(1)`'s end minus 5, the same day `onDatePicked` treats as
        // yesterday.
        view?.findViewById<RelativeLayout>(R.id.filter_lay_1)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                PopupSelectorBuilder().buildWithStr(requireContext(), dateOptions,
                    object : PopupSelectorBuilder.ItemSelectListener {
                        override fun onItemSelected(position: Int) {
                            val dateValue = dateTypes[position]
                            PickerViewHelper.pickDate(dateValue, requireActivity(), this@AccCusUnitCompareFragment,
                                LongRange(0L, DateToolModel.getDay(1).endDateLong - 5))
                        }
                    }).showAsDropDown(view?.findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
            }
        })
        // The current selection and filter are posted as a sticky event before the activity
        // starts, so the activity can read them once it is up. Capability 215 matches `cabList`
        // and the tree request in `loadDefaultData`.
        view?.findViewById<RelativeLayout>(R.id.filter_lay_2)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(requireContext(), StoreSelectorActivity::class.java)
                intent.putExtra("Capability", 215)
                if (areaMode == "GROUP") {
                    EventBus.getDefault().postSticky(SelectorRequestEvent(getAreaSelectParam()))
                } else {
                    EventBus.getDefault().postSticky(SelectorRequestEvent(getStoreSelectParam()))
                }
                startActivity(intent)
            }
        })
        makeTabs()
        // The adapter is attached empty here; `refreshTable` later fills it.
        panelAdapter = TablePanelAdapter().apply { setTitleTxt("") }
        view?.findViewById<ScrollablePanel>(R.id.scroll_panel_view)?.setPanelAdapter(panelAdapter)
        view?.findViewById<NoContentLoadView>(R.id.no_content_view)?.initNocentView()
        refreshFilterView()
    }

    private fun initListener() {
        view?.findViewById<TabLayout>(R.id.tab_lay)?.addOnTabSelectedListener(object : TabLayout.BaseOnTabSelectedListener<TabLayout.Tab> {
            override fun onTabReselected(p0: TabLayout.Tab?) {
            }

            override fun onTabUnselected(p0: TabLayout.Tab?) {
            }

            // Switching tabs only re-renders the existing `dataList` with another category; no new
            // request is made. A missing tag yields an empty category, and exceptions are printed
            // rather than thrown.
            override fun onTabSelected(p0: TabLayout.Tab?) {
                try {
                    dataCategory = p0?.tag?.toString() ?: ""
                    refreshBarAndTableView()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
    }

    private fun initVm() {
        viewModel = ViewModelProvider(this).get(AccCusUnitCompareVm::class.java)
    }

    private fun observeData() {
        // Both observers rebuild `dataList` from a map keyed by node id. Each item gets the
        // selected node's name stored under its key, or "" if the node is not in the selection,
        // and gets the key as `mKeyId`. For example, with "a" and "b" selected and a reply of
        // {"a": x}, `dataList` holds only x, named after "a". A null map is treated as empty.
        viewModel.areaCompareData.observe(viewLifecycleOwner, Observer {
            cancleDialog()
            dataList.clear()
            val data = it.data ?: hashMapOf()
            val selectedMap = getSelectedNodeMap(selectedAreaList)
            for (key in data.keys) {
                val item = data[key]
                item?.nameMap?.put(key, selectedMap[key]?.nodeName ?: "")
                item?.mKeyId = key
                item?.let {
                    dataList.add(it)
                }
            }
            refreshBarAndTableView()
        })
        // Same as the group observer, but names come from `selectedStoreList`.
        viewModel.storeCompareData.observe(viewLifecycleOwner, Observer {
            cancleDialog()
            dataList.clear()
            val data = it.data ?: hashMapOf()
            val selectedMap = getSelectedNodeMap(selectedStoreList)
            for (key in data.keys) {
                val item = data[key]
                item?.nameMap?.put(key, selectedMap[key]?.nodeName ?: "")
                item?.mKeyId = key
                item?.let {
                    dataList.add(it)
                }
            }
            refreshBarAndTableView()
        })
    }

    /**
     * Nodes with a null id are keyed as "". With duplicate ids, the later node wins.
     */
    private fun getSelectedNodeMap(selectedNodeList: List<CommonListNode>): HashMap<String, CommonListNode> {
        val map = hashMapOf<String, CommonListNode>()
        selectedNodeList.forEach {
            map.put(it.nodeId ?: "", it)
        }
        return map
    }

    /**
     * Group selector: group nodes only, 2 to 5 picks, same-depth limit. The current selection is
     * passed as ids, with null ids sent as "".
     */
    private fun getAreaSelectParam(): SelectorRequestParam {
        val param = SelectorRequestParam(ArrayList<String>().apply {
            selectedAreaList.forEach {
                add(it.nodeId ?: "")
            }
        })
        param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            mUseNewInterface = true
            showStoreData = false
            this.minSelection = 2
            this.maxSelection = 5
            singleChoose = true
            filterNoDeviceGroup = true
            filterNoStore = true
            selectorType = SelectorType.TYPE_MULTI_GROUP_MIN_MAX
            selectAbleSet = hashSetOf(CommonSelectorNodeType.NODE_GROUP)
            cabList = arrayListOf(215)
            disableSameDepth = true
        }
        // With the default mode this is "AccCusUnitCompareFragmentGROUP", the string
        // `onStoreChosen` checks.
        param.requestClassName = AccCusUnitCompareFragment.TAG + areaMode
        return param
    }

    /**
     * Store selector: same 2 to 5 limit, restricted to the `ACCURATE_PASS_FLOW_COMMON` auth
     * module.
     */
    private fun getStoreSelectParam(): SelectorRequestParam {
        val param = SelectorRequestParam(ArrayList<String>().apply {
            selectedStoreList.forEach {
                add(it.nodeId ?: "")
            }
        })
        param.filterParam = StoreSelectorActivity.StoreSlectorFilterParam().apply {
            mUseNewInterface = true
            selectorType = SelectorType.TYPE_MULTI_STORE_MIN_MAX
            filterNoStore = true
            filterNoDeviceGroup = true
            this.minSelection = 2
            this.maxSelection = 5
            cabList = arrayListOf(215)
            authModules = listOf(AuthModules.ACCURATE_PASS_FLOW_COMMON.name)
        }
        param.requestClassName = AccCusUnitCompareFragment.TAG + areaMode
        return param
    }

    /**
     * The picked object itself becomes `currentDate` and is changed in place: `timeType` is forced
     * to "DAY", and an end at or after the start of today is pulled back to the end of yesterday
     * minus 5. The labels and data are then refreshed.
     */
    override fun onDatePicked(date: PickerDateBaseModel) {
        date.apply {
            currentDate = this
            currentDate.timeType = "DAY"
            val yesterday = DateToolModel.getDay(1)
            val today = DateToolModel.getDay(0)
            if (currentDate.endDateLong >= today.startDateLong) {
                currentDate.endDateLong = yesterday.endDateLong - 5
            }
            refreshFilterView()
            refreshData()
        }
    }

    /**
     * `requestCode` is not used; the result is delivered to `customDateLauncher`.
     */
    override fun onCustomPicked(customIntent: Intent, requestCode: Int) {
        customDateLauncher.launch(customIntent)
    }

    /**
     * Events are dropped unless `requestClassName` equals `TAG` plus the current `areaMode`. Group
     * mode takes every selected leaf, while the other mode keeps at most five stores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onStoreChosen(event: StoreSelectorResultEvent) {
        if (event.param.requestClassName != AccCusUnitCompareFragment.TAG + areaMode) return
        val param = event.param
        when (areaMode) {
            "GROUP" -> {
                selectedAreaList.clear()
                selectedAreaList.addAll(param.rootNode.getSelectedLeaves())
            }
            else -> {
                selectedStoreList.clear()
                var i = 0
                param.rootNode.getSelectedLeaves().forEach {
                    // `return@forEach` only skips this leaf. With seven leaves, the first five are
                    // added and the sixth and seventh are skipped one at a time.
                    if (i > 4) return@forEach
                    i++
                    selectedStoreList.add(it)
                }
            }
        }
        refreshFilterView()
        refreshData()
    }

    /**
     * The second label shows a count, such as the format filled with 3 for three selected nodes,
     * or the "please choose" string when the list for the current mode is empty.
     */
    private fun refreshFilterView() {
        view?.findViewById<TextView>(R.id.filter_txt_1)?.text = currentDate.dateShow
        when (areaMode) {
            "GROUP" -> {
                if (selectedAreaList.isEmpty()) {
                    view?.findViewById<TextView>(R.id.filter_txt_2)?.text = getString(R.string.pls_choose)
                } else {
                    view?.findViewById<TextView>(R.id.filter_txt_2)?.text =
                        String.format(getString(R.string.have_choosen_areas), selectedAreaList.size)
                }
            }
            else -> {
                if (selectedStoreList.isEmpty()) {
                    view?.findViewById<TextView>(R.id.filter_txt_2)?.text = getString(R.string.pls_choose)
                } else {
                    view?.findViewById<TextView>(R.id.filter_txt_2)?.text =
                        String.format(getString(R.string.have_choosen_stores), selectedStoreList.size)
                }
            }
        }
    }

    /**
     * Legend entries depend only on `dataCategory`, not on `dataList`.
     */
    private fun refreshLegendView() {
        view?.findViewById<LegendWidget>(R.id.m_legend_view)?.setLegendData(viewModel.combineLegendList(
            dataCategory, requireContext()))
    }

    /**
     * Old bars are removed first, so repeated refreshes do not stack charts. One full-width
     * `HorBarChart` is added per entry of the view-model result.
     */
    private fun refreshBarAndTableView() {
        val barDataList = viewModel.combineDataForHorBarView(dataList, dataCategory, requireContext())
        view?.findViewById<LinearLayout>(R.id.bar_lay)?.removeAllViews()
        barDataList.forEach {
            val bar = HorBarChart(requireContext())
            bar.setData(it)
            bar.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            view?.findViewById<LinearLayout>(R.id.bar_lay)?.addView(bar)
        }
        refreshTable()
        // The legend and the no-content view are toggled by `setGone` with opposite `dataList`
        // conditions.
        view?.findViewById<LegendWidget>(R.id.m_legend_view)?.setGone(dataList.isNotEmpty())
        refreshLegendView()
    }

    private fun refreshTable() {
        val tableData = viewModel.combineDataForTable(dataList, dataCategory, requireContext())
        // The adapter receives the left column, the header row and the body;
        // `notifyDataSetChanged` on the panel below redraws them.
        panelAdapter?.setData(tableData.tableLeftData, tableData.tableTopRankRow, tableData.tableContent)

        view?.findViewById<NoContentLoadView>(R.id.no_content_view)?.setGone(dataList.isEmpty())
        view?.findViewById<ScrollablePanel>(R.id.scroll_panel_view)?.notifyDataSetChanged()
    }

    /**
     * Tags become `dataCategory` on selection. `initListener` attaches the listener after these
     * tabs are added, so the initial category comes from `dataCategory`'s default "GENDER", not
     * from a tab event. `!!` throws if `tab_lay` is absent.
     */
    private fun makeTabs() {
        view?.findViewById<TabLayout>(R.id.tab_lay)?.addTab(view?.findViewById<TabLayout>(R.id.tab_lay)?.newTab()
            ?.setTag("GENDER")!!.setText(R.string.gender))
        view?.findViewById<TabLayout>(R.id.tab_lay)?.addTab(view?.findViewById<TabLayout>(R.id.tab_lay)?.newTab()
            ?.setTag("AGE")!!.setText(R.string.str_age))
    }

    /**
     * Joins ids with commas and drops the trailing comma, for example "1,2". An empty list gives
     * "".
     */
    private fun getSelectedAreaIds(): String {
        val buffer = StringBuffer()
        selectedAreaList.forEach {
            buffer.append(it.nodeId)
            buffer.append(",")
        }
        if (buffer.isNotEmpty()) {
            buffer.delete(buffer.length - 1, buffer.length)
        }
        return buffer.toString()
    }

    /**
     * Same joining as `getSelectedAreaIds`, over the selected stores.
     */
    private fun getSelectedStoreIds(): String {
        val buffer = StringBuffer()
        selectedStoreList.forEach {
            buffer.append(it.nodeId)
            buffer.append(",")
        }
        if (buffer.isNotEmpty()) {
            buffer.delete(buffer.length - 1, buffer.length)
        }
        return buffer.toString()
    }

    /**
     * Tree data is prepared on the IO dispatcher, and the defaults are then read back on the main
     * thread. In STORE mode the stores use `name`; in GROUP mode the areas use `context?.name`.
     * Any other mode leaves both lists unchanged.
     */
    private fun loadDefaultData() {
        lifecycleScope.launch {
            showWaitDialog()
            //加载大区数据
            val accRequestParam = NativeTreeRequestParam(false, false, listOf(215))
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareAccFlowAreaData(accRequestParam)
            }
            when (areaMode) {
                "STORE" -> {
                    //默认选择的门店
                    val defaultStore =
                        StoreAreaDataManager.getDefaultStores(accRequestParam.paramKey)
                    selectedStoreList.clear()
                    defaultStore.forEach {
                        val node = CommonListNode()
                        node.nodeId = it.id
                        node.nodeName = it.name
                        selectedStoreList.add(node)
                    }
                }
                "GROUP" -> {
                    //默认选择的同级区域
                    val defaultAreas =
                        StoreAreaDataManager.getDefaultSameDepthAreas(accRequestParam.paramKey)
                    selectedAreaList.clear()
                    defaultAreas.forEach {
                        val node = CommonListNode()
                        node.nodeId = it.id
                        node.nodeName = it.context?.name
                        selectedAreaList.add(node)
                    }
                }
            }
            refreshFilterView()
            refreshData()
        }
    }

    /**
     * The wait dialog is closed at once when fewer than two nodes are selected. Otherwise it is
     * closed by the matching observer when the reply arrives. Dates are sent as epoch-long strings
     * together with `timeType`.
     */
    fun refreshData() {
        showWaitDialog()
        when (areaMode) {
            "STORE" -> {
                if (selectedStoreList.size < 2) {
                    cancleDialog()
                } else {
                    viewModel.getStoreData(getSelectedStoreIds(), currentDate.startDateLong.toString(),
                        currentDate.endDateLong.toString(), currentDate.timeType)
                }
            }
            else -> {
                if (selectedAreaList.size < 2) {
                    cancleDialog()
                } else {
                    viewModel.getAreaData(getSelectedAreaIds(), currentDate.startDateLong.toString(),
                        currentDate.endDateLong.toString(), currentDate.timeType)
                }
            }
        }
    }
}
