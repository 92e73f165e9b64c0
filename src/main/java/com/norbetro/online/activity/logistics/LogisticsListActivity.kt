/*
 * Shows a paged list of logistics records that can be filtered by date, store, search text, event
 * type and tag status. On creation it loads the full store list on the IO dispatcher, builds
 * default filters that select every store, wires the adapter and listeners, then starts a refresh.
 * Each load turns the current filters into a request map, fetches one page from the view model and
 * replaces or extends logisticsList before all adapter beans are rebuilt. EventBus events from the
 * filter and detail screens update the filters or an item's tag status. filters and listAdapter
 * are lateinit and are only set once the initStoreData coroutine has run, so listeners and loads
 * depend on that order.
 */
package com.norbetro.online.activity.logistics

import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.adapter.logistics.LogisticsItemBean
import com.norbetro.online.adapter.logistics.LogisticsListAdapter
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.data.NativeTreeRequestParam
import com.norbetro.online.data.StoreAreaDataManager
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.minterface.IFilterCtl
import com.norbetro.online.model.filter.DateFilter
import com.norbetro.online.model.filter.FilterTypes
import com.norbetro.online.model.filter.NormalStrFilter
import com.norbetro.online.model.filter.StoreFilter
import com.norbetro.online.model.filter.TagFilter
import com.norbetro.online.model.pickerview.PickerDateBaseModel
import com.norbetro.online.model.pickerview.PickerDateWeekModel
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.registics.LogisticsItem
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.appendMao
import com.norbetro.online.util.buildColorfulStrSpan
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.EditTextWithClearBtn

import kotlinx.android.synthetic.main.activity_logistics_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

/**
 * 物流记录列表页面
 */
class LogisticsListActivity : BaseFragmentActivity(), IFilterCtl {

    private lateinit var listAdapter: LogisticsListAdapter
    private val adapterItemList = arrayListOf<LogisticsItemBean>()
    private lateinit var logisticsVm: LogisticsVm
    /**
     * Raw records in the same order as adapterItemList, because the click handler looks up the
     * record by adapter position. A refresh clears this list and a load-more appends to it.
     */
    internal val logisticsList = arrayListOf<LogisticsItem>()
    /**
     * Maps each record id to its bean so a tag change can be patched in place. Records with a null
     * id all share the empty-string key, so only the last of them stays reachable.
     */
    private val adapterItemMap = hashMapOf<String, LogisticsItemBean>()
    /**
     * Zero-based index of the last page requested. It is reset to 0 on refresh and incremented
     * before each load-more.
     */
    var page = 0
    internal val pageSize = 10
    private lateinit var filters: LogisticsFilters
    /**
     * Used by loadData to leave out storeIds when every store is selected.
     */
    var totalStoreCount = 0 //所有店铺数

    /**
     * Created once per activity instance and returned unchanged by getStoreRequestUid.
     */
    private val storeRequestGUid = GuidHelper.getGuid()

    /**
     * Because this is a SupervisorJob, one failing load does not cancel the other coroutines
     * launched in mainScope. onDestroy cancels it, which stops any pending loads.
     */
    private val mainJob = SupervisorJob()
    private val mainScope = CoroutineScope(mainJob + Dispatchers.Main)
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_logistics_list)
        // Paired with unregister in onDestroy.
        EventBus.getDefault().register(this)
        logisticsVm = ViewModelProvider(this).get(LogisticsVm::class.java)
        no_content_view.initNocentView()
        initStoreData()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun onStoreChoosed(event: StoreSelectorResultEvent) {
        super.onStoreChoosed(event)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterResp(logisticsFilterRespEvent: LogisticsFilterRespEvent) {
        // Replaces the whole filter set with the one sent back by the filter screen, then reloads
        // from page 0 and refreshes both filter labels.
        filters = logisticsFilterRespEvent.param
        loadData()
        refreshDateFilterView()
        refreshStoreFilterView()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLogisticListRefreshEvent(logisticsListRefreshEvent: LogisticsListRefreshEvent) {
        // Only affects records currently listed. The bean is updated and the list redrawn without
        // a new request.
        if (adapterItemMap.containsKey(logisticsListRefreshEvent.uid)) {
            adapterItemMap[logisticsListRefreshEvent.uid]?.tagStatus = logisticsListRefreshEvent.tagStatus
            refreshList()
        }
    }

    private fun initStoreData() {
        // Store data is prepared off the main thread, then read back on the main thread. A null
        // store id becomes "". Both lists in the default StoreFilter hold all ids. initView has to
        // run before initListeners because the listeners use listAdapter, and autoRefresh fires
        // the onRefresh listener set there.
        mainScope.launch {
            val param = NativeTreeRequestParam(false, false)
            withContext(Dispatchers.IO) {
                StoreAreaDataManager.prepareData(param)
            }
            val storeAllList: List<StoreModel> = StoreAreaDataManager.getStoreList(param.paramKey)
            val allStoreIdList = arrayListOf<String>()
            storeAllList.forEach {
                allStoreIdList.add(it.id ?: "")
            }
            totalStoreCount = allStoreIdList.size
            filters = LogisticsFilters(DateFilter(), StoreFilter(allStoreIdList, allStoreIdList), NormalStrFilter(), NormalStrFilter(), TagFilter())
            initView()
            initFilters()
            initListeners()
            smart_refresh_lay.autoRefresh()
        }
    }

    private fun initListeners() {
        listAdapter.setOnItemClickListener { adapter, view, position ->
            if (!AuthModulesUtil.hasAuthModulesUnion(logisticsList[position].storeId, AuthModules.LOGISTICS_OVERLAY_COMMON.name)) {
                koToast(this, getString(R.string.str_no_service_store))
                return@setOnItemClickListener
            }
            // Posted as sticky so LogisticsDetailActivity can still receive it after it starts and
            // registers.
            EventBus.getDefault().postSticky(LogisticsItemEvent(logisticsList[position]))
            startActivity<LogisticsDetailActivity>()
        }

        filter_icon.setOnClickListener {
            val intent = Intent(this, LogisticsFilterActivity::class.java)
            intent.putExtra("filters", filters)
            startActivity(intent)
        }

        smart_refresh_lay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadData(false)
            }
        })

        edit_txt.setOnSearchActionListener(object : EditTextWithClearBtn.EditStatusChangeListener {
            override fun onActionSearch(key: String) {
                // A new search always reloads from the first page.
                filters.searchKey.setCurrentFilter(key)
                loadData()
            }

            override fun onContentClear() {
                filters.searchKey.setCurrentFilter("")
                loadData()
            }
        })
    }

    override fun onDestroy() {
        mainJob.cancel()
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    private fun initView() {
        no_content_view.initNocentView()
        listAdapter = LogisticsListAdapter(adapterItemList)
        content_rv.adapter = listAdapter
    }

    /**
     * Rebuilds every bean from logisticsList, including after a load-more, and rebuilds the id map
     * with them. Missing number, type or store values show as "--".
     */
    internal fun buildListData() {
        adapterItemList.clear()
        adapterItemMap.clear()
        logisticsList.forEach {
            val item = LogisticsItemBean()
            item.tagStatus = it.tagStatus
            item.dealNO = buildSpStr(appendMao(this@LogisticsListActivity, R.string.str_bill_no_v2), it.logisticsNo ?: "--")
            item.type = buildSpStr(appendMao(this@LogisticsListActivity, R.string.str_type), it.eventType ?: "--")
            item.dateStr = buildSpStr(appendMao(this@LogisticsListActivity, R.string.passenger_time), longToString(it.operationTime, "yyyy-MM-dd HH:mm:ss"))
            item.storeOrOther = buildSpStr(appendMao(this@LogisticsListActivity, R.string.str_warehouse_store), it.storeName ?: "--")
            item.picUrl = it.logisticsImageUrl

            adapterItemList.add(item)
            adapterItemMap[it.id ?: ""] = item
        }
        refreshList()
    }

    /**
     * Puts the label in grey #999999, then three spaces, then the value in #333333.
     */
    private fun buildSpStr(str1: String, s: String): SpannableStringBuilder {
        val dealNOBigBuilder = SpannableStringBuilder()
        dealNOBigBuilder.append(buildColorfulStrSpan(str1, "#999999"))
        dealNOBigBuilder.append("   ")
        dealNOBigBuilder.append(buildColorfulStrSpan(s, "#333333"))
        return dealNOBigBuilder
    }

    private fun refreshList() {
        // The empty view and the list get opposite flags based on whether any items exist, then
        // the whole adapter is redrawn.
        no_content_view.setGone(adapterItemList.isEmpty())
        content_rv.setGone(adapterItemList.isNotEmpty())
        listAdapter.notifyDataSetChanged()
    }

    override fun onStoreChoose(storeIds: List<String>) {
        filters.storeFilter.setCurrentFilter(storeIds)
        loadData()
    }

    override fun onDatePicked(date: PickerDateBaseModel) {
        super.onDatePicked(date)
        // 3: 单周模式
        if (date.dateMode == 3) {
            // In that mode the display callback is swapped for the single-week formatter before
            // the date is stored.
            date.setDateShowCbk(PickerDateWeekModel.getDateForMatterOfSingleWeek())
        }
        filters.dateFilter.setCurrentFilter(date)
        loadData(true)
    }

    /**
     * refresh=true clears the no-more-data state and requests page 0. false requests the next
     * page. Both calls and the page change happen inside the launched coroutine.
     */
    private fun loadData(refresh: Boolean = true) {
        if (refresh) {
            smart_refresh_lay.resetNoMoreData()
        }
        mainScope.launch {
            showWaitDialog(false)
            val list = withContext(Dispatchers.IO) {
                if (refresh) {
                    page = 0
                } else {
                    page++
                }

                val paramMap = hashMapOf<String, Any?>()
                // For TAG_ALL the parameter is left out. Otherwise tagStatus is true for
                // TAG_MARKED and false for any other tag choice.
                if (filters.tagFilter.realFilter != FilterTypes.TAG_ALL) {
                    //如果是某个特定的标记筛选
                    paramMap["tagStatus"] = filters.tagFilter.realFilter == FilterTypes.TAG_MARKED
                }

                filters.storeFilter.realFilter?.run {
                    // Store ids are only sent for a non-empty strict subset. For example, 5 of 12
                    // stores sends 5 ids, while 12 of 12, or none, sends no store parameter.
                    if (this.isNotEmpty() && this.size < totalStoreCount) {
                        paramMap["storeIds"] = this
                    }
                }

                filters.searchKey.realFilter?.run {
                    if (!TextUtils.isEmpty(this)) {
                        paramMap["searchWords"] = this
                    }
                }

                filters.typeStrFilter.realFilter?.run {
                    if (!TextUtils.isEmpty(this)) {
                        paramMap["eventTypeWords"] = this
                    }
                }
                // Both time bounds are always put in the map, and they may be null when no date is
                // set.
                paramMap["startTime"] = filters.dateFilter.realFilter?.startDateLong
                paramMap["endTime"] = filters.dateFilter.realFilter?.endDateLong

                logisticsVm.getLogisticsList(paramMap, page, pageSize)
            }
            cancleDialog()
            if (refresh) {
                logisticsList.clear()
            }
            // A short page, for example 7 results against pageSize 10, disables load-more. A full
            // page of 10 keeps it enabled even if the next page turns out to be empty.
            if (list.size < pageSize) {
                smart_refresh_lay.setNoMoreData(true)
            }
            smart_refresh_lay.finishLoadMore()
            smart_refresh_lay.finishRefresh()
            // Results are appended after the optional clear, then all list beans are rebuilt.
            logisticsList.addAll(list)
            buildListData()
        }
    }

    override fun getDateFilter(): DateFilter {
        return filters.dateFilter
    }

    override fun getStoreFilter(): StoreFilter {
        return filters.storeFilter
    }

    /**
     * The store filter row, which IFilterCtl uses for the store picker. filter_lay_1 is the date
     * row.
     */
    override fun getStoreLay(): View {
        return filter_lay_2
    }

    override fun getTimerLay(): View {
        return filter_lay_1
    }

    override fun getActivityContext(): ComponentActivity {
        return this
    }

    override fun getStoreRequestUid(): String {
        return storeRequestGUid
    }

    override fun refreshDateFilterView() {
        // The safe call skips the update when the label view is absent.
        filter_txt_1?.text = filters.dateFilter.getFilterStrShow(this)
    }

    override fun refreshStoreFilterView() {
        filter_txt_2?.text = filters.storeFilter.getFilterStrShow(this)
    }
}
