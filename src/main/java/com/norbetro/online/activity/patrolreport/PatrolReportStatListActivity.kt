/*
 * Shows a paged table of patrol step records between the selected date's start time and same-day
 * end time, narrowed by group ids, users and a shared filter model. Setup reads the intent extras,
 * builds the column titles and code-to-text maps, then triggers a refresh. The refresh layout's
 * callbacks call loadData, which builds request parameters on the IO dispatcher, fetches one page
 * of 20, and passes the content to refreshTableView. That method turns each model into seven cell
 * strings and keeps the models in a parallel list, so FormAdapter can map a row and column to a
 * cell and a clicked name to its model.
 */
package com.norbetro.online.activity.patrolreport

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.kelin.scrollablepanel.library.PanelAdapter
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolStepDetailModel
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.util.formatNumWithDefault
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import kotlinx.android.synthetic.main.activity_patrolreportstatlist.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * SelectDate的时候，只选择当天的时间
 * GroupId 组id
 * SelectUsers 选择的用户
 */
class PatrolReportStatListActivity : BaseAppCompatActivity() {

    /**
     * Keys of the intent extras read in initData. SELECT_DATE must hold a DateToolModel, because
     * initData casts it without a null check.
     */
    companion object {
        const val SELECT_DATE = "SELECT_DATE"
        const val GROUP_IDS = "GROUP_IDS"
        const val SELECT_USERS = "SELECT_USERS"
    }


    private lateinit var selectedDate: DateToolModel //选择的日期
    /**
     * Empty when the extra is absent, and then no groupIds parameter is sent.
     */
    private lateinit var groupIds: List<String> //区域id
    val selectedUsers = ArrayList<String>() //选择的用户
    private lateinit var titleList: List<String> //table view title
    /**
     * Cells are stored row by row, seven per model (titleList.size), so the cell at a row and
     * column sits at index columnCount * row + column.
     */
    private val dataList = ArrayList<String>() //table view content
    /**
     * Runs parallel to the rows of dataList: the model at index i supplies cells 7i to 7i+6.
     */
    val modelList = ArrayList<PatrolStepDetailModel>()//存储每一条item的数据，点击可以打开相关的巡店报告
    private lateinit var panelAdapter: FormAdapter //table view
    private lateinit var formTypeStrMap: Map<String, String> //执行步骤的字符串map
    private lateinit var execStatusStrMap: Map<String, String> //执行状态的字符串map
    /**
     * Zero-based page index sent to the server. loadData raises it for load more, resets it to 0
     * on refresh, and steps it back after a failed load more.
     */
    var page = 0
    /**
     * Handed by reference to the filter screen, so its edits are seen here on the next load.
     */
    val filterModel = PatrolReportStatFilterActivity.ReportStatFilterModel() //筛选model

    //筛选页返回成功后刷新列表；必须在页面启动前注册
    private val filterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Only RESULT_OK refreshes the list; a cancelled filter screen leaves the table and page
        // as they are.
        if (it.resultCode == Activity.RESULT_OK) {
            smart_refresh_lay.autoRefresh()
        }
    }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_patrolreportstatlist)
        initData()
        initView()
        initListener()
        // autoRefresh fires onRefresh, so the first load goes through loadData with page 0.
        smart_refresh_lay.autoRefresh()
    }


    private fun initData() {
        // The cast throws if the extra is missing or has another type.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as DateToolModel
        groupIds = intent.getStringArrayListExtra(GROUP_IDS) ?: arrayListOf<String>()
        selectedUsers.clear()
        intent.getStringArrayListExtra(SELECT_USERS)?.let {
            selectedUsers.addAll(it)
        }

        // Seven titles. The column count and the order of the seven values added per model in
        // refreshTableView must stay in step with this list.
        titleList = listOf(
                getString(R.string.str_report),
                getString(R.string.cruise_shop_way_xml),
                getString(R.string.str_executor),
                getString(R.string.str_relate_exec_step),
                getString(R.string.str_exec_status),
                getString(R.string.str_specified_time),
                getString(R.string.str_actual_finish_time)
        )

        // These maps turn formType and status codes into display text. Codes that are not in a map
        // show as "--".
        formTypeStrMap = PatrolProcessManager.getStepStrMap(this)
        execStatusStrMap = PatrolProcessManager.getStatusStrMap(this)

    }


    private fun initView() {
        no_content_view.initNocentView()

        panelAdapter = FormAdapter()
        panel_wt.setPanelAdapter(panelAdapter)
    }


    private fun initListener() {
        smart_refresh_lay.setOnRefreshLoadMoreListener(object : OnRefreshLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) { //加载更多
                loadData(true)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData()
            }

        })

        top_action_bar.findViewById<TextView>(R.id.action_right_txt).setOnClickListener {
            //筛选
            val intent = Intent(this, PatrolReportStatFilterActivity::class.java)
            // Set on the filter class before launch, so the filter screen edits this same
            // instance.
            PatrolReportStatFilterActivity.filterModel = filterModel
            filterLauncher.launch(intent)
        }
    }


    fun refreshTableView(contentList: List<PatrolStepDetailModel>?) {
        // Page 0 means a refresh, so the earlier rows are dropped. Any other page appends to them.
        if (page == 0) {
            modelList.clear()
            dataList.clear()
        }
        contentList?.let {
            it.forEach {
                //报告名称
                dataList.add((it.nameMap)?.get(it.reportId ?: "") ?: "--")
                //巡店方式
                dataList.add(getPatrolNameByType(it.patrolType ?: "", this, "--"))
                //执行人
                dataList.add(it.nameMap?.get(it.userId ?: "") ?: "--")
                //关联步骤
                dataList.add(formTypeStrMap[it.formType] ?: "--")
                //执行状态
                dataList.add(execStatusStrMap[it.status] ?: "--")
                //指定时间
                dataList.add(formatNumWithDefault(it.executeTime, 1.0, getString(R.string.date_hour), 1))
                //实际完成时间
                dataList.add(it.executeDuration?.let { DateUtil.getFullDateStr(it.toLong()) } ?: "--")
            }
        }

        // Added after the cells so that models and rows stay aligned. Null content adds nothing,
        // but the panel is still redrawn.
        modelList.addAll(contentList ?: emptyList())
        // The panel reads getRowCount again, which is derived from the size of dataList.
        panel_wt.notifyDataSetChanged()
    }

    private fun loadData(isLoadMore: Boolean = false) {
        lifecycleScope.launch {

            // The page is changed before the request, so the request and the later checks of page
            // == 0 both use the new value.
            if (isLoadMore) {
                page += 1
            } else {
                page = 0
            }

            // The network call in getReportStatList is blocking, so it runs on the IO dispatcher.
            // Afterwards control returns to the main thread for the UI updates.
            val resp = withContext(Dispatchers.IO) {
                val params = hashMapOf<String, Any>()
                params["startTime"] = selectedDate.startDateLong
                params["endTime"] = selectedDate.samedayEndlLongDate

                // userIds and groupIds are only sent when non-empty. The filter fields below are
                // only sent when non-null.
                if (selectedUsers.isNotEmpty()) {
                    params["userIds"] = selectedUsers
                }

                if (groupIds.isNotEmpty()) {
                    params["groupIds"] = groupIds
                }

                //筛选
                filterModel.execStep?.let { params["formType"] = it }
                filterModel.execStatus?.let { params["status"] = it }
                filterModel.selectedUserId?.let { params["userId"] = it }

                getReportStatList(params, page)
            }

            // A null response, from a caught exception, and an unsuccessful response both go to
            // the error branch.
            if (resp?.isSucceed() == true) {
                val contentList = resp.data?.content
                refreshTableView(contentList)

                if (page == 0) {
                    smart_refresh_lay.finishRefresh()
                    // An empty first page ends the refresh and marks that there is no more data.
                    if (contentList.isNullOrEmpty()) {
                        smart_refresh_lay.finishRefreshWithNoMoreData()
                    }
                } else {
                    smart_refresh_lay.finishLoadMore()
                    if (contentList.isNullOrEmpty()) {
                        smart_refresh_lay.finishLoadMoreWithNoMoreData()
                    }
                }
            } else {
                //error
                if (page == 0) {
                    smart_refresh_lay.finishRefresh()
                } else {
                    smart_refresh_lay.finishLoadMore()
                    // Undoes the increment, so the next load more asks for the same page again.
                    page -= 1
                }

                with(resp?.errorDescription) {
                    // Shows the server description, unless it is null, empty or the literal string
                    // "null". In those cases a generic failure text is shown.
                    koToast((if ("null" == this || TextUtils.isEmpty(this)) getString(R.string.toast_get_data_faild) else this).toString())
                }
            }
        }
    }


    /**
     * Runs synchronously, so it must be called off the main thread, as loadData does. The page
     * size is fixed at 20. Any exception is printed and the method returns null.
     */
    fun getReportStatList(param: Map<String, Any>, page: Int): CommonResp<PageListContainer<PatrolStepDetailModel>>? {
        val call = RetrofitManager.getRetrofitService().getPatrolActionStepDetail(
                RetrofitManager.switchModelToBody(param), page, 20
        )
        try {
            return RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    inner class FormAdapter : PanelAdapter() {
        override fun getRowCount(): Int {
            // Adds one row for the header. For example, 14 cells / 7 = 2 data rows, plus 1, gives
            // 3 rows. With no data, only the header row is shown.
            return dataList.size / titleList.size + 1
        }

        override fun getColumnCount(): Int {
            return titleList.size
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            val baseItemHolder = holder as BaseItemHolder
            if (row == 0) {
                setHeader(baseItemHolder, column)
            } else {
                // Shifts the row by one because row 0 is the header, so data row 0 maps to cells 0
                // to 6.
                setContent(baseItemHolder, row - 1, column)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent, false)
            return BaseItemHolder(view)
        }

        private fun setHeader(holder: BaseItemHolder, column: Int) {
            holder.contentTextView?.text = titleList[column]
        }

        private fun setContent(holder: BaseItemHolder, row: Int, column: Int) {
            // For example, data row 1 and column 3 give index 7 * 1 + 3 = 10.
            holder.contentTextView?.text = dataList[getColumnCount() * row + column]

            // Only the first column, the report name, is styled as a link and clickable. A click
            // first checks the patrol report manager authority.
            if (column == 0) {
                holder.contentTextView?.setTextColor(Color.parseColor("#2e89fa"))
                holder.contentTextView?.setOnClickListener {
                    if (AuthorityHelper.checkAuthority(AuthorityTypes.patrol_report_manager, true)) {

                        // The data row index is also the model's index, because modelList is
                        // filled in the same order as dataList.
                        val model = modelList[row]
                        // Video patrols open NewShopReportDetailsActivity and all other types open
                        // PatrolReportDetailActivityV2. Both receive the reportId under the key
                        // "rePortId".
                        if (model.patrolType == PatrolTaskSubType.PATROL_VIDEO.name) {
                            val intent = Intent(this@PatrolReportStatListActivity, NewShopReportDetailsActivity::class.java)
                            intent.putExtra("rePortId", model.reportId)
                            startActivity(intent)
                        } else {
                            val intent = Intent(this@PatrolReportStatListActivity, PatrolReportDetailActivityV2::class.java)
                            intent.putExtra("rePortId", model.reportId)
                            startActivity(intent)
                        }
                    } else {
                        koToast(getString(R.string.str_no_authority_inspect_statis))
                    }
                }
            }

        }

        inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var numView: TextView? = itemView.findViewById(R.id.tv_num)
            var contentTextView: TextView? = itemView.findViewById(R.id.content_txt_tv)
            var sortImgView: ImageView? = itemView.findViewById(R.id.sort_icon_iv)
            /**
             * The cast requires the root of item_from to be a RelativeLayout; any other root type
             * throws when the holder is created.
             */
            var itemLay: RelativeLayout? = itemView as RelativeLayout

            init {
                numView.setGone(false)
                sortImgView.setGone(false)
            }
        }
    }
}
