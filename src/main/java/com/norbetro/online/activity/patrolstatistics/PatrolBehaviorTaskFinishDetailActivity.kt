/*
 * Shows a paged, sortable two-column table of each user's on-time finish rate for patrol tasks
 * over a date range, using filters from the base activity. Setup builds the sort header and wires
 * the listeners, then starts an automatic refresh. Both refresh and load-more end in
 * getFinishDetail, which runs the request off the main thread and appends the results on the UI
 * thread. dataList collects pages, pagingParams.page advances only when a full page arrives, and
 * refreshData resets both before fetching again. After every response, the header text and the
 * table are rebuilt from this shared state.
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
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionFinishDetailModel
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableWidget
import com.norbetro.online.widget.patrolstatistics.SortListTitle
import kotlinx.android.synthetic.main.activity_patrol_task_finish_detail.*
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatrolBehaviorTaskFinishDetailActivity : PatrolBehaviorDetailBaseActivity() {


    /**
     * Holds the rows from every page fetched since the last refresh, and only refreshData clears
     * it.
     */
    val dataList = ArrayList<PatrolActionFinishDetailModel>()

    /**
     * Set from the last response's metadata and shown in the header; it falls back to 0 when that
     * response has no metadata.
     */
    var totalUserConut = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {

        setContentView(R.layout.activity_patrol_task_finish_detail)
        EventBus.getDefault().register(this)
        initView()
        initListener()
        // The automatic refresh reaches refreshData through the listener registered in
        // initListener, so initListener must run before this line.
        findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().autoRefresh()

    }

    override fun initData() {

        super.initData()
        // Only this title gets a sort key, so clicks on the personnel column are ignored by the
        // sort listener.
        sortKeyMap.put(getString(R.string.str_finish_rate_of_plan), "FINISH_ON_TIME_RATE")
        sortKey = "FINISH_ON_TIME_RATE"

    }


    private fun initView() {

        // Each column weight of 2f matches the weights of the row items built in refreshTableList,
        // so the header and cells line up.
        val sortTitleList = arrayOf(
                SortConfig(getString(R.string.cruise_shop_personnel_xml), 2f),
                SortConfig(getString(R.string.str_finish_rate_of_plan), 2f, true)
        )
        list_title.show(sortTitleList)
        refreshTopView()
    }



   fun refreshTopView(){

        val showString = StringBuffer()
                .append(longToString(dateModel.startDateLong, "yyyy-MM-dd"))
                .append(getString(R.string.str_to_format))
                .append(longToString(dateModel.getSamedayEndlLongDate(), "yyyy-MM-dd"))
                .append(String.format(getString(R.string.sum_times_info_x), "" + totalUserConut))

        date_range.text = showString.toString()
    }

        private fun initListener() {

        list_title.onClickSortListener = object : SortListTitle.OnClickSortListener {
            override fun onClickSort(title: String, sortStatus: String) {

                // Titles missing from sortKeyMap leave the current sort unchanged and trigger no
                // reload.
                if (sortKeyMap.containsKey(title)) {

                    sortKey = sortKeyMap[title] ?: ""
                    sortType = sortStatus

                    refreshData()
                }


            }


        }


        table_widget.getSwipRefreshLay().setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {

                loadMore()

            }

            override fun onRefresh(refreshLayout: RefreshLayout) {

                refreshData()

            }
        })

    }


    private fun refreshData() {

        // Restarting at page 0 and dropping the old rows keeps a new sort order from being mixed
        // with rows fetched under the old one.
        pagingParams.page = 0
        dataList.clear()
        getFinishDetail()

    }

    private fun loadMore() {


        // Reuses the page number that the previous full response already advanced.
        getFinishDetail()

    }


    fun refreshTableList(){


        val tableList = ArrayList<List<PatrolTableRowItem>>()



        dataList.forEach {

            var dispayUserName = getString(R.string.unknown)

            // A user missing from nameMap keeps the unknown label, and a null mapped name becomes
            // an empty string.
            if (it.nameMap.containsKey(it.userId)){

                dispayUserName = it.nameMap[it.userId]?:""
            }

            tableList.add(listOf(

                    PatrolTableRowItem(dispayUserName, 2f, Gravity.START), PatrolTableRowItem(it.finishOnTimeRate.toString() + "%", 2f)


            ))

        }

        table_widget.setContentList(tableList)




    }




    fun packRequest(): RequestBody {

        val statisticQuery = PatrolActionStatisticQuery()
        statisticQuery.startTime = dateModel.startDateLong.toString()
        statisticQuery.endTime = dateModel.getSamedayEndlLongDate().toString()
        statisticQuery.orderColumn = sortKey
        statisticQuery.orderDirection = sortType
        statisticQuery.queryDimension = "USER"

       // Empty filter lists are left unset on the query instead of being sent.
       if (userIdList.isNotEmpty()){

           statisticQuery.userIds = userIdList
       }

        if (storeIdList.isNotEmpty()){

            statisticQuery.storeIds = storeIdList
        }

        if (groupIdList.isNotEmpty()){

            statisticQuery.groupIds = groupIdList
        }

        return RetrofitManager.switchModelToBody(statisticQuery)
    }

    private fun getFinishDetail() {

        doAsync {

            // Starts as an empty response, so a failed request produces no rows and a total of 0.
            var container = CommonResp<PageListContainer<PatrolActionFinishDetailModel>>()
            val retrofitCall = RetrofitManager.getRetrofitService().getPatrolFinishOnTimeDetail(packRequest(), pagingParams.page, pagingParams.size)

            try {
                container = RetrofitManager.transFormer(retrofitCall.execute())
            } catch (e: Exception) {
                // a failed request leaves the empty response in place
            }

            uiThread {

                // Both finish calls run because this same method handles both refresh and
                // load-more.
                table_widget.getSwipRefreshLay().finishRefresh()
            table_widget.getSwipRefreshLay().finishLoadMore()

                val pageResp = container.getData()
                val list = pageResp?.content?: emptyList()

                // A short page marks the end of the data. For example, with a page size of 20, a
                // response of 12 rows sets no-more-data and keeps the page number, while 20 rows
                // advance the page for the next loadMore.
                if (list.size < pagingParams.size) {

                    table_widget.getSwipRefreshLay().setNoMoreData(true)
                } else {

                    pagingParams.page++
                }
                dataList.addAll(list)
                totalUserConut= pageResp?.metadata?.totalElements?:0
            refreshTopView()
            refreshTableList()
            }

        }

    }


}
