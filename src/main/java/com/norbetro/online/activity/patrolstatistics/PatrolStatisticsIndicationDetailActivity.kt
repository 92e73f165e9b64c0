/*
 * Shows a paged, sortable list of patrol statistics indicators for a date range. It has an
 * inspection-results tab and a rectification tab, and each can be viewed by store or region, plus
 * by staff on the rectification tab. The filter parameters arrive in a sticky EventBus event. Its
 * handler sets the default dimension and sort order, shows the date range, loads page 0 and only
 * then installs the listeners. Each listener edits the shared params map and calls
 * replaceIndicationList, which resets paging. getIndicationList then fetches the page at
 * pagingParams.page into indicationList, which both adapters read.
 */
package com.norbetro.online.activity.patrolstatistics

import android.graphics.Color
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RadioGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.adapter.patrolstatistics.PatrolStatisticsReformIndicatorAdapter
import com.norbetro.online.adapter.patrolstatistics.PatrolStatisticsStoreIndicatorAdapter
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.event.PatrolStatisticsResultDetailEvent
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.patrolstatistics.PatrolStatisticsMainIndicators
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateUtil
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SortListTitle2
import com.norbetro.online.widget.dialog.ListDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.displayMetrics

/**
 * 分析页指标详情
 */
class PatrolStatisticsIndicationDetailActivity : BaseAppCompatActivity() {

    /** 当前页面tab*/
    private var currentTab: String = ""

    /**过滤参数*/
    private lateinit var params: HashMap<String, Any>

    /**
     * Pages are zero-based. initData and replaceIndicationList reset the page to 0, and a
     * successful response that is not the last page increments it.
     */
    private val pagingParams = PagingParams(size = 20)

    /** 排序 */
    private lateinit var xdTitles: Array<SortConfig>


    /** 整改排序 */
    private lateinit var zgTitles: Array<SortConfig>

    /**
     * Both adapters share this one list, so swapping adapters on a tab change moves no data. A
     * page-0 response clears and refills it, and isShow() decides which adapter is notified.
     */
    private val indicationList: ArrayList<PatrolStatisticsMainIndicators> = ArrayList()
    val storeAdapter = PatrolStatisticsStoreIndicatorAdapter(indicationList)
    val reformAdapter = PatrolStatisticsReformIndicatorAdapter(indicationList)

    /**
     * The layout is inflated before register() because a pending sticky MAIN event posted to a
     * main-thread subscriber is delivered inside register(). Its handler already calls
     * findViewById.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_statistics_indication_detail)
        EventBus.getDefault().register(this)
        currentTab = getString(R.string.store_inspection_results)
        intiView()
    }

    /**
     * 页面结束时注销事件
     */
    override fun onStop() {
        super.onStop()
        // Unregisters while finishing. onDestroy checks isRegistered first so it does not
        // unregister a second time.
        if (this.isFinishing) {
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    private fun intiView() {
       // Result-tab columns. The first column has no sort key. SCORE_RATE matches the default
       // orderColumn set by onIndicationDetail and by the result-tab listener.
       xdTitles = arrayOf(
            SortConfig(getString(R.string.x_name), 2F),
            SortConfig(getString(R.string.score_rate), 1.1F, true, "SCORE_RATE"),
            SortConfig(getString(R.string.proportion_of_unqualified_scoring_items), 2.5F, true, "PROBLEM_ITEM_RATE")
        )

       // Rectification-tab columns. RECTIFY_RATE is the default orderColumn set when that tab is
       // checked.
       zgTitles = arrayOf(
            SortConfig(getString(R.string.x_name), 2F),
            SortConfig(getString(R.string.rectification_rate), 1.1F, true, "RECTIFY_RATE"),
            SortConfig(getString(R.string.rectification_completion_rate), 2F, true, "RECTIFY_DONE_RATE")
        )

        // The header starts with result-tab columns to match the initial currentTab and
        // storeAdapter.
        findViewById<SortListTitle2>(R.id.list_title).show(xdTitles)
        findViewById<RecyclerView>(R.id.refresh_rv).layoutManager = LinearLayoutManager(this)
        //添加分割线
        val decoration = RecyclerViewItemDecoration.Builder(this)
            .color("#F0F0F0")
            .lastLineVisible(true)
            .paddingStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14F, displayMetrics).toInt())
            .paddingEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14F, displayMetrics).toInt())
            .thickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5F, displayMetrics).toInt())
            .create()
        // Converts dp to whole pixels. At density 3, the 14dp padding becomes 42px and the 0.5dp
        // line becomes 1.5, truncated to 1px.
        findViewById<RecyclerView>(R.id.refresh_rv).addItemDecoration(decoration)
        findViewById<RecyclerView>(R.id.refresh_rv).adapter = storeAdapter
        // Both adapters start on the store dimension, matching the queryDimension STORE default.
        storeAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_STORE
        reformAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_STORE
    }

    /**
     * 显示日期范围并加载第一页数据
     */
    private fun initData() {
        // Requires params to hold startTime and endTime as Long values, or the casts throw. It is
        // only reached after onIndicationDetail has set params.
        findViewById<TextView>(R.id.date_range).text = DateUtil.formatYMD(params["startTime"] as Long) + getString(
                    R.string.x_to
                  ) + DateUtil.formatYMD(params["endTime"] as Long)
        // Starting at page 0 makes the success handler clear any previous rows before adding the
        // new ones.
        pagingParams.page = 0
        getIndicationList()
    }

    /**
     *
     *  监听 排序事件，tab 事件，dailog 选项 事件，上啦刷新ui 事件
     */
    private fun setListener() {

        /** 排序监听 */
        findViewById<SortListTitle2>(R.id.list_title).onClickSortListener = object :
            SortListTitle2.OnClickSortListener {
            // This title-based callback only defers to the interface default. Sorting is driven by
            // onClickSortByKey.
            @Deprecated("abandon")
            override fun onClickSort(title: String, sortStatus: String) {
                super.onClickSort(title, sortStatus)
            }

            @Suppress("DEPRECATION")
            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                // The header's key and direction go straight into the query. The list reloads from
                // page 0 because the order of earlier pages has changed.
                params["orderDirection"] = sortStatus
                params["orderColumn"] = sortKey
                replaceIndicationList()
            }
        }


        //选择 查看方式。 默认有门店、区域两种，整改结果tab下增加 人员；列表参数的queryDimension对应修改
        findViewById<TextView>(R.id.store_count).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                // Label indexes match the when branches below: 0 is store, 1 is region, and 2 is
                // staff, which is added only on the rectification tab.
                val labels: ArrayList<String> = arrayListOf(getString(R.string.view_by_store), getString(R.string.view_by_region))
                if (this@PatrolStatisticsIndicationDetailActivity.isShow()) {
                    labels.add(getString(R.string.view_by_inspection_staff))
                }
                // Builds a new dialog on each click. The item listener is attached after show().
                var listDialog = ListDialog.newInstance(labels)
                listDialog.show(supportFragmentManager, "ListDialog")

                listDialog.setOnItemClickListener(object : ListDialog.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        when (position) {
                            0 -> {
                                params["queryDimension"] = "STORE"
                                storeAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_STORE
                                reformAdapter.dimension = PatrolStatisticsReformIndicatorAdapter.DIMENSION_STORE
                            }
                            1 -> {
                                params["queryDimension"] = "GROUP"
                                storeAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_GROUP
                                reformAdapter.dimension = PatrolStatisticsReformIndicatorAdapter.DIMENSION_GROUP
                            }
                            2 -> {
                                // Re-checks the tab at selection time. If this fails, position 2
                                // leaves the dimension as it was, but the list still reloads
                                // below.
                                if (this@PatrolStatisticsIndicationDetailActivity.isShow()) {
                                    params["queryDimension"] = "USER"
                                    storeAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_USER
                                    reformAdapter.dimension = PatrolStatisticsReformIndicatorAdapter.DIMENSION_USER
                                }
                            }
                        }
                        // Every selection reloads from the first page, even when the dimension is
                        // unchanged.
                        replaceIndicationList()
                    }
                })
            }
        })


        /** 刷新 监听 */
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setOnRefreshLoadMoreListener(
            object : OnRefreshLoadMoreListener {
                // Load-more reuses the page number that the previous success already advanced. It
                // does not reset paging.
                override fun onLoadMore(refreshLayout: RefreshLayout) {
                    getIndicationList()
                }

                // Pull-to-refresh resets the page and the no-more-data flag before fetching.
                override fun onRefresh(refreshLayout: RefreshLayout) {
                    replaceIndicationList()
                }
            }
        )


        //tab switch
        findViewById<RadioGroup>(R.id.patrol_statistics_indication_detail_tab).setOnCheckedChangeListener(
            object : RadioGroup.OnCheckedChangeListener {
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    when (checkedId) {

                        // currentTab is set before the reload so the success handler's isShow()
                        // notifies reformAdapter. queryDimension is kept, including USER.
                        R.id.patrol_shop_statistics_tab_rb_rectification -> {
                            currentTab = getString(R.string.rectification_reuslts)
                            findViewById<SortListTitle2>(R.id.list_title).show(zgTitles)
                            params["orderColumn"] = "RECTIFY_RATE"
                            params["orderDirection"] = "DESC"
                            findViewById<RecyclerView>(R.id.refresh_rv).adapter = reformAdapter
                            replaceIndicationList()
                        }
                        R.id.patrol_shop_statistics_tab_rb_result -> {
                            currentTab = getString(R.string.inspection_results)
                            findViewById<SortListTitle2>(R.id.list_title).show(xdTitles)
                            // The result tab offers no staff view, so a USER dimension falls back
                            // to STORE, and both adapters follow, before reloading.
                            if (params["queryDimension"] == "USER") {
                                params["queryDimension"] = "STORE"
                                storeAdapter.dimension = PatrolStatisticsStoreIndicatorAdapter.DIMENSION_STORE
                                reformAdapter.dimension = PatrolStatisticsReformIndicatorAdapter.DIMENSION_STORE
                            }
                            params["orderColumn"] = "SCORE_RATE"
                            params["orderDirection"] = "DESC"
                            findViewById<RecyclerView>(R.id.refresh_rv).adapter = storeAdapter
                            replaceIndicationList()
                        }
                    }
                }
            })
    }

    /**
     * 判断是否显示人员视图
     */
    fun isShow(): Boolean {
        // Returns true only when currentTab equals the rectification string. The initial
        // store_inspection_results value and inspection_results both count as the result tab.
        if (currentTab == getString(R.string.rectification_reuslts)) {
            return true
        }
        return false
    }

    /**
     * 获取指标详情 列表
     */
    private fun getIndicationList() {

        // Sends the whole params map with the current page and size. AutoDispose ties the
        // subscription to this activity's lifecycle, so a response after disposal never reaches
        // the handlers.
        RetrofitManagerNew.instance.getPatrolStatisticsService().mainIndicatorsDetail(
            params, pagingParams.page, pagingParams.size
        )
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object : CommonObserver<PagingData<PatrolStatisticsMainIndicators>>() {
                override fun onHandleSuccess(data: PagingData<PatrolStatisticsMainIndicators>) {
                    // The count label depends on the dimension. For example, 57 total elements
                    // become the formatted store, region or people text. Any other queryDimension
                    // leaves the label unchanged.
                    if (params["queryDimension"] == "STORE") {
                        findViewById<TextView>(R.id.store_count).text = String.format(
                            getString(R.string.str_total_store_count), data.metadata.totalElements.toString()
                        )
                    } else if (params["queryDimension"] == "GROUP") {

                        findViewById<TextView>(R.id.store_count).text = String.format(
                            getString(R.string.x_total_regions), data.metadata.totalElements.toString()
                        )
                    } else if (params["queryDimension"] == "USER") {

                        findViewById<TextView>(R.id.store_count).text = String.format(
                            getString(R.string.sum_people), data.metadata.totalElements.toString()
                        )
                    }

                    // An empty first page is still applied so the stale rows are cleared. An empty
                    // later page leaves the list untouched.
                    if (!data.empty || pagingParams.page == 0) {

                        if (pagingParams.page == 0) {
                            indicationList.clear()
                        }
                        indicationList.addAll(data.content)
                        if (!isShow()) storeAdapter.notifyDataSetChanged()
                        else reformAdapter.notifyDataSetChanged()
                    }

                    // With totalPages 3, pages 0 and 1 advance the counter, and page 2 gives
                    // 2+1==3, which marks no more data. With totalPages 0, neither test holds, so
                    // the page advances to 1.
                    if (data.metadata.totalPages == 1 || pagingParams.page + 1 == data.metadata.totalPages) {
                        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(true)
                    } else {
                        pagingParams.page++
                    }
                }

                override fun onHandleComplete() {
                    // Ends both the refresh and load-more indicators, whichever one started the
                    // request.
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishRefresh()
                    findViewById<SmartRefreshLayout>(R.id.refresh_layout).finishLoadMore()
                    refreshNoContentView()
                }

                // On error the list is unchanged, so only the empty-view state is refreshed.
                override fun onHandleError(error: Throwable) {
                    refreshNoContentView()
                }
            })
    }

    /**
     * 刷新无内容视图
     */
    private fun refreshNoContentView() {
        // Visibility follows the shared list, not the last response. A failed reload therefore
        // keeps the earlier rows on screen.
        if (indicationList.isEmpty()) {
            findViewById<NoContentLoadView>(R.id.no_content_view).initNocentView()
            findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(Color.WHITE)
            findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
            findViewById<RecyclerView>(R.id.refresh_rv).visibility = View.GONE

        } else {
            findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
            findViewById<RecyclerView>(R.id.refresh_rv).visibility = View.VISIBLE

        }
    }

    /**
     * 重新加载列表数据
     */
    fun replaceIndicationList() {
        // Paging and the no-more-data flag reset at once. The old rows stay until the page-0
        // response clears them.
        pagingParams.page = 0
        findViewById<SmartRefreshLayout>(R.id.refresh_layout).setNoMoreData(false)
        getIndicationList()
    }

    /**
     * Sticky, so an event posted before this activity registered is still delivered to it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onIndicationDetail(events: PatrolStatisticsResultDetailEvent) {
        // Writes the default dimension and sort order into the map taken from the event before any
        // request uses it.
        params = events.copy().params
        params["queryDimension"] = "STORE"
        params["orderColumn"] = "SCORE_RATE"
        params["orderDirection"] = "DESC"
        initData()
        // Listeners are installed only here, after params exists, because every listener reads or
        // writes the lateinit map. A later event resets the defaults and reinstalls the listeners,
        // replacing the earlier ones.
        setListener()
    }
}
