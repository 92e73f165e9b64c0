/*
 * Shows a paged, pull-to-refresh list of task summary reports filtered by a date range and a set
 * of store ids. Filters come from a date popup (last 7 or 30 days, or a custom range picked in
 * another activity), from a store selector activity that talks back through EventBus request and
 * result events, or from setData. Each of these filter paths resets pageNum to 0 and calls
 * getData. getData fetches on a background thread and applies the result on the UI thread: page 0
 * replaces the rows and later pages append to them. CONTENT_TYPE and errorCode then drive
 * NoContentManager's view, while the adapter reads the shared mTaskSummaryReportListModel
 * directly.
 */
package com.norbetro.online.fragment.homefragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.TaskCollectReportActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.FilterModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.newreport.TaskSummaryReport
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.getDaysOfSelection
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getKeyListByValue
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.rvZeroAndDot
import com.norbetro.online.util.koToast
import com.norbetro.online.view.TotalInfoView
import com.norbetro.online.widget.patrolstatistics.PatrolFilterView
import java.math.BigDecimal
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class JobSummaryFragment : BaseFragment() {
    /**
     * Shared row list read by the adapter on every call; getData replaces the whole object on page
     * 0 and appends to it on later pages.
     */
    var mTaskSummaryReportListModel = ArrayList<TaskSummaryReport>()
    var mContentView: NoContentManager? = null
    private var mTotalInfoView: TotalInfoView? = null
    /**
     * State passed to NoContentManager.setContentView: starts at 1, setData sets 2, and a failed
     * load with no error description sets 3.
     */
    var CONTENT_TYPE = 1
    /**
     * Zero-based page index sent with the list request; getData always asks for 10 rows per page.
     */
    var pageNum = 0
    /**
     * Range bounds sent as finishStartTime and finishEndTime; initView sets both to the last 30
     * days before any fetch, and the custom picker dereferences them with !!.
     */
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    private var KeyWord: String = ""
    var mNewShopReportAdapter: NewShopReportAdapter? = null
    var storeId: String? = null
    var groupId: String? = null
    var areaId: String? = null
    var subType: String? = null
    var Type: String? = null
    /**
     * Preset date popup item (0 or 1) to re-select when the custom range picker is cancelled.
     */
    private var selectDatePopupPosition: Int = 1
    /**
     * Store ids sent as storeIds; seeded with every store from DataManager and replaced wholesale
     * by selector results.
     */
    private var selectedStoreIdList: ArrayList<String> = ArrayList()


    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    /**
     * Popups created by the filter view; index 0 is the date popup, used by the picker result
     * handler and the filter click handler.
     */
    private val popups: ArrayList<PopupWindow> = ArrayList()

    /**
     * Custom range result: on OK reads the startTime and endTime extras (0 when missing), shows
     * the day count, marks popup item 2 as selected and reloads page 0; otherwise restores the
     * previously chosen preset.
     */
    private val timeSelectorLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK) {
                    startDateTime = it.data?.getLongExtra("startTime",0L)?:0L
                    endDateTime = it.data?.getLongExtra("endTime",0L)?:0L

                    val selectedDays= startDateTime!!.getDaysOfSelection(endDateTime!!)
                    requireView().findViewById<PatrolFilterView>(R.id.report_filter).setContent(0,String.format(getString(R.string.x_total_days),selectedDays.toString()))
                    requireView().findViewById<PatrolFilterView>(R.id.report_filter).setSelectPopup(popups[0],2)
                    pageNum = 0
                    getData(pageNum)
                } else {
                    requireView().findViewById<PatrolFilterView>(R.id.report_filter).setSelectPopup(popups[0],selectDatePopupPosition)
                }
            }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return View.inflate(requireContext(), R.layout.fragment_task, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registering an already registered subscriber makes EventBus throw, and onViewCreated can
        // run again for the same instance because only onDestroy unregisters.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // Both views must exist before initView adds the total header and initLisener attaches the
        // retry listener.
        activity?.let {
            mContentView = NoContentManager(it)
            mTotalInfoView = TotalInfoView(it)
        }
        initView()
        initLisener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Reloads from page 0, replacing the rows already held.
        pageNum = 0
        getData(pageNum)
    }

    /**
     * Applies an external FilterModel and reloads page 0; the CONTENT_TYPE of 2 survives a
     * successful load that returns no rows.
     */
    fun setData(bean: FilterModel) {
        startDateTime = bean.startTime
        endDateTime = bean.endTime
        KeyWord = bean.keyword?.toString() ?: ""
        areaId = bean.areaId
        storeId = bean.storeId
        groupId = bean.groupId
        subType = bean.subType
        Type = bean.status
        CONTENT_TYPE = 2
        pageNum = 0
        getData(0)
    }

    private fun initView() {
        // Seeds the store selection with all known store ids, skipping null ones, so the first
        // fetch covers every store.
        selectedStoreIdList.clear()
        DataManager.getInstance().allStoreList.forEach {
            it.id?.let { id -> selectedStoreIdList.add(id) }
        }

        chooseDate(30)

        requireView().findViewById<PatrolFilterView>(R.id.report_filter).setCount(2)
        requireView().findViewById<PatrolFilterView>(R.id.report_filter).setContent(0,getString(R.string.last_30_days))
        // Store slot label is the selected count followed by a string, for example 12 ids give
        // "12" plus to_store_home_store.
        requireView().findViewById<PatrolFilterView>(R.id.report_filter).setContent(1,selectedStoreIdList.size.toString()+getString(R.string.to_store_home_store))

        // The total header is added before setAdapter, and it is the reason click positions are
        // offset from row indexes.
        if (requireView().findViewById<PullToRefreshListView>(R.id.TaskListView) != null) {
            requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).refreshableView.addHeaderView(mTotalInfoView)
        }
        mNewShopReportAdapter = NewShopReportAdapter()
        requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).setAdapter(mNewShopReportAdapter)
    }

    private fun initLisener() {
        // BOTH enables pull-down (reload page 0) and pull-up (next page).
        requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).mode = PullToRefreshBase.Mode.BOTH
        requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                pageNum = 0
                getData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Incremented before the request; getData rolls it back if this page fails while
                // it is still the latest one requested.
                pageNum += 1
                getData(pageNum)
            }
        })
        requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).setOnItemClickListener { _, _, position, _ ->
            try {
                // The size check skips clicks while the list is empty; tapping a header gives a
                // negative index, and the catch swallows the resulting exception.
                if (mTaskSummaryReportListModel.size > 0) {
                    val intent = Intent(activity, TaskCollectReportActivity::class.java)
                    // positions include the refresh header and the total info header
                    intent.putExtra("rePortId", mTaskSummaryReportListModel[position - 2].id)
                    startActivity(intent)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Retry tap on the empty or error view reloads the first page.
        mContentView?.setOnclickListener {
            pageNum = 0
            getData(pageNum)
        }

        // Date popup starting with item 1 selected: items 0 and 1 are presets, and any other item
        // opens the custom picker seeded with the current range.
        popups.add(requireView().findViewById<PatrolFilterView>(R.id.report_filter).addPopup(DateUtil.getDateList(requireContext()), 1, arrayListOf(2)) { selectedPosition: Int, selectText: String ->
            when (selectedPosition) {
                0, 1 -> {
                    requireView().findViewById<PatrolFilterView>(R.id.report_filter).setContent(0, selectText)
                    // Item 0 maps to 7 days and item 1 to 30 days.
                    chooseDate(if (selectedPosition == 0) 7 else 30)
                    pageNum = 0
                    getData(pageNum)
                    selectDatePopupPosition=selectedPosition
                }
                else -> {
                    timeSelectorLauncher.launch(
                            PickerViewHelper.buildCustomIntent(
                                    requireContext(),
                                    startDateTime!!,
                                    endDateTime!!,
                                    // picker level flags
                                    65283
                            )
                    )
                }
            }
        })


        // Slot 0 opens the date popup; slot 1 opens the store selector, whose answer arrives in
        // onSelectStoreEvent.
        requireView().findViewById<PatrolFilterView>(R.id.report_filter).setFilterClickListener {selectedPosition: Int ->
                when(selectedPosition){
                    0 -> {
                        val window = popups[selectedPosition]
                        requireView().findViewById<PatrolFilterView>(R.id.report_filter).showPopup(window)
                    }
                    1 -> {
                        // Posted sticky before the activity starts so the request is still held
                        // when the selector registers and reads it.
                        EventBus.getDefault().postSticky(packStoreRequestEvent())
                        startActivity(Intent(activity, StoreSelectorActivity::class.java))
                    }
                }
            }
    }

    /**
     * requestCode 301 is the value onSelectStoreEvent matches to accept only its own selector
     * result.
     */
    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val requestParam = SelectorRequestParam(selectedStoreIdList)
        val filter = StoreSelectorActivity.StoreSlectorFilterParam()
        filter.showNoDeviceStore = false
        filter.filterNoStore = true
        filter.mUseNewInterface = true
        requestParam.requestCode = 301
        requestParam.filterParam = filter

        return SelectorRequestEvent(requestParam)
    }

    /**
     * Both bounds come from DateToolModel.getPastDay(day), which is called separately for each
     * bound.
     */
    private fun chooseDate(day: Int) {
        startDateTime = DateToolModel.getPastDay(day).startDateLong
        endDateTime = DateToolModel.getPastDay(day).samedayEndlLongDate
    }

    /**
     * Runs on the main thread; results with another request code are ignored, otherwise the
     * selected leaf node ids replace the selection, the label updates and page 0 reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        if (event.param.copy().requestCode == 301) {
            selectedStoreIdList.clear()
            selectedStoreIdList.addAll(event.param.rootNode.selectedLeaveNodeIdList)
            requireView().findViewById<PatrolFilterView>(R.id.report_filter).setContent(1, selectedStoreIdList.size.toString()+getString(R.string.to_store_home_store))
            pageNum = 0
            getData(0)
        }
    }

    /**
     * The request body is built from the current fields inside the background block, so it
     * reflects the filters at the moment it runs.
     */
    private fun getData(page: Int) {
        doAsync {
            var successFlag = false
            var errorMsg: String? = ""
            var errorCode: Int = 0
            val param = HashMap<String, Any?>()
            param["finishStartTime"] = startDateTime
            param["finishEndTime"] = endDateTime
            param["storeIds"] = selectedStoreIdList.toTypedArray()
            var response = RetrofitManager.getRetrofitService().getJobSummaryReportList(page, 10, RetrofitManager.switchModelToBody(param))
            var resp: CommonResp<PageListContainer<TaskSummaryReport>>? = null
            try {
                val execute = response.execute()
                resp = RetrofitManager.transFormer(execute)
                // If transFormer yields null, the !! throws and the catch leaves successFlag
                // false, so the call is handled as a failure.
                successFlag = resp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                // Drops the result when isActivityAlive reports false, before any view or resource
                // is touched.
                if (!isActivityAlive()) {
                    return@uiThread
                }

                if (successFlag) {
                    try {
                        // A null page content becomes an empty list; the adapter reads the field
                        // each time, so the new object shows after notifyDataSetChanged.
                        if (page == 0) {
                            mTaskSummaryReportListModel = resp?.data?.content as ArrayList<TaskSummaryReport>?
                                    ?: ArrayList()

                        } else {
                            var addDatas = resp?.data?.content as ArrayList<TaskSummaryReport>?
                                    ?: ArrayList()
                            // An empty later page shows the no-more-data toast and appends
                            // nothing.
                            if (addDatas.size == 0) {
                                val msg = resources.getString(R.string.no_more_data)
                                koToast(msg)
                            }
                            mTaskSummaryReportListModel.addAll(addDatas)
                        }

                        // Header text is to_store_total, then the server's totalElements, then
                        // to_strip.
                        mTotalInfoView?.setData(activity?.resources?.getString(R.string.to_store_total) + resp?.data?.metadata?.totalElements + activity?.resources?.getString(R.string.to_strip), "")

                        mNewShopReportAdapter?.notifyDataSetChanged()
                        // A null respCode throws here; the catch then skips the CONTENT_TYPE
                        // update below.
                        errorCode = resp?.respCode!!

                        // CONTENT_TYPE moves to 1 when rows exist or when a failed load left it
                        // at 3; otherwise it keeps its last value (2 after setData).
                        if (mTaskSummaryReportListModel.size > 0) {
                            CONTENT_TYPE = 1
                        } else if (CONTENT_TYPE == 3) {
                            CONTENT_TYPE = 1
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    // Rollback applies only to the page still being awaited. For example, if a
                    // pull-up to page 3 fails, pageNum goes from 3 to 2, so the next pull-up
                    // retries page 3.
                    if (page > 0 && page == pageNum) {
                        pageNum -= 1
                    }
                    errorMsg = resp?.errorDescription
                    // A null resp always lands in this branch, because its errorDescription is
                    // then null. A literal "null" text counts as missing too, and gives the
                    // generic message with error code 1000.
                    if ("null" == errorMsg || TextUtils.isEmpty(errorMsg?.toString())) {
                        errorMsg = resources.getString(R.string.toast_get_data_faild)
                        CONTENT_TYPE = 3
                        errorCode = 1000
                    } else {
                        errorCode = resp?.respCode!!
                    }
                    koToast(errorMsg.toString())
                }
                // Runs after both success and failure: updates the empty or error view with the
                // row count and ends the refresh animation.
                try {
                    mContentView?.setContentView(CONTENT_TYPE, errorCode, mTaskSummaryReportListModel.size, requireView().findViewById<PullToRefreshListView>(R.id.TaskListView))
                    requireView().findViewById<PullToRefreshListView>(R.id.TaskListView)?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * One row per report in the fragment's list; getItem returns the position itself and every
     * item id is 0.
     */
    inner class NewShopReportAdapter : BaseAdapter() {
        override fun getCount(): Int {
            return mTaskSummaryReportListModel.size
        }

        override fun getItem(position: Int): Any {
            return position
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var view: View
            val viewHolder: ViewHolder
            // Inflates and caches the row's TextViews in the view tag only for new rows; recycled
            // rows reuse the cached holder.
            if (convertView == null) {
                view = View.inflate(requireContext(), R.layout.item_jobsummary, null)
                viewHolder = ViewHolder()
                viewHolder.mTv_Title_Name = view.findViewById(R.id.Tv_Title_Name)
                viewHolder.mTv_Title_address = view.findViewById(R.id.Tv_Title_address)
                viewHolder.mTv_Title_score = view.findViewById(R.id.Tv_Title_score)
                viewHolder.mTv_Title_Time = view.findViewById(R.id.Tv_Title_time)
                viewHolder.mTv_Title_staff = view.findViewById(R.id.Tv_Title_staff)
                view.tag = viewHolder
            } else {
                view = convertView
                viewHolder = convertView.tag as ViewHolder
            }
            try {
                val name = mTaskSummaryReportListModel[position]
                // Title and store text are nameMap keys looked up by taskId and storeId; a null in
                // any !! throws, and the catch stops filling the rest of the row.
                viewHolder.mTv_Title_Name?.text = name.nameMap!!.getKeyByValue(name.taskId!!)
                viewHolder.mTv_Title_address?.text = name.nameMap!!.getKeyByValue(name.storeId!!)
                if (name.score != null) {
                    // The score goes through BigDecimal and then rvZeroAndDot for display; a
                    // missing score clears the text.
                    val score: BigDecimal = BigDecimal(name.score)
                    viewHolder.mTv_Title_score?.run {
                        setText(score.toString().rvZeroAndDot())
                    }
                } else {
                    viewHolder.mTv_Title_score?.run {
                        text = ""
                    }
                }
                if (name.createdTime != null) {
                    viewHolder.mTv_Title_Time?.run {
                        // Formatted by longToFormedstr, with every dash replaced by a dot.
                        text = name.createdTime!!.longToFormedstr().replace("-", ".")
                    }
                } else {
                    viewHolder.mTv_Title_Time?.run {
                        text = ""
                    }
                }
                // Staff text is set only when both nameMap and executor are present; otherwise
                // that field is left as it was.
                if (name.nameMap != null && name.executor != null) {
                    viewHolder.mTv_Title_staff?.run {
                        text = name.nameMap!!.getKeyListByValue(name.executor!!)
                    }
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            return view
        }

        /**
         * Cached references to the row's TextViews, stored in the row view's tag.
         */
        inner class ViewHolder {
            var mTv_Title_Name: TextView? = null
            var mTv_Title_score: TextView? = null
            var mTv_Title_address: TextView? = null
            var mTv_Title_Time: TextView? = null
            var mTv_Title_staff: TextView? = null
        }
    }
}
