/*
 * Shows shop-tour tasks in a paged pull-to-refresh list and lets the user open, delete and filter
 * them. The filter state lives in screenModel. Filter popups, the store selector and the "more"
 * screen each change it and then call refreshData. refreshData fires the refresh layout's
 * onRefresh, which calls getData(true). getData requests one page per pageNum, adds it to
 * mTaskData (which the adapter shows) and closes the refresh and load-more states. Store selection
 * works through EventBus: a sticky request goes out and a StoreSelectorResultEvent comes back. The
 * fragment registers with EventBus in onViewCreated and unregisters in onDestroy.
 */
package com.norbetro.online.fragment.task

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.emoji.bundled.BundledEmojiCompatConfig
import androidx.emoji.text.EmojiCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewTaskDetailsActivity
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
import com.norbetro.online.model.tasklist.ShopTourDetailModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.filter.FilterView

import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.dip

class ShopTourTaskFragmentV2: BaseFragment(){

    /**
     * Zero-based index of the next page to request; getData(true) resets it to 0, and it moves on
     * only when a page comes back with items.
     */
    var pageNum = 0
    private lateinit var taskTypeArray: List<String>
    private lateinit var taskStatusArray: List<String>
    private lateinit var taskAdapter: TaskAdapter<ShopTourDetailModel>
    /**
     * The same list instance is handed to TaskAdapter, so every change here must be followed by
     * notifyDataSetChanged to show up.
     */
    val mTaskData = mutableListOf<ShopTourDetailModel>()
    /**
     * Filter state sent as the request body; the "more" screen result replaces the whole object
     * rather than editing fields.
     */
    var screenModel = SelfCheckTaskQuery()
    /**
     * Store count taken in initData, when every known store is selected; getData compares against
     * it to tell "all stores" from a subset.
     */
    private var totalStoreCount = 0
    companion object {
        const val TAG = "ShopTourTaskFragmentV2"

        /**
         * onRefreshList only reloads for events carrying this code together with TAG.
         */
        const val REQ_REFRESH = 501

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_task_list,container,false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Lets onSelectStoreEvent and onRefreshList receive posts on the main thread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this)
        // emoji插件初始化
        val config: EmojiCompat.Config = BundledEmojiCompatConfig(requireContext())
        config.setReplaceAll(true)
        EmojiCompat.init(config)

        // initData must run before initView, because initView reads the lateinit label lists and
        // the seeded store ids; swapping them would throw UninitializedPropertyAccessException.
        initData()
        initView()
        // First load goes straight to getData with clearing, not through autoRefresh, so
        // getTaskCount is not called here.
        getData(true)
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_shop_tour_task).run {
            layoutManager = LinearLayoutManager(requireContext())
            // The adapter is created here, before any getData response, since onSuccess calls
            // taskAdapter.notifyDataSetChanged.
            taskAdapter = TaskAdapter(mTaskData,requireContext())
            adapter = this@ShopTourTaskFragmentV2.taskAdapter
            val emptyView = NoContentLoadView(requireContext())
            emptyView.setTxtVis(1)
            // Tapping the empty placeholder retries through the normal refresh path.
            emptyView.setOnClickListener {
                refreshData()
            }
            taskAdapter.emptyView = emptyView

            // 设置称为footerViews
            taskAdapter.addFooterView(View(requireContext()).apply {
                // A blank 80dp footer keeps the last item from sitting at the bottom edge.
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, context.dip(80)
                )
            })

            taskAdapter.setOnItemClickListener { adapter, view, position ->
                var item = mTaskData[position]

                // The task's store must have at least one of the two inspection modules; otherwise
                // a toast is shown and nothing opens.
                if(!AuthModulesUtil.hasAuthModulesUnion(item.storeId,
                        AuthModules.INSPECTION_MANAGEMENT.name,
                        AuthModules.PROCESS_INSPECTION_COMMON.name)){
                    var msg = getString(R.string.str_no_service_store)
                    koToast(msg)
                    return@setOnItemClickListener
                }

                // "V2" tasks open TaskDetailsActivity with keys TASK_ID and TASK_TYPE=PATROL;
                // every other version opens NewTaskDetailsActivity under key "TaskId".
                if(item.ver == "V2"){
                    Intent(requireContext(),TaskDetailsActivity::class.java).apply {
                        putExtra("TASK_ID", mTaskData[position].id)
                        putExtra("TASK_TYPE", TaskType.PATROL.name)
                        startActivity(this)
                    }
                }else{
                    Intent(requireContext(), NewTaskDetailsActivity::class.java).apply {
                        putExtra("TaskId", mTaskData[position].id)
                        startActivity(this)
                    }
                }
            }

            //删除任务
            taskAdapter.setOnDeleteClickListener { deletePosition ->
                val model = mTaskData[deletePosition]
                // V2 records are deleted by taskId, all others by id.
                deleteTask( if(model.ver=="V2") model.taskId  else model.id)
            }

            requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // 获取数量
                    (activity as NewTaskListActivity).run {
                        // Refreshes the host's task counts; the cast requires the host activity to
                        // be NewTaskListActivity.
                        getTaskCount()
                    }
                    getData(true)
                }

                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    // Loads the page at the current pageNum and appends it without clearing.
                    getData()
                }
            })
        }



        requireView().findViewById<FilterView>(R.id.fv_task_status).run {
            // Registered during onViewCreated, before the fragment is started, which
            // registerForActivityResult requires.
            val launcher: ActivityResultLauncher<Intent> = registerForActivityResult(
                ActivityResultContracts.StartActivityForResult()
            ) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    result.data?.let {
                        it.getSerializableExtra("store_self_check_screen_data")?.run {
                            // The "more" screen returns a full SelfCheckTaskQuery under the same
                            // key it was sent with. After the reload, filter tabs 0 and 1 are
                            // re-checked from its indices and tab 2 shows its store count.
                            screenModel = this as SelfCheckTaskQuery
                            refreshData()

                            requireView().findViewById<FilterView>(R.id.fv_task_status).run {
                                setFilterChecked(0, screenModel.selectedTaskObjectIndex)
                                setFilterChecked(1, screenModel.selectedStatusIndex)
                                setFilterText(
                                    "${screenModel.storeIds.size}"+ getString(R.string.str_store_count),
                                    2
                                )
                            }
                        }
                    }
                }
            }

            // 选择任务对象
            addPopupWindow(taskTypeArray, 0, screenModel.selectedTaskObjectIndex) {
                screenModel.selectedTaskObjectIndex = it
                screenModel.apply {
                    // Index maps to taskObject: 0 gives "ALL", 1 gives "OWN_RECEIVE", 2 gives
                    // "OWN_PUBLISH". For example, choosing "my release" (index 2) sends
                    // OWN_PUBLISH.
                    taskObject = when(it) {
                        1 -> "OWN_RECEIVE"
                        2 -> "OWN_PUBLISH"
                        else -> "ALL"
                    }
                }
                refreshData()
            }

            // 选择状态
            addPopupWindow(taskStatusArray, 1, screenModel.selectedStatusIndex) {
                screenModel.selectedStatusIndex = it
                screenModel.status.clear()
                when (it) {
                    1 -> screenModel.status.add("TODO")
                    2 -> screenModel.status.add("PROCESSING")
                    3 -> screenModel.status.add("FINISH")
                }
                refreshData()
            }

            // Tab 2 shows the selected store count followed by a label, for example 12 stores
            // gives "12" plus str_store_count.
            setFilterText("${screenModel.storeIds.size}"+getString(R.string.str_store_count),2)
            setFilterText(getString(R.string.str_more_screen), 3)

            setOnFilterClickListener { _, index ->
                when (index) {
                    2 -> {
                        // The request is posted sticky so StoreSelectorActivity can read it after
                        // it starts; the answer comes back through onSelectStoreEvent.
                        EventBus.getDefault().postSticky(packStoreRequestEvent())
                        startActivity(Intent(activity, StoreSelectorActivity::class.java))
                    }
                    3 -> {
                        // Sends the current filter so the screen opens with it filled in; the
                        // result is handled by the launcher above.
                        Intent(requireContext(), StoreSelfCheckScreenActivity::class.java).apply {
                            putExtra("store_self_check_screen_data", screenModel)
                            launcher.launch(this)
                        }
                    }
                }
            }
        }
    }

    private fun initData(){
        // Label order must match the indices handled in the two popup callbacks.
        taskTypeArray = mutableListOf(
            getString(R.string.str_all_tasks),
            getString(R.string.str_my_receive),
            getString(R.string.str_my_release))
        taskStatusArray = mutableListOf(
            getString(R.string.str_status_all),
            getString(R.string.pending_xml),
            getString(R.string.underway_xml),
            getString(R.string.txt_done))

        DataManager.instance.allStoreList.run {
            forEach {
                // Stores without an id are skipped, so totalStoreCount counts only stores that
                // have ids.
                it.id?.let {
                    screenModel.storeIds.add(it)
                }
            }
        }
        totalStoreCount = screenModel.storeIds.size
    }

    fun refreshData(){
        // autoRefresh runs the onRefresh listener, so every refreshData goes through getTaskCount
        // and getData(true).
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).autoRefresh()
    }

    fun packStoreRequestEvent(): SelectorRequestEvent {

        // The selector opens with the current store ids preselected.
        val params = SelectorRequestParam(screenModel.storeIds)
        val filterParam = StoreSelectorActivity.StoreSlectorFilterParam()
        filterParam.showNoDeviceStore = false
        filterParam.filterNoStore = true
        filterParam.mUseNewInterface = true
        // Limits the selector to stores with either inspection module, the same check that item
        // clicks apply.
        filterParam.authModules = listOf(AuthModules.INSPECTION_MANAGEMENT.name,
            AuthModules.PROCESS_INSPECTION_COMMON.name)

        // Tags the request so onSelectStoreEvent can tell which result belongs to this fragment.
        params.requestClassName = TAG
        params.filterParam = filterParam

        return SelectorRequestEvent(params)
    }



    private fun getData(isClear: Boolean = false, showWaitDialog: Boolean = false) {
        if (isClear) {
            pageNum = 0
        }
        lifecycleScope.launch {
            // 已选全部门店时不传门店列表
            val query = if (screenModel.storeIds.size<totalStoreCount) screenModel else screenModel.deepClone().apply { storeIds.clear() }
            request<PageListContainer<ShopTourDetailModel>> {
                loader {
                    RetrofitManager.retrofitServiceKt.getShopTourList(
                        pageNum, 10, RetrofitManager.switchModelToBody(query))
                }
                onStart {
                    if (showWaitDialog) {
                        showWaitDialog()
                    }
                }
                onSuccess {
                    it.content?.let { list->
                        if (isClear) mTaskData.clear()
                        if (list.isNotEmpty()) {
                            mTaskData.addAll(list)
                            pageNum += 1

                            val total = mTaskData.size
                            // Example with totalElements 23: pages of 10, 10 and 3 bring the size
                            // to 23, which ends load-more. When metadata is null, load-more stays
                            // enabled.
                            if (it.metadata!=null && total == it.metadata?.totalElements) {
                                requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                                    .apply {
                                        finishRefresh()
                                        finishLoadMoreWithNoMoreData()
                                    }
                            } else {
                                requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                                    .apply {
                                        finishRefresh()
                                        finishLoadMore()
                                    }
                            }

                        } else {
                            // An empty page ends paging without advancing pageNum.
                            requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task)
                                .apply {
                                    finishRefresh()
                                    finishLoadMoreWithNoMoreData()
                                }
                        }
                        taskAdapter.notifyDataSetChanged()
                    }
                }
                onError { code, errorMsg ->
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_shop_tour_task).apply {
                        // Passing false marks the refresh and load-more as failed in the layout.
                        finishRefresh(false)
                        finishLoadMore(false)
                    }
                    koToast(errorMsg)
                }
                onComplete {
                    // Runs after both success and error, so the dialog opened in onStart is always
                    // dismissed.
                    cancleDialog()
                }
            }
        }
    }

    private fun deleteTask(taskId: String) {
        lifecycleScope.launch {
            request<String> {
                loader {
                    RetrofitManager.retrofitServiceKt.deleteTask(taskId)
                }
                onStart {
                    showWaitDialog()
                }
                onSuccess {
                    // After a delete, the list reloads from the first page through the refresh
                    // path.
                    refreshData()
                    koToast(resources.getString(R.string.delete_success))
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
    fun onSelectStoreEvent(event: StoreSelectorResultEvent){

        // Other screens may use the same selector; only results tagged with this fragment's TAG
        // are applied.
        if(event.param.copy().requestClassName == TAG){
            screenModel.run {
                screenModel.storeIds.clear()
                // The selection is replaced by the chosen leaf node ids, and the tab 2 label is
                // updated to the new count.
                screenModel.storeIds.addAll(event.param.rootNode.selectedLeaveNodeIdList)
                requireView().findViewById<FilterView>(R.id.fv_task_status).setFilterText("${screenModel.storeIds.size}"+ getString(R.string.str_store_count),2)
            }
            refreshData()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshList(event: RefreshDataEvent) {
        // Both the class name and the request code must match before reloading.
        if (event.requestClassName == TAG && event.requestCode == REQ_REFRESH) {
            activity?.run {
                // Skips the reload when the host activity is finishing.
                if (!isFinishing) {
                    refreshData()
                }
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onViewCreated; after this point, no further events reach
        // this fragment.
        EventBus.getDefault().unregister(this)
    }

}
