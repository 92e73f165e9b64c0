/*
 * Shows a paged, sortable list of other-problem patrol statistics, grouped by store or by region.
 * Query parameters come from a sticky EventBus event. setUpViewAndData builds the header and list,
 * then registers for that event. The event handler fills in parameters, loads the first page and
 * only then attaches listeners. Sorting, switching the dimension and pull-to-refresh all restart
 * from page zero through replaceOtherProblemList, while load-more appends the next page. The
 * shared otherProblemList backs the adapter and decides whether the empty view shows.
 */
package com.norbetro.online.activity.patrolstatistics

import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arjinmc.recyclerviewdecoration.RecyclerViewItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import com.norbetro.online.R
import com.norbetro.online.adapter.patrolstatistics.PatrolStatisticsOtherAdapter
import com.norbetro.online.api.PagingData
import com.norbetro.online.api.RetrofitManagerNew
import com.norbetro.online.api.queryparam.PagingParams
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.event.PatrolStatisticsResultDetailEvent
import com.norbetro.online.model.SortConfig
import com.norbetro.online.model.patrolstatistics.PatrolResultStatisticsOther
import com.norbetro.online.rx.CommonObserver
import com.norbetro.online.rx.ObservableThreadSwitch
import com.norbetro.online.util.DateUtil
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.SortListTitle2
import com.norbetro.online.widget.dialog.ListDialog

import kotlinx.android.synthetic.main.activity_patrol_statistics_other_detail.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.displayMetrics

class PatrolStatisticsOtherDetailActivity : BaseFragmentActivity() {

    /**
     * Zero-based page cursor with a page size of 20; page moves forward only after a non-empty
     * response.
     */
    private val pagingParams = PagingParams(size = 20)
    /**
     * Same instance is given to the adapter and cleared in place on reload, so the adapter and the
     * empty-view check see one list.
     */
    private val otherProblemList = arrayListOf<PatrolResultStatisticsOther>()
    /**
     * Assigned only in onPatrolStatisticsDetail; every listener that reads it is attached after
     * that assignment.
     */
    private lateinit var params: HashMap<String, Any>
    val adapter = PatrolStatisticsOtherAdapter(otherProblemList)

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrol_statistics_other_detail)
        initView()
        // Registration comes after initView because a pending sticky event may be delivered right
        // away, and its handler writes to views.
        EventBus.getDefault().register(this)
    }

    private fun initView() {
        // Name column has weight 2, and each sortable rate column 1.2; the last argument is the
        // key sent as orderColumn.
        val list = arrayOf(
            SortConfig(getString(R.string.x_name), 2f),
            SortConfig(getString(R.string.snap_problem_rate), 1.2f, true, "SNAP_PROBLEM_RATE"),
            SortConfig(getString(R.string.cashier_problem_rate), 1.2f, true, "POS_PROBLEM_RATE")
        )
        list_title.show(list)

        refresh_rv.layoutManager = LinearLayoutManager(this)
        val itemDecoration = RecyclerViewItemDecoration.Builder(this)
            .color("#F0F0F0")
            .lastLineVisible(true)
            .paddingStart(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, displayMetrics).toInt())
            .paddingEnd(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, displayMetrics).toInt())
            .thickness(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.5f, displayMetrics).toInt())
            .create()
        refresh_rv.addItemDecoration(itemDecoration)
        refresh_rv.adapter = adapter
        // Starts on store dimension, matching the queryDimension default set in the event handler.
        adapter.dimension = PatrolStatisticsOtherAdapter.DIMENSION_STORE
    }

    private fun setListener() {
        list_title.onClickSortListener = object : SortListTitle2.OnClickSortListener{
            override fun onClickSortByKey(sortKey: String, sortStatus: String) {
                // Sort choice overwrites the shared query map, then the list reloads from page
                // zero.
                params.apply {
                    put("orderDirection", sortStatus)
                    put("orderColumn", sortKey)
                }
                replaceOtherProblemList()
            }
        }

        store_count.setOnClickListener {
            val listDialog = ListDialog.newInstance(arrayListOf(getString(R.string.view_by_store), getString(R.string.view_by_region)))
            listDialog.show(supportFragmentManager, "ListDialog")
            listDialog.setOnItemClickListener(object : ListDialog.OnItemClickListener {
                override fun onItemClick(position: Int) {
                    // Position 0 selects store and 1 selects region; any other position reloads
                    // with unchanged params.
                    when (position) {
                        0 -> {
                            params.put("queryDimension","STORE")
                            adapter.dimension = PatrolStatisticsOtherAdapter.DIMENSION_STORE
                        }
                        1 -> {
                            params.put("queryDimension","GROUP")
                            adapter.dimension = PatrolStatisticsOtherAdapter.DIMENSION_GROUP
                        }
                    }
                    replaceOtherProblemList()
                }
            })
        }

        refresh_layout.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                replaceOtherProblemList()
            }

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Fetches the next page and appends it without resetting the list.
                getOtherProblemList()
            }

        })
    }

    private fun initData() {
        // Requires params to hold Long values under startTime and endTime.
        date_range.text = DateUtil.formatYMD(params["startTime"] as Long) + " 至 " + DateUtil.formatYMD(params["endTime"] as Long)
        getOtherProblemList()
    }

    fun replaceOtherProblemList() {
        // Order matters: reset the page, re-enable load-more, empty the list and notify the
        // adapter before fetching, so the new first page is not appended to old rows.
        pagingParams.page = 0
        refresh_layout.setNoMoreData(false)
        otherProblemList.clear()
        adapter.setNewData(otherProblemList)
        getOtherProblemList()
    }

    private fun getOtherProblemList() {
        RetrofitManagerNew.getInstance().getPatrolStatisticsService()
            .otherPatrolDetail(params, pagingParams.page, pagingParams.size)
            .compose(ObservableThreadSwitch())
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this)))
            .subscribe(object: CommonObserver<PagingData<PatrolResultStatisticsOther>>() {
                override fun onHandleSuccess(t: PagingData<PatrolResultStatisticsOther>) {
                    // Total label follows the current dimension, with store wording only when
                    // queryDimension is STORE.
                    if (TextUtils.equals(params["queryDimension"] as CharSequence?, "STORE")) {
                        store_count.text = String.format(getString(R.string.str_total_store_count), t.metadata.totalElements.toString())
                    } else {
                        store_count.text = String.format(getString(R.string.x_total_regions), t.metadata.totalElements.toString())
                    }
                    // Marks the end when the page just loaded is the last one; e.g. totalPages 3,
                    // page 2 gives 2 + 1 == 3, so load-more is disabled.
                    if (t.metadata.totalPages == 1 || pagingParams.page + 1 == t.metadata.totalPages) {
                        refresh_layout.setNoMoreData(true)
                    }
                    // An empty response leaves the page index unchanged, so the next load-more
                    // asks for the same page.
                    if (!t.empty) {
                        adapter.addData(t.content)
                        pagingParams.let {
                            // Net effect is page + 1.
                            it.page = ++it.page
                        }
                    }
                }

                // Runs after success and ends both the refresh and load-more spinners.
                override fun onHandleComplete() {
                    refresh_layout.finishRefresh()
                    refresh_layout.finishLoadMore()
                    refreshNoContentView()
                }

                // Error path only updates the empty view and leaves the spinners as they are.
                override fun onHandleError( t: Throwable) {
                    //TODO: 错误提示
                    refreshNoContentView()
                }

            })
    }

    private fun refreshNoContentView() {
        // Empty view visibility depends on the backing list, not on the last response.
        if (otherProblemList.isEmpty()) {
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
        // Unregisters early when the activity is finishing, so no event arrives while it is
        // closing.
        if(isFinishing){
            EventBus.getDefault().unregister(this)
        }
    }

    override fun onDestroy() {
        // isRegistered check keeps this from unregistering a second time after onStop has already
        // done so.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        super.onDestroy()
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onPatrolStatisticsDetail(event: PatrolStatisticsResultDetailEvent) {
        params = event.copy().params
        // Defaults are store dimension and snap-problem rate descending, which match the initial
        // adapter dimension and header columns.
        params.put("queryDimension", "STORE")
        params.put("orderColumn", "SNAP_PROBLEM_RATE")
        params.put("orderDirection", "DESC")
        initData()
        // Listeners are attached only here, after params exists, so a click or refresh cannot read
        // an unset params.
        setListener()
    }
}
