/*
 * Shows a paged table of patrol counts for one date range, grouped by store, region or patrol
 * staff, with the columns picked by showType. Setup fills the date label, the sort header and the
 * count label, installs the sort, dimension-dialog and pull-to-refresh listeners, and then starts
 * an automatic refresh. Every reload goes through refreshData or loadMore to getDetail. getDetail
 * builds the request from the current sortKey, sortType, queryDimention and id filters and runs it
 * on a single background thread. On the main thread it then appends the page to dataList, redraws
 * the rows and updates elementsCount.
 */
package com.norbetro.online.activity.patrolstatistics

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.model.SortConfig
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionCategory
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.SortListTitle2
import com.norbetro.online.widget.dialog.ListDialog
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableWidget
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.activity_task_category_detail.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

/**
 * 巡店行为-巡店类型详情
 */
class PatrolBehaviorTaskCategoryDetailActivity : PatrolBehaviorDetailBaseActivity() {
    /**
     * Total number of rows the server reports for the current query, taken from the response
     * metadata; it stays 0 until the first response arrives and is shown in the filter label.
     */
    var elementsCount = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_task_category_detail)
        EventBus.getDefault().register(this)
        initView()
        initListener()
        // Must come after initListener, because the automatic refresh reaches refreshData only
        // through the listener installed there.
        table_widget.getSwipRefreshLay().autoRefresh()
    }

    /**
     * Chooses the column group: 0 is task/non-task, 1 is real-time/video/on-site, 2 is
     * template/custom. Any other value leaves sortKey unchanged, shows no header and adds no table
     * rows.
     */
    var showType = 0

    override fun initData() {
        super.initData()
        showType = param.showType
        // Maps each column's display label to the server's column key; these are the same keys
        // used as sortKey values below.
        sortKeyMap[getString(R.string.inspection_with_task)] = "TASK_PATROL"
        sortKeyMap[getString(R.string.nontask_inspection)] = "FREE_PATROL"
        sortKeyMap[getString(R.string.realtime_inspection)] = "REAL_TIME_PATROL"
        sortKeyMap[getString(R.string.video_inspection)] = "VIDEO_PATROL"
        sortKeyMap[getString(R.string.onsite_store_inspection)] = "LIVE_PATROL"
        sortKeyMap[getString(R.string.inspection_with_template)] = "TEMPLATE_PATROL"
        sortKeyMap[getString(R.string.custom_inspection)] = "CUSTOM_PATROL"
    }

    private fun initView() {
        val stringBuffer = StringBuffer()
        // Builds a label of the start date, the localized separator and the end date, with both
        // dates formatted as yyyy-MM-dd.
        stringBuffer.append(dateModel.startDateLong.longToString("yyyy-MM-dd"))
                .append(getString(R.string.str_to_format))
                .append(dateModel.samedayEndlLongDate.longToString("yyyy-MM-dd"))
        date_range.text = stringBuffer.toString()

        // These three read showType and queryDimention as they stand now; the count label shows 0
        // until data arrives.
        resetSortKey()
        refreshSortTitleView()
        refreshTypeFilterView()
    }

    private fun initListener() {
        list_title.onClickSortListener = object : SortListTitle2.OnClickSortListener {
            override fun onClickSort(title: String, sortStatus: String) {
                super.onClickSort(title, sortStatus)
            }

            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                // The sort choice is stored in the fields that packRequest reads, then the list
                // reloads from page 0 so the new order applies to every page.
                this@PatrolBehaviorTaskCategoryDetailActivity.sortKey = sortKey
                this@PatrolBehaviorTaskCategoryDetailActivity.sortType = sortStatus
                refreshData()
            }
        }

        filter_type.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val listDialog = ListDialog.newInstance(arrayListOf(
                        getString(R.string.view_by_store),
                        getString(R.string.view_by_region),
                        getString(R.string.view_by_inspection_staff)))
                listDialog.show(supportFragmentManager, "ListDialog")
                listDialog.setOnItemClickListener(object : ListDialog.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // A position outside 0 to 2 keeps the old dimension but still resets the
                        // sort and reloads.
                        when (position) {
                            0 -> queryDimention = "STORE"
                            1 -> queryDimention = "GROUP"
                            2 -> queryDimention = "USER"
                        }
                        // The sort key goes back to the first counted column, the header's name
                        // column is relabelled for the new dimension, and the count label keeps
                        // the old elementsCount until the response replaces it.
                        resetSortKey()
                        refreshSortTitleView()
                        refreshTypeFilterView()
                        refreshData()
                    }
                })
            }
        })

        table_widget.getSwipRefreshLay().setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
    }

    /**
     * The default sort column for each showType is its first counted column, which is the second
     * SortConfig in refreshSortTitleView.
     */
    internal fun resetSortKey() {
        when (showType) {
            0 -> {
                //任务巡店 / 非任务巡店
                sortKey = "TASK_PATROL"
            }
            1 -> {
                //实时巡店 / 视频巡店 / 现场巡店
                sortKey = "REAL_TIME_PATROL"
            }
            2 -> {
                //模板巡店 / 自定义巡店
                sortKey = "TEMPLATE_PATROL"
            }
        }
    }

    internal fun refreshSortTitleView() {
        // Header text for the name column, keyed by dimension; an unknown dimension gives an empty
        // header.
        val filterValue = HashMap<String, String>()
        filterValue["STORE"] = getString(R.string.str_store)
        filterValue["GROUP"] = getString(R.string.x_region)
        filterValue["USER"] = getString(R.string.cruise_shop_personnel_xml)
        when (showType) {
            0 -> {
                list_title.show(arrayOf(
                        SortConfig(filterValue[queryDimention] ?: "", 2.0f),
                        SortConfig(getString(R.string.inspection_with_task), 1.0f, sortKey = "TASK_PATROL", isSort = true),
                        SortConfig(getString(R.string.nontask_inspection), 1.0f, isSort = true, sortKey = "FREE_PATROL")
                ))
            }
            // This group has four columns, so the name column narrows to 1.5, matching the row
            // weight used in refreshTableList.
            1 -> {
                list_title.show(arrayOf(
                        SortConfig(filterValue[queryDimention] ?: "", 1.5f),
                        SortConfig(getString(R.string.realtime_inspection), 1.0f, sortKey = "REAL_TIME_PATROL", isSort = true),
                        SortConfig(getString(R.string.video_inspection), 1.0f, isSort = true, sortKey = "VIDEO_PATROL"),
                        SortConfig(getString(R.string.onsite_store_inspection), 1.0f, isSort = true, sortKey = "LIVE_PATROL")
                ))
            }
            2 -> {
                list_title.show(arrayOf(
                        SortConfig(filterValue[queryDimention] ?: "", 2.0f),
                        SortConfig(getString(R.string.inspection_with_template), 1.0f, isSort = true, sortKey = "TEMPLATE_PATROL"),
                        SortConfig(getString(R.string.custom_inspection), 1.0f, isSort = true, sortKey = "CUSTOM_PATROL")
                ))
            }
        }
    }

    internal fun refreshTypeFilterView() {
        // An unknown dimension leaves the label text unchanged.
        when (queryDimention) {
            "STORE" -> {
                filter_type.text = String.format(getString(R.string.str_total_store_count), "$elementsCount")
            }
            "GROUP" -> {
                filter_type.text = String.format(getString(R.string.x_total_regions), "$elementsCount")
            }
            "USER" -> {
                filter_type.text = String.format(getString(R.string.sum_people), "$elementsCount")
            }
        }
    }

    internal fun refreshData() {
        // Starts again at page 0 with an empty list; the table is not redrawn until the response
        // arrives.
        pagingParams.page = 0
        dataList.clear()
        getDetail(true)
    }

    private fun loadMore() {
        getDetail()
    }

    /**
     * Rows loaded so far across all pages, in server order; the shown code changes it only on the
     * main thread.
     */
    val dataList = ArrayList<PatrolActionCategory>()

    /**
     * Grouping sent as queryDimension, one of STORE, GROUP or USER; it also decides which id
     * supplies each row's name.
     */
    var queryDimention = "STORE"

    internal fun refreshTableList() {
        val contentList = ArrayList<List<PatrolTableRowItem>>()
        dataList.forEach {

            // Falls back to the unknown text when nameMap lacks the row's id for the current
            // dimension; a key that is present with a null value gives an empty name.
            var name = getString(R.string.unknown)
            when (queryDimention) {
                "STORE" -> {
                    if (it.nameMap.containsKey(it.storeId)) {
                        name = it.nameMap[it.storeId] ?: ""
                    }
                }
                "GROUP" -> {
                    if (it.nameMap.containsKey(it.groupId)) {
                        name = it.nameMap[it.groupId] ?: ""
                    }
                }
                "USER" -> {
                    if (it.nameMap.containsKey(it.userId)) {
                        name = it.nameMap[it.userId] ?: ""
                    }
                }
            }

            // Counts are printed through toInt(), so any fraction is dropped: a value of 3.7 shows
            // as 3.
            when (showType) {
                0 -> {
                    contentList.add(listOf(PatrolTableRowItem(name, 2.0f, Gravity.START),
                            PatrolTableRowItem("${it.taskPatrol.toInt()}", 1.0f),
                            PatrolTableRowItem("${it.freePatrol.toInt()}", 1.0f))
                    )
                }
                1 -> {
                    contentList.add(listOf(PatrolTableRowItem(name, 1.5f, Gravity.START),
                            PatrolTableRowItem("${it.realTimePatrol.toInt()}", 1.0f),
                            PatrolTableRowItem("${it.videoPatrol.toInt()}", 1.0f),
                            PatrolTableRowItem("${it.livePatrol.toInt()}", 1.0f)))
                }
                2 -> {
                    contentList.add(listOf(PatrolTableRowItem(name, 2.0f, Gravity.START),
                            PatrolTableRowItem("${it.templatePatrol.toInt()}", 1.0f),
                            PatrolTableRowItem("${it.customPatrol.toInt()}", 1.0f)))
                }
            }
        }
        table_widget.setContentList(contentList)
    }

    internal fun packRequest(): RequestBody {
        val query = PatrolActionStatisticQuery()
        // The times are sent as the decimal text of the raw long values, not in the yyyy-MM-dd
        // form shown in the label.
        query.startTime = dateModel.startDateLong.toString()
        query.endTime = dateModel.samedayEndlLongDate.toString()
        query.orderColumn = sortKey
        query.orderDirection = sortType
        query.queryDimension = queryDimention
        // Empty id lists are not assigned, so those query fields keep their defaults.
        if (!storeIdList.isEmpty()) {
            query.storeIds = storeIdList
        }
        if (!groupIdList.isEmpty()) {
            query.groupIds = groupIdList
        }
        if (!userIdList.isEmpty()) {
            query.userIds = userIdList
        }

        return RetrofitManager.switchModelToBody(query)
    }

    /**
     * A single worker thread, so queued requests run one at a time in the order getDetail was
     * called.
     */
    private val singleThreadPool = Executors.newSingleThreadExecutor()

    private fun getDetail(refresh: Boolean = false) {
        // The page and the request body are captured on the calling thread, so later changes to
        // sort, dimension or page do not affect a request that is already queued.
        val page = pagingParams.page
        val requestBody = packRequest()
        doAsync(executorService = singleThreadPool) {
            // If the request throws, loading stops, the error is shown, and the list and count
            // stay as they were.
            var result = CommonResp<PageListContainer<PatrolActionCategory>>()
            var error: Exception? = null
            val response = RetrofitManager.getRetrofitService().getPatrolActionTypeDetail(requestBody, page, pagingParams.size)
            try {
                result = RetrofitManager.transFormer(response.execute())
            } catch (e: Exception) {
                error = e
            }

            // Anko runs this block on the main thread and skips it if the activity is no longer
            // available.
            uiThread {
                val failure = error
                if (failure != null) {
                    table_widget.getSwipRefreshLay().finishRefresh()
                    table_widget.getSwipRefreshLay().finishLoadMore()
                    toast(failure.message ?: failure.toString())
                    return@uiThread
                }

                // A second clear is needed here: a load-more queued before the refresh can finish
                // first on the single thread and append its page. Clearing at this point drops
                // that page, so a refresh shows only page 0.
                if (refresh) {
                    dataList.clear()
                }

                table_widget.getSwipRefreshLay().finishRefresh()
                table_widget.getSwipRefreshLay().finishLoadMore()

                val list = result.data?.content ?: emptyList()
                // A short page ends paging. With a page size of 20, a page of 20 items moves the
                // next page from 0 to 1, while 7 items mark no more data and leave the page
                // unchanged. An empty page also counts as short.
                if (list.size < pagingParams.size) {
                    table_widget.getSwipRefreshLay().setNoMoreData(true)
                } else {
                    pagingParams.page = page + 1
                }
                // Missing metadata resets the count to 0.
                elementsCount = result.data?.metadata?.totalElements ?: 0
                dataList.addAll(list)
                // The table is redrawn after appending, so it shows every loaded page.
                refreshTableList()
                refreshTypeFilterView()
            }
        }
    }
}
