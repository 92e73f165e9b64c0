/*
 * Shows a paged, filterable list of store self-check tasks and lets the user open or delete them.
 * On view creation the fragment registers with EventBus, builds the filter labels and the full
 * store id list, wires the list and filters, then loads page 0. Later reloads go through
 * refreshData, which starts the refresh layout; its onRefresh listener calls getData(true). The
 * filter state lives in screenModel, which the popup filters, the store selector (a sticky request
 * event and a StoreSelectorResultEvent reply) and the screen activity (an activity result) each
 * change before a refresh. mTaskData is the same list the adapter displays, and pageNum tracks how
 * many pages have been appended to it.
 */
package com.norbetro.online.fragment.task

import android.app.Activity
import com.norbetro.online.retrofit.model.PageListContainer
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.contract.ActivityResultContracts
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.task.NewTaskListActivity
import com.norbetro.online.activity.task.StoreSelfCheckScreenActivity
import com.norbetro.online.activity.task.TaskDetailsActivity
import com.norbetro.online.adapter.tasklist.TaskAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.constant.TaskType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.RefreshDataEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.task.SelfCheckTaskQuery
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.filter.FilterView

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

class StoreSelfInsTaskFragment : BaseFragment() {

    /**
     * The adapter is given this same list, so getData changes it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private val mTaskData: MutableList<TaskModel> = mutableListOf()
    private lateinit var taskAdapter: TaskAdapter<TaskModel>
    /**
     * Index of the next page to request on load more. It is reset to 0 when a clearing load
     * succeeds and increases by one for each non-empty page.
     */
    private var pageNum: Int = 0
    /**
     * Number of store ids collected in initData. getData compares the current selection against it
     * to tell whether every store is selected.
     */
    private var totalStoreCount = 0
    /**
     * The filter query sent to the server. The screen activity's result replaces the whole object,
     * while the popups and the store selector change it in place.
     */
    var screenModel = SelfCheckTaskQuery()
    /**
     * Label lists for filter slots 0 and 1. Their positions are the indexes the popup callbacks
     * map to query values.
     */
    private lateinit var taskTypeArray: MutableList<String>
    private lateinit var taskStatusArray: MutableList<String>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the unregister call in onDestroy. Registration must happen before the store
        // selector or other screens post events meant for this fragment.
        EventBus.getDefault().register(this)
        val config = BundledEmojiCompatConfig(requireContext())
        config.setReplaceAll(true)
        EmojiCompat.init(config)
        // initData must run before initView, because initView reads the lateinit label lists and
        // would throw if they were not yet set.
        initData()
        initView()
        getData(true)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_shop_tour_task).layoutManager =
            LinearLayoutManager(requireContext())
        taskAdapter = TaskAdapter(mTaskData, requireContext())

        requireView().findViewById<RecyclerView>(R.id.rv_shop_tour_task).adapter = taskAdapter


        val emptyView = NoContentLoadView(requireContext())
        emptyView.setTxtVis(1)
        // Tapping the empty placeholder starts the same refresh as a pull-down.
        emptyView.setOnClickListener { this.refreshData() }
        taskAdapter.emptyView = emptyView
        // A blank 80dp footer leaves space below the last task.
        val footView = View(requireContext())
        footView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, footView.context.dip(80))
        taskAdapter.addFooterView(footView)
        // A task opens only if its store grants at least one of the two inspection modules.
        // Otherwise the user gets a toast and nothing opens. The details screen receives the
        // task's id field.
        taskAdapter.setOnItemClickListener { _, _, i ->
            if (!AuthModulesUtil.hasAuthModulesUnion(
                    mTaskData[i].storeId,
                    AuthModules.INSPECTION_MANAGEMENT.name,
                    AuthModules.PROCESS_INSPECTION_COMMON.name
                )
            ) {
                koToast(getString(R.string.str_no_service_store))
                return@setOnItemClickListener
            }
            val intent = Intent(requireContext(), TaskDetailsActivity::class.java)
            intent.putExtra("TASK_ID", mTaskData[i].id)
            intent.putExtra(
                "TASK_TYPE",
                TaskType.STORE_SELF_CHECK.name
            )
            startActivity(intent)
        }
        // Deletion uses taskId rather than the id passed to the details screen. A null taskId does
        // nothing.
        taskAdapter.setOnDeleteClickListener { i ->
            val taskId = mTaskData[i].taskId
            taskId?.let { deleteTask(it) }

        }
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                // The cast requires the host to be NewTaskListActivity and throws otherwise. The
                // host is asked to reload its task counts alongside the list.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    (activity as NewTaskListActivity).getTaskCount()
                    getData(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Load more appends the page at pageNum without clearing the list.
                    getData()
                }

            }
        )

        val filterView = requireView().findViewById<FilterView>(R.id.fv_task_status)
        // Slot 0 filters by task object. Index 1 maps to OWN_RECEIVE, 2 maps to OWN_PUBLISH, and
        // any other index maps to ALL.
        filterView.addPopupWindow(
            taskTypeArray,
            0,
            screenModel.selectedTaskObjectIndex
        ) { index: Int ->
            screenModel.selectedTaskObjectIndex = index
            screenModel.taskObject = when (index) {
                1 -> "OWN_RECEIVE"
                2 -> "OWN_PUBLISH"
                else -> "ALL"
            }
            refreshData()
        }
        filterView.addPopupWindow(
            taskStatusArray,
            1,
            screenModel.selectedStatusIndex
        ) { index: Int ->
            screenModel.selectedStatusIndex = index
            // The status list is cleared and then gets at most one value. For example, index 2
            // leaves it as [PROCESSING], and index 0 leaves it empty.
            screenModel.status.apply {
                clear()
                when (index) {
                    1 -> "TODO"
                    2 -> "PROCESSING"
                    3 -> "FINISH"
                    else -> null
                }?.let { add(it) }
            }
            refreshData()
        }
        // Slot 2 shows the selected store count followed by a label. For example, 12 selected ids
        // show as 12 and then the str_store_count text.
        filterView.setFilterText(
            "${screenModel.storeIds.size}${getString(R.string.str_store_count)}", 2
        )
        filterView.setFilterText(
            getString(R.string.str_more_screen), 3
        )
        // If the screen activity returns RESULT_OK with the query extra, this handler adopts the
        // returned query and refreshes. It then syncs slots 0 and 1 and the store count text to
        // match. If the extra is missing, nothing changes.
        val selfCheckTaskContract = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            // HALANDLE THE RETURNED RESULT ON CLOSING SECOND ACTIVITY
            if (result.resultCode == Activity.RESULT_OK) {
                // PROCESS THE RESULT
                val data = result.data
                val resultData =
                    data?.getSerializableExtra("store_self_check_screen_data") ?: return@registerForActivityResult
                // From here on screenModel is the returned object, so later popup and selector
                // changes apply to it and not to the previous instance.
                screenModel = resultData as SelfCheckTaskQuery
                refreshData()
                requireView().findViewById<FilterView>(
                    R.id.fv_task_status
                ).apply {
                    setFilterChecked(
                        0,
                        screenModel.selectedTaskObjectIndex
                    )
                    setFilterChecked(
                        1,
                        screenModel.selectedStatusIndex
                    )
                }
                filterView.setFilterText(
                    "${screenModel.storeIds.size}${getString(R.string.str_store_count)}", 2
                )


            }
        }
        // Slots 2 and 3 open other screens instead of popups.
        filterView.setOnFilterClickListener { view, index ->
            when (index) {
                2 -> {
                    // The sticky request is posted before the selector starts, so it is waiting
                    // when the selector is created. The selection comes back through
                    // onSelectStoreEvent.
                    EventBus.getDefault()
                        .postSticky(
                            packStoreRequestEvent()
                        )
                    startActivity(
                        Intent(
                            activity,
                            StoreSelectorActivity::class.java
                        )
                    )
                }
                3 -> {
                    val intent = Intent(requireContext(), StoreSelfCheckScreenActivity::class.java)
                    // The whole current query is passed as a Serializable, so the screen activity
                    // starts from the current filter values.
                    intent.putExtra("store_self_check_screen_data", screenModel)
                    selfCheckTaskContract.launch(intent)
                }
            }

        }
    }

    private fun initData() {
        taskTypeArray = mutableListOf(
            getString(R.string.str_all_tasks),
            getString(R.string.str_my_receive),
            getString(R.string.str_my_release),
        )
        taskStatusArray = mutableListOf(
            getString(R.string.str_status_all),
            getString(R.string.pending_xml),
            getString(R.string.underway_xml),
            getString(R.string.txt_done),
        )
        // The selection starts as every known store that has a non-null id. totalStoreCount
        // records that starting size.
        DataManager.getInstance().allStoreList.forEach {
            it.id?.let { it1 -> screenModel.storeIds.add(it1) }
        }
        totalStoreCount = screenModel.storeIds.size
    }


    /**
     * This does not fetch directly. autoRefresh puts the layout into its refreshing state and
     * fires onRefresh, which reloads both the counts and page 0.
     */
    fun refreshData() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).autoRefresh()
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {

        // The current store ids are sent as the preselection. TAG lets onSelectStoreEvent
        // recognise the reply meant for this fragment.
        val requestParam = SelectorRequestParam(screenModel.storeIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.showNoDeviceStore = false
        filterParam.filterNoStore = true
        filterParam.mUseNewInterface = true
        filterParam.authModules =
            listOf(
                AuthModules.INSPECTION_MANAGEMENT.name,
                AuthModules.PROCESS_INSPECTION_COMMON.name
            )
        requestParam.requestClassName = TAG
        requestParam.filterParam = filterParam
        return SelectorRequestEvent(requestParam)
    }

    /**
     * 获取商户自查任务数据
     */
    private fun getData(isClear: Boolean = false, showWaitDialog: Boolean = false) {
        // A clearing load always asks for page 0. Otherwise the request uses the next page index.
        val page = if (isClear) 0 else pageNum

        lifecycleScope.launch {
            // when every store is selected, send an empty store list
            val query: SelfCheckTaskQuery =
                if (screenModel.storeIds.size < totalStoreCount)
                    screenModel
                else
                    deepClone(screenModel).apply {
                        storeIds.clear()
                    }
            request<PageListContainer<TaskModel>> {
                loader {
                    // Pages are requested 10 tasks at a time.
                    RetrofitManager.retrofitServiceKt.getStoreSelfCheckList(
                        page,
                        10,
                        RetrofitManager.switchModelToBody(
                            query
                        )
                    )
                }
                onStart {
                    if (showWaitDialog)
                        showWaitDialog()
                }
                // If the response has null content, nothing in this block runs: the list, pageNum
                // and the refresh indicators are all left unchanged.
                onSuccess { taskList ->
                    taskList.content?.let { tasks ->
                        if (isClear) {
                            // The list is cleared only once a clearing load succeeds, so a failed
                            // refresh keeps the tasks already shown.
                            mTaskData.clear()
                            pageNum = 0
                        }
                        if (tasks.isNotEmpty()) {
                            mTaskData.addAll(tasks)
                            pageNum++
                            if (mTaskData.size == taskList.metadata?.totalElements)
                                requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                                    .apply {
                                        finishRefresh()
                                        finishLoadMoreWithNoMoreData()
                                    }
                            else {
                                // When more pages remain, only the indicator that is currently
                                // active is finished.
                                when (requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).state) {
                                    RefreshState.Refreshing -> requireView().findViewById<SmartRefreshLayout>(
                                        R.id.sr_shop_tour_task
                                    )
                                        .finishRefresh()
                                    RefreshState.Loading -> requireView().findViewById<SmartRefreshLayout>(
                                        R.id.sr_shop_tour_task
                                    )
                                        .finishLoadMore()
                                    else -> {}
                                }
                            }
                        } else
                            requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                                .apply {
                                    // An empty page ends both indicators and marks that there is
                                    // no more data.
                                    finishRefresh()
                                    finishLoadMoreWithNoMoreData()
                                }
                        taskAdapter.notifyDataSetChanged()
                    }

                }
                // A failure finishes whichever indicator is active with the failure flag, then
                // shows the server message.
                onError { _, msg ->
                    when (requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).state) {
                        RefreshState.Refreshing -> requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                            .finishRefresh(false)
                        RefreshState.Loading -> requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                            .finishLoadMore(false)
                        else -> {}
                    }
                    koToast(msg)
                }
                onComplete {
                    // The wait dialog is cancelled after every request, whether it succeeded or
                    // failed.
                    cancleDialog()
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        // Selector results sent for other requesters are ignored.
        if (event.param.requestClassName == TAG) {
            screenModel.storeIds.clear()
            // The selected leaf ids replace the previous selection. The count label is then
            // updated before the refresh.
            screenModel.storeIds.addAll(
                event.param.rootNode.selectedLeaveNodeIdList
            )
            requireView().findViewById<FilterView>(R.id.fv_task_status)
                .setFilterText(
                    "${screenModel.storeIds.size}${getString(R.string.str_store_count)}", 2
                )
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This ends the event subscriptions registered in onViewCreated.
        EventBus.getDefault().unregister(this)
    }

    /**
     * 删除任务
     */
    private fun deleteTask(taskId: String) {
        // On success the list is reloaded through refreshData, so the deleted task disappears only
        // once page 0 has been fetched again.
        lifecycleScope.launch {
            request<String> {
                loader {
                    RetrofitManager.retrofitServiceKt.deleteStoreSelfCheckTask(
                        taskId
                    )
                }
                onStart { showWaitDialog() }
                onSuccess {
                    this@StoreSelfInsTaskFragment.refreshData()
                    ToastUtils.show(context, resources.getString(R.string.delete_success))
                }
                onError { _, _ ->
                    koToast(resources.getString(R.string.delete_faild))
                }
                onComplete {
                    cancleDialog()
                }
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: RefreshDataEvent) {
        // A refresh happens only for events aimed at this TAG with REQ_REFRESH, and only while an
        // activity is attached and not finishing.
        if (event.requestClassName == TAG
            && event.requestCode == REQ_REFRESH && activity != null && !requireActivity().isFinishing
        ) refreshData()
    }

    companion object {
        /**
         * Used both as the requester name in selector requests and as the target name in refresh
         * events.
         */
        const val TAG = "StoreSelfInsTaskFragment"
        /**
         * Request code that other screens must put in a RefreshDataEvent to trigger a reload of
         * this list.
         */
        const val REQ_REFRESH = 501
    }
}
