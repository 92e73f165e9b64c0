package com.norbetro.online.fragment.patrol

import android.content.Intent
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.newactivity.ReportAuditWithVideoActivity
import com.norbetro.online.activity.patrol.SelfCheckingActivity
import com.norbetro.online.activity.patrolreport.PatrolFormActivity
import com.norbetro.online.activity.patrolreport.PatrolFormEvent
import com.norbetro.online.activity.patrolreport.PatrolRectifyActivity
import com.norbetro.online.activity.patrolreport.ReportScheduleActivity
import com.norbetro.online.activity.report.CruiseShopAuditActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.PatrolReportAuditEvent
import com.norbetro.online.event.PatrolReportRectifyEvent
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.patrol.checkCustomizeState
import com.norbetro.online.widget.NoContentLoadView
import java.io.Serializable
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class PatrolReportDetailFragmentV2 : BaseFragment() {

    private var mShopReportModel: PatrolReportUploadModel? = null
    private var rePortId: String? = null
    private var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    /** 是否为巡店检查单查看 */
    var isCheckDraft: Boolean = false

    /** 评论数量变化监听器 */
    private var commentCountListener: ((count: String) -> Unit)? = null

    /** 当前流程实例 */
    var processInstance: PatrolProcessInstanceBean? = null

    // --- 回撤流程相关数据 ---
    private var rectifyRecordList: java.util.ArrayList<RectifyRecordModel> = ArrayList()
    private val rectifiers = ArrayList<String>()

    /**
     * true：下次回来需要重新拉流程节点与图片
     * false：正常进入报告 不需要重新拉流程节点与图片
     */
    private var needReloadReport: Boolean = true

    /**
     * Runs the retracted process node again by its type. Each branch that opens a screen returns
     * right after starting it. An unknown type, a missing report, or JSON that fails to parse
     * leaves the branch and does nothing.
     */
    private fun retractToNextStep(type: String, formData: PatrolProcessFormBean) {
        Log.i("---", "----nexttype: $type")
        // 巡店表单
        when (type) {
            "PATROL_STORE", "PATROL_STORE_GTDX" -> {
                continuePatrol()
                return
            }

            "FILL_FORM" -> {
                val patrolReport = formData.patrolReport
                if (patrolReport != null) {
                    if (processInstance != null) {
                        needReloadReport = true
                        val reportModel = try {
                            Gson().fromJson<PatrolReportUploadModel>(
                                patrolReport, object : TypeToken<PatrolReportUploadModel>() {}.type
                            )
                        } catch (e: Exception) {
                            // A parse failure returns null, so the form screen is not opened.
                            null
                        }
                        if (reportModel != null) {
                            // Posted sticky so that PatrolFormActivity still gets the event when
                            // it registers after it starts.
                            EventBus.getDefault()
                                .postSticky(PatrolFormEvent(reportModel, processInstance!!))
                            startActivity(
                                Intent(
                                    activity, PatrolFormActivity::class.java
                                )
                            )
                            return
                        }
                    }
                }
            }

            "RECTIFY" -> {
                val reportModel = mShopReportModel
                if (reportModel != null) {
                    val newRectifyRecord = LinkedHashMap<String?, RectifyRecordModel>()
                    // 回撤的整改记录
                    val committedItems: List<RectifyRecordModel> = if (formData.rectifyRecord != null) {
                        try {
                            Gson().fromJson<List<RectifyRecordModel>>(
                                formData.rectifyRecord, object : TypeToken<List<RectifyRecordModel>>() {}.type
                            )
                        } catch (e: Exception) {
                            // JSON that fails to parse counts as no retracted records. The merge
                            // then marks every local record as committed.
                            emptyList()
                        }
                    } else emptyList()
                    // 回撤的记录标记为未提交，其余本地记录标记为已提交后合并
                    for (recordModel in committedItems) {
                        recordModel.isCommitted = false
                        newRectifyRecord[recordModel.id] = recordModel
                    }
                    for (recordModel in rectifyRecordList) {
                        if (!newRectifyRecord.containsKey(recordModel.id)) {
                            recordModel.isCommitted = true
                            newRectifyRecord[recordModel.id] = recordModel
                        }
                    }
                    needReloadReport = true
                    EventBus.getDefault().postSticky(
                        PatrolReportRectifyEvent(
                            reportModel,
                            ArrayList(newRectifyRecord.values),
                            rePortId,
                            processInstance,
                            this.rectifiers
                        )
                    )
                    startActivity(
                        Intent(
                            activity, PatrolRectifyActivity::class.java
                        )
                    )
                    return
                }
            }

            "CHECK" -> {
                val reportModel = mShopReportModel
                if (reportModel != null) {
                    // A V3 report with a process instance id goes to CruiseShopAuditActivity with
                    // verifyRecordV2. Any other report, or a V3 report without that id, falls
                    // through to ReportAuditWithVideoActivity with verifyRecord.
                    if (reportModel.ver == "V3") {
                        val processInstanceId = reportModel.processInstanceId
                        if (processInstanceId != null) {
                            val newRectifyRecord = LinkedHashMap<String?, RectifyRecordModel>()
                            var serverCheckItems: List<RectifyRecordModel> = emptyList()
                            if (formData.verifyRecordV2 != null) {
                                val mStoreListModels = try {
                                    Gson().fromJson<List<RectifyRecordModel>>(
                                        formData.verifyRecordV2, object : TypeToken<List<RectifyRecordModel>>() {}.type
                                    )
                                } catch (e: Exception) {
                                    null
                                }
                                if (mStoreListModels != null) {
                                    serverCheckItems = mStoreListModels
                                }
                            }
                            // Keyed by id. A later record with a repeated id replaces the earlier
                            // value but keeps the earlier position.
                            for (recordModel in rectifyRecordList) {
                                newRectifyRecord[recordModel.id] = recordModel
                            }
                            needReloadReport = true
                            EventBus.getDefault().postSticky(
                                PatrolReportAuditEvent(
                                    reportModel,
                                    ArrayList(newRectifyRecord.values),
                                    rePortId,
                                    ReportStatus.VALIDATING.name,
                                    processInstance,
                                    formData.verifyRecordV2
                                )
                            )
                            startActivity(
                                Intent(
                                    activity, CruiseShopAuditActivity::class.java
                                )
                            )
                            return
                        }
                    }
                    // Unlike the V3 path, this passes the fragment's own list instead of a rebuilt
                    // copy.
                    needReloadReport = true
                    EventBus.getDefault().postSticky(
                        PatrolReportAuditEvent(
                            reportModel,
                            rectifyRecordList,
                            rePortId,
                            ReportStatus.VALIDATING.name,
                            processInstance,
                            formData.verifyRecord
                        )
                    )
                    startActivity(
                        Intent(
                            activity, ReportAuditWithVideoActivity::class.java
                        )
                    )
                    return
                }
            }
        }
    }

    /**
     * 继续巡店/自检，进入对应流程
     */
    private fun continuePatrol() {
        // A null patrolType is checked as the empty string. Without authority the user only sees a
        // toast and nothing else changes.
        if (!AuthorityHelper.checkPatrolAuthorityByType(mShopReportModel?.patrolType
                ?: "")
        ) {
            koToast(getString(R.string.str_no_authority_to_inspect))
            return
        }
        // Set before any screen opens so the report and process nodes are fetched again on return.
        needReloadReport = true
        val model = mShopReportModel
        if (model?.patrolType == "PATROL_REALTIME") {
            val intent = Intent(context, VideoPlayActivityV4::class.java)
            // A sub type other than these two sends no load_type extra.
            if (model?.patrolSubType == "PATROL_USER_DEFINED") {
                // 巡店检查单
                intent.putExtra("load_type", 7)
            } else if (model?.patrolSubType == "PATROL_TEMPLATE") {
                // 实时巡店
                intent.putExtra("load_type", 2)
            }
            // The customize state is checked after the load_type extra is set. If the check fails,
            // the intent is dropped and the screen is not opened.
            if (model == null || !checkCustomizeState(model)) {
                koToast(getString(R.string.str_disable_customize_patrol))
                return
            }
            intent.putExtra(
                "KEY_STORE_ID", if (model?.storeId != null) model.storeId else ""
            )
            // This cast throws ClassCastException unless PatrolReportUploadModel implements
            // Serializable.
            intent.putExtra("KEY_PATROL_REPORT_DRAFT", model as Serializable?)
            startActivity(intent)
        } else if (model?.patrolType == "PATROL_LIVE") { // 线下巡店
            val intent = Intent(context, NewSpotShopActivity::class.java)
            when (model?.patrolSubType) {
                "PATROL_USER_DEFINED" -> {
                    // 巡店检查单
                    intent.putExtra("load_type", 7)
                }

                "PATROL_TEMPLATE" -> {
                    // A template patrol without a taskId opens with load_type 3. One tied to a
                    // task opens with load_type 2.
                    if (model?.taskId == null) {
                        intent.putExtra("load_type", 3)
                    } else {
                        intent.putExtra("load_type", 2)
                    }
                }
            }
            intent.putExtra(
                "KEY_STORE_ID", if (model?.storeId != null) model.storeId else ""
            )
            intent.putExtra("KEY_PATROL_REPORT_DRAFT", model as Serializable?)
            // Started for a result under request code 100. The self-check branch uses the same
            // code.
            startActivityForResult(intent, 100)
        } else if (model?.patrolType == "PATROL_VIDEO") {
            showWaitDialog(false)
            var loadType = 0
            doAsync {
                uiThread {
                    hideWaitDialog()
                    if (loadType == 1) {
                        val intent1 = Intent(context, VideoPlayActivityV4::class.java)
                        intent1.putExtra("load_type", loadType)
                        startActivity(intent1)
                    }
                }
            }


        } else if (model?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            val intent = Intent(context, SelfCheckingActivity::class.java)
            // The same taskId rule as the live template patrol: no task gives 3, a task gives 2.
            if (model?.taskId == null) {
                intent.putExtra("load_type", 3)
            } else {
                intent.putExtra("load_type", 2)
            }
            intent.putExtra(
                "KEY_STORE_ID", if (model?.storeId != null) model.storeId else ""
            )
            intent.putExtra("KEY_PATROL_REPORT_DRAFT", model as Serializable?)
            intent.putExtra("PATROL_TYPE", PatrolTaskSubType.SELF_CHECK.name)
            startActivityForResult(intent, 100)
        }
    }

    private fun initData() {
        // Reads the host activity's intent, not the fragment's arguments. It throws if the
        // fragment is not attached.
        requireActivity().intent.run {
            rePortId = getStringExtra("rePortId")
            mSubTaskType =
                DataManager.getInstance().enumModel.enums?.taskSubType
            /** 巡店检查单-查看 */
            isCheckDraft = this.getBooleanExtra("isCheckDraft", false)
        }
    }

    private fun initView() {
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(0)
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content)
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)
    }


    private fun getCommentCount() {
        // Runs in lifecycleScope, so the load is cancelled when the fragment is destroyed.
        lifecycleScope.launch {
            loadCommentCount(this@PatrolReportDetailFragmentV2)
        }
    }


    /**
     * 打开工作流程查看页面
     */
    fun showReportSchedule() {
        // Does nothing until a report with a process instance id has been loaded.
        val model = mShopReportModel ?: return
        val processInstId = model.processInstanceId ?: return
        // Viewing the schedule does not change the report, so this is the only path that skips the
        // reload on return.
        needReloadReport = false
        val intent = Intent(requireContext(), ReportScheduleActivity::class.java)
        intent.putExtra("PROCESS_INSTANCE_ID", processInstId)
        startActivity(intent)
    }


    /**
     * 打开评论列表页面
     */
    fun showComment() {
        // Needs a loaded report. A missing storeId is sent as the empty string.
        val model = mShopReportModel ?: return
        needReloadReport = true
        val intent = Intent(requireContext(), CommentActivity::class.java)
        intent.putExtra("reportId", rePortId)
        // The reload flag stays true here because comments may change the count shown by the
        // listener.
        intent.putExtra("storeId", model.storeId ?: "")
        startActivity(intent)
    }

    /**
     * 设置评论数量变化监听器
     */
    fun setCommentCountListener(listener: (String) -> Unit) {
        commentCountListener = listener
    }
}
