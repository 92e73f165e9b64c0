/*
 * Shows one report's patrol videos in a two-column grid, loaded 20 at a time. Pull-to-refresh and
 * load-more both call getVideos, which works out the page from the current list size. It runs the
 * request on the single worker thread, then on the UI thread either replaces or extends dataList,
 * the list the adapter also holds. After each load, the empty-content view and the grid swap
 * visibility. Tapping a cell opens the video preview only if the store passes a check on two
 * permission modules.
 */
package com.norbetro.online.activity.videorecord

import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.AuthModules
import com.norbetro.online.constant.AuthModulesUtil
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolvideo.PatrolVideoInfo
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.setGone

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.video_list.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatrolVideoListActivity : BaseAppCompatActivity() {

    lateinit var myAdapter: MyHolder
    val dataList = ArrayList<PatrolVideoInfo>()
    /**
     * reportId is sent with every page request; reportName only sets the title, falling back to an
     * empty string when absent.
     */
    var reportId:String? = null
    var reportName:String? = null
    /**
     * One worker thread runs the requests in order, so their results reach the list in the order
     * they were asked for.
     */
    var singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Set in initView before the adapter exists, so every bound cell gets this fixed height.
     */
    var itemheight = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.video_list)
        reportId = intent.getStringExtra("REPORT_ID")
        reportName = intent.getStringExtra("REPORT_NAME")
        initView()
        setListener()
        // setListener runs first so that this automatic refresh reaches onRefresh and loads page
        // 0.
        smart_refresh.autoRefresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown stops new tasks from being accepted but lets a request already queued finish.
        singleThreadPool.shutdown()
    }

    private fun setListener() {
        smart_refresh.setOnRefreshLoadMoreListener(object :OnRefreshLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                getVideos(true)
            }

            override fun onRefresh(refreshlayout: RefreshLayout) {
                // This clears the no-more-data flag that a short page set, so load-more works
                // again after a refresh.
                smart_refresh.resetNoMoreData()
                getVideos(false)
            }

        })
    }

    private fun initView() {
        no_content_view.initNocentView()
        no_content_view.setBgColor(Color.WHITE)
        top_action_bar.setTitle(reportName?:"")
        refreshNoContentView()
        val spacing = dip2px(this,3f)
        val cellwidth = MyApp.mDisplayMetrics.widthPixels-spacing
        // Integer division; for example, a 1080 px wide screen with a 9 px spacing gives (1080 -
        // 9) / 2 = 535 px.
        itemheight = cellwidth/2
        video_list_rv.layoutManager = GridLayoutManager(this,2)
        video_list_rv.addItemDecoration(GridDecoration(spacing))
        myAdapter = MyHolder(dataList)
        video_list_rv.adapter = myAdapter
    }

    /**
     * The page index is dataList.size / 20: 40 items ask for page 2, while 23 items give page 1
     * again.
     */
    private fun getVideos(isLoadMore:Boolean = true){
        // A refresh starts again from the first page
        val page = if(isLoadMore)dataList.size/20 else 0
        doAsync(null, singleThreadPool) {
            val ioObservable = RetrofitManager.retrofitService.getVideosInReport(reportId,page,20)
            // If the call throws, this empty response stays in place, so the UI step sees no
            // items, marks no more data and, on a refresh, clears the list.
            var response = CommonResp<PageListContainer<PatrolVideoInfo>>()
            try {
                response = RetrofitManager.transFormer(ioObservable.execute())
            }catch (e: Exception){
                e.printStackTrace()
            }
            uiThread {
                val videoList = ArrayList<PatrolVideoInfo>()
                response.data?.content?.let { videoList.addAll(it) }
                // Any page shorter than 20, including an empty or failed one, is taken as the last
                // page.
                if (videoList.size < 20){
                    smart_refresh.setNoMoreData(true)
                }
                if (!isLoadMore) {
                    dataList.clear()
                }
                dataList.addAll(videoList)
                myAdapter.notifyDataSetChanged()
                // Both finishers are called because this one path serves both gestures.
                smart_refresh.finishRefresh()
                smart_refresh.finishLoadMore()
                refreshNoContentView()
            }
        }
    }

    internal fun refreshNoContentView() {
        // The two calls get opposite flags, so exactly one of the two views is treated as gone.
        no_content_view.setGone(dataList.isEmpty())
        video_list_rv.setGone(dataList.isNotEmpty())
    }

    inner class GridDecoration(val spacing:Int):RecyclerView.ItemDecoration(){
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val childAdapterPosition = parent.getChildAdapterPosition(view)
            // Even positions are the left column and get left spacing. Every cell gets right and
            // top spacing, so the outer edges and the gap between columns are each one spacing
            // wide.
            if (childAdapterPosition % 2 == 0) {
                outRect.left = spacing
            }
            outRect.right = spacing
            outRect.top = spacing
        }
    }

    inner class MyHolder(dataList:MutableList<PatrolVideoInfo>) : BaseQuickAdapter<PatrolVideoInfo, BaseViewHolder>(R.layout.patrol_video_item,dataList) {
        override fun convert(helper: BaseViewHolder, item: PatrolVideoInfo) {
            helper.apply {
                itemView.layoutParams = RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemheight)
                commonImgLoad(getView(R.id.capture_img), item.imgUrl,false,R.drawable.default_capture_icon)
                // The store name comes from nameMap keyed by storeId, or an empty string if not
                // found. The line is skipped when nameMap is null.
                item.nameMap?.let { setText(R.id.store_name_tv, it[item.storeId ?: ""] ?: "") }
                setText(com.kunteng.eye.R.id.date_tv,longToString(item.reportTime,"yyyy-MM-dd HH:mm:ss"))
                itemView.setOnClickListener {
                    // If the check fails, a toast is shown instead. A null video url is passed on
                    // as an empty string.
                    if (AuthModulesUtil.hasAuthModulesUnion(item.storeId,AuthModules.INSPECTION_MANAGEMENT.name,AuthModules.PROCESS_INSPECTION_COMMON.name)) {
                        VideoPreviewActivity.gotoVideoPreviewActivity(this@PatrolVideoListActivity,
                                event = VideoPreviewActivity.VideoPlayEvent(item.url ?:""))
                    }else {
                        koToast(getString(R.string.str_no_service_store))
                    }
                }
            }
        }
    }
}
