/*
 * Shows a paged, pull-to-refresh list of patrol and inspection reports loaded from a remote
 * service, with a header row giving the total report count. Every load goes through getData, which
 * runs the request on one background thread and then applies the result on the UI thread. The
 * triggers are onResume, setData (new filters), the pull-down and pull-up gestures, and a tap on
 * the empty-state view. All of them share pageNum, the filter fields and mOnceReportListModel,
 * which NewShopReportAdapter renders. A tapped row opens one of three detail screens, chosen by
 * the report's ver and type.
 */
package com.norbetro.online.fragment.homefragment

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.handmark.pulltorefresh.library.PullToRefreshBase
import com.handmark.pulltorefresh.library.PullToRefreshListView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.NewShopReportDetailsActivity
import com.norbetro.online.activity.patrolreport.CashierInspectionReportDetailsActivity
import com.norbetro.online.activity.patrolreport.PatrolReportDetailActivityV2
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.FilterModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.upgrade.NoContentManager
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.view.TotalInfoView
import java.util.concurrent.Executors
import kotlinx.android.synthetic.main.fragment_task.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class OnceShopReportFragmentBak : BaseFragment() {
    private var mTotalInfoView: TotalInfoView? = null
    var startDateTime: Long? = null
    var endDateTime: Long? = null
    /**
     * Sent as the keyword filter on every request; an empty string when no filter keyword was
     * given.
     */
    private var KeyWord = ""
    var areaId: String? = null
    var groupId: String? = null
    var storeId: String? = null
    var subType: String? = null
    /**
     * Zero-based index of the last requested page. Pull-up increments it before loading, and
     * getData rolls it back when that load fails.
     */
    var pageNum: Int = 0
    var Type: String? = null
    /**
     * State code passed to NoContentManager.setContentView: 1 by default or after a non-empty
     * successful load, 2 after setData applies filters, and 3 after a failure that carries no
     * error message.
     */
    var CONTENT_TYPE = 1
    var patrolType: String? = null
    /**
     * A single thread runs requests one at a time in submission order, so results are applied in
     * the order they were requested.
     */
    private val netWorkThreadPool = Executors.newSingleThreadExecutor()
    var mContentView: NoContentManager? = null
    /**
     * Backing list for the adapter. A page-0 load replaces it and later pages are appended to it.
     */
    var mOnceReportListModel = ArrayList<PatrolReportUploadModel>()
    var mNewShopReportAdapter: NewShopReportAdapter? = null
    /**
     * Data-dictionary labels used by the adapter to show each report's patrolType.
     */
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean?=null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?  = View.inflate(requireContext(), R.layout.fragment_task, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // These must exist before initView, which attaches mTotalInfoView as a list header, and
        // before initLisener, which registers the reload click on mContentView.
        activity?.let {
            mContentView = NoContentManager(it)
            mTotalInfoView = TotalInfoView(it)
        }
        initView()
        initLisener()
    }

    override fun onResume() {
        super.onResume()
        // This reloads from the first page. It also runs on the first show, so no
        // separate initial load is needed.
        pageNum = 0
        getData(pageNum)
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown refuses new tasks but lets an already queued request finish.
        netWorkThreadPool.shutdown()
    }

    private fun initView() {
        //获取到数据字典中任务类型的类型数据
        mSubTaskType = DataManager.getInstance().enumModel.enums?.taskSubType
        if (TaskListView != null) {
            TaskListView.refreshableView.addHeaderView(mTotalInfoView)
        }
        mNewShopReportAdapter = NewShopReportAdapter()
        TaskListView.setAdapter(mNewShopReportAdapter)

    }

    /**
     * Stores the filter values, which stay in effect for every later reload, and then restarts
     * from page 0. Setting CONTENT_TYPE to 2 tells the empty-state view that a filter is active.
     */
    fun setData(bean: FilterModel) {
        startDateTime = bean.startTime
        endDateTime = bean.endTime
        KeyWord = bean.keyword?.toString() ?: ""
        areaId = bean.areaId
        groupId = bean.groupId
        storeId = bean.storeId
        subType = bean.subType
        Type = bean.status
        patrolType = bean.patrolType
        CONTENT_TYPE = 2
        pageNum = 0
        getData(pageNum)
    }

    private fun initLisener() {
        // BOTH enables pull-down (reload page 0) and pull-up (load the next page).
        TaskListView.mode = PullToRefreshBase.Mode.BOTH
        TaskListView.setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                pageNum = 0
                getData(pageNum)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>?) {
                // pageNum is advanced before the request is made. If the load fails, getData
                // decrements it again, so the next pull-up retries the same page.
                pageNum++
                getData(pageNum)
            }
        })

        // The list position is shifted back by two to reach the data index, which accounts for the
        // rows placed above the data. A lower position gives a negative index, which throws and is
        // swallowed by the catch, so nothing opens.
        TaskListView.setOnItemClickListener { view, view1, i, l ->
            try {
                if (mOnceReportListModel.size > 0) {
                    // V2 reports of type CASHIER_INSPECT go to the cashier screen with a "uuid"
                    // extra. Other V2 reports, and all non-V2 reports, each get their own detail
                    // screen, keyed by the "rePortId" extra.
                    if (mOnceReportListModel[i-2].ver == "V2") {
                        if (mOnceReportListModel[i-2].type == "CASHIER_INSPECT") {
                            val intent = Intent(requireContext(), CashierInspectionReportDetailsActivity::class.java)
                            intent.putExtra("uuid", mOnceReportListModel[i-2].id ?: "")
                            startActivity(intent)
                        } else {
                            val intent = Intent(activity, PatrolReportDetailActivityV2::class.java)
                            intent.putExtra("rePortId", mOnceReportListModel[i - 2].id)
                            activity?.startActivity(intent)
                        }
                    } else {
                        val intent = Intent(activity, NewShopReportDetailsActivity::class.java)
                        intent.putExtra("rePortId", mOnceReportListModel[i - 2].id)
                        activity?.startActivity(intent)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Tapping the empty or error placeholder reloads from the first page.
        mContentView?.setOnclickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                pageNum = 0
                getData(pageNum)
            }
        })
    }

    private fun getData(page: Int) {
        // The network call runs on netWorkThreadPool, and the block inside uiThread applies the
        // outcome on the main thread.
        doAsync(null, netWorkThreadPool) {
            val areaList = ArrayList<String>()
            // Area and group are each sent as a one-element list when set and as an empty list
            // otherwise.
            if (!TextUtils.isEmpty(areaId)) {
                areaList.add(areaId ?: "")
            }
            val nums=ArrayList<String>()
            if (groupId != null && !TextUtils.isEmpty(groupId)) {
                nums.add(groupId?:"")
            }
            // Requests a page of 10 items with page as the zero-based page index, together with
            // the current keyword, group, area, date range, status (Type) and patrolType filters.
            val service = RetrofitManager.getRetrofitService().getNewOnceReportLists(page, 10, KeyWord, nums, areaList,
                    startDateTime, endDateTime, Type, patrolType)
            var commonResp: CommonResp<PageListContainer<PatrolReportUploadModel>>? = null
            var bool = false
            var resCode = 0
            // Any exception from the call or from transFormer leaves bool false, so the request is
            // handled as a failure, with commonResp possibly null.
            try {
                val response = service.execute()
                commonResp = RetrofitManager.transFormer(response)
                bool = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (bool) {
                    // Page 0 replaces the whole list. A later page is appended, and an empty page
                    // only shows a no-more-data toast. For example, after pages 0 and 1 of 10
                    // items each, an empty page 2 leaves 20 rows.
                    if (page == 0) {
                        mOnceReportListModel = commonResp?.data?.content as ArrayList<PatrolReportUploadModel>? ?: ArrayList<PatrolReportUploadModel>()
                    } else {
                        var listDada = commonResp?.data?.content ?: ArrayList<PatrolReportUploadModel>()
                        if (listDada.size == 0) {
                            koToast(findStrByResId(R.string.no_more_data))
                        }
                        mOnceReportListModel.addAll(listDada)
                    }

                    //这一块计算列表头部的总店铺数量
                    mTotalInfoView?.setData(findStrByResId(R.string.to_store_total)+ commonResp?.data?.metadata?.totalElements
                        +findStrByResId(R.string.to_strip), "")
                    mNewShopReportAdapter?.notifyDataSetChanged()
                    resCode = commonResp?.respCode!!
                    // An empty successful result leaves CONTENT_TYPE unchanged, so the empty-state
                    // view keeps the reason (default or filtered) that was set earlier.
                    if (mOnceReportListModel.size > 0) {
                        CONTENT_TYPE = 1
                    }
                } else {
                    // The rollback runs only when this request is still the latest page. If a
                    // pull-down has since reset pageNum to 0, it is left alone.
                    if (page > 0 && page == pageNum) {
                        pageNum--
                    }
                    var errorMsg = commonResp?.errorDescription
                    // A missing message, or the literal text "null", is replaced by the generic
                    // failure text and marked with state 3 and code 1000. Otherwise the server's
                    // respCode is passed on.
                    if ( ("null" == errorMsg) || TextUtils.isEmpty(errorMsg) ) {
                        errorMsg = findStrByResId(R.string.toast_get_data_faild)
                        CONTENT_TYPE = 3
                        resCode = 1000
                    } else {
                        resCode = commonResp?.respCode!!
                    }
                    koToast(errorMsg.toString())
                }
                try {
                    // This runs after both success and failure: it updates the empty-state view
                    // from the list size and stops the refresh spinner. The catch covers
                    // requireView throwing once the fragment's view has been destroyed.
                    mContentView?.setContentView(CONTENT_TYPE, resCode, mOnceReportListModel.size, requireView().findViewById<PullToRefreshListView>(R.id.TaskListView))
                    if (requireView().findViewById<PullToRefreshListView>(R.id.TaskListView) != null) {
                        requireView().findViewById<PullToRefreshListView>(R.id.TaskListView).onRefreshComplete()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

    }

    /**
     * Binds each row of mOnceReportListModel to an item_newshopreport view and reuses recycled
     * views through a ViewHolder kept in the view's tag.
     */
    inner class NewShopReportAdapter : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            var convertView = convertView;
            val holder: ViewHolder
            if (convertView == null) {
                // Views are looked up only when a row is first inflated. Some ids come from
                // com.kunteng.eye.R and others from this app's R.
                convertView = View.inflate(requireContext(), R.layout.item_newshopreport, null)
                holder = ViewHolder()
                holder.mTv_Title_Name = convertView.findViewById(com.kunteng.eye.R.id.Tv_Title_Name)
                holder.mTv_Title_Time = convertView.findViewById(com.kunteng.eye.R.id.Tv_Title_Time)
                holder.mTv_Title_staff = convertView.findViewById(R.id.Tv_Title_staff)
                holder.mTv_Title_score = convertView.findViewById(com.kunteng.eye.R.id.Tv_Title_score)
                holder.mTv_Title_Type = convertView.findViewById(R.id.Tv_Title_Type)
                holder.mTv_Title_task = convertView.findViewById(R.id.Tv_Title_task)
                holder.mTv_state = convertView.findViewById(com.kunteng.eye.R.id.tv_state)

                convertView.tag = holder
            } else {
                holder = convertView.tag as ViewHolder
            }

            //拿数据
            try {
                val model = mOnceReportListModel[position]
                holder.mTv_Title_Name?.setText(model.name)
                // Time text rules: a COMMITTED report shows start–end when both times exist, only
                // the end date when the start is missing, and the creation date when the end is
                // missing. Any other status shows the start date. Dashes in the formatted dates
                // are replaced with dots.
                if (model.status == "COMMITTED") {
                    if (model.inspectEndTime != null) {
                        if (model.inspectStartTime == null) {
                            holder.mTv_Title_Time?.setText(longToFormedstr(model.inspectEndTime!!).replace("-", "."))
                        } else {
                            val tempTime = longToFormedMHstr(model.inspectStartTime!!).replace("-", ".") + " - " + longToFormedMHstr(model.inspectEndTime!!).replace("-", ".")
                            holder.mTv_Title_Time?.setText(tempTime)
                        }
                    } else {
                        if (model?.createdTime != null) {
                            holder.mTv_Title_Time?.setText(longToFormedstr(model.createdTime!!.toLong()).replace("-", "."))
                        }
                    }

                } else {
                    if (model.inspectStartTime != null) {
                        holder.mTv_Title_Time?.setText(longToFormedstr(model.inspectStartTime!!).replace("-", "."))
                    }
                }

                // Score shows "--" when it is null or formatting throws; otherwise it uses the
                // formatter from FormatUtils.getNumberFormatter(2).
                val formatterRate = FormatUtils.getNumberFormatter(2)
                var result = "--"
                if (model.score != null) {
                    try {
                        result = formatterRate.format(model.score ?: 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                holder.mTv_Title_score?.setText(result)
                // creator holds a key into the report's nameMap, and getKeyByValue turns it into
                // the text shown. A missing creator or map clears the field.
                if (model.creator != null && model.nameMap != null) {
                    holder.mTv_Title_staff?.setText(getKeyByValue(model.nameMap!!, model.creator!!).toString())
                } else {
                    holder.mTv_Title_staff?.setText("")
                }
                // patrolType picks a label from the data dictionary, and CASHIER_INSPECT uses a
                // fixed literal. subType TASK_GATHER is checked only when patrolType matches none
                // of these, and any other case clears the label.
                if (model.patrolType == "PATROL_REALTIME") {
                    holder.mTv_Title_Type?.setText(mSubTaskType?.PATROL_REALTIME?.toString())
                } else if (model.patrolType == "PATROL_VIDEO") {
                    holder.mTv_Title_Type?.setText(mSubTaskType?.PATROL_VIDEO?.toString())
                } else if (model.patrolType == "PATROL_TASK") {
                    holder.mTv_Title_Type?.setText(mSubTaskType?.PATROL_TASK?.toString())
                } else if (model.patrolType == "PATROL_RANDOM") {
                    holder.mTv_Title_Type?.setText(mSubTaskType?.PATROL_RANDOM?.toString())
                } else if (model.patrolType == "PATROL_LIVE") {
                    holder.mTv_Title_Type?.setText(mSubTaskType?.PATROL_LIVE?.toString())
                } else if (model.patrolType == "CASHIER_INSPECT") {
                    holder.mTv_Title_Type?.setText("收银巡检")
                } else if (model.subType == "TASK_GATHER") {
                    holder.mTv_Title_Type?.setText(findStrByResId(R.string.task_p_shop))
                } else {
                    holder.mTv_Title_Type?.setText("")
                }

                // Statuses outside these four clear mTv_state.
                if (model.status == "VALIDATING") {
                    holder.mTv_state?.setText(findStrByResId(R.string.txt_to_audit))
                    holder.mTv_state?.setTextColor(ContextCompat.getColor(requireContext(), R.color.txt_color_ffaa06))
                } else if (model.status == "CORRECTING") {
                    holder.mTv_state?.setText(findStrByResId(R.string.txt_to_rectification))
                    holder.mTv_state?.setTextColor(ContextCompat.getColor(requireContext(), R.color.txt_color_f15252))
                } else if (model.status == "UNCOMMITTED") {
                    holder.mTv_state?.setText(findStrByResId(R.string.txt_no_submit))
                    holder.mTv_state?.setTextColor(ContextCompat.getColor(requireContext(), R.color.txt_color_97a1ae))
                } else if (model.status == "COMMITTED") {
                    holder.mTv_state?.setText(findStrByResId(R.string.txt_done))
                    holder.mTv_state?.setTextColor(ContextCompat.getColor(requireContext(), R.color.txt_color_45b428))
                } else {
                    holder.mTv_state?.setText("")
                }

                // The task name is resolved through nameMap in the same way as the creator.
                if ((model.taskId != null) && (model.nameMap != null)) {
                    holder.mTv_Title_task?.setText(getKeyByValue(model.nameMap!!, model.taskId!!).toString())
                } else {
                    holder.mTv_Title_task?.setText("")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return convertView
        }

        /**
         * Returns the position rather than the model; click handling indexes mOnceReportListModel
         * directly.
         */
        override fun getItem(position: Int): Any {
            return position
        }

        /**
         * Every row reports id 0, so row ids cannot identify items.
         */
        override fun getItemId(position: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mOnceReportListModel.size
        }

        /**
         * Caches a row's TextViews so recycled rows skip findViewById. Any field can be null when
         * the inflated layout lacks that id, which is why every use is null-safe.
         */
        inner class ViewHolder {
            var mTv_Title_Name: TextView? = null
            var mTv_Title_Time: TextView? = null
            var mTv_Title_score: TextView? = null
            var mTv_Title_staff: TextView? = null
            var mTv_Title_Type: TextView? = null
            var mTv_Title_task: TextView? = null
            var mTv_state: TextView? = null
        }
    }

    //根据Key获得Value
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        // Despite its name, this returns the value stored under key, or "" when the key is absent.
        // The scan visits every entry, but map keys are unique, so at most one entry matches.
        var value = ""
        for (entry in map.entries) {
            if (key == entry.key) {
                value = entry.value
            }
        }
        return value
    }
}
