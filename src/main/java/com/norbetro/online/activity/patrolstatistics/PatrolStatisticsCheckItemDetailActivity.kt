/*
 * Shows a paged, sortable ranking of check items for a statistics query that arrives as a sticky
 * event. Setup registers with the event bus. The event supplies the query map and sets the default
 * dimension and sort. It then fills the date range, requests the first page and attaches the sort
 * and refresh listeners. Sorting and pull-to-refresh reset paging to page zero and refetch, while
 * load-more asks for the next page. Each response updates the shared list that the adapter draws.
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
import com.norbetro.online.adapter.patrolstatistics.PatrolStatisticsCheckItemAdapter
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.PatrolStatisticsResultDetailEvent
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsCheckItem
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateUtil
import com.norbetro.online.widget.SortListTitle2
import kotlinx.android.synthetic.main.activity_patrol_statistics_check_item_detail.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.displayMetrics

class PatrolStatisticsCheckItemDetailActivity : BaseFragmentActivity() {
    /**
     * Page counter shared by first load, refresh and load-more: a successful response advances it,
     * and replaceCheckItemList resets it to zero.
     */
    private val pagingParams = PagingParams(size = 20) //查询条件
    /**
     * The adapter holds this same list instance, so changing it and calling notifyDataSetChanged
     * is how rows reach the screen.
     */
    private val checkItemList = arrayListOf<PatrolStatisticsCheckItem>()
    private val adapter = PatrolStatisticsCheckItemAdapter(checkItemList)
    /**
     * Assigned only in onPatrolStatisticsDetail, so every method that reads it must run after that
     * event has been handled.
     */
    private lateinit var params: java.util.HashMap<String, Any>
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_statistics_check_item_detail)
        // If a sticky event of the subscribed type was already posted, registering delivers it at
        // once on the main thread.
        EventBus.getDefault().register(this)
        initView()
    }

    /**
     * Unregister only when finishing or being recreated for a configuration change, so an
     * activity that is merely stopped keeps its subscription.
     */
    override fun onStop() {
        super.onStop()
        if (isFinishing || isChangingConfigurations) {
            EventBus.getDefault().unregister(this)
        }
    }

    private fun initView() {
        //左侧不排序
        val listConfig = arrayOf(
            SortConfig(getString(R.string.txt_check_entry), 2.5F),
            SortConfig(getString(R.string.total_items), 1.5F, true, "CHECK_ITEM_TOTAL"),
            SortConfig(getString(R.string.number_of_disqualifications), 1.5F, true, "PROBLEM_ITEM")
        )
        // The first column passes no sort key, so only the two count columns can drive a re-sort.
        list_title.show(listConfig)
        refresh_rv.layoutManager = LinearLayoutManager(this)
        // Sizes are converted from dp and truncated to whole pixels; at density 3 the insets are
        // 42px and the divider 1px.
        refresh_rv.addItemDecoration(
            RecyclerViewItemDecoration.Builder(this)
                .color("#F0F0F0")
                .lastLineVisible(true)
                .paddingStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14F, displayMetrics).toInt())
                .paddingEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14F, displayMetrics).toInt())
                .thickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, displayMetrics).toInt()).create()
        )
        refresh_rv.adapter = adapter
    }


    private fun setListener() {
        list_title.onClickSortListener = object : SortListTitle2.OnClickSortListener {
            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                // A new sort overwrites both direction and column, then reloads from page zero so
                // earlier pages in another order are dropped.
                params["orderDirection"] = sortStatus
                params["orderColumn"] = sortKey
                replaceCheckItemList()
            }
        }
        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                this@PatrolStatisticsCheckItemDetailActivity.getCheckItemList()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                replaceCheckItemList()
            }
        })
    }

    private fun initData() {
        // startTime and endTime must be Long values in the event map, or the casts throw.
        date_range.text = StringBuilder().append(DateUtil.formatYMD(params["startTime"] as Long)).append(getString(R.string.x_to)).append(DateUtil.formatYMD(params["endTime"] as Long)).toString()
        getCheckItemList()
    }

    private fun getCheckItemList() {
        this.showWaitDialog()
        RetrofitManagerNew.getInstance().patrolStatisticsService.checkItemRank(params, pagingParams.page, pagingParams.size)
            .compose(ObservableThreadSwitch()).`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<PagingData<PatrolStatisticsCheckItem>>() {
                override fun onHandleError(error: Throwable) {
                    refreshNoContentView()
                }

                override fun onHandleSuccess(data: PagingData<PatrolStatisticsCheckItem>) {
                    // The count comes from the server metadata, not the list size, so it shows the
                    // full total while only some pages are loaded.
                    check_item_count.text = java.lang.String.format(this@PatrolStatisticsCheckItemDetailActivity.getString(R.string.total_x_socring_items), data.metadata.totalElements.toString())

                    // Page zero marks a fresh query, so old rows are cleared before appending.
                    if (pagingParams.page == 0) {
                        checkItemList.clear()
                    }
                    if (!data.empty) {
                        checkItemList.addAll(data.content)
                    }
                    adapter.notifyDataSetChanged()
                    // With totalPages 3, page 0 advances to 1 and page 1 advances to 2; at page 2
                    // the test 3 < 3 fails and load-more is switched off. With totalPages 0 or 1
                    // it is switched off at once.
                    if (data.metadata.totalPages != 1 && pagingParams.page + 1 < data.metadata.totalPages) {
                        //分页参数,下一页
                        pagingParams.page += 1
                    } else {
                        refresh_layout.setNoMoreData(true)
                    }
                }

                override fun onHandleComplete() {
                    // Both indicators are finished because the same request serves refresh and
                    // load-more.
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    refreshNoContentView()
                    this@PatrolStatisticsCheckItemDetailActivity.cancleDialog()
                }
            })
    }

    private fun refreshNoContentView() {
        if (checkItemList.isEmpty()) { //没有检查项数据
            no_content_view.initNocentView()
            no_content_view.setBgColor(Color.WHITE)
            no_content_view.visibility = View.VISIBLE
            refresh_rv.visibility = View.GONE
        } else {
            no_content_view.visibility = View.GONE
            refresh_rv.visibility = View.VISIBLE
        }
    }

    private fun replaceCheckItemList() {
        pagingParams.page = 0
        // Re-enables load-more that an earlier last-page response turned off.
        refresh_layout.setNoMoreData(false)
        getCheckItemList()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPatrolStatisticsDetail(events: PatrolStatisticsResultDetailEvent) {
        // The defaults below replace any dimension and sort that came with the event.
        this.params = events.copy().params
        //默认是 门店维度
        this.params["queryDimension"] = "STORE"
        //默认查询条件  按检查项 展示
        this.params["orderColumn"] = "CHECK_ITEM_TOTAL"
        //默认查询条件  降序排列
        this.params["orderDirection"] = "DESC"
        // initData runs before setListener, so the first request is sent before any refresh or
        // sort listener exists.
        initData()
        setListener()
    }
}
