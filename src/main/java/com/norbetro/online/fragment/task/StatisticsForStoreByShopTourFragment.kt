/*
 * Shows a paged list of stores for one cycle task, filtered by finish status, with the finished
 * and unfinished store counts shown as labels on two radio buttons. onViewCreated sets up the
 * request parameters and starts both requests before the views are wired. getDate pages through
 * results by sending requestParam to the server. All later reloads go through resetDate, which
 * starts the refresh layout's auto-refresh. The refresh layout's onRefresh callback then calls
 * getDate(true), which clears the list and starts again from page zero.
 */
package com.norbetro.online.fragment.task

import android.os.Bundle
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
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.task.StoreStatisticsActivity
import com.norbetro.online.adapter.task.StoreStatisticsForStoreByShopTourAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.task.StoreDetailForShopTourModel
import com.norbetro.online.model.tasklist.CycleCountModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.request
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.launch

class StatisticsForStoreByShopTourFragment : BaseFragment() {
    /**
     * Holds the rows of every page loaded so far, and the adapter renders this list. A reload
     * clears it; each successful non-empty page appends to it.
     */
    private val storeData = ArrayList<StoreDetailForShopTourModel>()
    private lateinit var storeAdapter: StoreStatisticsForStoreByShopTourAdapter
    private lateinit var requestParam: HashMap<String, String>

    /**
     * Zero-based index of the next page to request. For example, after two non-empty pages of 10
     * it is 2, so load-more asks for page 2.
     */
    private var pageNum = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_statistics_for_store, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initData runs before initView, so the first getDate must work before storeAdapter
        // exists. The success callback uses the adapter, so it relies on the response arriving
        // after initView has run.
        initData()
        initView()
        initListener()
    }

    private fun initData() {
        // Must be set before getDate because the loader reads it; the cast means the host must be
        // StoreStatisticsActivity.
        requestParam = hashMapOf("cycleTaskId" to (activity as StoreStatisticsActivity).cTaskID,
            "finishStatus" to "UNFINISHED")
        // The counts are fetched only here; refresh and status changes reload just the list.
        getDate(true)
        getFinishStatusData()
    }

    private fun initView() {
        requireView().findViewById<RadioButton>(R.id.rb_complete_store_num).also {
            // Placeholder count of 0 until getFinishStatusData fills in the real value.
            it.text = String.format(getString(R.string.str_complete_store_num),0)
        }
        requireView().findViewById<RadioButton>(R.id.rb_incomplete_store_num).also {
            it.text = String.format(getString(R.string.str_incomplete_store_num),0)
        }
        storeAdapter = StoreStatisticsForStoreByShopTourAdapter(requireContext(), storeData).also {
            it.setEmptyView(NoContentLoadView(requireContext()).apply {
                setTxtVis(1)
                // Tapping the empty view reloads the same way a pull-down does.
                setOnClickListener { resetDate() }
            })
        }
        requireView().findViewById<RecyclerView>(R.id.rv_statistics_store).also {
            it.layoutManager = LinearLayoutManager(requireContext())
            it.adapter = storeAdapter
        }
    }

    private fun initListener() {
        // Any checked id other than the incomplete button selects FINISHED.
        requireView().findViewById<RadioGroup>(R.id.rg_store).setOnCheckedChangeListener { _, checkid: Int ->
            //设置门店完成状态
            requestParam["finishStatus"] = if (checkid == R.id.rb_incomplete_store_num) "UNFINISHED" else "FINISHED"
            resetDate()
        }
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
            setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getDate()
                }

                override fun onRefresh(refreshLayout: RefreshLayout) {
                    // A pull-down or autoRefresh lands here, clearing the list and starting over
                    // from page 0.
                    getDate(true)
                }

            })
        }
    }

    /**
     * 根据完成状态获取门店数据
     */
    private fun getDate(isClear: Boolean = false) {
        if (isClear) {
            pageNum = 0
            storeData.clear()
            // Guarded because the first call comes from initData, before initView creates the
            // adapter.
            if (::storeAdapter.isInitialized) storeAdapter.notifyDataSetChanged()
        }
        lifecycleScope.launch {
            request<PageListContainer<StoreDetailForShopTourModel>> {
                loader {
                    RetrofitManager.retrofitServiceKt.getPatrolTaskCycleStatisticsDetailForStore(pageNum, 10,
                        RetrofitManager.switchModelToBody(requestParam))
                }
                onSuccess {
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
                        finishRefresh()
                    }
                    // A null or empty page means the end of the list. pageNum is left unchanged,
                    // and load-more is then marked as having no more data.
                    if (!it.content.isNullOrEmpty()) {
                        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
                            finishLoadMore()
                        }
                        storeData.addAll(it.content!!)
                        // Advances only after rows were added, so an empty page does not skip
                        // ahead.
                        pageNum++
                    } else {
                        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
                            finishLoadMoreWithNoMoreData()
                        }
                    }
                    storeAdapter.notifyDataSetChanged()
                }
                onError { code, msg ->
                    System.out.print(msg)
                    requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
                        // Both are finished as failed. pageNum is not changed, so the next
                        // load-more asks for the same page again.
                        finishRefresh(false)
                        finishLoadMore(false)
                    }
                }
            }
        }
    }

    private fun getFinishStatusData() {
        lifecycleScope.launch {
            request<CycleCountModel> {
                loader {
                    RetrofitManager.retrofitServiceKt.getPatrolTaskCycleCount(
                        (activity as StoreStatisticsActivity).cTaskID)
                }
                // Replaces the initial zero counts with the server totals for this cycle task.
                onSuccess { model ->
                    requireView().findViewById<RadioButton>(R.id.rb_incomplete_store_num).also {
                        it.text = String.format(getString(R.string.str_incomplete_store_num),
                            model.unfinishedCount)
                    }
                    requireView().findViewById<RadioButton>(R.id.rb_complete_store_num).also {
                        it.text = String.format(getString(R.string.str_complete_store_num),
                            model.finishedCount)
                    }
                }
            }
        }
    }

    /**
     * 重置全部
     */
    private fun resetDate() {
        requireView().findViewById<SmartRefreshLayout>(R.id.sr_statistics_store).apply {
            // Does not fetch directly: it triggers onRefresh, which calls getDate(true).
            autoRefresh()
        }
    }
}
