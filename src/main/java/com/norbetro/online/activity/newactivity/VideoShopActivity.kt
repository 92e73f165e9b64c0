/*
 * Shows a paged, pull-to-refresh list of periodic video inspection tasks for a store, and opens a
 * tapped task in CloudVideoScannerActivity. The time window and groupId start from the
 * TaskListModel intent extra, and the filter screen's result later replaces them. The area path
 * and name go to that screen in a sticky FilterStartEvent and come back through a
 * FilterSuccessEvent subscription. Every load goes through getVideoCycletasksLists, which fetches
 * on a background thread and then, on the UI thread, replaces or extends mVideoCycleTaskModels,
 * the list the adapter reads. pageNum is shared by the refresh listeners, the retry click, the
 * filter result and the loader, which rolls it back when a later page fails.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.CloudVideoScannerActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.heat.VideoCycleTaskModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedDMHstr
import com.norbetro.online.util.longToFormedHstr
import com.norbetro.online.view.TotalInfoView
import com.norbetro.online.widget.TopActionBar
import java.io.Serializable
import kotlinx.android.synthetic.main.activity_vedioshop.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import retrofit2.Call

//流程巡检的门店周期任务列表
class VideoShopActivity : BaseFragmentActivity() {


    //无内容显示工具类
    var mContentView: NoContentManager? = null

    //内容总数控件
    private var mTotalInfoView: TotalInfoView? = null

    /**
     * Read once in initView to seed startTime, endTime and groupId, and not used after that.
     */
    private var mTaskListModel: TaskListModel? = null

    private var mVideoShopAdapter: VideoShopAdapter? = null
    /**
     * Zero-based page sent to the server: page 0 replaces the list and any higher page appends to
     * it.
     */
    var pageNum = 0
    /**
     * startTime, endTime and groupId go with every request and stay null until the intent task or
     * the filter result sets them.
     */
    var startTime: Long? = null
    var endTime: Long? = null
    var groupId: String? = null

    /**
     * Display state passed to NoContentManager: 1 once the list has rows, 3 after a failure with
     * no server message.
     */
    var contentType = 1
    /**
     * Backing data for VideoShopAdapter and for the item click lookup.
     */
    var mVideoCycleTaskModels = ArrayList<VideoCycleTaskModel>()
    /**
     * areaSelectPath and areaName only pre-fill the filter screen and are not sent with the list
     * request.
     */
    private var areaSelectPath: List<Int> = mutableListOf()
    private var areaName: String = ""


    /**
     * initView must run before setListener, because setListener attaches the retry click to
     * mContentView, which initView creates; with the order swapped that click would silently not
     * be set.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_vedioshop)
        EventBus.getDefault().register(this)
        initView()
        setListener()
        getVideoCycletasksLists(pageNum)
    }

    private fun initView() {
        try {
            // A missing extra yields null and leaves the filters null; the catch covers an extra
            // of another type.
            mTaskListModel = intent.getSerializableExtra("TASK_DETAIL") as TaskListModel?
        } catch (e: Exception) {
            e.printStackTrace()
        }
        if (mTaskListModel != null) {
            startTime = mTaskListModel?.videoStartTime
            endTime = mTaskListModel?.videoEndTime
            groupId = mTaskListModel?.storeId
        }
        mContentView = NoContentManager(this)
        tv_title.setTitle(resources.getString(R.string.str_video_inspection))

        mTotalInfoView = TotalInfoView(this)

        if (TaskListView != null) {
            TaskListView.refreshableView.addHeaderView(mTotalInfoView)
        }
        // The adapter holds no data of its own; it reads mVideoCycleTaskModels on each call.
        mVideoShopAdapter = VideoShopAdapter()
        TaskListView.adapter = mVideoShopAdapter
    }

    private fun setListener() {

        // BOTH turns on pull-down, which reloads page 0, and pull-up, which loads the next page.
        TaskListView.mode = PullToRefreshBase.Mode.BOTH

        TaskListView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {

            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {

                pageNum = 0
                getVideoCycletasksLists(pageNum)

            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {

                // Raised before the request; the loader lowers it again if this page fails.
                pageNum++
                getVideoCycletasksLists(pageNum)

            }

        })


        TaskListView.setOnItemClickListener { parent, view, position, id ->
            try {
                // The click position counts the rows above the data, so 2 is subtracted (position
                // 2 maps to the first task); a click above the data gives a negative index, and
                // the catch absorbs the exception.
                val VideoCycleTaskModel = mVideoCycleTaskModels[position - 2]


                // The store must have one of the two inspection auth modules; otherwise a toast is
                // shown and nothing opens.
                if (!AuthModulesUtil.hasAuthModulesUnion(VideoCycleTaskModel.storeId, AuthModules.INSPECTION_MANAGEMENT.name, AuthModules.PROCESS_INSPECTION_COMMON.name)) {
                    koToast(getString(R.string.str_no_service_store))
                    return@setOnItemClickListener
                }

                // The scanner gets the whole task plus its id as BATCH_ID, its planId and its
                // storeId, with fixed SCANNER_TYPE 1 and VIDEO_PATROL_TYPE 0.
                val intent = Intent(this@VideoShopActivity, CloudVideoScannerActivity::class.java)
                intent.putExtra("SCANNER_TYPE", 1)
                intent.putExtra("VIDEO_TASK_MODEL", VideoCycleTaskModel as Serializable)
                intent.putExtra("VIDEO_PATROL_TYPE", 0)
                intent.putExtra("BATCH_ID", VideoCycleTaskModel.id)
                intent.putExtra("PLAN_ID", VideoCycleTaskModel.planId)
                intent.putExtra("KEY_STORE_ID", VideoCycleTaskModel.storeId)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        //筛选
        filter_icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val filterStartEvent = FilterStartEvent()
                filterStartEvent.areaSelectPath = areaSelectPath
                filterStartEvent.areaName = areaName
                filterStartEvent.startTime = startTime
                filterStartEvent.endTime = endTime
                // Posted sticky so the filter screen can read the current selection after it
                // starts; request code 100 is matched in onActivityResult.
                EventBus.getDefault().postSticky(filterStartEvent)
                val intent = Intent(this@VideoShopActivity, VideoGalleryFilterActivity::class.java)
                intent.putExtra("KEY_CHOOSE_TYPE", 1)
                startActivityForResult(intent, 100)
            }
        })

        // Retry from the empty or error view restarts at page 0.
        mContentView?.setOnclickListener { pageNum = 0; getVideoCycletasksLists(pageNum) }

    }


    override fun onStop() {
        super.onStop()
        // Unregisters early when finishing; onDestroy checks isRegistered, so it does not
        // unregister a second time.
        if (isFinishing) {//退出时取消注册 防止内存泄漏
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for request 100 applies the new time window and group, then reloads
        // from page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val filterModel = data?.getSerializableExtra("FilterModel") as VideoGalleryFilterActivity.FilterModel
            startTime = filterModel.startTime
            endTime = filterModel.endTime
            groupId = filterModel.groupID
            pageNum = 0
            getVideoCycletasksLists(0)
        }
    }

    private fun getVideoCycletasksLists(page: Int) {

        doAsync {
            // Requests pages of 10 items using the current groupId and time window.
            val result: Call<PageListContainer<VideoCycleTaskModel>> = RetrofitManager.retrofitService.getVideoCycletasksLists(null, groupId, null, startTime, endTime, true, page, 10)
            var resp: CommonResp<PageListContainer<VideoCycleTaskModel>>? = null
            var isSucceed = false
            // Any exception from execute or transFormer leaves isSucceed false, so the UI block
            // takes the failure branch.
            try {
                val response = result.execute()
                resp = RetrofitManager.transFormer(response)

                isSucceed = resp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Defaults to 0 and is passed to NoContentManager together with contentType.
            var respCode: Int = 0
            uiThread {
                if (isSucceed) {

                    // Page 0 replaces the list; later pages append, and an empty later page only
                    // shows a no-more-data toast.
                    if (page == 0) {
                        mVideoCycleTaskModels = resp?.data?.content as ArrayList<VideoCycleTaskModel>
                    } else {


                        val list: ArrayList<VideoCycleTaskModel> = resp?.data?.content as ArrayList<VideoCycleTaskModel>
                        if (list.size == 0) {
                            koToast(resources.getString(R.string.no_more_data))
                        }

                        mVideoCycleTaskModels.addAll(list)

                    }
                    respCode = resp!!.respCode
                    mTotalInfoView?.also {
                        // The header shows metadata.totalElements, or 0 when it is absent.
                        it.setData(String.format(getString(R.string.str_items_num), (resp!!.data?.metadata?.totalElements
                                ?: 0).toString()), "")
                    }

                    // contentType is only raised to 1 here, so an empty result keeps the previous
                    // value, for example 3 from an earlier failure.
                    if (mVideoCycleTaskModels.size > 0) {
                        contentType = 1
                    }
                    mVideoShopAdapter?.notifyDataSetChanged()
                } else {
                    var errorDescription = resp?.errorDescription
                    // A missing or empty message, or the literal "null", becomes the generic
                    // failure text with contentType 3 and respCode 1000; otherwise the server's
                    // respCode is used and contentType is left unchanged.
                    if ("null" == errorDescription || TextUtils.isEmpty(errorDescription)) {
                        errorDescription = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        respCode = 1000
                    } else {
                        respCode = resp!!.respCode
                    }

                    koToast("" + errorDescription)

                    // Rolls back only if this page is still the current one. If a pull-up from 0
                    // to 1 fails, pageNum returns to 0 so the next pull-up asks for 1 again; if a
                    // pull-down has reset pageNum meanwhile, nothing changes.
                    if (page > 0 && pageNum == page) {
                        pageNum--
                    }

                }

                try {
                    // Runs after both outcomes, so the empty or error view and the refresh
                    // indicator always update.
                    mContentView?.setContentView(contentType, respCode, mVideoCycleTaskModels.size, TaskListView)

                    TaskListView?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

        }
    }


    /**
     * Delivered on the main thread; the area choice is stored only for the next time the filter
     * screen opens.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(filterSuccessEvent: FilterSuccessEvent) {
        areaSelectPath = filterSuccessEvent.areaSelectPath
        areaName = filterSuccessEvent.areaName
    }


    inner class VideoShopAdapter : BaseAdapter() {
        /**
         * Recycled rows reuse the ViewHolder stored in the view's tag instead of finding the views
         * again.
         */
        override fun getView(p0: Int, p1: View?, p2: ViewGroup?): View {
            var view: View
            var holder: ViewHolder
            if (p1 == null) {
                view = LayoutInflater.from(this@VideoShopActivity).inflate(R.layout.item_vedio_shop, p2,
                        false)
                holder = ViewHolder()
                holder.tvTaskName = view.findViewById(R.id.tv_task_name)
                holder.tvAreaStore = view.findViewById(R.id.tv_area_store)
                holder.tvTime = view.findViewById(com.kunteng.eye.R.id.tv_time)
                holder.tvNum = view.findViewById(R.id.tv_num)
                view.tag = holder
            } else {
                view = p1
                holder = p1.tag as ViewHolder
            }
            try {
                val VideoCycleTaskModel = mVideoCycleTaskModels[p0]
                // Name and store labels are looked up in nameMap with planId and storeId; if a
                // field is missing, a recycled row keeps its old text.
                if (VideoCycleTaskModel?.nameMap != null && VideoCycleTaskModel?.planId != null) {
                    holder.tvTaskName?.text = getKeyByValue(VideoCycleTaskModel!!.nameMap!!, VideoCycleTaskModel!!.planId!!)
                }
                if (VideoCycleTaskModel?.nameMap != null && VideoCycleTaskModel?.storeId != null) {
                    holder.tvAreaStore?.text = getKeyByValue(VideoCycleTaskModel!!.nameMap!!, VideoCycleTaskModel!!.storeId!!)
                }

                // Shown as start ~ end, each part with its own formatter; only startTime is
                // checked before formatting.
                if (VideoCycleTaskModel?.startTime != null) {
                    holder.tvTime?.text = longToFormedDMHstr(VideoCycleTaskModel!!.startTime!!) + " ~ " + longToFormedHstr(VideoCycleTaskModel!!.endTime!!)
                }


                // The count is followed by the unit string, and "0" is shown when videoNum is
                // null.
                if (VideoCycleTaskModel?.videoNum != null) {
                    holder.tvNum?.text = VideoCycleTaskModel!!.videoNum.toString() + resources.getString(R.string.txt_individual)
                } else {
                    holder.tvNum?.text = "0" + resources.getString(R.string.txt_individual)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return view
        }


        /**
         * Returns the position and an id of 0; the click handler reads mVideoCycleTaskModels
         * directly rather than using these.
         */
        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getCount(): Int {
            // Counts only the tasks; the rows above the data are not included.
            return mVideoCycleTaskModels.size
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        inner class ViewHolder {
            var tvTaskName: TextView? = null
            var tvAreaStore: TextView? = null
            var tvTime: TextView? = null
            var tvNum: TextView? = null
        }

    }
}
