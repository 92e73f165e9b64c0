/*
 * Shows a paged list of stores for one self-check cycle task, switchable between finished and
 * unfinished stores, and keeps the two radio labels showing store counts. Once the view exists,
 * the request map is built from the host activity's task id, the first page is requested, and the
 * two counts are fetched by a separate call. The radio group, pull-to-refresh, load-more and the
 * empty view all lead to getDate, which shares pageNum, storeData and requestParam. Each page that
 * arrives is appended to storeData, which the adapter holds directly, and the adapter is then told
 * to redraw.
 */
package com.norbetro.online.fragment.task

import android.os.Bundle
import com.norbetro.online.model.tasklist.CycleCountModel
import com.norbetro.online.retrofit.model.PageListContainer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.task.StoreStatisticsActivity
import com.norbetro.online.adapter.task.StoreStatisticsForStoreBySelfCheckAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.tasklist.StoreStatisticsForStore
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.launch

/**
 * 门店自检任务 门店统计
 */
class StatisticsForStoreBySelfCheckFragment :BaseFragment() {
    /**
     * Wraps storeData itself, so changes to that list appear once notifyDataSetChanged is called.
     */
    private lateinit var storeBySelfCheckAdapter:StoreStatisticsForStoreBySelfCheckAdapter
    /**
     * Page index sent with each request, starting at 0; it advances only after a non-empty page
     * arrives, so a failed or empty load asks for the same page again.
     */
    private var pageNum = 0
    private val storeData = ArrayList<StoreStatisticsForStore>()
    /**
     * finishStatus is rewritten by the radio group and read back in onSuccess to choose which
     * label to update.
     */
    private lateinit var requestParam:HashMap<String,String>
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_statistics_for_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData launches requests whose callbacks use the adapter, which is only assigned in
        // initView, so all three calls run here before any response is handled.
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // Casts the host to StoreStatisticsActivity for its task id; the list starts on unfinished
        // stores.
        requestParam = hashMapOf("cycleTaskId" to (activity as StoreStatisticsActivity).cTaskID, "finishStatus" to "UNFINISHED")
        getDate(true)
        getFinishStatusData()
    }

    private fun initView() {
        // Both labels read 0 until a count arrives.
        requireView().findViewById<RadioButton>(R.id.rb_complete_store_num).text = getString(R.string.str_complete_store_num).format(0)
        requireView().findViewById<RadioButton>(R.id.rb_incomplete_store_num).text = getString(R.string.str_incomplete_store_num).format(0)
        storeBySelfCheckAdapter = StoreStatisticsForStoreBySelfCheckAdapter(storeData)
        storeBySelfCheckAdapter.setEmptyView(NoContentLoadView(requireContext()).apply {
            this.setTxtVis(1)
            // Tapping the empty view reloads from the first page.
            this.setOnClickListener { resetDate() }
        })
        requireView().findViewById<RecyclerView>(R.id.rv_statistics_store).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = storeBySelfCheckAdapter
        }
    }

    private fun initListener() {
        // Any checked id other than the incomplete button means FINISHED; the list is then
        // reloaded from page 0.
        requireView().findViewById<RadioGroup>(R.id.rg_store).setOnCheckedChangeListener { group, checkedId ->
            requestParam["finishStatus"]  = if(checkedId != R.id.rb_incomplete_store_num){
                "FINISHED"
            }else{
                "UNFINISHED"
            }
            getDate(true)
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) = getDate()

            override fun onRefresh(refreshLayout: RefreshLayout) = getDate(true)
        })
    }

    /**
     * isClear resets paging, empties the list and clears the no-more-data flag, so load-more works
     * again after a previous end of list.
     */
    private fun getDate(isClear: Boolean = false) {
        if (isClear) {
            pageNum = 0
            storeData.clear()
            requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).setNoMoreData(false)
        }
        lifecycleScope.launch {
            request<PageListContainer<StoreStatisticsForStore>> {
                // Page size is 20; with pageNum 2 this asks for the third page.
                loader { RetrofitManager.retrofitServiceKt.getStoreStatisticsDataForStore(pageNum, 20, RetrofitManager.switchModelToBody(requestParam)) }
                onSuccess {data->
                    when (requestParam["finishStatus"]) {
                        "UNFINISHED" -> {
                            // Only the label of the status being listed is refreshed, from
                            // totalElements, with 0 if metadata is missing.
                            requireView().findViewById<RadioButton>(R.id.rb_incomplete_store_num).text = getString(R.string.str_incomplete_store_num).format(data.metadata?.totalElements?:0)
                        }
                        "FINISHED" -> {
                            requireView().findViewById<RadioButton>(R.id.rb_complete_store_num).text = getString(R.string.str_complete_store_num).format(data.metadata?.totalElements?:0)
                        }
                    }
                    // A null or empty page counts as the end of the list and goes to the elvis
                    // branch.
                    data.content?.takeIf { list ->
                        list.isNotEmpty()
                    }?.run {
                        storeData.addAll(this)
                        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).run {
                            when (this.state) {
                                RefreshState.Loading -> finishLoadMore()
                                RefreshState.Refreshing -> finishRefresh()
                                else -> {}
                            }
                        }
                        // After pages 0 and 1 have loaded, pageNum is 2.
                        pageNum++
                    } ?: requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).run {
                        if (state == RefreshState.Refreshing) finishRefresh()
                        // Ends a pending refresh, then marks no more data so load-more stops
                        // asking.
                        finishLoadMoreWithNoMoreData()
                    }
                    storeBySelfCheckAdapter.notifyDataSetChanged()
                }
                onError { _, _ ->
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).run {
                        when (this.state) {
                            // false reports the load as failed; pageNum is unchanged, so the next
                            // try repeats this page.
                            RefreshState.Loading -> finishLoadMore(false)
                            RefreshState.Refreshing -> finishRefresh(false)
                            else -> {}
                        }
                    }
                    // Redraws so a list cleared by isClear shows the empty view.
                    storeBySelfCheckAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * 获取当前任务已完成或未完成门店 数量
     */
    private fun getFinishStatusData() {
        lifecycleScope.launch {
            request<CycleCountModel> {
                loader { RetrofitManager.retrofitServiceKt.getStoreSelfCheckCycleCount((activity as StoreStatisticsActivity).cTaskID) }
                onSuccess {
                    // Sets both labels at once from the cycle counts, regardless of which tab is
                    // shown.
                    requireView().findViewById<RadioButton>(R.id.rb_incomplete_store_num).text = getString(R.string.str_incomplete_store_num).format(it.unfinishedCount)
                    requireView().findViewById<RadioButton>(R.id.rb_complete_store_num).text = getString(R.string.str_complete_store_num).format(it.finishedCount)
                }
            }
        }
    }

    private fun resetDate() {
        // autoRefresh returns false when it cannot start a refresh; in that case the list is
        // reloaded directly, otherwise onRefresh calls getDate(true).
        if (!requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).autoRefresh()) {
            getDate(true)
        }
    }

}
