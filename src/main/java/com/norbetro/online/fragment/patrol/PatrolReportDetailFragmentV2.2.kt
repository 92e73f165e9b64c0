package com.norbetro.online.fragment.patrol

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.ReportAuditWithVideoActivity
import com.norbetro.online.activity.patrolreport.PatrolFormActivity
import com.norbetro.online.activity.patrolreport.PatrolFormEvent
import com.norbetro.online.activity.patrolreport.PatrolRectifyActivity
import com.norbetro.online.activity.patrolreport.PatrolScoreMarkActivity
import com.norbetro.online.activity.patrolreport.RectifyVerifyDetailActivity
import com.norbetro.online.activity.report.CruiseShopAuditActivity
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.PatrolReportAuditEvent
import com.norbetro.online.event.PatrolReportRectifyEvent
import com.norbetro.online.event.RectifyVerifyDetailEvent
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.view.patrol.AdditionInfoView
import com.norbetro.online.view.patrol.ScoreSummaryView
import java.io.Serializable
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Tab indices for currentTab run 0 to 3; SHOW_SUMMARY is the default when the fragment opens.
 */
class PatrolReportDetailFragmentV2 : BaseFragment() {

    companion object {
        const val TAG = "PatrolReportDetailFragmentV2"
        const val SHOW_SUMMARY = 0   // 工作总结
        const val SHOW_HAS_PROBLEM = 1   // 有问题项
        const val SHOW_NO_PROBLEM = 2    // 无问题项
        const val SHOW_NOT_APPLY = 3     // 不适用项
    }

    private var commentCountListener: ((String) -> Unit)? = null
    var isPreviewMode: Boolean = false

    var rePortId: String? = null
    var mShopReportModel: PatrolReportUploadModel? = null
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    var stateTxt: String = ""
    var stateColor: Int = Color.BLACK
    var submitBtnText: String = ""
    var submitBtnVisiable: Boolean = false
    var rectifyRecordList: ArrayList<RectifyRecordModel> = arrayListOf()
    var rectifyResultList: ArrayList<CommentsModel> = arrayListOf()
    private var currentTab: Int = SHOW_SUMMARY
    private var maxScore: Float = 0f
    private var totalScore: Float = 0f
    private var finalScore: Float = 0f
    private var realScore: Float = 0f
    private var customizedRealScore: Float = 0f
    private var totalItemCount: Int = 0

    private var additionInfoView: AdditionInfoView? = null
    private var scoreSummaryView: ScoreSummaryView? = null
    private var userInfo: UserInfoModel? = null
    private var onlineDevices: List<DeviceModelNew>? = null

    private var noProblemItemCount: Int = 0
    private var notApplyItemCount: Int = 0
    private var showPass: Boolean = false

    // 待整改的项数
    private var hasProblemItemCount: Int = 0
    private var isCheckDraft = false

    // 是否可驳回
    private var canRejectStep = false

    private var processInstance: PatrolProcessInstanceBean? = null

    /** 新的整改判定
     */
    private val rectifyMap: HashMap<String, ArrayList<RectifyRecordModel>> = hashMapOf()

    /*审批的数据*/
    private var scoreDetailItemList: ArrayList<PatrolScoreItemModel> = arrayListOf()

    private var picMappingMap: HashMap<String, ArrayList<MappinItem>> = hashMapOf()  // 图片映射
    private val rectifiers: ArrayList<String> = arrayListOf()
    private val assignRectifiers: ArrayList<String> = arrayListOf()
    private val showRectifiers: ArrayList<String> = arrayListOf()
    private var defaultRectifierChecked = false
    /**
     * A LinkedHashMap keeps template scores in insertion order, so iterating it follows the order
     * the entries were added.
     */
    private var customizedTemplateScoreMap: LinkedHashMap<String, Float> = linkedMapOf()
    private var templateList: ArrayList<PatrolTemplateModel> = arrayListOf()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.patrol_report_detail_fragment_v2, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered here so RefreshPatrolReportDetailEvent reaches refreshReport on the main
        // thread while the fragment is alive.
        EventBus.getDefault().register(this)
        initData()
        initView()
        initListener()
    }

    private var needReloadReport = true
    override fun onStart() {
        super.onStart()

        // Both flags are cleared before loading, so a repeated onStart does not start another load
        // until they are set again; the submit button sets needReloadReport before opening another
        // screen.
        if (enableLoadReport && needReloadReport) {
            enableLoadReport = false
            needReloadReport = false
            reLoadPatrolData()
            getCommentCount()
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshReport(event: RefreshPatrolReportDetailEvent) {
        // Unlike onStart, this path reloads the report only and does not refresh the comment
        // count.
        isCheckDraft = false
        if (enableLoadReport) {
            enableLoadReport = false
            reLoadPatrolData()
        }
    }

    /**
     * Starts true so the first onStart loads the report.
     */
    private var enableLoadReport = true

    private fun initListener() {
        // view!! is non-null here only because initListener runs from onViewCreated.
        view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sticky event is posted before startActivity so the new screen can pick it up
                // when it registers.
                EventBus.getDefault().postSticky(RectifyVerifyDetailEvent(rectifyResultList))  // 跳转到查看页面
                startActivity(Intent(context, RectifyVerifyDetailActivity::class.java))
            }
        })

        // 提交评分 提交审批
        view!!.findViewById<Button>(R.id.btn_rectify_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Status is matched against ReportStatus enum names because the model holds it as
                // a string.
                if (mShopReportModel?.status == ReportStatus.VALIDATING.name) { // 待审批
                    mShopReportModel?.let {
                        needReloadReport = true
                        val event = PatrolReportAuditEvent(
                            it,
                            rectifyRecordList,
                            rePortId,
                            mShopReportModel?.status,
                            processInstance
                        )
                        EventBus.getDefault().postSticky(event)
                        // V3 reports go to CruiseShopAuditActivity only when they also carry a
                        // processInstanceId; all other reports use ReportAuditWithVideoActivity.
                        if (mShopReportModel?.ver == "V3" && mShopReportModel?.processInstanceId != null) {
                            startActivity(Intent(activity, CruiseShopAuditActivity::class.java))  // 巡查审批
                        } else {
                            startActivity(Intent(activity, ReportAuditWithVideoActivity::class.java))  // 原来的审批
                        }
                    }
                } else if (mShopReportModel?.status == ReportStatus.CORRECTING.name) { //  整改中
                    mShopReportModel?.let {
                        needReloadReport = true
                        val records = arrayListOf<RectifyRecordModel>()  // 整改记录
                        rectifyRecordList?.let { rectifyRecords ->
                            rectifyRecords.forEach {
                                // A record counts as committed when it has no step instance or
                                // belongs to a step other than the current one. Only records of
                                // the current step stay uncommitted. This mutates the shared
                                // records in rectifyRecordList, not copies.
                                it.committed = it.processStepInstanceId == null ||
                                        it.processStepInstanceId != processInstance?.currentStepInstanceId
                                records.add(it)
                            }
                        }
                        val event = PatrolReportRectifyEvent(
                            it,
                            records,
                            rePortId,
                            processInstance,
                            rectifiers  // 整改人
                        )
                        EventBus.getDefault().postSticky(event)
                        startActivity(Intent(activity, PatrolRectifyActivity::class.java))
                    }
                } else if (mShopReportModel?.status == ReportStatus.UNCOMMITTED.name || mShopReportModel?.status == ReportStatus.SELF_CHECKING.name) { // 继续巡查
                    continuePatrol()
                } else if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name) { //评分
                    mShopReportModel?.let {
                        needReloadReport = true
                        val intent = Intent(activity, PatrolScoreMarkActivity::class.java)
                        // The cast selects the Serializable overload of putExtra; it throws if the
                        // model does not implement Serializable.
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", it as Serializable)
                        startActivity(intent)
                    }
                } else if (mShopReportModel?.status == ReportStatus.FILL_FORM.name ||
                    mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name
                ) {
                    //  填写表单  草稿
                    if (mShopReportModel != null && processInstance != null) {
                        needReloadReport = true
                        EventBus.getDefault().postSticky(PatrolFormEvent(mShopReportModel!!, processInstance!!))
                        val intent = Intent(activity, PatrolFormActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })

        view!!.findViewById<Button>(R.id.btn_retract_step).setOnClickListener {
            confirmRetractProcess()
        }
    }

    /**
     * Reloads directly, bypassing the enableLoadReport gate used by onStart and the event handler.
     */
    fun refreshReport() {
        reLoadPatrolData()
    }

    // 撤回前弹窗确认
    private fun confirmRetractProcess() {
        MyDialog.comfirm(
            activity, getString(R.string.str_retract_title),
            getString(R.string.str_confirm_retract_details),
            object : MyDialog.SureCallback {
                override fun onClick(i: Int) {
                    // Any button other than LEFT confirms the retraction.
                    if (i != LEFT) {  // left
                        retractProcessStep()
                    }
                }
            })
    }

    private fun retractProcessStep() {
        // lifecycleScope cancels the retraction if the fragment is destroyed before it finishes.
        lifecycleScope.launch {
            retractProcessStepBody(this@PatrolReportDetailFragmentV2)
        }
    }
}
