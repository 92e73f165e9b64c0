package com.norbetro.online.activity.patrolstatistics

import android.os.Bundle
import android.view.Gravity
import android.widget.RadioGroup
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.model.SortConfig
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolActionStatisticQuery
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolCoverDetail
import com.norbetro.online.util.longToString
import com.norbetro.online.widget.SortListTitle2
import com.norbetro.online.widget.patrolstatistics.PatrolTableRowItem
import com.norbetro.online.widget.patrolstatistics.PatrolTableWidget
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Lists stores covered or not covered by patrols in the chosen date range; currentIndex picks the
 * endpoint and the table layout.
 */
class PatrolBehaviorStoreCoverageDetailActivity : PatrolBehaviorDetailBaseActivity() {

    companion object{
        private  const val INDEX_COVER = 0
        private  const val INDEX_NOT_COVER = 1

    }

    private var currentIndex = INDEX_COVER
    var totalStoreConut:Int = 0
    var dataList:ArrayList<PatrolCoverDetail> = arrayListOf()
    private var requestGeneration = 0

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_coverage_detail)
        // Registered with EventBus here, so a matching unregister is needed when the activity is
        // destroyed.
        EventBus.getDefault().register(this)
        intiView()
        setListener()
        // Listeners are attached first so that autoRefresh reaches onRefresh and loads the first
        // page.
        findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().autoRefresh()
    }

    override fun initData() {
        super.initData()

        // Keys are the displayed column titles and values are the server sort columns; the default
        // sortKey must be one of these values.
        sortKeyMap[getString(R.string.last_inspect_date)] = "LAST_PATROL_TIME"
        sortKeyMap[getString(R.string.completed_inspections)] = "PATROL_TOTAL"

        sortKey = "LAST_PATROL_TIME"
    }

    private fun intiView(){
        findViewById<SortListTitle2>(R.id.list_title).show(
            arrayOf(
                SortConfig(
                    getString(R.string.shop),
                    1.8f
                ),
                SortConfig(
                    getString(R.string.last_inspect_date),
                    2.2f,
                    isSort = true,
                    sortKey = "LAST_PATROL_TIME"
                ),
                SortConfig(
                    getString(R.string.completed_inspections),
                    1.5f,
                    isSort = true,
                    sortKey = "PATROL_TOTAL"
                )
            ))
        refreshTopView()
    }

    /**
     * Builds the header from the start date, the separator string, the end date and the x_stores
     * text filled with totalStoreConut.
     */
    internal fun refreshTopView(){
        val builder = StringBuffer()
        builder.append(longToString(dateModel.startDateLong, "yyyy-MM-dd"))
            .append(getString(R.string.str_to_format))
            .append(longToString(dateModel.samedayEndlLongDate, "yyyy-MM-dd"))
            .append(String.format(getString(R.string.x_stores), totalStoreConut.toString()))

        findViewById<TextView>(R.id.date_range).text = builder.toString()
    }

    private fun setListener(){
        findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().setOnRefreshLoadMoreListener(object :
            OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadMore()
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                refreshData()
            }
        })
        findViewById<SortListTitle2>(R.id.list_title).onClickSortListener = object :
            SortListTitle2.OnClickSortListener{
            // A new sort order invalidates the loaded pages, so the list reloads from page 0.
            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                sortType = sortStatus
                this@PatrolBehaviorStoreCoverageDetailActivity.sortKey = sortKey
                refreshData()
            }
        }
        findViewById<RadioGroup>(R.id.patrol_statistics_indication_detail_tab).setOnCheckedChangeListener(object :
            RadioGroup.OnCheckedChangeListener{
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when(checkedId){
                    R.id.coverage_done ->{
                        currentIndex = INDEX_COVER
                        // Column weights here must match the row weights in refreshView, or the
                        // headers and cells will not line up.
                        findViewById<SortListTitle2>(R.id.list_title).show(
                            arrayOf(
                                SortConfig(
                                    getString(R.string.shop),
                                    1.8f
                                ),
                                SortConfig(
                                    getString(R.string.last_inspect_date),
                                    2.2f,
                                    isSort = true,
                                    sortKey = "LAST_PATROL_TIME"
                                ),
                                SortConfig(
                                    getString(R.string.completed_inspections),
                                    1.5f,
                                    isSort = true,
                                    sortKey = "PATROL_TOTAL"
                                )
                            ))
                        // Each tab starts over with LAST_PATROL_TIME descending, whatever sort the
                        // other tab had.
                        resetSortParm()
                        refreshData()
                    }
                    R.id.coverage_todo ->{
                        currentIndex = INDEX_NOT_COVER
                        findViewById<SortListTitle2>(R.id.list_title).show(
                            arrayOf(
                                SortConfig(
                                    getString(R.string.shop),
                                    2.0f
                                ),
                                SortConfig(
                                    getString(R.string.last_inspect_date),
                                    2.0f,
                                    isSort = true,
                                    sortKey = "LAST_PATROL_TIME"
                                )
                            ))
                        resetSortParm()
                        refreshData()
                    }
                }
            }
        })
    }

    /**
     * Keep in step with the default sortKey set in initData.
     */
    private fun resetSortParm(){
        sortKey = "LAST_PATROL_TIME"
        sortType = "DESC"
    }

    /**
     * Page, list and the no-more-data flag are all reset, or new results would be appended to old
     * rows and load-more could stay disabled.
     */
    private fun refreshData(){
        requestGeneration++
        pagingParams.page = 0
        dataList.clear()
        findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().resetNoMoreData()
        loadData()
    }

    private fun loadMore(){
        loadData()
    }

    private fun loadData(){
        if (currentIndex == INDEX_COVER){
            getCoverdDetail()
        }else{
            getNotCoverDetail()
        }
    }

    /**
     * Rebuilds the whole table from dataList, which holds every page loaded since the last
     * refresh.
     */
    internal fun refreshView(){
        val contentList = mutableListOf<List<PatrolTableRowItem>>()
        dataList.forEach {
            // A store id mapped to null shows as an empty name; only an id missing from nameMap
            // shows as unknown.
            val name = if (it.nameMap.containsKey(it.storeId)){
                it.nameMap[it.storeId]?: ""
            }else{
                getString(R.string.unknown)
            }
            // A zero or negative timestamp means no patrol and is shown as "--".
            val lastCheckTime = if (it.lastPatrolTime > 0L){
                longToString(it.lastPatrolTime, "yyyy-MM-dd")
            }else{
                "--"
            }
            if (currentIndex == INDEX_COVER){
                contentList.add(listOf(PatrolTableRowItem(name, 1.8f, Gravity.START),
                    PatrolTableRowItem(lastCheckTime, 2.2f),
                    PatrolTableRowItem(it.patrolTotal.toInt().toString(), 1.5f)))
            }else{
                contentList.add(listOf(PatrolTableRowItem(name, 2.0f, Gravity.START),
                    PatrolTableRowItem(lastCheckTime, 2.0f)))
            }
        }

        findViewById<PatrolTableWidget>(R.id.table_widget).setContentList(contentList)

    }

    /**
     * The request runs off the main thread and every view change happens in uiThread.
     */
    private fun getCoverdDetail(refresh : Boolean = false){
        val generation = requestGeneration
        doAsync {
            // If the call throws, the rows and store count already shown are kept.
            var failed = false
            var result : CommonResp<PageListContainer<PatrolCoverDetail>>
                = CommonResp()
            val call =
                RetrofitManager.retrofitService.getCoverdDetail(
                    packRequest(),
                    pagingParams.page,
                    pagingParams.size
                )
            try {
                result = RetrofitManager.transFormer(call.execute())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
                failed = true
            }
            uiThread {
                if (generation != requestGeneration){
                    return@uiThread
                }
                if (failed){
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishLoadMore(false)
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishRefresh(false)
                    return@uiThread
                }
                // Clears only when refresh is true, immediately before this page is appended.
                if (refresh){
                    dataList.clear()
                }
                // Both are finished because the callback does not know whether a refresh or a
                // load-more started it.
                findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishLoadMore()
                findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishRefresh()

                val content = result.data?.content?: emptyList()

                // A page shorter than 20 items is the last one
                if (content.size < 20){
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().setNoMoreData(true)
                } else{
                    // The page index moves on only after a full page, so the next load-more asks
                    // for the following page.
                    pagingParams.page ++
                }

                dataList.addAll(content)
                // Taken from the latest response, so every page overwrites the header count.
                totalStoreConut = result.data?.metadata?.totalElements?:0

                refreshTopView()
                refreshView()
            }
        }

    }

    internal fun packRequest(): RequestBody {
        val query = PatrolActionStatisticQuery().apply {
            // The server receives both timestamps as strings.
            startTime = dateModel.startDateLong.toString()
            endTime = dateModel.samedayEndlLongDate.toString()
            orderColumn = sortKey
            orderDirection = sortType
            queryDimension = "STORE"
            // An empty filter list leaves its query field unset rather than sending an empty list.
            if (storeIdList.isNotEmpty()){
                storeIds = storeIdList
            }
            if (groupIdList.isNotEmpty()){
                groupIds = groupIdList
            }
            if (userIdList.isNotEmpty()){
                userIds = userIdList
            }
        }
        return RetrofitManager.switchModelToBody(query)
    }

    /**
     * Same flow as getCoverdDetail, but with no option to clear the list before appending.
     */
    private fun getNotCoverDetail(){
        val generation = requestGeneration
        doAsync {
            var failed = false
            var result : CommonResp<PageListContainer<PatrolCoverDetail>>
                = CommonResp()
            val call =
                RetrofitManager.retrofitService.getNotCoverDetail(packRequest(), pagingParams.page, pagingParams.size)
            try {
                result = RetrofitManager.transFormer(call.execute())
            }catch (e : java.lang.Exception){
                e.printStackTrace()
                failed = true
            }
            uiThread {
                if (generation != requestGeneration){
                    return@uiThread
                }
                if (failed){
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishLoadMore(false)
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishRefresh(false)
                    return@uiThread
                }
                findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishLoadMore()
                findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().finishRefresh()

                val content = result.data?.content?: emptyList()

                // A page shorter than 20 items is the last one
                if (content.size < 20){
                    findViewById<PatrolTableWidget>(R.id.table_widget).getSwipRefreshLay().setNoMoreData(true)
                } else{
                    pagingParams.page ++
                }

                dataList.addAll(content)
                totalStoreConut = result.data?.metadata?.totalElements?:0

                refreshTopView()
                refreshView()
            }
        }
    }



}
