/*
 * Shows a paged list of patrol reports that contain video, fetched ten at a time through the
 * Retrofit service on one background thread. The refresh layout's callbacks drive getReports. A
 * refresh asks for page 0 and replaces the list, while load-more works out the next page from the
 * loaded count and appends to it. Results are merged into dataList on the UI thread, the adapter
 * is notified and the empty view is toggled. Tapping a row opens PatrolVideoListActivity for that
 * report.
 */
package com.norbetro.online.activity.videorecord

import android.content.Intent
import android.graphics.Color
import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolvideo.PatrolReportInfo
import com.norbetro.online.util.setGone

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.patrol_video_list_activity.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatrolVideoReportListActivity : BaseFragmentActivity() {
    val dataList = mutableListOf<PatrolReportInfo>()
    /**
     * One worker thread runs requests one after another, so a refresh and a load-more never run
     * their network calls at the same time.
     */
    val netWorkThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    lateinit var adapter: MyAdapter
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.patrol_video_list_activity)
        initView()
        setListener()
        // Fires onRefresh for the first load, so the listener must already be set.
        smart_refresh.autoRefresh()
    }

    private fun setListener() {
        smart_refresh.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getReports(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Clears the no-more-data state left by an earlier short page, so load-more works
                // again after a refresh.
                smart_refresh.resetNoMoreData()
                getReports(false)
            }

        })
    }

    private fun initView() {
        no_content_view.initNocentView()
        no_content_view.setBgColor(Color.WHITE)
        adapter = MyAdapter(dataList)
        video_list_rv.layoutManager = LinearLayoutManager(this)
        video_list_rv.adapter = adapter
        refreshNoContentView()
    }

    private fun getReports(isLoadMore: Boolean) {
        doAsync(executorService = netWorkThreadPool) {
            val page = if (isLoadMore) {
                // Page index comes from the items already held, e.g. 20 loaded items with page
                // size 10 ask for page 2.
                dataList.size / 10
            } else {
                0
            }
            val call = RetrofitManager.getRetrofitService().getReportContainsVideo(page, 10)
            // If the call throws, this default stays, so the UI block gets null data and treats it
            // as an empty page; on a refresh that empties the list.
            var resp = CommonResp<PageListContainer<PatrolReportInfo>>()
            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                val newList = mutableListOf<PatrolReportInfo>()
                newList.addAll(resp.data?.content ?: emptyList())
                // a short page means the last page was reached
                if (newList.size < 10) {
                    smart_refresh.setNoMoreData(true)
                }
                // Changes to dataList happen only here on the UI thread, never from the worker.
                if (!isLoadMore) {
                    dataList.clear()
                }
                dataList.addAll(newList)
                // Both finish calls are made because this block ends either kind of load.
                smart_refresh.finishLoadMore()
                smart_refresh.finishRefresh()
                adapter.notifyDataSetChanged()
                refreshNoContentView()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        // Stops new tasks; a request already running still completes.
        netWorkThreadPool.shutdown()
    }

    fun refreshNoContentView() {
        no_content_view.setGone(dataList.isEmpty())
        video_list_rv.setGone(dataList.isNotEmpty())
    }

    inner class MyAdapter(data: MutableList<PatrolReportInfo>) :
            BaseQuickAdapter<PatrolReportInfo, BaseViewHolder>(R.layout.video_record_item, data) {
        override fun convert(helper: BaseViewHolder, item: PatrolReportInfo) {
            helper.setText(R.id.store_name_tv, item.name)
            helper.setText(R.id.record_date_tv, item.dateStr)
            // The listener is set again on every bind, so a reused row opens the report it
            // currently shows.
            helper.itemView.setOnClickListener {
                val intent = Intent(this@PatrolVideoReportListActivity, PatrolVideoListActivity::class.java)
                intent.putExtra("REPORT_ID", item.mReportId)
                intent.putExtra("REPORT_NAME", item.name)
                startActivity(intent)

            }
        }

    }
}
