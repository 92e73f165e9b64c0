/*
 * Shows a paged table of patrol counts and patrol durations per user, for the date range and id
 * filters held by the base activity. Sort-title clicks and pull-to-refresh call refreshData, which
 * resets paging, clears dataList and bumps requestSeq before fetching. Load-more fetches the next
 * page without any reset. getFinishDetail runs the request built by packRequest off the main
 * thread. Back on the UI thread it appends the page to dataList, advances pagingParams.page and
 * redraws both the table and the date-range header, while requestSeq lets it drop replies that
 * arrive after a newer refresh.
 */
package com.norbetro.online.activity.patrolstatistics

import android.os.Bundle
import android.view.Gravity
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.model.SortConfig
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionDuration
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.getDateStr
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.SortListTitle2
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import kotlinx.android.synthetic.main.activity_patrol_duration_detail.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatrolBehaviorDurationDetailActivity : PatrolBehaviorDetailBaseActivity() {

    /**
     * Rows gathered across loaded pages; only refreshData empties it, and refreshTableList renders
     * the whole list each time.
     */
    val dataList = ArrayList<PatrolActionDuration>()

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_duration_detail)
        EventBus.getDefault().register(this)
        initView()
        initListener()
    }

    override fun initData() {
        super.initData()
        dateModel = param.date
        //排序key
        sortKeyMap[getString(R.string.sum_inspection_times)] = "PATROL_TOTAL"
        sortKeyMap[getString(R.string.inspection_hours)] = "DURATION"
        // The default key matches column 1, which is the column checked in initView.
        sortKey = "PATROL_TOTAL"
    }

    private fun initView() {
        //初始化排序控件
        list_title.show(arrayOf(
            SortConfig(getString(R.string.cruise_shop_personnel_xml), 2F),
            SortConfig(getString(R.string.sum_inspection_times), 2F, true, "PATROL_TOTAL"),
            SortConfig(getString(R.string.inspection_hours), 2F, true, "DURATION")
        ))
        //初始化日期区间
        refreshTopView()
        //表格触发点击排序
        list_title.post {
            list_title.checkItem(1)
        }
    }

    /**
     * Total element count from the last accepted response; it stays 0 until one arrives, so the
     * header first shows zero.
     */
    var ansTotalCount = 0
    internal fun refreshTopView() {
        date_range.text = StringBuffer()
            .append(longToString(dateModel.startDateLong, "yyyy-MM-dd"))
            .append(getString(R.string.str_to_format))
            .append(longToString(dateModel.samedayEndlLongDate, "yyyy-MM-dd"))
            .append(String.format(getString(R.string.sum_times_info_x), ansTotalCount.toString()))
            .toString()
    }

    private fun initListener() {
        list_title.onClickSortListener = object : SortListTitle2.OnClickSortListener {
            override fun onClickSortByKey(key: String, sortStatus: String) {
                sortKey = key
                sortType = sortStatus
                refreshData()
            }
        }
        table_widget.getSwipRefreshLay().setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

        })
    }

    /**
     * Generation counter bumped by each refreshData, so replies to older requests, including
     * pending load-more pages, are ignored.
     */
    private var requestSeq = 0

    private fun refreshData() {
        pagingParams.page = 0
        dataList.clear()
        requestSeq++
        getFinishDetail()
    }

    /**
     * Uses the current page, which getFinishDetail advanced after the last full page arrived.
     */
    private fun loadMore() {
        getFinishDetail()
    }

    internal fun refreshTableList() {
        val tableList = ArrayList<List<PatrolTableRowItem>>()
        dataList.forEach {
            // unknown user unless the name map has an entry for the user id
            var name = getString(R.string.unknown)
            // A key that is present with a null value yields an empty name, not the unknown label.
            if (it.nameMap.containsKey(it.userId)) {
                name = it.nameMap[it.userId] ?: ""
            }
            // Cells follow the order and 2F weights of the three title columns; patrolTotal is
            // truncated by toInt.
            val itemList = listOf(
                PatrolTableRowItem(name, 2F, Gravity.START),
                PatrolTableRowItem(it.patrolTotal.toInt().toString(), 2F),
                PatrolTableRowItem(it.duration.toLong().getDateStr(), 2F)
            )
            tableList.add(itemList)
        }
        table_widget.setContentList(tableList)
    }

    internal fun packRequest(): RequestBody {
        val param_ = PatrolActionStatisticQuery()
        //时间
        param_.startTime = dateModel.startDateLong.toString()
        param_.endTime = dateModel.samedayEndlLongDate.toString()

        //排序
        param_.orderColumn = sortKey
        param_.orderDirection = sortType
        //统计纬度
        param_.queryDimension = "USER"
        //id列表
        if (userIdList.isNotEmpty()) param_.userIds = userIdList
        if (storeIdList.isNotEmpty()) param_.storeIds = storeIdList
        if (groupIdList.isNotEmpty()) param_.groupIds = groupIdList
        return RetrofitManager.switchModelToBody(param_)
    }

    private fun getFinishDetail() {
        // Snapshot of the generation this request belongs to, compared once the response is back
        // on the UI thread.
        val seq = requestSeq
        doAsync {
            var failed = false
            val dateModel_ = DateToolModel.getPastDay(100)
            val param_ = PatrolActionStatisticQuery()
            param_.startTime = dateModel_.startDateLong.toString()
            param_.endTime = dateModel_.samedayEndlLongDate.toString()
            var resp: CommonResp<PageListContainer<PatrolActionDuration>> = CommonResp()
            val call = RetrofitManager.getRetrofitService().getPatrolActionDuration(packRequest(), pagingParams.page, pagingParams.size)
            try {
                // If the call throws, the indicators are closed and the current rows, paging and
                // total count are kept as they are.
                resp = RetrofitManager.transFormer(call.execute())
            } catch (e: Exception) { failed = true }
            uiThread {
                // A stale reply neither closes the indicators nor touches the data; the newer
                // request handles both.
                if (seq != requestSeq) return@uiThread
                table_widget.getSwipRefreshLay().finishRefresh()
                table_widget.getSwipRefreshLay().finishLoadMore()
                if (failed) return@uiThread
                val list = resp.data?.content ?: listOf()
                // A short page ends paging. With size 20, a 20-row reply moves page 0 to 1, while
                // a 7-row reply sets no-more-data and keeps the page.
                if (list.size < pagingParams.size) {
                    table_widget.getSwipRefreshLay().setNoMoreData(true)
                } else {
                    pagingParams.page++
                }
                dataList.addAll(list)
                // The total comes from server metadata, not from dataList size, so the header
                // counts every matching row, including pages not yet loaded.
                ansTotalCount = resp.data?.metadata?.totalElements ?: 0
                refreshTableList()
                refreshTopView()
            }
        }
    }

}
