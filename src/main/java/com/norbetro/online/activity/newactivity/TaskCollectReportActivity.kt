/*
 * Shows one task summary report, loaded by the id passed in the intent extra "rePortId", and lets
 * the user share it. onCreate reads the id and wires the share button, then getJobMaryDetails
 * fetches the report on a background thread and stores it in mTaskSummaryReport. On success,
 * setData fills the title, store and time and hands the two lists to ShopSituationAdapter and
 * ParticularAdapter. Task, store and creator names come from each report's nameMap through
 * getKeyByValue. addShare builds a CommShareModel from the same stored report, posts it, and opens
 * a share panel whose link carries the returned id; before a report is loaded the posted model
 * holds null or empty fields.
 */
package com.norbetro.online.activity.newactivity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.kunteng.eye.R as EyeR
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.newreport.IssueStatistics
import com.norbetro.online.retrofit.model.newreport.TaskSummaryReport
import com.norbetro.online.retrofit.model.newreport.TaskSummarySubReport
import com.norbetro.online.util.Util
import com.norbetro.online.util.getTimeDiff
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.widget.CustomListView
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * description：任务汇总报告页面
 */
class TaskCollectReportActivity : BaseActivity() {

    var mParticularAdapter: TaskCollectReportActivity.ParticularAdapter? = null
    var mShopSituationAdapter: TaskCollectReportActivity.ShopSituationAdapter? = null
    /**
     * Empty when the extra is missing; the request is still sent with the empty id.
     */
    var mReportId: String = ""
    /**
     * Written on the background thread in getJobMaryDetails and read later on the UI thread by
     * setData and addShare. It is set from the response data even when the response did not
     * succeed, and stays null if the call throws.
     */
    var mTaskSummaryReport: TaskSummaryReport? = null

    /**
     * initView must run before getJobMaryDetails, because the request reads mReportId, which
     * initView sets.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taskcollectreport)
        initView()
        getJobMaryDetails()
    }


    private fun initView() {

        // The key "rePortId", with its capital P, must match the key the starting screen uses.
        mReportId = intent.getStringExtra("rePortId") ?: ""
        findViewById<ImageView>(R.id.btn_share).setOnClickListener {
            addShare()
        }
    }

    /**
     * Each header text falls back to "" when nameMap, the needed id or createdTime is null. The
     * two list steps use !!, so a null reports or issues list throws. The catch only prints the
     * exception, so the header text set before the throw stays and the lists after it get no
     * adapter.
     */
    @SuppressLint("SetTextI18n")
    fun setData() {
        try {
            if (mTaskSummaryReport?.nameMap != null) { //任务的名字
                if (mTaskSummaryReport?.taskId != null) {
                    findViewById<TextView>(R.id.Tv_Title_Name).text =
                            getKeyByValue(mTaskSummaryReport!!.nameMap!!, mTaskSummaryReport!!.taskId!!)
                } else {
                    findViewById<TextView>(R.id.Tv_Title_Name).text = ""
                }

            } else {
                findViewById<TextView>(R.id.Tv_Title_Name).text = ""
            }
            //门店的名字
            if (mTaskSummaryReport?.nameMap != null) {
                if (mTaskSummaryReport?.storeId != null) {
                    findViewById<TextView>(R.id.Tv_store).text =
                            getKeyByValue(mTaskSummaryReport!!.nameMap!!, mTaskSummaryReport!!.storeId!!)

                } else {
                    findViewById<TextView>(R.id.Tv_store).text = ""
                }

            } else {
                findViewById<TextView>(R.id.Tv_store).text = ""
            }
            //任务创建时间
            if (mTaskSummaryReport?.createdTime != null) {
                // The formatted time has every dash replaced by a dot.
                findViewById<TextView>(R.id.tv_task_ceateTime).text =
                        longToFormedstr(mTaskSummaryReport!!.createdTime!!).replace("-", ".")

            } else {
                findViewById<TextView>(R.id.tv_task_ceateTime).text = ""
            }
            //门店巡检情况
            mShopSituationAdapter = ShopSituationAdapter(mTaskSummaryReport?.reports!!)
            findViewById<CustomListView>(R.id.shop_listview).adapter = mShopSituationAdapter

            //具体问题
            mParticularAdapter = ParticularAdapter(mTaskSummaryReport?.issues!!)
            findViewById<CustomListView>(R.id.problem_listview).adapter = mParticularAdapter


        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * execute blocks, so it runs inside doAsync. succeed stays false if execute, transFormer or
     * isSucceed throws, so any exception leads to the error toast.
     */
    private fun getJobMaryDetails() {
        doAsync {
            val call = RetrofitManager.getRetrofitService().getJobSummaryReportDetails(mReportId)
            var commonResp: CommonResp<TaskSummaryReport>? = null
            var succeed: Boolean = false
            try {
                val execute = call.execute()
                commonResp = RetrofitManager.transFormer(execute)
                // If transFormer returns null, the !! throws into the catch below, and succeed
                // stays false.
                succeed = commonResp!!.isSucceed()
                mTaskSummaryReport = commonResp.data
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The view updates and the toast run on the main thread through uiThread, after the
            // blocking call has finished.
            uiThread {
                if (succeed) {
                    setData()
                } else {
                    val description = commonResp?.getErrorDescription()
                    var error: String = description ?: ""
                    // The server description is shown; the generic failure text is used when the
                    // network is unavailable or the server gave no usable description.
                    // The literal text "null" is treated the same as an empty description.
                    if (!Util.isNetworkAvailable(this@TaskCollectReportActivity) || "null" == description || TextUtils.isEmpty(description)) {
                        error = resources.getString(R.string.toast_get_data_faild)
                    }
                    koToast(error)
                }

            }
        }


    }


    /**
     * Builds one row per TaskSummarySubReport, showing the creator's name, the inspection start
     * and duration, the rectification count and the problem count. Each inflated row keeps its
     * ViewHolder in its tag, so recycled rows skip the view lookups.
     */
    inner class ShopSituationAdapter : BaseAdapter {
        var mTaskSummarySubReports: ArrayList<TaskSummarySubReport>

        constructor(mTaskSummarySubReports : ArrayList<TaskSummarySubReport>)  {
            this.mTaskSummarySubReports = mTaskSummarySubReports
        }

        /**
         * Returns the position, not the element, and getItemId always returns 0, so row data must
         * be read from mTaskSummarySubReports by index.
         */
        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        override fun getCount(): Int {
            return mTaskSummarySubReports.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {

            var view: View? = null
            val holder: ViewHolder
            if (convertView == null) {
                // Passing parent with false takes the layout params from the list without
                // attaching the row; the ListView attaches it itself.
                view = LayoutInflater.from(this@TaskCollectReportActivity).inflate(R.layout.item_shopsituation, parent, false)
                holder = ViewHolder()
                holder.tvShopPerson = view.findViewById(R.id.tv_shop_person)
                holder.tvShopTime = view.findViewById(R.id.tv_shop_time)
                holder.tvRectifyNext = view.findViewById(R.id.tv_rectify_next)
                holder.tvQuestionNum = view.findViewById(R.id.tv_qustion_num)
                holder.tvTaskCreateTime = view.findViewById(EyeR.id.tv_task_ceateTime)
                view?.tag = holder
            } else {
                view = convertView
                // The cast holds for rows this adapter created, because each of them got a
                // ViewHolder tag when inflated.
                holder = view.tag as ViewHolder
            }
            try {
                val taskSummarySubReport = mTaskSummarySubReports[position]
                // The creator name is written only when both nameMap and creator are present;
                // otherwise this text is not touched.
                if (taskSummarySubReport.nameMap != null && taskSummarySubReport.creator != null) { //寻访人
                    holder.tvShopPerson?.text = (getKeyByValue(taskSummarySubReport!!.nameMap!!, taskSummarySubReport!!.creator!!))
                }
                //巡店时间
                if (taskSummarySubReport.inspectEndTime != null) {
                    // Reached only when inspectEndTime is set. The text is the start time with
                    // dots in place of dashes, two spaces, then getTimeDiff(0, duration), with a
                    // null start or duration taken as 0.
                    val builder = StringBuilder()
                    holder.tvShopTime?.text = builder.append(longToFormedstr(taskSummarySubReport.inspectStartTime ?: 0L).replace("-", ".")).append("  ")
                            .append(getTimeDiff(0, taskSummarySubReport.duration ?: 0L)).toString()

                } else {
                    holder.tvShopTime?.text = ""
                }
                //待整改
                holder.tvRectifyNext?.text = taskSummarySubReport?.rectifyNumber.toString() + resources.getString(R.string.to_store_next)
                //具体问题
                holder.tvQuestionNum?.text = taskSummarySubReport?.problemNumber.toString() + resources.getString(R.string.txt_individual)

            } catch (e: Exception) {
                // An exception while binding is only printed, and the row is still returned.
                e.printStackTrace()
            }


            return view
        }


        /**
         * Holds the row's TextViews, so findViewById runs once per inflated row, not once per
         * bind.
         */
        inner class ViewHolder {
            var tvShopPerson: TextView? = null
            var tvShopTime: TextView? = null
            var tvRectifyNext: TextView? = null
            var tvQuestionNum: TextView? = null
            var tvTaskCreateTime: TextView? = null
        }
    }

    /**
     * Builds one row per IssueStatistics: its count followed by the to_store_next string, and its
     * scoring text below.
     */
    inner class ParticularAdapter : BaseAdapter {
        var mIssueStatistics: ArrayList<IssueStatistics>
        override fun getItem(p0: Int): Any {
            return p0
        }

        override fun getItemId(p0: Int): Long {
            return 0
        }

        constructor(mIssueStatistics: ArrayList<IssueStatistics>) {
            this.mIssueStatistics = mIssueStatistics
        }

        override fun getCount(): Int {
            return mIssueStatistics.size
        }

        override fun getView(position: Int, convertView: View?, p2: ViewGroup?): View? {
            var view: View? = null
            val holder: ViewHolder
            if (convertView == null) {
                view = LayoutInflater.from(this@TaskCollectReportActivity).inflate(R.layout.item_particular, p2, false)
                holder = ViewHolder()
                holder.tvNameNum = view.findViewById(R.id.tv_name_num)
                holder.tvDetails = view.findViewById(R.id.tv_details)
                view?.tag = holder
            } else {
                view = convertView
                // As in ShopSituationAdapter, only rows inflated here carry this ViewHolder as
                // their tag.
                holder = view.tag as ViewHolder
            }
            try {
                val IssueStatistics = mIssueStatistics[position]
                // For example, a count of 3 shows as "3" directly followed by the resource text.
                holder.tvNameNum?.text = IssueStatistics.count.toString()+resources.getString(R.string.to_store_next)
                holder.tvDetails?.text = IssueStatistics.scoring
            } catch (e: Exception) {
                e.printStackTrace()
            }


            return view
        }


        inner class ViewHolder {
            var tvNameNum: TextView? = null
            var tvDetails: TextView? = null
        }


    }

    /**
     * Returns the value of the entry whose key equals the argument, or "" when no key matches. For
     * example, with the map {"t1" to "Audit"}, passing "t1" gives "Audit" and passing "t2" gives
     * "". Map keys are unique, so at most one entry can match.
     */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        return map
                .filter { key == it.key }
                .map { it.value }
                .firstOrNull() ?: ""
    }


    private fun addShare() {
        // The wait dialog shown here is closed by cancelDialog in the uiThread block, on both the
        // success and the failure path.
        showWaitDialog(false)
        doAsync {
            val commShareModel = TaskCollectReportActivity.CommShareModel()
            // The model is built on the background thread from mTaskSummaryReport. The names are
            // set only when nameMap and the matching id exist; otherwise they stay null.
            commShareModel.uuid = mTaskSummaryReport?.id

            val stareModel = TaskCollectReportActivity.ShareModel()
            if (mTaskSummaryReport?.nameMap != null) {
                if (mTaskSummaryReport?.taskId != null) {
                    stareModel.taskName = getKeyByValue(mTaskSummaryReport!!.nameMap!!, mTaskSummaryReport!!.taskId!!)
                }
            }
            if (mTaskSummaryReport?.nameMap != null) {
                if (mTaskSummaryReport?.storeId != null) {
                    stareModel.storeName = getKeyByValue(mTaskSummaryReport!!.nameMap!!, mTaskSummaryReport!!.storeId!!)
                }
            }
            val checekData = TaskCollectReportActivity.ChecekData()
            checekData.dataName = resources.getString(R.string.txt_cruise_shop_situation)
            checekData.time = mTaskSummaryReport?.createdTime
            checekData.data = mTaskSummaryReport?.reports
            stareModel.checekData = checekData

            val issuetData = TaskCollectReportActivity.IssuteData()
            issuetData.dataName = resources.getString(R.string.txt_specific_issues)
            // A null issues list is sent as an empty list, while reports is passed as it is and
            // may be null.
            if (mTaskSummaryReport?.issues != null) {
                issuetData.data = mTaskSummaryReport?.issues
            } else {
                issuetData.data = ArrayList<IssueStatistics>()

            }
            stareModel.issuetData = issuetData
            commShareModel.content = stareModel
            // switchModelToBody turns the model into the request body. Any exception from the
            // blocking call leaves succeed false.
            val call = RetrofitManager.getRetrofitService().AddShare(RetrofitManager.switchModelToBody(commShareModel))
            var commonResp: CommonResp<String>? = null
            var succeed = false
            try {
                val execute = call.execute()
                commonResp = RetrofitManager.transFormer(execute)
                succeed = commonResp!!.isSucceed()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (succeed) {
                    var realId = commonResp?.data
                    // Double quotes around the returned id are removed, so "\"42\"" becomes 42,
                    // which is then appended to the share link.
                    realId = realId?.replace("\"", "")
                    val image = UMImage(this@TaskCollectReportActivity, R.mipmap.share_icon)
                    val web = UMWeb("http://share.example:80/#/task-detail?id=" + realId)
                    web.title = resources.getString(R.string.txt_task_summary_report)
                    web.setThumb(image)
                    // The shared link's description is the task name, or "" when nameMap or taskId
                    // is missing.
                    if (mTaskSummaryReport?.nameMap != null) {
                        if (mTaskSummaryReport?.taskId != null) {

                            web.description = getKeyByValue(mTaskSummaryReport!!.nameMap!!, mTaskSummaryReport!!.taskId!!)
                        } else {
                            web.description = ""
                        }

                    } else {
                        web.description = ""

                    }

                    // The panel lists two targets. shareListener has empty callbacks, so the
                    // outcome of the share is not acted on.
                    ShareAction(this@TaskCollectReportActivity).setDisplayList(SHARE_MEDIA.WEIXIN
                            , SHARE_MEDIA.DINGTALK)
                            .withMedia(web)
                            .setCallback(shareListener).open()

                } else {
                    var error = commonResp?.getErrorDescription()
                    // Unlike the loading path, there is no network check here; only a "null" or
                    // empty description is replaced by txt_share_faild.
                    if ("null" == error || TextUtils.isEmpty(error)) {
                        error = resources.getString(R.string.txt_share_faild)
                    }
                    koToast(error.toString())
                }

                cancelDialog()

            }
        }
    }


    /**
     * This is the payload that addShare posts: uuid holds the report's id, and content holds the
     * ShareModel built from it.
     */
    class CommShareModel {
        var uuid: String? = null
        var content: TaskCollectReportActivity.ShareModel? = null
    }

    /**
     * Holds the task and store names plus the inspection section and the issues section of the
     * shared content.
     */
    class ShareModel {
        var taskName: String? = null
        var storeName: String? = null
        var checekData: TaskCollectReportActivity.ChecekData? = null
        var issuetData: TaskCollectReportActivity.IssuteData? = null
    }

    /**
     * The inspection section: its title text, the report's creation time and the list of
     * sub-reports.
     */
    class ChecekData {
        var dataName: String? = null
        var time: Long? = null
        var data: List<TaskSummarySubReport>? = null
    }

    /**
     * The issues section: its title text and the issue list, which addShare never leaves null.
     */
    class IssuteData {
        var dataName: String? = null
        var data: List<IssueStatistics>? = null
    }

    /**
     * All four callbacks are empty, so starting, finishing, failing or cancelling a share changes
     * nothing on this screen.
     */
    private val shareListener = object : UMShareListener {
        override fun onResult(share_media: SHARE_MEDIA) {}

        override fun onError(share_media: SHARE_MEDIA, throwable: Throwable) {}

        override fun onCancel(share_media: SHARE_MEDIA) {}

        override fun onStart(share_media: SHARE_MEDIA) {}
    }

}
