/*
 * Shows a paged, filterable list of shop-tour tasks with pull-to-refresh and load-more, fetching
 * pages of 10 from the Retrofit service with screenModel as the filter body. Each filter tab
 * (status popup, store selector, executor selector, date range) updates screenModel and then calls
 * refreshData, which triggers the refresh listener and so getData(true). Store and executor
 * selection go out as a sticky SelectorRequestEvent plus an activity start, and come back as
 * EventBus result events that are accepted only when requestClassName equals TAG. The date range
 * comes back through an activity-result launcher instead. mTaskData is mutated in place and each
 * change is followed by an adapter notify call.
 */
package com.norbetro.online.fragment.task

import android.app.Activity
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

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
import com.norbetro.online.activity.selector.StoreSelectorActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.adapter.tasklist.ShopTourTaskAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.StoreSelectorResultEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.tasklist.ShopTourTaskScreenModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView

import kotlinx.android.synthetic.main.fragment_task_list.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

class ShopTourTaskFragment : BaseFragment() {
    companion object {
        const val TAG = "ShopTourTaskFragment"
    }

    /**
     * Index of the next page that load-more requests; getData sets it to the fetched page plus one
     * after each successful response.
     */
    private var pageNum = 0
    private lateinit var taskAdapter: ShopTourTaskAdapter
    /**
     * Handed to the adapter in initView; getData and deleteTask change it in place and then notify
     * the adapter.
     */
    private val mTaskData: MutableList<TaskListModel> = ArrayList()
    /**
     * Holds the current filter selections and is converted into the request body on every page
     * fetch.
     */
    private val screenModel = ShopTourTaskScreenModel()
    /**
     * Set in initData; its order (all, pending, underway, done) matches the positions handled by
     * the status popup in initView.
     */
    private lateinit var taskStatusArray: MutableList<String>

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_task_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // EventBus throws if the same subscriber registers twice, and onViewCreated can run again
        // on a fragment instance that only unregisters in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)

        EmojiCompat.init(BundledEmojiCompatConfig(requireContext()).apply {
            setReplaceAll(true)
        })

        // initData must come first, because initView reads taskStatusArray and the initial store
        // and executor counts it fills in.
        initData()
        initView()
        refreshData()
    }

    private fun initView() {
        rv_shop_tour_task.layoutManager = LinearLayoutManager(requireContext())
        taskAdapter = ShopTourTaskAdapter(mTaskData, requireContext())
        rv_shop_tour_task.adapter = taskAdapter

        val emptyView = NoContentLoadView(requireContext())
        emptyView.setTxtVis(1)
        // Tapping the empty placeholder retries the load.
        emptyView.setOnClickListener {
            refreshData()
        }
        taskAdapter.emptyView = emptyView

        // A blank 80dp footer leaves space below the last task.
        val footerView = View(requireContext())
        footerView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            footerView.context.dip(80)
        )
        taskAdapter.addFooterView(footerView)

        taskAdapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(requireContext(), NewTaskDetailsActivity::class.java)
            intent.putExtra("TaskId", mTaskData[position].id)
            startActivity(intent)
        }

        // The clicked position is passed along so deleteTask can notify the adapter about that
        // exact row.
        taskAdapter.setOnDeleteClickListener { position ->
            deleteTask(mTaskData[position], position)
        }

        sr_shop_tour_task.setFooterTriggerRate(0.5f)
        // Load-more continues from pageNum, while refresh restarts from page 0 and replaces the
        // list once the request succeeds.
        sr_shop_tour_task.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getData()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                getData(true)
            }

        })

        // Position 0 is "all" and is preselected. For example, picking position 2 filters on
        // PROCESSING only, and any other position falls back to all three statuses.
        fv_task_status.addPopupWindow(taskStatusArray, 0, taskStatusArray.first()) { position ->
            screenModel.status = when (position) {
                1 -> listOf("TODO")
                2 -> listOf("PROCESSING")
                3 -> listOf("FINISH")
                else -> listOf("TODO", "PROCESSING", "FINISH")
            }
            refreshData()
        }

        // Filter tabs: 1 = stores, 2 = executors, 3 = date
        fv_task_status.setFilterText(
            screenModel.storeIds.size.toString() + getString(R.string.str_store_count),
            1
        )
        // Right after initData this is the number of contacts that have an id, because every such
        // contact starts out selected.
        val executorSize = screenModel.executors.size
        fv_task_status.setFilterText(String.format(getString(R.string.str_executors, executorSize)), 2)

        fv_task_status.setFilterText(getString(R.string.str_all_date), 3)

        val launcher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                // Results other than RESULT_OK leave the range and the label untouched. A missing
                // extra reads as 0, and null result data sets both bounds to null.
                if (it.resultCode == Activity.RESULT_OK) {
                    screenModel.startTime = it.data?.getLongExtra("startTime", 0)
                    screenModel.endTime = it.data?.getLongExtra("endTime", 0)

                    fv_task_status.setFilterText(getString(R.string.passenger_selected), 3)
                    refreshData()
                }
            }
        // Tab positions match the labels set above: 1 opens the store selector, 2 the executor
        // selector and 3 the date picker.
        fv_task_status.setOnFilterClickListener { _, position ->
            when (position) {
                1 -> {
                    val event = packStoreRequestEvent()
                    // The event is sticky, so the selector activity can still receive it after it
                    // starts and registers with EventBus.
                    EventBus.getDefault().postSticky(event)
                    startActivity(Intent(activity, StoreSelectorActivity::class.java))
                }
                2 -> {
                    val param = SelectorRequestParam(screenModel.executors)
                    // Tagging the request lets onUserSelected ignore results that were requested
                    // by other screens.
                    param.requestClassName = TAG

                    val event = SelectorRequestEvent(param)
                    EventBus.getDefault().postSticky(event)
                    startActivity(Intent(requireContext(), UserSelectorActivity::class.java))
                }
                3 -> {
                    val intent = Intent(requireContext(), SelectTimeActivity::class.java)
                    // When no range has been picked yet, both bounds default to the current time.
                    intent.putExtra("startTime", screenModel.startTime ?: System.currentTimeMillis())
                    intent.putExtra("endTime", screenModel.endTime ?: System.currentTimeMillis())
                    // Time selection mode expected by SelectTimeActivity
                    intent.putExtra(SelectTimeActivity.TIME_TYPE, 65283)
                    launcher.launch(intent)
                }

            }
        }
    }

    private fun initData() {
        // By default all three statuses are included, which is the same list the popup's "all"
        // branch produces.
        screenModel.status = listOf("TODO", "PROCESSING", "FINISH")

        taskStatusArray = mutableListOf(
            getString(R.string.str_status_all),
            getString(R.string.pending_xml),
            getString(R.string.underway_xml),
            getString(R.string.txt_done)
        )
        // By default every store with a non-null id is selected. Stores without an id are skipped.
        DataManager.getInstance().allStoreList.forEach {
            it.id?.let { it1 -> screenModel.storeIds.add(it1) }
        }

        DataManager.getInstance().contactList.forEach {
            it.id?.run { screenModel.executors.add(this) }
        }
    }

    fun refreshData() {
        // autoRefresh puts the layout into the Refreshing state and fires onRefresh. getData later
        // reads that state to decide which action to finish.
        sr_shop_tour_task.autoRefresh()
    }

    private fun packStoreRequestEvent(): SelectorRequestEvent {
        val param = SelectorRequestParam(screenModel.storeIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.showNoDeviceStore = false
        filterParam.filterNoStore = true
        filterParam.mUseNewInterface = true
        param.requestClassName = TAG
        param.filterParam = filterParam

        return SelectorRequestEvent(param)
    }

    /**
     * No caller in this fragment passes showWaitDialog, so list loads rely on the refresh
     * indicator rather than a dialog.
     */
    private fun getData(isClear: Boolean = false, showWaitDialog: Boolean = false) {
        // A refresh always fetches the first page; the page counter only moves once a request
        // succeeds.
        val page = if (isClear) 0 else pageNum

        lifecycleScope.launch {
            request<PageListContainer<TaskListModel>> {
                loader {
                    // The page size is fixed at 10. screenModel is converted when the loader runs,
                    // so it reflects the filters in effect at that moment.
                    RetrofitManager.getRetrofitServiceKt().getShopTourTaskLists(
                        page,
                        10,
                        RetrofitManager.switchModelToBody(screenModel)
                    )
                }

                onStart {
                    if (showWaitDialog) {
                        showWaitDialog()
                    }
                }

                onSuccess {
                    // The old rows are cleared only after a refresh succeeds, so a failed refresh
                    // keeps the previous list on screen.
                    if (isClear) {
                        mTaskData.clear()
                    }

                    // An empty page ends the refresh and also disables further load-more.
                    if (it.content.isNullOrEmpty()) {
                        sr_shop_tour_task.finishRefresh()
                        sr_shop_tour_task.finishLoadMoreWithNoMoreData()
                    } else {
                        mTaskData.addAll(it.content!!)

                        // Example: with totalElements 23, pages 0, 1 and 2 bring the list to 10,
                        // 20 and 23 rows. The last one matches the total and stops load-more. If
                        // metadata is null, the sizes never match.
                        if (mTaskData.size == it.metadata?.totalElements) {
                            sr_shop_tour_task.finishRefresh()
                            sr_shop_tour_task.finishLoadMoreWithNoMoreData()
                        } else {
                            // More rows remain, so only the action that is currently running is
                            // finished, which leaves load-more enabled.
                            when (sr_shop_tour_task.state) {
                                RefreshState.Refreshing -> {
                                    sr_shop_tour_task.finishRefresh()
                                }

                                RefreshState.Loading -> {
                                    sr_shop_tour_task.finishLoadMore()
                                }

                                else -> {
                                }
                            }
                        }
                    }

                    // Example: a successful refresh of page 0 sets pageNum to 1, so the next
                    // load-more requests page 1. After a failure pageNum stays as it was.
                    pageNum = page + 1
                    taskAdapter.notifyDataSetChanged()
                }

                // finishRefresh(false) and finishLoadMore(false) mark the action as failed. The
                // list and pageNum stay unchanged.
                onError { _, errorMsg ->
                    when (sr_shop_tour_task.state) {
                        RefreshState.Refreshing -> {
                            sr_shop_tour_task.finishRefresh(false)
                        }

                        RefreshState.Loading -> {
                            sr_shop_tour_task.finishLoadMore(false)
                        }

                        else -> {
                        }
                    }

                    koToast(errorMsg)
                }

                onComplete {
                    // The dialog is dismissed on completion, whether or not showWaitDialog was
                    // shown.
                    cancleDialog()
                }
            }
        }
    }

    /**
     * Deletes the task on the server first, and removes the row locally only if that request
     * succeeds.
     */
    private fun deleteTask(taskModel: TaskListModel, position: Int) {
        lifecycleScope.launch {
            request<String> {
                loader {
                    RetrofitManager.getRetrofitServiceKt().deleteTask(taskModel.id ?: "")
                }

                onStart {
                    showWaitDialog()
                }

                onSuccess {
                    // The row is removed by object rather than by index, while the adapter is
                    // notified with the position captured when the delete was clicked.
                    mTaskData.remove(taskModel)
                    taskAdapter.notifyItemRemoved(position)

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
    fun onUserSelected(event: UserSelectorResultEvent) {
        // The selector result events may also answer requests from other screens, so only those
        // tagged with this fragment's TAG are applied.
        val param = event.param.copy()
        if (param.requestClassName == TAG) {
            screenModel.executors.clear()
            // The returned selection replaces the previous executors entirely instead of adding to
            // them.
            screenModel.executors.addAll(param.rootNode.selectedLeaveNodeIdList)
            fv_task_status.setFilterText(
                String.format(getString(R.string.str_executors, screenModel.executors.size)),
                2
            )
            refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSelectStoreEvent(event: StoreSelectorResultEvent) {
        val param = event.param.copy()
        if (param.requestClassName == TAG) {
            screenModel.storeIds.clear()
            // The selected store ids replace the previous store filter, then the count label and
            // the list are refreshed.
            screenModel.storeIds.addAll(param.rootNode.selectedLeaveNodeIdList)
            fv_task_status.setFilterText(
                screenModel.storeIds.size.toString() + getString(R.string.str_store_count),
                1
            )
            refreshData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregistering in onDestroy means events that arrive while the fragment instance still
        // exists keep reaching its handlers.
        EventBus.getDefault().unregister(this)

    }
}
