/*
 * Shows a paged two-column grid of finished uploaded videos from the server, with pull-down
 * reload, pull-up paging, keyword search and a filter screen. Each reload path sets pageNum and
 * calls getUploadVideoLists, which runs the request off the main thread. On the UI thread it then
 * replaces or extends mVideoUploadListModels, refreshes the adapter and updates the empty-state
 * view. The filter round trip posts a sticky FilterStartEvent, reads times and group from the
 * activity result, and stores the area selection from a FilterSuccessEvent. Tapping a cell checks
 * store permissions before opening full-screen playback.
 */
package com.norbetro.online.activity.newactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.CloudVideoFullScreenActivit
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.event.FilterStartEvent
import com.norbetro.online.event.FilterSuccessEvent
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.VideoUploadListModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getKeyByValue
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr

import kotlinx.android.synthetic.main.activity_uploadvideo.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class UploadVideoActivity : BaseFragmentActivity() {
    /**
     * Backing list that the adapter reads through this field on every call, so replacing the
     * reference on page 0 is seen by the adapter just as appending later pages is.
     */
    var mVideoUploadListModels: ArrayList<VideoUploadListModel> = ArrayList()
    /**
     * Index of the last requested page, starting at 0; pull-up increments it before loading, and a
     * failed later page rolls it back.
     */
    var pageNum: Int = 0
    /**
     * Passed to NoContentManager to pick the empty-state view: search sets 2, a successful
     * non-empty load sets 1, and a failure without a server description sets 3.
     */
    var contentType = 1
    var startTime: Long? = null
    var endTime: Long? = null
    var groupId: String? = null
    var keyword: String? = null
    /**
     * Kept only to prefill the filter screen on its next launch; the video request does not send
     * it.
     */
    private var areaSelectPath: List<Int> = ArrayList()
    private var areaName: String = ""
    private var mUpLoadVideoAdapter: UpLoadVideoAdapter? = null
    var mContentView: NoContentManager ?= null
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_uploadvideo)
        // Registration happens before the first load so FilterSuccessEvent can arrive while this
        // screen is open.
        EventBus.getDefault().register(this)
        initView()
        setListener()
        getUploadVideoLists(pageNum)
    }

    private fun initView() {
        mUpLoadVideoAdapter = UpLoadVideoAdapter()
        video_gridview.adapter = mUpLoadVideoAdapter
    }

    private fun setListener() {
        mContentView = NoContentManager(this)
        // BOTH enables pull-down reload and pull-up paging on the same grid.
        video_gridview.setMode(PullToRefreshBase.Mode.BOTH)
        video_gridview.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<GridView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<GridView>) {
                pageNum = 0
                getUploadVideoLists(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<GridView>) {
                // Asks for the next page of 10; if it fails, getUploadVideoLists lowers pageNum
                // again so the next pull-up retries the same page.
                pageNum++
                getUploadVideoLists(pageNum)
            }
        })
        filter_icon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val mEvent = FilterStartEvent()
                mEvent.areaSelectPath = areaSelectPath
                mEvent.areaName = areaName
                mEvent.startTime = startTime
                mEvent.endTime = endTime
                // Sticky, so the filter activity can still receive the current selection after it
                // starts and registers.
                EventBus.getDefault().postSticky(mEvent)
                val intent = Intent(this@UploadVideoActivity, VideoGalleryFilterActivity::class.java)
                intent.putExtra("KEY_CHOOSE_TYPE", 1)
                startActivityForResult(intent, 100)
            }
        })

        // Each edit immediately reloads page 0 with the new keyword; no debounce is applied.
        edit_txt.setTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                val str = et.toString()
                keyword = str
                pageNum = 0
                contentType = 2
                getUploadVideoLists(pageNum)
            }

            override fun beforeTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}

            override fun onTextChanged(arg0: CharSequence, arg1: Int, arg2: Int, arg3: Int) {}
        })
        video_gridview.setOnItemClickListener(object :AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // The user needs either of the two inspection modules for the item's store;
                // without one, a toast is shown and playback is not opened.
                if (!AuthModulesUtil.hasAuthModulesUnion(
                                mVideoUploadListModels[position].storeId,
                                AuthModules.INSPECTION_MANAGEMENT.name,
                                AuthModules.PROCESS_INSPECTION_COMMON.name)){
                    this@UploadVideoActivity.koToast(getString(R.string.str_no_service_store))
                    return
                }
                val intent =  Intent(this@UploadVideoActivity,CloudVideoFullScreenActivit::class.java)
                intent.putExtra("LODD_KEY", mVideoUploadListModels[position].url)
                // DEVICE_NAME is added only when both the map and the device id exist, using the
                // key that getKeyByValue finds in nameMap for deviceId.
                if(null != mVideoUploadListModels[position].nameMap && null != mVideoUploadListModels[position].deviceId){
                    intent.putExtra("DEVICE_NAME",getKeyByValue(mVideoUploadListModels[position].nameMap!!,
                            mVideoUploadListModels[position].deviceId!!))
                }
                startActivity(intent)
            }
        })
        mContentView?.setOnclickListener(object :View.OnClickListener {
            override fun onClick(v: View?) {
                pageNum = 0
                getUploadVideoLists(pageNum)
            }
        })
    }
    override fun onStop() {
        super.onStop()
        // Unregisters only when the activity is really closing, so a screen that is merely stopped
        // keeps receiving events.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }

    }

    override fun onDestroy() {
        // The check lets the unregister run once, whichever of onStop or onDestroy gets there
        // first.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a confirmed result from the filter launch with request code 100 changes the query;
        // the time range and group then reload page 0.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            val result: VideoGalleryFilterActivity.FilterModel = data?.getSerializableExtra("FilterModel") as VideoGalleryFilterActivity.FilterModel
            startTime = result.startTime
            endTime = result.endTime
            groupId = result.groupID
            pageNum = 0
            getUploadVideoLists(0)
        }
    }
    private fun getUploadVideoLists(page: Int) {
        doAsync {
            // Always asks for status FINISH with page size 10; keyword, groupId and the time range
            // come from the current fields.
            val videoModelCall = RetrofitManager.getRetrofitService().getUploadVideoLists(null, keyword, groupId, null,
                    startTime, endTime, "FINISH", page, 10, null)
            var commonResp: CommonResp<PageListContainer<VideoUploadListModel>>? = null
            var isSuccess: Boolean = false
            var errorCode = 0
            try {
                // Synchronous call inside doAsync; any exception leaves isSuccess false and
                // commonResp null, so the UI block takes the failure branch.
                val response = videoModelCall.execute()
                commonResp = RetrofitManager.transFormer(response)
                isSuccess = commonResp!!.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }

            uiThread {
                if (isSuccess) {
                    val list: ArrayList<VideoUploadListModel>
                    // Page 0 replaces the whole list, and a later page appends to it; an empty
                    // later page adds nothing and shows the no-more-data toast.
                    if (page == 0) {
                        list = commonResp?.data?.content as ArrayList<VideoUploadListModel>
                        mVideoUploadListModels = list
                    } else {
                        list = commonResp?.data?.content as ArrayList<VideoUploadListModel>
                        if (list.size == 0)
                            this@UploadVideoActivity.koToast(resources.getString(R.string.no_more_data))
                        mVideoUploadListModels.addAll(list)
                    }
                    mUpLoadVideoAdapter?.notifyDataSetChanged()
                    // The success path passes the server's response code on to the empty-state
                    // view.
                    errorCode = commonResp!!.respCode
                    if(mVideoUploadListModels.size > 0) {
                        contentType = 1
                    }
                } else {
                    // Rolls back only if no newer request has moved pageNum since. Example: page 3
                    // fails while pageNum is still 3, so pageNum becomes 2 and the next pull-up
                    // asks for 3 again. If a pull-down reset pageNum to 0 first, pageNum stays 0.
                    if (page > 0 && pageNum == page) {
                        pageNum = page - 1
                    }
                    var desc = commonResp?.errorDescription
                    // A description that is missing, empty or the literal text "null" counts as
                    // absent. In that case a generic message is shown with contentType 3 and
                    // errorCode 1000; otherwise the server's text and code are used.
                    if ("null" != desc && !TextUtils.isEmpty(desc)) {
                        errorCode = commonResp?.respCode!!
                    } else {
                        desc = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        errorCode = 1000
                    }
                    this@UploadVideoActivity.koToast(desc.toString())

                }
                try {
                    // Runs after both branches so the empty-state view and the refresh spinner are
                    // updated whether the load succeeded or not; exceptions here are only printed.
                    mContentView?.setGradViewContentView(contentType,errorCode,mVideoUploadListModels.size, video_gridview)
                    if ( video_gridview != null)
                        video_gridview.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
    /**
     * Delivered on the main thread; it only stores the area selection for the next filter launch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFilterSuccessEvent(mEvent: FilterSuccessEvent){
        areaSelectPath = mEvent.areaSelectPath
        areaName = mEvent.areaName
    }

    var numColumns: Int = 2
    var gridWidth: Int = 0

    /**
     * Inner class, so it reads the activity's current mVideoUploadListModels on every call.
     */
    inner class UpLoadVideoAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mVideoUploadListModels.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var baseView = convertView
            val holder: ViewHolder
            if (baseView == null) {
                baseView = LayoutInflater.from(parent?.context).inflate(R.layout.item_uploadvideo, parent, false)
                // Cell height is the screen width minus dip2px of numColumns, divided by
                // numColumns. For example, on a 1080-pixel-wide screen where dip2px gives 6,
                // gridWidth is 1074 and each cell is 537 pixels high.
                gridWidth = getScreenWidth(this@UploadVideoActivity) - dip2px(this@UploadVideoActivity, (0.toFloat() + numColumns))
                val params = AbsListView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        gridWidth / numColumns)
                baseView?.layoutParams = params
                holder = ViewHolder()
                holder.ivImage = baseView.findViewById(com.kunteng.eye.R.id.iv_image)
                holder.tvText = baseView.findViewById(com.kunteng.eye.R.id.tv_text)
                holder.tvTime = baseView.findViewById(com.kunteng.eye.R.id.tv_time)
                baseView.tag = holder
            } else {
                // 取出ViewHolder
                holder = baseView.tag as ViewHolder
            }
            // A failure while binding one cell is printed, and the view is still returned with
            // whatever it held before.
            try {
                val item = mVideoUploadListModels[position]
                if (item.imageUrl != null)
                    this@UploadVideoActivity.commonImgLoad(holder.ivImage, item.imageUrl, false)
                if(null != item.nameMap && null != item.storeId){
                    holder.tvText?.setText(getKeyByValue(item.nameMap!!,item.storeId!!))
                } else {
                    holder.tvText?.setText("")
                }
                if (item.startTime != null) {
                    holder.tvTime?.setText(longToFormedstr(item.startTime!!))
                } else {
                    holder.tvTime?.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return baseView
        }
        /**
         * Cached in the view's tag so recycled cells skip the findViewById lookups.
         */
        inner class ViewHolder {
            var ivImage: ImageView? = null
            var tvText: TextView? = null
            var tvTime: TextView? = null
        }
    }
}
