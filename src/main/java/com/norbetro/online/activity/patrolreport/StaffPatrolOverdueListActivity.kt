/*
 * Shows a paged, sortable table of per-person overdue patrol counts and durations for the date
 * range and filters passed in the intent. Setup reads the extras first, then builds the panel and
 * refresh listeners, and only then starts an automatic refresh, which reaches loadData. Each load
 * runs the blocking Retrofit call on the IO dispatcher and appends rows to dataList, which the
 * panel adapter reads directly. Clicking a sortable header changes sortColumn and sortType, which
 * the next query reads, and then reloads from page 0.
 */
package com.norbetro.online.activity.patrolreport

import android.os.Bundle
import android.text.TextUtils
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
import com.norbetro.online.model.pickerview.PickerDateCustomise
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtil
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.setGone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class StaffPatrolOverdueListActivity : BaseAppCompatActivity() {

    private lateinit var panelAdapter: FormAdapter

    /**
     * The same list object is handed to FormAdapter, so clearing or adding here changes what the
     * panel shows once it is notified.
     */
    val dataList = ArrayList<Map<String,Any>>()

    private lateinit var selectedDate: DateToolModel

    private lateinit var groupIds:List<String>

    private lateinit var selectedUsers:List<String>

    /**
     * Zero-based page index. A refresh resets it to 0 and each load-more adds 1.
     */
    var page = 0

    /**
     * Table column whose header shows the sort icon. It must stay within 2..4 because the query
     * reads sortParams[sortColumn - 2].
     */
    var sortColumn = 2

    /**
     * Indexed by sortColumn - 2, so column 2 sorts by FINISH_OVERDUE, column 3 by OVERDUE and
     * column 4 by DURATION.
     */
    private lateinit var sortParams: List<String>

    companion object{

        const val SELECT_DATE = "SELECT_DATE"

        const val GROUP_IDS = "GROUP_IDS"

        const val SELECT_USERS = "SELECT_USERS"

        // Optional extra. When it is absent, sorting starts on column 2.
        const val SORT_COLUMN = "SORT_COLUMN"

        /**
         * 超期未完成
         */
        const val OVERDUE_INCOMPLETE = 3

        /**
         * 超期完成
         */
        const val OVERDUE_COMPLETE = 2
    }


    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_accflowtabledetails)
        // Must run before initView, which reads selectedDate to build the date label.
        initData()
        initView()
        // Starts a refresh after the listeners are set, so the first page loads through the
        // refresh listener into loadData().
        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).autoRefresh()
    }

    private fun initData() {

        // The extra is required: without it, the non-null cast throws.
        selectedDate = intent.getSerializableExtra(SELECT_DATE) as DateToolModel

        groupIds = intent.getStringArrayListExtra(GROUP_IDS)?:ArrayList()

        selectedUsers = intent.getStringArrayListExtra(SELECT_USERS)?:ArrayList()

        sortColumn = intent.getIntExtra(SORT_COLUMN,2)

        sortParams = listOf("FINISH_OVERDUE","OVERDUE","DURATION")
    }

    private fun initView() {
        val pickerDateCustomise = PickerDateCustomise()
        pickerDateCustomise.startDateLong = selectedDate.startDateLong
        pickerDateCustomise.endDateLong = selectedDate.samedayEndlLongDate

        findViewById<TextView>(R.id.date_tv).text = pickerDateCustomise.getDatePeriodDescribe()

        // Row 0 of the panel is the header, so data rows are offset by one.
        panelAdapter = FormAdapter(dataList)
        findViewById<ScrollablePanel>(R.id.panel_wt).setPanelAdapter(panelAdapter)

        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnRefreshListener {
            loadData()
        }

        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).setOnLoadMoreListener {
            loadData(true)
        }
    }

    /**
     * A refresh (isLoadMore false) requests page 0 and replaces the rows. A load-more requests the
     * next page and appends its rows.
     */
    private fun loadData(isLoadMore:Boolean = false){
        lifecycleScope.launch {

            // The page changes before the request is sent, and the result handling below reads
            // the page this load asked for, even if a later load has changed page meanwhile.
            if (isLoadMore){
                page += 1
            }else{
                page = 0
            }
            val loadPage = page

            // getPatrolActionStepOverdueList blocks on call.execute(), so it runs off the main
            // thread. Its nullable result comes back to the coroutine on the lifecycle scope.
            val resp = withContext(Dispatchers.IO){

                // startTime and endTime span selectedDate's range, and the sort field follows the
                // header that was last clicked (column 2 by default).
                val queryParams = hashMapOf<String,Any>(
                    "startTime" to selectedDate.startDateLong,
                    "endTime" to selectedDate.samedayEndlLongDate,
                    "sortField" to sortParams[sortColumn - 2],
                )

                // An empty group or user list sends no filter key at all.
                if (groupIds.isNotEmpty()){
                    queryParams["groupIds"] = groupIds
                }

                if (selectedUsers.isNotEmpty()){
                    queryParams["userIds"] = selectedUsers
                }

                // With "NONE" the sortType key is left out. The header click handler never leaves
                // sortType at "NONE", because it turns "NONE" into "DESC".
                if (sortType != "NONE"){
                    queryParams["sortType"] = sortType
                }

                getPatrolActionStepOverdueList(queryParams)
            }

            // A null resp means the request threw. It falls into the failure branch together with
            // unsuccessful responses.
            if (resp!=null && resp.isSucceed){

                resp.data?.let {
                    // Only a first page clears the old rows. A successful response whose data is
                    // null leaves the list unchanged.
                    if (loadPage == 0){
                        dataList.clear()
                    }
                    dataList.addAll(it.content?: emptyList())

                    findViewById<ScrollablePanel>(R.id.panel_wt).notifyDataSetChanged()
                }

                if (loadPage == 0){
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                    // isNullOrEmpty() != false holds when content is null, data is null, or
                    // content is empty. For example, a null data gives null != false, which is
                    // true, so the refresh ends with no more data.
                    if (resp.data?.content?.isNullOrEmpty() != false){
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefreshWithNoMoreData()
                    }
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    if (resp.data?.content?.isNullOrEmpty() != false){
                        findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMoreWithNoMoreData()
                    }
                }
            }else{
                if (loadPage == 0){
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishRefresh()
                }else{
                    findViewById<SmartRefreshLayout>(R.id.smart_refresh_lay).finishLoadMore()
                    // The page that failed is asked for again by the next load-more.
                    page -= 1
                }

                // The generic message is shown when errorDescription is null, empty, or the
                // literal text "null".
                val msg: String? = if ("null" == resp?.errorDescription
                    || TextUtils.isEmpty(resp?.errorDescription)
                    ) {
                    getString(R.string.toast_get_data_faild)
                } else {
                    resp?.errorDescription
                }
                koToast(msg.toString())
            }

        }
    }

    /**
     * Holds "DESC", "ASC" or "NONE", and the header's sort icon is looked up by this value.
     */
    var sortType = "DESC"

    /**
     * 获取超期明细
     */
    fun getPatrolActionStepOverdueList(queryParams:Map<String,Any>): CommonResp<PageListContainer<Map<String, Any>>>? {
        // The request sends the current value of the page field with a fixed page size of 20. The
        // query map is converted into the request body.
        val call = RetrofitManager.getRetrofitService().getPatrolActionStepOverdueList(
            RetrofitManager.switchModelToBody(queryParams),
            page,20)

        // Any exception, including a network failure, is printed and turned into a null return,
        // which loadData reports as a failed load.
        try {
            val reponse = call.execute()
            return RetrofitManager.transFormer(reponse)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }


    /**
     * 表单适配器
     *
     * 个人数据/……
     */
    inner class FormAdapter(
        var data : List<Map<String, Any>>
    ) : PanelAdapter() {

        /**
         * Created once per adapter with the argument 1. Nothing in the shown binding code reads
         * it.
         */
        val formatter = FormatUtils.getNumberFormatter(1)

        /**
         * 确定表格行数
         */
        override fun getRowCount(): Int {
            // One header row plus one row per data entry. An empty list still shows the header.
            return data.size + 1
        }

        /**
         * 确定表格列数
         */
        override fun getColumnCount(): Int {
            return 6
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder?, row: Int, column: Int) {
            // Header cells get titles and sort controls. Data cells map column indexes through
            // getShowData using data[row - 1].
            if (row == 0) {
                setHeader(holder as BaseItemHolder,column)
            } else {
                holder as BaseItemHolder
                holder.contentTextView?.text = getShowData(column, data[row - 1])
            }
        }


        /**
         * 创建表格行
         */
        override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): RecyclerView.ViewHolder {
            val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_from, parent, false)
            return BaseItemHolder(view)
        }


        /**
         * 确定表头
         */
        private fun setHeader(holder: BaseItemHolder,column: Int) {
            holder.contentTextView?.text = when (column) {
                0 -> getString(R.string.str_personnel)
                1 -> getString(R.string.mine_edit_department)
                2 -> getString(R.string.str_overdue_completion_no_brackets)
                3 -> getString(R.string.str_overdue_incomplete)
                4 -> getString(R.string.str_total_overdue_duration)
                else -> getString(R.string.str_avg_overdue_duration)
            }

            // Only the count and total-duration columns, 2 to 4, can be sorted. Column 5 (the
            // average) gets a title only.
            if ((2..4).contains(column)){
                holder.sortImgView.setGone(true)
                holder.sortImgView.setGone(true)
                val sortTypeMap = hashMapOf<String,Int>()
                sortTypeMap["DESC"] = R.drawable.sort_desc
                sortTypeMap["ASC"] = R.drawable.sort_esc
                sortTypeMap["NONE"] = R.drawable.sort_none

                // Only the column being sorted shows the icon for sortType, and an unknown
                // sortType falls back to sort_none.
                if (sortColumn == column){
                    holder.sortImgView?.setImageResource(sortTypeMap[sortType]?: R.drawable.sort_none)
                }else{
                    holder.sortImgView?.setImageResource(R.drawable.sort_none)
                }

                // The click is set on the whole header cell, whose root is a RelativeLayout (see
                // BaseItemHolder).
                holder.itemLay?.setOnClickListener {
                    if (sortColumn!=column){
                        sortType = "NONE"
                    }

                    // Clicking a new column resets to "NONE" first, so it always starts at "DESC".
                    // Further clicks on the same column go DESC → ASC → DESC.
                    sortType = when(sortType){
                        "NONE" -> "DESC"
                        "ASC" -> "DESC"
                        else -> "ASC"
                    }

                    sortColumn = column
                    // With the default argument, this reloads from page 0, so the rows are
                    // replaced in the new order.
                    loadData()
                }
            }
        }


        /**
         * 按列展示数据
         * @param position column 列索引
         */
        private fun getShowData(position: Int, item: Map<String, Any>): String {
            return when (position) {
                0 -> {
                    item["userName"]?.toString()?:"--"
                }
                1 -> {
                    item["departmentName"]?.toString() ?: "--"
                }
                2 -> {
                    // Stored counts are cast to Double and truncated, so 3.0 shows as "3" followed
                    // by the to_store_next string. A missing key shows "--", and a value that is
                    // not a Double makes the cast throw.
                    item["overdueFinishCount"]?.let {
                        (it as Double).toLong().toString() + getString(R.string.to_store_next)
                    } ?: "--"
                }
                3 -> {
                    item["overdueCount"]?.let {
                        (it as Double).toLong().toString() + getString(R.string.to_store_next)
                    }?: "--"
                }
                4 -> {
                    // The total duration is truncated to Long before DateUtil.getFullDateStr
                    // formats it.
                    item["duration"]?.let {
                        DateUtil.getFullDateStr((it as Double).toLong())
                    }?: "--"
                }
                else -> {

                    val duration = item["duration"] as? Double
                    val count = item["count"] as? Double

                    if (duration!=null && count != null && count.toLong() != 0L){
                        // Both values are truncated to Long before dividing, so the average is
                        // whole: 7000 / 3 gives 2333. A count of 0 has no average and shows "--".
                        DateUtil.getFullDateStr(duration.toLong() / count.toLong())
                    }else{
                        "--"
                    }
                }
            }
        }

        /**
         * 表格行vh
         */
        inner class BaseItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            var numView: TextView? = itemView.findViewById(R.id.tv_num)
            var contentTextView: TextView? = itemView.findViewById(R.id.content_txt_tv)
            var sortImgView: ImageView? = itemView.findViewById(R.id.sort_icon_iv)
            /**
             * The item_from layout's root view must be a RelativeLayout, or this cast throws when
             * the holder is created.
             */
            var itemLay: RelativeLayout? = itemView as RelativeLayout

            init {
                numView.setGone(false)
                sortImgView.setGone(false)
            }
        }
    }
}
