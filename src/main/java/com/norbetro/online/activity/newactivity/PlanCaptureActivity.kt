/*
 * Shows a paged, pull-to-refresh grid of captured pictures for one plan, taken from the
 * TimeCaptureModel in the launching intent, with a drawer fragment that filters by time range and
 * inspect status. setUpViewAndData publishes the handler on MyApp.mContext, adds the filter
 * fragment, reads the intent, wires listeners and loads page 0. getPicLists fetches off the main
 * thread, then on the UI thread replaces or extends mPlanCaptureModel, which the adapter reads
 * directly. Messages sent to the published handler can reload a page and scroll, or update one
 * item's inspect status. Tapping a cell hands the whole list, the position and the current filter
 * to TimeSnapshotActivity.
 */
package com.norbetro.online.activity.newactivity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.norbetro.online.R
import com.norbetro.online.activity.TimeSnapshotActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.fragment.homefragment.TimingCaptureFragment
import com.norbetro.online.model.FilterModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.PlanCaptureModel
import com.norbetro.online.retrofit.model.TimeCaptureModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr

import kotlinx.android.synthetic.main.activity_plancapture.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * 点击某个时刻图片列表
 */
class PlanCaptureActivity : BaseFragmentActivity(), TimingCaptureFragment.FilterChangeListener {
    /**
     * Sent to the server as the plan to list; null when the intent carries no model.
     */
    var snapPlanId: String? = null
    var planName: String? = null
    /**
     * These three filter values change only in onAreaChange and are passed to every request as
     * they are, including while still null.
     */
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    var inspectStatus: String? = null
    /**
     * Not sent to the server. A value above 0 makes the next load append and send the last loaded
     * item's id. A value of 0 replaces the list.
     */
    var pageNum: Int = 0
    var mContentView: NoContentManager? = null
    var mPlanCaptureAdapter: PlanCaptureAdapter? = null
    var mTimeCaptureModel: TimeCaptureModel? = null

    var gridWidth: Int = 0
    /**
     * Used only to size cells. A cell's height is (screen width − dip2px(numColumns)) /
     * numColumns. For example, 1080 px with dip2px giving 6 yields 537 px.
     */
    var numColumns = 2
    /**
     * Passed to NoContentManager. It is set to 3 when a load fails without a server description,
     * and back to 1 only when a successful load leaves items in the list.
     */
    var contentType: Int = 1

    /**
     * Shared by the adapter, the click handler and the handler. It is only reassigned or appended
     * on the UI thread, so the adapter sees consistent data.
     */
    var mPlanCaptureModel: ArrayList<PlanCaptureModel> = arrayListOf()
    var frag: TimingCaptureFragment = TimingCaptureFragment()
    @SuppressLint("HandlerLeak")
    var handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REFRESH -> try {
                    // REFRESH expects obj to be a list of [page Int, scroll index Int]. Any other
                    // shape throws and is only logged.
                    val bundle = msg.obj as ArrayList<*>
                    pageNum = bundle[0] as Int
                    getPicLists(pageNum)
                    val index = bundle[1] as Int
                    // The load above is asynchronous, so this scroll acts on the list as it stands
                    // before the reload arrives.
                    pic_gridview.refreshableView.smoothScrollToPosition(index)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                REFRESH_STATE -> try {
                    val planCaptureModel = msg.obj as PlanCaptureModel
                    // Matches by id and updates every item with that id, then redraws the grid.
                    mPlanCaptureModel.forEach { if (it.id == planCaptureModel.id) it.inspectStatus = planCaptureModel.inspectStatus }
                    mPlanCaptureAdapter?.notifyDataSetChanged()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                else -> {
                }
            }
        }
    }


    /**
     * 筛选
     */
    override fun onAreaChange(bean: FilterModel) {
        // The drawer is closed first. Resetting to page 0 makes the filtered result replace the
        // list instead of appending.
        drawer_root_view.closeDrawer(Gravity.END)
        this.startDateTime = bean.startTime
        this.endDateTime = bean.endTime
        this.inspectStatus = bean.inspectStatus
        pageNum = 0
        getPicLists(pageNum)

    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_plancapture)
        // Makes this activity reachable for REFRESH and REFRESH_STATE messages. It is cleared
        // again in onDestroy.
        MyApp.mContext.planCaptureHandler = handler
        initFrag()
        initTitle()
        initView()
        initLisener()
        getPicLists(pageNum)
    }

    private fun initFrag() {
        // 开启事务
        val fm = supportFragmentManager
        val transaction = fm.beginTransaction()
        // 使用add()方法加入Fragment
        transaction.add(R.id.frag_lay, frag)
        // 事务管理提交
        // 不可以commit两次
        transaction.commit()
        frag.filterChangeListener = this
    }

    private fun initTitle() {
        mTimeCaptureModel = intent.getSerializableExtra("TimeCapMode") as TimeCaptureModel?
        snapPlanId = mTimeCaptureModel?.id
        planName = mTimeCaptureModel?.planName
        // Falls back to "0" when the model or its total is missing. The title reads planName, then
        // the total followed by the to_spread string in parentheses.
        val snapTotal = if (mTimeCaptureModel?.snapTotal != null) mTimeCaptureModel?.snapTotal!! else "0"
        action_title.text = "$planName(" + snapTotal + resources.getString(R.string.to_spread) + ")"
    }

    private fun initView() {
        mContentView = NoContentManager(this)
        mPlanCaptureAdapter = PlanCaptureAdapter()
        pic_gridview.setAdapter(mPlanCaptureAdapter)
    }


    private fun initLisener() {
        pic_gridview.setOnItemClickListener { parent, view, position, id ->
            try {
                var timeFilterModel = TimeFilterModel()
                timeFilterModel.startDateTime = startDateTime
                timeFilterModel.endDateTime = endDateTime
                timeFilterModel.inspectStatus = inspectStatus
                // Records the page last requested at tap time, alongside the active filter.
                timeFilterModel.page = pageNum

                val intent = Intent(this@PlanCaptureActivity, TimeSnapshotActivity::class.java)
                intent.putExtra("PlanCaptureModels", mPlanCaptureModel as java.io.Serializable)
                intent.putExtra("index", position)
                intent.putExtra("snapPlanId", snapPlanId)
                intent.putExtra("planName", planName)
                intent.putExtra("TimeFilterModel", timeFilterModel as java.io.Serializable)
                startActivity(intent)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        action_back.setOnClickListener {
            onBackPressed()
        }
        // BOTH enables pulling down to reload page 0 and pulling up to load the next page.
        pic_gridview.mode = PullToRefreshBase.Mode.BOTH
        pic_gridview.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<GridView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<GridView>) {
                pageNum = 0
                getPicLists(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<GridView>) {
                // The page is advanced before the request is made, whatever its outcome.
                pageNum++
                getPicLists(pageNum)
            }
        })

        filter_icon.setOnClickListener {
            if (!drawer_root_view.isDrawerOpen(Gravity.END))
                drawer_root_view.openDrawer(Gravity.END)
        }
    }

    private fun getPicLists(page: Int) {
        doAsync {
            var errorCode = 0
            var error = ""
            var commonResp: CommonResp<*>? = null
            // For page > 0 with a non-empty list, the last item's id is sent. Otherwise null is
            // sent, so the first page and an empty list both start from the beginning.
            val call = RetrofitManager.getRetrofitService().getPlanPicLists(snapPlanId, startDateTime, endDateTime,
                    inspectStatus, if (page > 0 && mPlanCaptureModel.size > 0) mPlanCaptureModel.get(mPlanCaptureModel.size - 1).id else null, 0, 20)
            var isSuccess = false

            try {
                // Any exception from the call or the transform leaves isSuccess false and
                // commonResp possibly null, which routes to the error branch below.
                commonResp = RetrofitManager.transFormer(call.execute())
                isSuccess = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (isSuccess) {
                    // Page 0 swaps in the response's content list as the new backing list.
                    if (page == 0) mPlanCaptureModel = (commonResp?.data as PageListContainer<PlanCaptureModel>?)?.content as ArrayList<PlanCaptureModel>
                    else {
                        val tempRecordsModel = (commonResp?.data as PageListContainer<PlanCaptureModel>?)?.content as ArrayList<PlanCaptureModel>
                        // An empty appended page only shows the no-more-data toast and leaves the
                        // list unchanged.
                        if (tempRecordsModel.size == 0)
                            koToast(resources.getString(R.string.no_more_data))
                        mPlanCaptureModel.addAll(tempRecordsModel)
                    }
                    mPlanCaptureAdapter?.notifyDataSetChanged()
                    errorCode = commonResp!!.respCode
                    if (mPlanCaptureModel.size > 0) contentType = 1
                } else {
                    // A server description is shown if it is neither empty nor the text "null".
                    // Otherwise a generic message is shown with contentType 3 and errorCode 1000.
                    error = commonResp?.errorDescription ?: ""
                    if ("null" != error && !TextUtils.isEmpty(error))
                        errorCode = commonResp!!.respCode
                    else {
                        error = resources.getString(R.string.toast_get_data_faild)
                        contentType = 3
                        errorCode = 1000
                    }
                    koToast(error)
                }

                try {
                    // Runs after both success and failure, so the empty or error view matches the
                    // list size and the pull indicator always stops.
                    mContentView?.setGradViewContentView(contentType,
                            errorCode, mPlanCaptureModel.size, pic_gridview)
                    pic_gridview?.onRefreshComplete()
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Reads mPlanCaptureModel live on every call. getItem and getItemId return null and 0, so the
     * click handler relies on the position alone.
     */
    inner class PlanCaptureAdapter : BaseAdapter() {

        override fun getCount(): Int {
            return mPlanCaptureModel.size
        }

        override fun getItem(position: Int): Any? {
            return null
        }

        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            var convertView = convertView
            val mViewHolder: ViewHolder
            if (convertView == null) {
                convertView = LayoutInflater.from(parent?.context).inflate(R.layout.item_uploadvideo, parent, false)
                // Recomputed for each newly inflated cell, from the screen width and the column
                // count.
                gridWidth = getScreenWidth(this@PlanCaptureActivity) - dip2px(this@PlanCaptureActivity, 0f + numColumns)
                // The cell height equals one column's width, so cells come out roughly square.
                val gridViewParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, gridWidth / numColumns)
                convertView!!.layoutParams = gridViewParams
                mViewHolder = ViewHolder()
                mViewHolder.ivImage = convertView!!.findViewById(R.id.iv_image)
                mViewHolder.ivImageState = convertView!!.findViewById(R.id.iv_image_state)
                mViewHolder.tvText = convertView!!.findViewById(R.id.tv_text)
                mViewHolder.tvTime = convertView!!.findViewById(R.id.tv_time)
                convertView!!.tag = mViewHolder
            } else {
                mViewHolder = convertView!!.tag as ViewHolder
            }


            try {
                val mTimingPicModel = mPlanCaptureModel.get(position)
                if (null != mTimingPicModel.imgUrl) {
                    val requestBuilder = Glide.with(this@PlanCaptureActivity).load(mTimingPicModel.imgUrl)
                    // Caches both source and transformed images on disk, fits the picture inside
                    // the view and re-encodes at quality 90.
                    val options = RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL).fitCenter().encodeQuality(90)
                    requestBuilder.apply(options)
                    mViewHolder.ivImage?.let { requestBuilder.into(it) }
                }
                // Each field is written only when its value is non-null.
                if (null != mTimingPicModel.deviceName) {
                    mViewHolder.tvText?.text = mTimingPicModel.deviceName
                }
                if (null != mTimingPicModel.createdTime) {
                    mViewHolder.tvTime?.text = mTimingPicModel.createdTime!!.longToFormedstr()
                }
                // The status badge shows only for items whose inspectStatus is exactly
                // "NON_INSPECT". Any other value, including null, hides it.
                if (mTimingPicModel.inspectStatus == "NON_INSPECT") mViewHolder.ivImageState?.visibility = View.VISIBLE else mViewHolder.ivImageState?.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return convertView!!
        }

        /**
         * Stored in the view's tag so recycled cells skip the findViewById lookups.
         */
        inner class ViewHolder {
            var ivImage: ImageView? = null
            var tvText: TextView? = null
            var tvTime: TextView? = null
            var ivImageState: ImageView? = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the global reference so messages no longer reach this destroyed activity.
        if (MyApp.mContext.planCaptureHandler != null)
            MyApp.mContext.planCaptureHandler = null
    }


    /**
     * 描述： 时刻抓拍筛选模型
     */

    class TimeFilterModel : java.io.Serializable {
        var startDateTime: Long? = null
        var endDateTime: Long? = null
        var inspectStatus: String? = null
        var page: Int? = null
    }

    companion object {
        /**
         * Message codes checked in handler.handleMessage. REFRESH reloads a page and scrolls,
         * while REFRESH_STATE updates one item's inspect status.
         */
        const val REFRESH = 100
        const val REFRESH_STATE = 101
    }
}
