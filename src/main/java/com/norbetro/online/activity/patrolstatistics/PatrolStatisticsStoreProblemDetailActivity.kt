/*
 * Shows a paged, sortable list of stores with their scoring-item and problem counts for one patrol
 * statistics query. Query parameters arrive in a sticky EventBus event, whose handler sets params,
 * runs the first load and only then attaches the sort and refresh listeners, since they all read
 * params. getStoreProblemList fetches the current page into storeProblemList, which the adapter
 * shares, and advances pagingParams.page until the last page. replaceStoreProblemList resets
 * paging for a fresh load from page zero.
 */
package com.norbetro.online.activity.patrolstatistics

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.adapter.patrolstatistics.PatrolStatisticsStoreProblemAdapter
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.PatrolStatisticsResultDetailEvent
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsStoreProblem
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateUtil
import com.norbetro.online.widget.SortListTitle2
import kotlinx.android.synthetic.main.activity_patrol_statistics_store_problem_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.displayMetrics

class PatrolStatisticsStoreProblemDetailActivity : BaseFragmentActivity() {
    /**
     * Zero-based page counter, advanced by the success handler and reset by
     * replaceStoreProblemList.
     */
    private val pagingParams = PagingParams(size = 20)
    private val storeProblemList = arrayListOf<PatrolStatisticsStoreProblem>()
    /**
     * Set only in onPatrolStatisticsDetail, so reading it before the event arrives throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var params :HashMap<String, Any>
    /**
     * The adapter is built on this same list instance, so clearing or adding rows and then calling
     * notifyDataSetChanged is how the view updates.
     */
    private val adapter = PatrolStatisticsStoreProblemAdapter(storeProblemList)
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_statistics_store_problem_detail)
        // Registration comes after setContentView because a pending sticky event can be delivered
        // during register, and its handler writes to views.
        EventBus.getDefault().register(this)
        initView()
    }

    private fun initView() {
        // The second and third configs carry the keys that come back as sortKey in
        // onClickSortByKey and are sent as orderColumn.
        val sortConfigs = arrayOf(
            SortConfig(getString(R.string.task_txt_shop), 1.5f),
            SortConfig(getString(R.string.all_scoring_items), 1.0f, true, "CHECK_ITEM_TOTAL"),
            SortConfig(getString(R.string.number_of_unqualified_scoring_items), 1.0f, true, "PROBLEM_ITEM")
        )
        list_title2.show(sortConfigs)
        refresh_rv.layoutManager = LinearLayoutManager(this)
        // Sizes are dp values converted to pixels and truncated, e.g. a 0.5dp line at density 3.0
        // is 1.5px, which becomes 1.
        val decoration = RecyclerViewItemDecoration.Builder(this)
            .color("#F0F0F0")
            .lastLineVisible(true)
            .paddingStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, displayMetrics).toInt())
            .paddingEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, displayMetrics).toInt())
            .thickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics).toInt())
            .create()
        refresh_rv.addItemDecoration(decoration)
        refresh_rv.adapter = adapter
    }

    private fun setListener() {
        // Any sort change reloads from page zero with the new order.
        list_title2.onClickSortListener = object : SortListTitle2.OnClickSortListener {
            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                params["orderDirection"] = sortStatus
                params["orderColumn"] = sortKey
                replaceStoreProblemList()
            }

        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                replaceStoreProblemList()
            }
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests pagingParams.page, which the previous success has already advanced to
                // the next unfetched page.
                getStoreProblemList()
            }

        })
    }

    private fun replaceStoreProblemList() {
        pagingParams.page = 0
        // Clears the end-of-data flag so load-more works again after a previous load reached the
        // last page.
        refresh_layout.setNoMoreData(false)
        getStoreProblemList()
    }

    private fun initData() {
        // The casts require the event to supply startTime and endTime as Long values.
        date_range.text = "${DateUtil.formatYMD(params["startTime"] as Long)}${getString(R.string.x_to)} ${DateUtil.formatYMD(params["endTime"] as Long)}"
        getStoreProblemList()
    }

    private fun getStoreProblemList() {
        // The dialog is closed in onHandleComplete.
        showWaitDialog()
        RetrofitManagerNew.getInstance().patrolStatisticsService
            .storeProblemRank(params, pagingParams.page, pagingParams.size)
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<PagingData<PatrolStatisticsStoreProblem>>(){
                override fun onHandleSuccess(data: PagingData<PatrolStatisticsStoreProblem>) {
                    store_count.text = String.format(getString(R.string.str_total_store_count), data.metadata.totalElements.toString())

                    // Page zero means a fresh load, so old rows are dropped; later pages append.
                    if (pagingParams.page == 0) {
                        storeProblemList.clear()
                    }
                    if (!data.empty) {
                        storeProblemList.addAll(data.content)
                    }
                    adapter.notifyDataSetChanged()

                    // With totalPages 3, page 0 advances to 1, page 1 advances to 2, and on page 2
                    // (2+1 == 3) load-more stops. A result with 0 or 1 page stops at once.
                    if (data.metadata.totalPages <= 1 || pagingParams.page + 1 == data.metadata.totalPages) {
                        refresh_layout.setNoMoreData(true)
                    } else {
                        pagingParams.page++
                    }
                }

                override fun onHandleComplete() {
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    refreshNoContentView()
                    cancleDialog()
                }

                override fun onHandleError(error: Throwable) {
                   refreshNoContentView()
                }

            })
    }

    /**
     * Chooses between the empty-state view and the list from the list contents alone, so it works
     * after both success and error.
     */
    private fun refreshNoContentView() {
        if (storeProblemList.isEmpty()) {
            no_content_view.initNocentView()
            no_content_view.setBgColor(Color.WHITE)
            no_content_view.visibility = View.VISIBLE
            refresh_rv.visibility = View.GONE
        } else {
            no_content_view.visibility = View.GONE
            refresh_rv.visibility = View.VISIBLE
        }
    }

    override fun onStop() {
        super.onStop()
        // Unregisters early when finishing; onDestroy checks isRegistered first, so the unregister
        // never runs twice.
        if (isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPatrolStatisticsDetail(events: PatrolStatisticsResultDetailEvent) {
        // Forces the store dimension and a default sort of check-item total descending.
        params = events.copy().params
        params["queryDimension"] = "STORE"
        params["orderColumn"] = "CHECK_ITEM_TOTAL"
        params["orderDirection"] = "DESC"

        // Loads first, then attaches listeners, because both need params set.
        initData()
        setListener()
    }
}
