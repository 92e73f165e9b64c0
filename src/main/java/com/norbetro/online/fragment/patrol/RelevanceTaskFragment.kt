/*
 * Shows a store's open patrol tasks and its saved patrol drafts in one refreshable list, and opens
 * the matching patrol screen when an entry is tapped. Pull-to-refresh and load-more both go
 * through getData, which runs on one background thread, refetches drafts only on refresh, pages
 * through tasks, and then rebuilds the flat adapter list with mergeData on the UI thread. Tapping
 * a draft fetches its report and passes it to continuePatrol. Tapping a task runs getDetails,
 * which stores the task and any existing gather report in fields before changeTaskStatus marks the
 * task as processing and launches a screen chosen by patrol type, sub type and draft state. The
 * store id and patrol type come from the host activity's intent and filter every request.
 */
package com.norbetro.online.fragment.patrol

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.VideoPlayActivityV3
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.adapter.patrol.RelevanceTaskListAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.CloudVideoCache
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.util.authority.AuthorityHelper
import java.io.Serializable
import java.util.ArrayList
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.revelance_task_fragment.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

/**
 * Fragment for the list of tasks and drafts tied to one store, hosted by an activity whose intent
 * supplies the store and patrol-type filters.
 */
class RelevanceTaskFragment : BaseFragment() {
    var pageNum = 0
    var contentType = 1
    /**
     * Accumulates task pages across load-more calls and is cleared on refresh; mergeData copies it
     * into itemShowList.
     */
    var mTaskModels = arrayListOf<TaskListModel>()
    /**
     * Holds the drafts fetched by getDraftList, which only runs on refresh, so load-more keeps the
     * same drafts.
     */
    var mDraftList = arrayListOf<PatrolReportUploadModel>()
    //任务状态
    var statusArr = arrayOf("TODO")

    var shopPersonId: String? = null
    var decs: String? = null
    /**
     * Read from the intent in initData; sent as the single storeIds entry for drafts and as the
     * store filter for tasks.
     */
    var currentStoreId: String? = null
    /**
     * Zero-based page index for the task request: refresh resets it to 0 and each load-more adds
     * 1, so the first load-more after a refresh asks for page 1.
     */
    var currentPage: Int = 0
    var shoptemplateId: String? = null
    var shopGroupId: String? = null
    var shopAreaId: String? = null

    var endTime: Long? = null
    var startTime: Long? = null

    /**
     * The list shared with the adapter by reference; mergeData rebuilds it in place, so it must
     * not be replaced, and notifyDataSetChanged must follow each rebuild.
     */
    var itemShowList = arrayListOf<RelevanceTaskListAdapter.ItemBean>()
    var taskAdapter: RelevanceTaskListAdapter? = null
    /**
     * Page size for task requests, also used as the threshold for detecting the last page in
     * getData.
     */
    var pageSize = 10
    /**
     * The default is overwritten in initData by the intent extra, and becomes null when the extra
     * or the activity is missing; a null value drops the patrolType filter from the draft request.
     */
    var taskSubType: String? = PatrolTaskSubType.PATROL_REALTIME.name

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.revelance_task_fragment, container, false)
    }

    /**
     * Intent data is read first so the filters exist before any request, and the view setup comes
     * before initListener because the listener attaches to the refresh layout.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
    }

    private fun initView() {
        no_content_view_table.initNocentView()
        initXRecycler()
    }

    override fun onStart() {
        super.onStart()
        // Starting the fragment triggers a refresh through the listener, so the list reloads page
        // 0 and the drafts every time the fragment becomes visible again.
        smart_refresh_layout?.autoRefresh()
    }

    private fun initXRecycler() {
        val adapterLayoutManager = LinearLayoutManager(context)
        adapterLayoutManager.orientation = LinearLayoutManager.VERTICAL
        task_recycler.layoutManager = adapterLayoutManager
        // The adapter keeps this same list object, which is why mergeData clears and refills it
        // instead of assigning a new one.
        taskAdapter = RelevanceTaskListAdapter(this@RelevanceTaskFragment.itemShowList)
        // Draft rows report a report id and task rows a task id; each leads to a different fetch
        // before any screen opens.
        taskAdapter?.lis = object : RelevanceTaskListAdapter.OnRelevanceItemClick {
            override fun onDraftClick(reportId: String) {
                this@RelevanceTaskFragment.getRePortDetails(reportId)
            }

            override fun onTaskClick(taskId: String) {
                this@RelevanceTaskFragment.getDetails(taskId)
            }
        }
        task_recycler.adapter = taskAdapter
    }

    private fun initListener() {
        // Both callbacks go to getData and differ only in the isLoadMore flag.
        smart_refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@RelevanceTaskFragment.getData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                this@RelevanceTaskFragment.getData(false)
            }
        })
    }

    /**
     * The empty view and the recycler get opposite flags from the same emptiness test, so they
     * toggle against each other.
     */
    internal fun refreshTableView() {
        no_content_view_table.setGone(itemShowList.isEmpty())
        task_recycler.setGone(!itemShowList.isEmpty())
    }

    private fun initData() {
        try {
            // A failure here is swallowed and leaves the fields as they were.
            currentStoreId = activity?.intent?.getStringExtra("KEY_STORE_ID")
            taskSubType = activity?.intent?.getStringExtra("KEY_PATROL_TASK_TYPE")
        } catch (e: Exception) {
        }
    }

    /**
     * Makes a blocking network call, so it must be called off the main thread; getData calls it
     * inside its background task.
     */
    internal fun getDraftList() {
        // The list is cleared before the request, so a failed or thrown call leaves no drafts
        // rather than the previous ones.
        mDraftList.clear()
        val retrofitService = RetrofitManager.retrofitService
        val map = hashMapOf<String, Any>()
        // A missing store id is sent as a list holding an empty string rather than being left out.
        map.put("storeIds", arrayListOf<String>(currentStoreId ?: ""))
        taskSubType?.let {
            map.put("patrolType", arrayListOf<String>(it))
        }
        // Always asks for page 0 with 10 items, so at most the first 10 drafts are shown.
        val draftList: Call<PageListContainer<PatrolReportUploadModel>> = retrofitService.getDraftList(0, 10, map)
        try {
            val resp = RetrofitManager.transFormer(draftList.execute())
            mDraftList.addAll(resp?.data?.content ?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }


    /**
     * A single-thread executor runs refresh and load-more tasks one at a time in submission order,
     * so page increments and list clearing cannot interleave.
     */
    private val singleThreadPool = Executors.newSingleThreadExecutor()
    private fun getData(isLoadMore: Boolean) {
        doAsync(executorService = singleThreadPool) {
            if (isLoadMore) {
                // A load-more adds to the existing task list and asks for the next page; a refresh
                // clears the list and starts again at page 0.
                currentPage++
            } else {
                mTaskModels.clear()
                currentPage = 0
            }
            if (!isLoadMore) {
                // Drafts are reloaded only on refresh, before the task request, so mergeData sees
                // both fresh lists together.
                getDraftList()
            }
            val retrofitService = RetrofitManager.retrofitService
            val call: Call<PageListContainer<TaskListModel>> = retrofitService.getNewTaskListsV2(currentPage, pageSize, null, DataManager.instance?.mUserInfo?.id
                    ?: "", statusArr, currentStoreId, shopAreaId, shopGroupId, shoptemplateId, null, taskSubType, startTime, endTime)
            // Starts as an empty response so the UI block has a value even when execute throws.
            var ref = CommonResp<PageListContainer<TaskListModel>>()
            try {
                val resp = call.execute()
                ref = RetrofitManager.transFormer(resp)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Skips all UI work when the host activity is gone, because the result arrives
                // asynchronously.
                if (!isActivityAlive()) {
                    return@uiThread
                }
                // Page content is appended, then the whole display list is rebuilt, so headers
                // stay correct as pages accumulate.
                mTaskModels.addAll(ref?.data?.content ?: emptyList())
                mergeData()
                // Both finish calls run whichever gesture started the request; the one not in
                // progress is expected to have no effect.
                smart_refresh_layout?.finishRefresh()
                smart_refresh_layout?.finishLoadMore()
                taskAdapter?.notifyDataSetChanged()

                refreshTableView()
                //没有更多了
                val list = ref?.data?.content ?: emptyList()
                // Only a load-more can mark the end: if 7 items come back with pageSize 10, no
                // more pages are requested. A short first page after a refresh does not set it.
                if (list.size < pageSize && isLoadMore) {
                    smart_refresh_layout?.setNoMoreData(true)
                }

                // Failures still run the steps above with an empty page before the error message
                // is shown.
                if (ref == null || !(ref.isSucceed())) {
                    koToast(ErrorHelper.getErrDescrib(ref))
                }
            }
        }
    }

    /**
     * Builds the flat row list in a fixed order: draft header (type 0), drafts (type 2), task
     * header (type 0), tasks (type 1). With 2 drafts and 3 tasks this gives 1+2+1+3 = 7 rows. A
     * header is added only when its section has items.
     */
    internal fun mergeData() {
        itemShowList.clear()
        if (!mDraftList.isEmpty()) {
            itemShowList.add(RelevanceTaskListAdapter.ItemBean(type = 0, data = getString(R.string.str_draft)))
        }
        for (m in mDraftList) {
            itemShowList.add(RelevanceTaskListAdapter.ItemBean(type = 2, data = m))
        }
        if (!mTaskModels.isEmpty()) {
            itemShowList.add(RelevanceTaskListAdapter.ItemBean(type = 0, data = getString(R.string.patrol_task_doing)))
        }
        for (m in mTaskModels) {
            itemShowList.add(RelevanceTaskListAdapter.ItemBean(type = 1, data = m))
        }
    }

    /**
     * Set by getDetails and read later by changeTaskStatus; a blank model with no id means no
     * draft exists for the task.
     */
    var mShopGatherReport = PatrolReportUploadModel()
    /**
     * The last fetched task detail, shared between getDetails and changeTaskStatus, so the status
     * change must run after getDetails has filled it.
     */
    var mTaskDetail: TaskListModel? = null
    /**
     * Runs two blocking requests in sequence on a background thread: the task detail, then any
     * gather report already saved for that task. Only when the detail call succeeds does it go on
     * to changeTaskStatus.
     */
    private fun getDetails(taskId: String) {
        doAsync {
            //获取任务详情
            var mCont = CommonResp<TaskListModel>()
            val taskDetail: Call<TaskListModel> = RetrofitManager.retrofitService.getTaskDetail(taskId)
            try {
                val response = taskDetail.execute()
                mCont = RetrofitManager.transFormer(response)
                mTaskDetail = mCont.data

                // The sub type is derived locally: a task with no templateId counts as user
                // defined, any other task as template based. Later routing depends on this value.
                if (mTaskDetail?.templateId == null) {
                    mTaskDetail?.patrolSubType = "PATROL_USER_DEFINED"
                } else {
                    mTaskDetail?.patrolSubType = "PATROL_TEMPLATE"
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Reports a failed detail fetch right away, while the second request is still running
            // in the background.
            uiThread {
                if (!mCont.isSucceed()) {
                    koToast(ErrorHelper.getErrDescrib(mCont))
                }
            }
            //查询是否有存在草稿
            val shopGatherReport = RetrofitManager.retrofitService.getShopGatherReport(taskId)
            var onceReportDetails = CommonResp<PatrolReportUploadModel>()
            // Reset before the request so a draft from a previously tapped task cannot carry over.
            mShopGatherReport = PatrolReportUploadModel()
            try {
                onceReportDetails = RetrofitManager.transFormer(shopGatherReport.execute())
                // A null data field makes this throw, and the catch leaves the blank model from
                // the line above.
                mShopGatherReport = onceReportDetails.data!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (!onceReportDetails.isSucceed()) {
                    koToast(ErrorHelper.getErrDescrib(onceReportDetails))
                }
                // The status change depends only on the detail result; a failed draft lookup still
                // lets the task open, just without a draft.
                if (mCont.isSucceed()) {
                    changeTaskStatus(taskId)
                }
            }
        }
    }

    /**
     * Fetches a single saved report by id and resumes it; a failed request or a null body does
     * nothing and shows no message.
     */
    private fun getRePortDetails(reportId: String) {
        doAsync {
            val call = RetrofitManager.retrofitService.getOnceReportDetails(reportId)
            var ref: CommonResp<PatrolReportUploadModel>? = null
            try {
                val resp = call.execute()
                ref = RetrofitManager.transFormer(resp)
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (!this@RelevanceTaskFragment.isActivityAlive()) {
                    return@uiThread
                }
                ref?.data?.let {
                    continuePatrol(it)
                }
            }
        }
    }


    internal fun continuePatrol(mShopReportModel: PatrolReportUploadModel?) {
        // A missing patrol type is checked as an empty string, and the method stops with a message
        // when permission is denied.
        val checkPatrolAuthorityByType = AuthorityHelper.checkPatrolAuthorityByType(mShopReportModel?.patrolType ?: "")
        if (!checkPatrolAuthorityByType) {
            koToast(getString(R.string.str_no_authority_to_inspect))
            return
        }

        // Only the realtime and live patrol types open a screen; any other type does nothing.
        when (mShopReportModel?.patrolType) {
            "PATROL_REALTIME" -> {
                val intent = Intent(context, VideoPlayActivityV4::class.java)
                when (mShopReportModel?.patrolSubType) {
                    "PATROL_TEMPLATE" -> {
                        // A template draft with no taskId gets load_type 3, one with a taskId gets
                        // 2, and a user-defined draft gets 7. Other sub types send no load_type at
                        // all.
                        if (mShopReportModel?.taskId == null) {
                            intent.putExtra("load_type", 3)
                        } else {
                            intent.putExtra("load_type", 2)
                        }
                    }
                    "PATROL_USER_DEFINED" -> {
                        intent.putExtra("load_type", 7)
                    }
                }
                intent.putExtra("KEY_STORE_ID", mShopReportModel?.storeId ?: "")
                // The whole draft model is passed to the next screen, so PatrolReportUploadModel
                // must be Serializable.
                intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopReportModel as Serializable)
                startActivity(intent)

            }
            "PATROL_LIVE" -> {
                // Uses the same load_type rules as the realtime branch but opens the live-patrol
                // screen.
                val intent = Intent(context, NewSpotShopActivity::class.java)
                when (mShopReportModel?.patrolSubType) {
                    "PATROL_TEMPLATE" -> {
                        if (mShopReportModel?.taskId == null) {
                            intent.putExtra("load_type", 3)
                        } else {
                            intent.putExtra("load_type", 2)
                        }
                    }
                    "PATROL_USER_DEFINED" -> {
                        intent.putExtra("load_type", 7)
                    }
                }
                intent.putExtra("KEY_STORE_ID", mShopReportModel?.storeId ?: "")
                intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopReportModel as Serializable)
                startActivity(intent)
            }
        }
    }

    /**
     * Asks the server to set the task to PROCESSING and, only on HTTP 200, opens a screen chosen
     * by the task's sub type, its derived patrolSubType and whether a draft exists.
     */
    internal fun changeTaskStatus(mTaskId: String) {
        doAsync {
            // Tasks whose ver is V2 use the patrol-specific status endpoint; all others use the
            // older one.
            val call: Call<String> = if (mTaskDetail?.ver == "V2") {
                RetrofitManager.retrofitService.changePatrolTaskStatus(mTaskId, "PROCESSING")
            } else {
                RetrofitManager.retrofitService.ChangeTaskStatus(mTaskId, "PROCESSING")
            }

            var respCode = 0
            try {
                // Only the HTTP status code is kept; an exception leaves 0, which blocks
                // navigation.
                respCode = call.execute().code()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                // Stops if the fragment was detached while the request ran, since it needs its
                // activity to start a screen.
                if (!isAdded) {
                    return@uiThread
                }
                //更改任务状态为正在处理状态
                if (respCode == 200) {
                    // Matches against the enum names, with a null sub type treated as empty so
                    // that no branch runs.
                    when (mTaskDetail?.taskSubType ?: "") {
                        PatrolTaskSubType.PATROL_REALTIME.name -> {
                            val intent = Intent(activity, VideoPlayActivityV4::class.java)
                            when (mTaskDetail?.patrolSubType) {
                                "PATROL_TEMPLATE" -> {
                                    // status holds the value fetched before this change. A task
                                    // that was already PROCESSING and has a saved report resumes
                                    // that draft (load_type 2); otherwise the task starts fresh
                                    // from its detail (load_type 1).
                                    if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                        intent.putExtra("load_type", 2)
                                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                    } else {
                                        intent.putExtra("load_type", 1)
                                        intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                    }

                                }
                                "PATROL_USER_DEFINED" -> {
                                    if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                        intent.putExtra("load_type", 7)
                                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                    } else {
                                        //进入云店巡检任务
                                        intent.putExtra("load_type", 6)
                                        intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                    }
                                }
                            }

                            intent.putExtra("KEY_STORE_ID", mTaskDetail?.storeId ?: "")
                            // Started for a result with request code 100; each launching branch
                            // uses the same code.
                            startActivityForResult(intent, 100)
                        }
                        PatrolTaskSubType.PATROL_LIVE.name -> {
                            val intent = Intent(activity, NewSpotShopActivity::class.java)
                            when (mTaskDetail?.patrolSubType) {
                                "PATROL_TEMPLATE" -> {
                                    if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                        intent.putExtra("load_type", 2)
                                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                    } else {
                                        intent.putExtra("load_type", 1)
                                        intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                    }

                                }
                                "PATROL_USER_DEFINED" -> {
                                    if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                        intent.putExtra("load_type", 7)
                                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                    } else {
                                        intent.putExtra("load_type", 6)
                                        intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                    }
                                }
                            }

                            intent.putExtra("KEY_STORE_ID", mTaskDetail?.storeId ?: "")
                            startActivityForResult(intent, 100)
                        }
                        PatrolTaskSubType.PATROL_VIDEO.name -> {
                            // The video branch first counts finished uploaded videos and shows a
                            // wait dialog until the count returns.
                            this@RelevanceTaskFragment.showWaitDialog(false)
                            var videoListSize = 0
                            // A nested background task, because the video count is fetched off the
                            // UI thread before deciding whether to navigate.
                            doAsync {
                                when (mTaskDetail?.taskType ?: "") {
                                    "PATROL" -> {
                                        // Requests up to 1000 finished videos from offset 0 for
                                        // the task's store and video time window. Only the PATROL
                                        // task type fills the count; any other type leaves it at
                                        // 0.
                                        videoListSize = CloudVideoCache.instance.getUploadVideoLists(null, null, mTaskDetail?.storeId,
                                                mTaskDetail?.videoStartTime, mTaskDetail?.videoEndTime, "FINISH",
                                                1000, 0, null)
                                    }
                                    "CUSTOMER_TRACKING" -> {

                                    }

                                }

                                uiThread {
                                    this@RelevanceTaskFragment.cancleDialog()
                                    // With no videos the user gets a message and no screen opens,
                                    // so a task with a count of 0 cannot be started here.
                                    if (videoListSize <= 0) {
                                        this@RelevanceTaskFragment.koToast(this@RelevanceTaskFragment.resources.getString(R.string.toast_no_vedieo))
                                        return@uiThread
                                    }
                                    val intent = Intent(activity, VideoPlayActivityV3::class.java)
                                    when (mTaskDetail?.taskType ?: "") {
                                        "PATROL" -> {
                                            intent.putExtra("VIDEO_PATROL_TYPE", 0)
                                        }
                                        "CUSTOMER_TRACKING" -> {
                                            intent.putExtra("VIDEO_PATROL_TYPE", 1)
                                        }

                                    }
                                    when (mTaskDetail?.patrolSubType) {
                                        "PATROL_TEMPLATE" -> {
                                            // Video patrol uses its own load_type codes: 53 and 57
                                            // resume template and user-defined drafts, while 52
                                            // and 56 start fresh from the task detail.
                                            if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                                //进入录像巡店草稿
                                                intent.putExtra("load_type", 53)
                                                intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                            } else {
                                                intent.putExtra("load_type", 52)
                                                intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                            }

                                        }
                                        "PATROL_USER_DEFINED" -> {
                                            if (mTaskDetail?.status.equals("PROCESSING") && !TextUtils.isEmpty(mShopGatherReport.id)) {
                                                intent.putExtra("load_type", 57)
                                                intent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopGatherReport as Serializable)
                                            } else {
                                                //进入录像巡店任务
                                                intent.putExtra("load_type", 56)
                                                intent.putExtra("TASK_DETAIL", mTaskDetail as Serializable)
                                            }
                                        }
                                    }

                                    intent.putExtra("KEY_STORE_ID", mTaskDetail?.storeId ?: "")
                                    startActivityForResult(intent, 100)
                                }
                            }

                        }
                    }
                }
            }
        }

    }
}
