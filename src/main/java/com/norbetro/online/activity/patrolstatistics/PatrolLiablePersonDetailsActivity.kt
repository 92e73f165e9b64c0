/*
 * Shows the patrol statistics for liable persons as a paged table with pull-to-refresh and
 * load-more. setUpViewAndData reads the query map from the intent, connects a five-column
 * scrollable panel to a shared list, and then starts the first load. Each loadData call fetches
 * the page current at launch on the IO dispatcher. Back on the main thread it updates the shared
 * list, the refresh layout's finish state and the empty view. The adapter reads that same list,
 * with row 0 as the header and each row below it as one record.
 */
package com.norbetro.online.activity.patrolstatistics

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.kelin.scrollablepanel.library.PanelAdapter
import com.kelin.scrollablepanel.library.ScrollablePanel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.norbetro.online.R
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.retrofit.api.PatrolStatApi
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolLiablePersonModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PatrolLiablePersonDetailsActivity : BaseAppCompatActivity() {

    /**
     * Query filters sent unchanged with every request; they are only set in initData, so initData
     * must run before any loadData.
     */
    private lateinit var params: Map<String, Any>
    /**
     * Zero-based index of the page to request; refresh resets it to 0, load-more raises it before
     * loading, and a failed load-more lowers it again.
     */
    var page: Int = 0

    val statApi = PatrolStatApi()
    /**
     * Passed by reference to FormAdapter, so the adapter sees every change made here once the
     * panel is notified.
     */
    val liablePersonList = ArrayList<PatrolLiablePersonModel>()

    private lateinit var adapter: FormAdapter

    companion object {
        const val KEY_PARAMS = "KEY_PARAMS"
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolliablepersondetails)

        initData()
        initView()

        loadData()
    }

    private fun initData() {
        // The intent must carry a serializable Map under KEY_PARAMS.
        params = intent.getSerializableExtra(KEY_PARAMS) as Map<String, Any>
    }

    private fun initView() {
        findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)

        adapter = FormAdapter(liablePersonList)
        findViewById<ScrollablePanel>(R.id.sp_details).setPanelAdapter(adapter)

        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnRefreshListener {
            page = 0
            loadData()
        }
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnLoadMoreListener {
            page++
            loadData()
        }
    }

    private fun loadData() {
        lifecycleScope.launch {
            // Captured so a refresh or load-more fired during the request cannot change which page
            // this response is treated as.
            val reqPage = page
            val resp = withContext(Dispatchers.IO) { statApi.getPatrolStatLiablePerson(params, reqPage) }

            if (resp != null && resp.isSucceed()) {
                // A first-page response replaces the list instead of extending it.
                if (reqPage == 0) {
                    liablePersonList.clear()
                }

                // Compared with the list size before this page is appended: with 20 held and 25 in
                // total, more data is reported; the no-more state is set only when the list
                // already held the total or the total is 0.
                val totalElements = resp.data?.metadata?.totalElements ?: 0
                if (totalElements > liablePersonList.size) {
                    if (reqPage == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    }
                } else {
                    if (reqPage == 0) {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefreshWithNoMoreData()
                    } else {
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                    }
                }

                liablePersonList.addAll(resp.data?.content ?: listOf())
                // Visibility follows whether the list is still empty after appending.
                findViewById<NoContentLoadView>(R.id.no_content_view).setGone((liablePersonList.isEmpty()))

                findViewById<ScrollablePanel>(R.id.sp_details).notifyDataSetChanged()
            } else {
                if (reqPage == 0) {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh(false)
                } else {
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore(false)
                    // Rolls back the increment only when no newer refresh or load-more has changed
                    // page in the meantime, so the next load-more asks for the failed page again.
                    if (page == reqPage) {
                        page--
                    }
                }
                koToast(getString(R.string.str_request_error))
            }
        }
    }

    inner class FormAdapter(
            var data: List<PatrolLiablePersonModel>): PanelAdapter() {

        inner class BaseItemHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
            var numView: TextView? = itemView.findViewById(R.id.tv_num)
            var contentTextView: TextView? = itemView.findViewById(R.id.content_txt_tv)
            var sortImgView: ImageView? = itemView.findViewById(R.id.sort_icon_iv)
            /**
             * The root of item_from must be a RelativeLayout for this cast to hold.
             */
            var itemLay: RelativeLayout? = itemView as RelativeLayout?

            init {
                numView.setGone(false)
                sortImgView.setGone(false)
            }
        }

        override fun getColumnCount(): Int {
            // Must match the branches in getHeader and getShowData.
            return 5
        }

        override fun getRowCount(): Int {
            // One extra row for the header, so record i is drawn at row i + 1.
            return data.size + 1
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder
                = BaseItemHolder(LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent,  false))

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            holder as BaseItemHolder
            if (row == 0) {
                holder.contentTextView?.text = getHeader(column)
            } else {
                // Subtracts the header row to index the record list.
                holder.contentTextView?.text = getShowData(column, data[row - 1])
            }
        }

        val formatter: NumberFormat = FormatUtils.getNumberFormatter(1)

        /**
         * Column 4 and any higher index fall to the average score header.
         */
        private fun getHeader(column: Int): String = when(column) {
            0 -> getString(R.string.str_liable_person)
            1 -> getString(R.string.str_of_department)
            2 -> getString(R.string.str_link_patrol_count)
            3 -> getString(R.string.str_link_problem_score_count)
            else -> getString(R.string.str_avg_score)
        }

        /**
         * A missing count or name is shown as "--", but a missing average score is formatted as
         * 0.0.
         */
        private fun getShowData(column: Int, item: PatrolLiablePersonModel): String = when(column) {
            0 -> item.liablePersonName ?: "--"
            1 -> item.departmentName ?: "--"
            2 -> (item.relatedPatrolNum ?: "--").toString()
            3 -> (item.unqualifiedItemNum ?: "--").toString()
            else -> formatter.format(item.avgScore ?: 0.0)
        }
    }

}
