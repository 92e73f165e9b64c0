/*
 * Displays one patrol report and routes the user to whichever screen continues its workflow.
 * Loading runs through reLoadPatrolData, gated by enableLoadReport and needReloadReport, and
 * refreshView then rebuilds every section from mShopReportModel, processInstance and
 * rectifyRecordList in a fixed order: tabs, picture mapping, score items, info rows, form
 * sections, state and buttons. refreshPatrolScoreDetail resets and refills the score accumulators
 * and rectifier lists, which refreshState, refreshHeadSummary and refreshPatrolInfoDetail later
 * read, so it must run before them. The bottom button and the retract flow hand data to the next
 * activity as sticky EventBus events posted just before startActivity, so the target can pick them
 * up when it registers.
 */
package com.norbetro.online.fragment.patrol

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.PhotoViewActivity
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.newactivity.ReportAuditWithVideoActivity
import com.norbetro.online.activity.patrol.SelfCheckingActivity
import com.norbetro.online.activity.patrolreport.PatrolFormActivity
import com.norbetro.online.activity.patrolreport.PatrolFormEvent
import com.norbetro.online.activity.patrolreport.PatrolRectifyActivity
import com.norbetro.online.activity.patrolreport.PatrolScoreMarkActivity
import com.norbetro.online.activity.patrolreport.RectifyVerifyDetailActivity
import com.norbetro.online.activity.patrolreport.ReportScheduleActivity
import com.norbetro.online.activity.report.CruiseShopAuditActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.FormFieldType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.PatrolReportAuditEvent
import com.norbetro.online.event.PatrolReportRectifyEvent
import com.norbetro.online.event.RectifyVerifyDetailEvent
import com.norbetro.online.event.RefreshPatrolReportDetailEvent
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.UserInfoModel
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.IntentDeliver
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.calculateTimeDiff
import com.norbetro.online.util.commonImgLoad
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.longToString
import com.norbetro.online.util.patrol.checkCustomizeState
import com.norbetro.online.util.setGone
import com.norbetro.online.view.patrol.AdditionInfoView
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.view.patrol.ScoreSummaryView
import com.norbetro.online.widget.AutoWrapLayout
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.patrol.PatrolReportDetailItemView
import com.norbetro.online.widget.patrol.PatrolReportReviewWidget
import com.norbetro.online.widget.patrol.PatrolReportScoreItem
import com.norbetro.online.widget.patrol.PatrolReportScoreRectifyItem
import com.norbetro.online.widget.patrol.ReportScoreItemView
import java.io.Serializable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.jvm.internal.Ref
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.textColor
import org.jetbrains.anko.uiThread
import org.jsoup.helper.StringUtil

/**
 * Tab indices for currentTab run 0 to 3; SHOW_SUMMARY is the default when the fragment opens.
 *
 * Fills the patrol info rows and the filled-form sections from mShopReportModel, and computes the
 * final score from the base and custom template scores.
 */
class PatrolReportDetailFragmentV2 : BaseFragment() {

    /**
     * currentTab holds these values, but refreshPatrolScoreDetail and refreshRadioDescribe compare
     * against the literals 0 to 3 rather than these names, so renumbering a constant here would
     * not change the filtering.
     */
    companion object {
        const val TAG = "PatrolReportDetailFragmentV2"
        const val SHOW_SUMMARY = 0   // 工作总结
        const val SHOW_HAS_PROBLEM = 1   // 有问题项
        const val SHOW_NO_PROBLEM = 2    // 无问题项
        const val SHOW_NOT_APPLY = 3     // 不适用项
    }

    /** 评论数量变化监听器 */
    internal var commentCountListener: ((String) -> Unit)? = null
    var isPreviewMode: Boolean = false

    /**
     * Read from the host activity's intent in initData and passed as-is to every report, record
     * and comment request; a missing extra leaves it null and those requests receive null.
     */
    var rePortId: String? = null
    /**
     * The loaded report that every refresh step reads; while it is null, lookups fall back to
     * defaults and the status branches match nothing.
     */
    var mShopReportModel: PatrolReportUploadModel? = null
    /**
     * Filled once in initData from the enum data cached in DataManager.
     */
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    /**
     * stateTxt, stateColor, submitBtnText and submitBtnVisiable are written only by refreshState
     * and then read by refreshView and refreshBtn, so refreshState has to run first.
     */
    var stateTxt: String = ""
    var stateColor: Int = Color.BLACK
    var submitBtnText: String = ""
    var submitBtnVisiable: Boolean = false
    // --- 回撤流程相关数据 ---
    var rectifyRecordList: ArrayList<RectifyRecordModel> = arrayListOf()
    /**
     * Holds only pass/refuse validation comments, filled by getCommentsData;
     * refreshRectifyResultView turns it into the review widget, and the review click passes the
     * same list to the detail screen.
     */
    var rectifyResultList: ArrayList<CommentsModel> = arrayListOf()
    /**
     * Set by refreshRadioDescribe when the tabs are configured and by the radio listener when the
     * user switches, and then used by refreshPatrolScoreDetail to pick which items to list.
     */
    private var currentTab: Int = SHOW_SUMMARY
    //计算公式：最终得分 = 实际得分 / 满分 * 总分 + 自定义模板得分
    //满分
    private var maxScore: Float = 0f
    //总分
    private var totalScore: Float = 0f
    //最终得分
    private var finalScore: Float = 0f
    //实际得分
    private var realScore: Float = 0f
    //自定义模板得分
    private var customizedRealScore: Float = 0f
    /**
     * Reset in refreshPatrolScoreDetail and incremented once per node by both recursions,
     * including nodes whose result is not one of the three counted categories.
     */
    private var totalItemCount: Int = 0

    /**
     * Created on first use of the summary tab and reused afterwards; removeAllViews on the item
     * container detaches it before it is added again, so the same instance can be added on every
     * refresh.
     */
    private var additionInfoView: AdditionInfoView? = null
    private var scoreSummaryView: ScoreSummaryView? = null
    /**
     * Read by checkDefaultRectifier for the department and role checks; while it is null, neither
     * check can match the current user.
     */
    internal var userInfo: UserInfoModel? = null

    /**
     * Replaced on every refreshView with the devices DataManager reports online for the report's
     * store, or for an empty store id when the report has none.
     */
    private var onlineDevices: List<DeviceModelNew>? = null

    /**
     * noProblemItemCount and notApplyItemCount are zeroed on each refreshPatrolScoreDetail,
     * incremented by calcTypeItemCount and shown by refreshHeadSummary.
     */
    private var noProblemItemCount: Int = 0
    private var notApplyItemCount: Int = 0
    // 通过点击不同的tab获取不同的显示
    private var showPass: Boolean = false

    // 待整改的项数
    private var hasProblemItemCount: Int = 0
    /** 是否为巡店检查单查看 */
    var isCheckDraft: Boolean = false

    // 是否可驳回
    internal var canRejectStep = false

    /** 当前流程实例 */
    var processInstance: PatrolProcessInstanceBean? = null

    /** 新的整改判定
     */
    private val rectifyMap: HashMap<String, ArrayList<RectifyRecordModel>> = hashMapOf()

    /*审批的数据*/
    private var scoreDetailItemList: ArrayList<PatrolScoreItemModel> = arrayListOf()

    /**
     * Maps a node or regulation id to its picture mapping items; preparePicData must fill it
     * before the recursions read it, or the items appear without pictures.
     */
    private var picMappingMap: HashMap<String, ArrayList<MappinItem>> = hashMapOf()  // 图片映射
    /**
     * User ids allowed to rectify in the current round, rebuilt by checkRectifier on each score
     * refresh; refreshState uses it for the CORRECTING button, and it is passed along in
     * PatrolReportRectifyEvent.
     */
    private val rectifiers: ArrayList<String> = arrayListOf()
    /**
     * Distinct assignRectifyPerson values collected from problem nodes; in CORRECTING with a
     * process instance, membership here also allows the current user to rectify.
     */
    private val assignRectifiers: ArrayList<String> = arrayListOf()
    /**
     * Ids shown in the rectify-person row; refreshData can add the same id several times, and
     * refreshPatrolInfoDetail removes duplicates with toSet before the names are looked up.
     */
    private val showRectifiers: ArrayList<String> = arrayListOf()
    // 默认整改人是否已检查
    private var defaultRectifierChecked = false
    /**
     * Sum of deductions per customized template id; buildCustomizedTemplateModel seeds every
     * template at 0 so that RecursionCustomizedData can add negative values to it.
     */
    private var customizedTemplateScoreMap: LinkedHashMap<String, Float> = linkedMapOf()
    //自定义模板
    var templateList = ArrayList<PatrolTemplateModel>()

    /**
     * Only inflates the layout; listeners and data loading wait until onViewCreated, when view is
     * non-null.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.patrol_report_detail_fragment_v2, container, false)
        return view
    }

    /**
     * The isRegistered guard matters because EventBus throws if the same subscriber registers
     * twice, which would otherwise happen when the view is recreated while the fragment instance
     * lives on.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        // initData must run first, because the listeners and later loads depend on rePortId and
        // isCheckDraft read from the intent.
        initData()
        initView()
        initListener()
    }

    /**
     * true：下次回来需要重新拉流程节点与图片
     * false：正常进入报告 不需要重新拉流程节点与图片
     */
    private var needReloadReport = true
    /**
     * The load runs on first start and again on any return after a navigation that set
     * needReloadReport to true; showReportSchedule sets it to false, so coming back from the
     * schedule skips the reload.
     */
    override fun onStart() {
        super.onStart()

        if (enableLoadReport && needReloadReport) {
            // Both flags are cleared before launching, so a refresh event that arrives while this
            // load runs does not start a second one.
            enableLoadReport = false
            needReloadReport = false
            reLoadPatrolData()
            getCommentCount()
        }
    }

    override fun onDestroy() {
        // Paired with the register in onViewCreated; unregistering here stops refresh events from
        // reaching a destroyed fragment.
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshReport(event: RefreshPatrolReportDetailEvent) {
        isCheckDraft = false
        if (enableLoadReport) {
            enableLoadReport = false
            reLoadPatrolData()
        }
    }

    /**
     * Gate shared by onStart and the refresh event; when it is false, neither of them starts a
     * load.
     */
    internal var enableLoadReport = true

    /**
     * Uses view!!, so it must only be called after onCreateView has returned a view, as
     * onViewCreated does.
     */
    private fun initListener() {
        view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The sticky post comes before startActivity so RectifyVerifyDetailActivity's
                // sticky subscriber receives the list as soon as it registers.
                EventBus.getDefault().postSticky(RectifyVerifyDetailEvent(rectifyResultList))  // 跳转到查看页面
                startActivity(Intent(context, RectifyVerifyDetailActivity::class.java))
            }
        })

        // 提交评分 提交审批
        view!!.findViewById<Button>(R.id.btn_rectify_submit).setOnClickListener(object : View.OnClickListener {
            // Dispatches on the report's status string; any status not listed here, such as
            // COMMITTED or LAPSED, makes the click do nothing.
            override fun onClick(v: View?) {
                if (mShopReportModel?.status == ReportStatus.VALIDATING.name) { // 待审批
                    mShopReportModel?.let {
                        // Setting this before leaving makes onStart reload the report and comment
                        // count when the user returns, since the audit may have changed them.
                        needReloadReport = true
                        val event = PatrolReportAuditEvent(
                            it,
                            rectifyRecordList,
                            rePortId,
                            mShopReportModel?.status,
                            processInstance
                        )
                        EventBus.getDefault().postSticky(event)
                        // V3 reports that run under a process instance go to the process audit
                        // screen; all other reports use the video audit screen.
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
                                // A record counts as committed unless it belongs to the step
                                // currently in progress. Example: with currentStepInstanceId "s2",
                                // a record with step "s2" gets false and stays editable, one with
                                // "s1" or null gets true. The flags are written onto the shared
                                // records in rectifyRecordList.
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
                    // Unfinished patrols and self-checks reopen the patrol screen that matches the
                    // patrol type.
                    continuePatrol()
                } else if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name) { //评分
                    mShopReportModel?.let {
                        needReloadReport = true
                        val intent = Intent(activity, PatrolScoreMarkActivity::class.java)
                        // Scoring passes the whole report as a Serializable extra rather than
                        // through EventBus.
                        intent.putExtra("KEY_PATROL_REPORT_DRAFT", it as Serializable)
                        startActivity(intent)
                    }
                } else if (mShopReportModel?.status == ReportStatus.FILL_FORM.name ||
                    mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name
                ) {
                    //  填写表单  草稿
                    if (mShopReportModel != null && processInstance != null) {
                        // Form filling needs both the report and the process instance; if either
                        // is null, the click does nothing.
                        needReloadReport = true
                        EventBus.getDefault().postSticky(PatrolFormEvent(mShopReportModel!!, processInstance!!))
                        val intent = Intent(activity, PatrolFormActivity::class.java)
                        startActivity(intent)
                    }
                }
            }
        })

        // Only visible when canRejectStep is true, as set by refreshBtn.
        view!!.findViewById<Button>(R.id.btn_retract_step).setOnClickListener {
            confirmRetractProcess()
        }
    }

    /**
     * Public entry point that reloads unconditionally, bypassing the enableLoadReport gate used by
     * onStart and the event.
     */
    fun refreshReport() {
        reLoadPatrolData()
    }

    // 撤回前弹窗确认
    private fun confirmRetractProcess() {
        // Any button other than LEFT confirms, so LEFT acts as cancel here.
        MyDialog.comfirm(
            activity, getString(R.string.str_retract_title),
            getString(R.string.str_confirm_retract_details),
            object : MyDialog.SureCallback {
                override fun onClick(i: Int) {
                    if (i != LEFT) {  // left
                        retractProcessStep()
                    }
                }
            })
    }

    /**
     * Retracts the current step and then reopens the editor of the step that comes back. If the
     * instance, its id, nextStep or nextStep's id is missing, it returns before the wait dialog
     * and nothing happens. After the retract request succeeds, it reloads the form, instance and
     * both kinds of record in parallel, then navigates using the refreshed instance.
     */
    private fun retractProcessStep() {
        lifecycleScope.launch {
            //获取流程详情的流程bean
            val instance = processInstance ?: return@launch
            //获取流程详情的instanceid
            val instanceId = instance.id ?: return@launch
            //获取下一步的formId
            val nextForm = instance.nextStep ?: return@launch
            val nextFormId = nextForm.id ?: return@launch
            showWaitDialog()      // 1、先流转途径
            //从1中找到对应的form(*)
            val commentsListResp = withContext(Dispatchers.IO) {
                // Runs on the IO dispatcher; the result must report success and carry a data id,
                // or the page treats the step as already moved on.
                retractCommonResp(instance)
            }
            //没找到下一步的form提示报告状态已流转并刷新页面
            if (commentsListResp == null || !commentsListResp.isSucceed()
                || commentsListResp.data?.id == null
            ) {
                // The server's error text is preferred; the fixed message is used only when there
                // is no response or no description. A reload follows so the page shows the current
                // state.
                koToast(commentsListResp?.errorDescription ?: "报告状态已流转")
                reLoadPatrolData()
                return@launch
            }
            // The four requests run concurrently on IO and are all awaited before anything touches
            // the UI.
            val formDeffered = async(Dispatchers.IO) {
                retractFormData(this@PatrolReportDetailFragmentV2)
            }


            val instanceDeffered = async(Dispatchers.IO) {
                // processInstance still equals instance at this point, so the id is the one
                // checked above.
                PatrolProcessManager.queryInstance(processInstance?.id!!)
            }

            val recordDeffered = async(Dispatchers.IO) {
                getRectifyRecords()
            }

            val verifyDeffered = async(Dispatchers.IO) {
                getVerifyRecordData()
            }

            val newForm = formDeffered.await()
            // The re-queried instance replaces the old one so that nextStep, read below, reflects
            // the state after the retract.
            processInstance = instanceDeffered.await()
            rectifyRecordList.clear()
            // Rectify records go in before verify records; checkRectifier later relies on order
            // within each node only after sorting by createdTime.
            rectifyRecordList.addAll(recordDeffered.await())
            rectifyRecordList.addAll(verifyDeffered.await())

            // The dialog is closed before navigation; when newForm is null, the user stays on the
            // page with nothing reloaded.
            cancleDialog()

            if (newForm != null)
                // If the refreshed instance has no next-step form type, no navigation happens.
                processInstance?.nextStep?.form?.type?.let {
                    retractToNextStep(it, newForm)
                }
        }
    }
    /**
     * Maps the type of the returned step's form to the screen that edits it, handing state over
     * through a sticky event posted before startActivity. A branch that finds its data missing or
     * unparseable falls out of the when, and a type not listed here does nothing.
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
                // The form step carries its report as a JSON string, which is turned back into a
                // PatrolReportUploadModel for PatrolFormActivity.
                val patrolReport = formData.patrolReport
                if (patrolReport != null) {
                    if (processInstance != null) {
                        needReloadReport = true
                        // Malformed JSON produces null instead of throwing, and null skips
                        // navigation.
                        val reportModel = try {
                            Gson().fromJson<PatrolReportUploadModel>(
                                patrolReport, object : TypeToken<PatrolReportUploadModel>() {}.type
                            )
                        } catch (e: Exception) {
                            null
                        }
                        if (reportModel != null) {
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
                    // Merges by record id, keeping insertion order: the retracted records from the
                    // server go in first, marked uncommitted so they can be edited again, then
                    // local records whose id is not already present, marked committed. Example:
                    // server [A], local [A, B] gives [A uncommitted, B committed]. Records that
                    // share an id, null included, keep only the first one inserted.
                    val newRectifyRecord = LinkedHashMap<String?, RectifyRecordModel>()
                    // 回撤的整改记录
                    val committedItems: List<RectifyRecordModel> = if (formData.rectifyRecord != null) {
                        try {
                            // A null or unparseable rectifyRecord yields an empty list, so every
                            // local record ends up marked committed.
                            Gson().fromJson<List<RectifyRecordModel>>(
                                formData.rectifyRecord, object : TypeToken<List<RectifyRecordModel>>() {}.type
                            )
                        } catch (e: Exception) {
                            emptyList()
                        }
                    } else emptyList()
                    // 回撤的记录标记为未提交，其余本地记录标记为已提交后合并
                    for (recordModel in committedItems) {
                        recordModel.committed = false
                        newRectifyRecord[recordModel.id] = recordModel
                    }
                    for (recordModel in rectifyRecordList) {
                        if (!newRectifyRecord.containsKey(recordModel.id)) {
                            recordModel.committed = true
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
                // Process-based V3 reports reopen the process audit with verifyRecordV2; all other
                // reports fall through to the video audit with verifyRecord.
                val reportModel = mShopReportModel
                if (reportModel != null) {
                    if (reportModel.ver == "V3") {
                        val processInstanceId = reportModel.processInstanceId
                        if (processInstanceId != null) {
                            // Keyed by id, so local records with duplicate ids collapse to the
                            // first one before they are handed to the audit screen.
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
                    // Reached for non-V3 reports, or for V3 reports without a processInstanceId.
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

            // Process form types: each publishes the current instance, records and report before
            // navigating so the destination can read them; COPY and EXPLORATION_FOLLOW_UP open
            // their own editors, the other three share the report editor.
            ProcessFormTypeConstant.COMMON -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.COPY -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processShareToMeComEditFragment)
            }
            ProcessFormTypeConstant.ACTUAL_USE_TIME -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.COUNTERSIGN -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processReportEditFragment)
            }
            ProcessFormTypeConstant.EXPLORATION_FOLLOW_UP -> {
                emitEvent(ProcessReportDetailEvent(processInstance, rectifyRecordList, reportModel))
                circulateType = TransferReasonConstant.TRANSFER
                circulateReason = getString(R.string.circulation_way)
                navByActionId(R.id.action_processReportDetailFragment_to_processSquareReportEditFragment)
            }
        }
    }

    /**
     * 继续巡店/自检，进入对应流程
     */
    private fun continuePatrol() {
        // The permission is checked per patrol type, with an empty type when the report is null;
        // without permission, only a toast is shown.
        if (!AuthorityHelper.checkPatrolAuthorityByType(mShopReportModel?.patrolType
                ?: "")
        ) {
            koToast(getString(R.string.str_no_authority_to_inspect))
            return
        }
        // Set before branching, so even a path that stops at the customize check below triggers a
        // reload on the next start.
        needReloadReport = true
        val model = mShopReportModel
        // Realtime patrols reopen the video player; load_type is chosen by patrolSubType, and
        // other subtypes send no load_type extra.
        if (model?.patrolType == "PATROL_REALTIME") {
            val intent = Intent(context, VideoPlayActivityV4::class.java)
            if (model?.patrolSubType == "PATROL_USER_DEFINED") {
                // 巡店检查单
                intent.putExtra("load_type", 7)
            } else if (model?.patrolSubType == "PATROL_TEMPLATE") {
                // 实时巡店
                intent.putExtra("load_type", 2)
            }
            // The intent is already built but is dropped here when the customize state check
            // fails, so nothing opens.
            if (model == null || !model.checkCustomizeState()) {
                koToast(getString(R.string.str_disable_customize_patrol))
                return
            }
            intent.putExtra(
                "KEY_STORE_ID", if (model?.storeId != null) model.storeId else ""
            )
            // model is non-null here because the check above returns when it is null.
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
                    // A template patrol with no task and one with a task send different load_type
                    // values; checklist patrols send their own value, and any other subtype sends
                    // none.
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
            startActivityForResult(intent, 100)
        } else if (model?.patrolType == "PATROL_VIDEO") {
            // Video patrols first show a wait dialog, then continue in a background task that is
            // given this fragment and a fresh integer holder.
            showWaitDialog(false)
            // The draft's videos are counted off the main thread, then its recorded patrol opens.
            doAsync(task = ContinuePatrolAsyncLambda(this, Ref.IntRef()))
        } else if (model?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // Self-checks choose load_type the same way as live template patrols and also pass the
            // patrol type explicitly.
            val intent = Intent(context, SelfCheckingActivity::class.java)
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

    /**
     * Reads the host activity's intent, so requireActivity throws if it runs while the fragment is
     * detached; it runs from onViewCreated, before any load.
     */
    private fun initData() {
        requireActivity().intent.run {
            rePortId = getStringExtra("rePortId")
            mSubTaskType =
                DataManager.getInstance().enumModel.enums?.taskSubType
            /** 巡店检查单-查看 */
            isCheckDraft = this.getBooleanExtra("isCheckDraft", false)
        }
    }

    private fun initView() {
        // A background colour of 0 is fully transparent in Android's ARGB encoding.
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setBgColor(0)
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setImage(R.mipmap.no_content)
        requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setTxtVis(1)
    }

    /**
     * Launches the comment-count loader in the view lifecycle scope, so it is cancelled along with
     * the lifecycle.
     */
    private fun getCommentCount() {
        lifecycleScope.launch {
            getCommentCount(this@PatrolReportDetailFragmentV2)
        }
    }

    /**
     * 打开工作流程查看页面
     */
    fun showReportSchedule() {
        // Does nothing until a report with a process instance id is loaded; needReloadReport is
        // set to false because viewing the schedule does not change the report.
        val model = mShopReportModel ?: return
        val processInstId = model.processInstanceId ?: return
        needReloadReport = false
        val intent = Intent(requireContext(), ReportScheduleActivity::class.java)
        intent.putExtra("PROCESS_INSTANCE_ID", processInstId)
        startActivity(intent)
    }

    /**
     * 打开评论列表页面
     */
    fun showComment() {
        // Needs a loaded report for its store id; needReloadReport is set to true so that onStart
        // reloads the report and comment count when the user comes back from commenting.
        val model = mShopReportModel ?: return
        needReloadReport = true
        val intent = Intent(requireContext(), CommentActivity::class.java)
        intent.putExtra("reportId", rePortId)
        intent.putExtra("storeId", model.storeId ?: "")
        startActivity(intent)
    }

    /**
     * 设置评论数量变化监听器
     */
    fun setCommentCountListener(listener: (String) -> Unit) {
        commentCountListener = listener
    }

    /**
     * Chooses which tabs are visible, their labels and the initially checked tab, and keeps
     * currentTab in step with it. While self-checking or scoring, only two relabelled tabs remain
     * and tab 1 is selected. Otherwise, template patrols also show the not-applicable tab and the
     * score blocks, and customized reports start on the summary tab.
     */
    private fun refreshRadioDescribe() {

        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name) {
            // ***自查***,直接显示可适用和不可适用
            view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.GONE
            view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.GONE
            view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.GONE
            view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.GONE
            view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.str_apply)
            view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.str_deficiency)
            view!!.findViewById<RadioButton>(R.id.rb_has_problem).isChecked = true
            // The listener below is only attached at the end, so on the first call checking a
            // button does not update currentTab and it has to be set by hand to match.
            currentTab = 1

        } else {
            if (mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
                view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.VISIBLE
                view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.VISIBLE
                view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.VISIBLE
                view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.VISIBLE
            } else {
                view!!.findViewById<RadioButton>(R.id.rb_not_apply).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.score_details_lay).visibility = View.GONE
                view!!.findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility = View.GONE
                view!!.findViewById<View>(R.id.score_summary_divider_line).visibility = View.GONE
            }
            // Customized reports get the summary tab, which holds the extra info and score summary
            // views; other reports start on the problem tab.
            if (mShopReportModel?.customizedReport == true) { // 自定义问题点
                view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.VISIBLE
                view!!.findViewById<RadioButton>(R.id.rb_summary).isChecked = true
                currentTab = 0
            } else { // 不显示定制问题点
                view!!.findViewById<RadioButton>(R.id.rb_summary).visibility = View.GONE
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).isChecked = true
                currentTab = 1
            }

            // Under the SCORE strategy the first two tabs read as not-passed/passed; otherwise
            // they read as has/no problem.
            if (mShopReportModel?.markStrategy == "SCORE") {
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.str_not_pass)
                view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.str_pass)
            } else {
                view!!.findViewById<RadioButton>(R.id.rb_has_problem).text = getString(R.string.has_problem)
                view!!.findViewById<RadioButton>(R.id.rb_no_problem).text = getString(R.string.no_problem)
            }
        }

        // Re-attached on every refreshView; because the listener from an earlier call is already
        // present, changing the checked button above already triggers one extra
        // refreshPatrolScoreDetail.
        view!!.findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_has_problem -> {
                    showPass = false
                    currentTab = 1
                }
                R.id.rb_no_problem -> {
                    showPass = true
                    currentTab = 2
                }
                R.id.rb_not_apply -> {
                    currentTab = 3
                }
                R.id.rb_summary -> {
                    currentTab = 0
                }
            }
            // Switching tabs rebuilds all the score data, not just the visible list, so the
            // counters and rectifier lists are recomputed each time.
            refreshPatrolScoreDetail()
        }
    }

    /**
     * setGone shows a view when its flag is true; the button row stays visible while either the
     * submit or the retract button is needed.
     */
    private fun refreshBtn() {
        setGone(view!!.findViewById<LinearLayout>(R.id.re_rectify), submitBtnVisiable || canRejectStep)
        setGone(view!!.findViewById<Button>(R.id.btn_rectify_submit), submitBtnVisiable)
        view!!.findViewById<Button>(R.id.btn_rectify_submit).text = submitBtnText
        setGone(view!!.findViewById<Button>(R.id.btn_retract_step), canRejectStep)
    }

    private fun refreshRectifyResultView() {
        val reviewList = mutableListOf<PatrolReportReviewWidget.PreviewResult>()

        // Each comment becomes a pass flag and a formatted time; a null createdTime is formatted
        // as epoch 0, and an entry whose conversion throws is skipped rather than hiding the whole
        // panel.
        rectifyResultList.forEach {
            try {
                reviewList.add(
                    PatrolReportReviewWidget.PreviewResult(
                        it.commentType == "VALIDATION_PASSED",
                        (it.createdTime ?: 0L).longToString("yyyy-MM-dd HH:mm:ss")
                    )
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // The review panel is hidden when no validation comments exist.
        if (reviewList.isEmpty()) {
            view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.GONE
        } else {
            view!!.findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.VISIBLE
            view!!.findViewById<PatrolReportReviewWidget>(R.id.review_widget).setReviewData(reviewList)
        }
    }

    /**
     * One container per filled form, inset 15dp at the sides and 10dp at the top and bottom.
     */
    private fun buildFormLayView(): LinearLayout {
        val llForm = LinearLayout(requireContext())
        val layoutParamsForm = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsForm.setMargins(
            dip2px(15f),
            dip2px(10f),
            dip2px(15f),
            dip2px(10f)
        )
        llForm.layoutParams = layoutParamsForm
        llForm.orientation = LinearLayout.VERTICAL
        return llForm
    }
    /**
     * A row with a 5x15dp blue marker and the form title; a null title shows "--".
     */
    private fun buildFormTitleView(title: String?): View {

        val titleRoot = LinearLayout(requireContext())
        titleRoot.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        titleRoot.orientation = LinearLayout.HORIZONTAL
        titleRoot.gravity = Gravity.CENTER_VERTICAL

        val titleView = View(requireContext())
        val layoutParamsTitle = LinearLayout.LayoutParams(
            dip2px(5f),
            dip2px(15f)
        )
        layoutParamsTitle.marginEnd = dip2px(10f)
        titleView.layoutParams = layoutParamsTitle
        titleView.background =
            ContextCompat.getDrawable(requireContext(), R.drawable.rectangle_blue_icon)

        val titleTextView = TextView(requireContext())
        titleTextView.apply {
            this.text = (title ?: "--")
            this.textSize = 15f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_333333
                )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        titleRoot.addView(titleView)
        titleRoot.addView(titleTextView)
        return titleRoot
    }
    /**
     * Field label shown above its value, with 10dp above and 5dp below; a null name shows "--".
     */
    private fun buildFormNameView(name: String?): View {
        val nameView = TextView(requireContext())
        nameView.apply {
            this.text = (name ?: "--")
            this.textSize = 14f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_666666
                )
            val layoutParamsName = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            layoutParamsName.setMargins(
                0,
                dip2px(10f),
                0, dip2px(5f)
            )
            layoutParams = layoutParamsName
        }
        return nameView
    }

    /**
     * Both a null and an empty value display as "--".
     */
    private fun buildFormValueView(value: String?): View {
        val valueView = TextView(requireContext())
        valueView.apply {
            if (TextUtils.isEmpty(value)) {
                this.text = "--"
            } else {
                this.text = value
            }
            this.textSize = 14f
            this.textColor =
                ContextCompat.getColor(
                    requireContext(),
                    R.color.black_333333
                )
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        }
        return valueView
    }
    /**
     * The image is as wide as the screen minus 30dp, and its height is screen width times that
     * width divided by screen height. Example: 1080x1920 pixels with 30dp equal to 90px gives a
     * width of 990 and a height of 1080*990/1920 = 556 in integer division. Tapping it opens the
     * photo viewer on this single URL.
     */
    private fun buildFormSignatureView(url: String): View {
        val imageView = ImageView(requireContext())

        val widthPixels = MyApp.mDisplayMetrics.widthPixels
        val heightPixels = MyApp.mDisplayMetrics.heightPixels

        val imageWidth = widthPixels - dip2px(30.0f)
        val layoutParamsImage = LinearLayout.LayoutParams(
            imageWidth,
            widthPixels * imageWidth / heightPixels
        )
        imageView.layoutParams = layoutParamsImage
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE

        requireContext().commonImgLoad(
            imageView,
            Uri.parse(url),
            noCrop = true
        )
        imageView.setOnClickListener {
            PhotoViewActivity.gotoPhotoView(
                requireActivity(),
                0,
                arrayListOf(url)
            )
        }
        return imageView
    }

    /**
     * 刷新填表详情
     */
    private fun refreshPatrolFormDetail() {

        //fill_form
        view!!.findViewById<LinearLayout>(R.id.form_lay).setGone(
            mShopReportModel != null &&
                    mShopReportModel?.detail?.fillForm?.isNotEmpty() == true
        )

        // The container is cleared first so that repeated refreshes do not stack duplicate forms.
        view!!.findViewById<LinearLayout>(R.id.form_lay).removeAllViews()
        // While a form draft is open, the form whose id equals the next step's id is the one being
        // drafted and is skipped.
        mShopReportModel?.detail?.fillForm?.forEach { formBean ->

            if (mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name && formBean.formId == processInstance?.nextStep?.id) {
                return@forEach
            }
            val formLay = buildFormLayView()

            val formViewList = ArrayList<View>()

            formBean.data?.forEach { field ->

                if(TextUtils.isEmpty(field.name)){
                    return@forEach
                }

                // Signature fields show only the first value, as an image; an empty value list
                // shows "--".
                if (field.type == FormFieldType.SIGNATURE.name) {
                    formViewList.add(buildFormNameView(field.name!!))
                    if (field.value?.isNotEmpty() == true) {
                        formViewList.add(buildFormSignatureView(field.value?.get(0)!!))
                    } else {
                        formViewList.add(buildFormValueView("--"))
                    }
                } else {
                    formViewList.add(buildFormNameView(field.name!!))
                    // Multi-value fields are joined with commas; an empty or null list ends up as
                    // "--".
                    formViewList.add(buildFormValueView(field.value?.joinToString(",")))
                }
            }

            formLay.addView(buildFormTitleView(formBean.formName ?: ""))
            formViewList.forEach {
                formLay.addView(it)
            }

            // A 10dp spacer is added above each form section, so the first section is separated
            // from the content before it as well.
            val dv = View(requireContext()).apply {
                setBackgroundColor(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.cor_space
                    )
                )
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    dip2px(10F)
                )
            }
            view!!.findViewById<LinearLayout>(R.id.form_lay).addView(dv)

            view!!.findViewById<LinearLayout>(R.id.form_lay).addView(formLay)

        }
    }

    /**
     * 刷新巡店信息
     */
    private fun refreshPatrolInfoDetail(){
        // Builds the info rows in a fixed order, resolving ids to names through the report's
        // nameMap. Unresolved area and store ids show as empty, the other lookups as "--". The
        // rectify-person row reads showRectifiers, so refreshPatrolScoreDetail must already have
        // filled it.
        val patrolInfoList = arrayListOf(
                PatrolReportDetailItemView.PatrolReportDetailItem(
                    R.mipmap.report_shop_area_icon,
                    getString(R.string.txt_store_area),
                    findContentByKey(mShopReportModel?.groupId)
                ),
                PatrolReportDetailItemView.PatrolReportDetailItem(
                    R.mipmap.shop_store_area_icon,
                    getString(R.string.store_name_xml),
                    findContentByKey(mShopReportModel?.storeId)
                )
            )

            if(mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name){
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.str_self_check_person),
                        findContentByKey(mShopReportModel?.selfCheckPerson,"--")
                    )
                )
            }

            // While self-checking, the person row shows rectifyPerson; in every other status it
            // shows creator.
            if(mShopReportModel?.status == ReportStatus.SELF_CHECKING.name){
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.cruise_shop_personnel_xml),
                        findContentByKey(mShopReportModel?.rectifyPerson,"--")
                    )
                )
            }else{
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_personnel_icon,
                        getString(R.string.cruise_shop_personnel_xml),
                        findContentByKey(mShopReportModel?.creator,"--")
                    )
                )
            }

            patrolInfoList.addAll(
                arrayListOf(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_way_icon,
                        getString(R.string.cruise_shop_way_xml),
                        getPatrolCategory()
                    ),
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.shop_template_icon,
                        getString(R.string.task_txt_shoptemplate),
                        getTemplateName()
                    ),
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.related_task_icon,
                        getString(R.string.related_task_xml),
                        findContentByKey(mShopReportModel?.taskId,"--")
                    )
                )
            )

            // Hidden while self-checking or scoring. Ids are deduplicated, resolved through
            // nameMap, and blank or unknown names are dropped. Example: ["u1","u1","d9"] with only
            // u1 mapped to "N1" shows "N1", and if nothing resolves it shows "--".
            if (mShopReportModel?.status != ReportStatus.SELF_CHECKING.name && mShopReportModel?.status != ReportStatus.SCORING.name) {
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.report_recive_icon,
                        getString(R.string.str_rectify_person),
                        showRectifiers.toSet().mapNotNull { findNameByKey(it) }.filter { !TextUtils.isEmpty(it) }
                            .let {
                                if (it.isNotEmpty()) StringUtil.join(it, ",") else "--"
                            }
                    ).apply {
                        // Allows the name list to wrap over several lines.
                        singleLine = false
                    }
                )
            }
            //门店人员展示
            if (!TextUtils.isEmpty(mShopReportModel?.detail?.allDutyPersons)) {
                // Each duty id is mapped through nameMap, and unknown ids become empty strings
                // that are still joined, so "a,b" with only a known shows "NameA,".
                patrolInfoList.add(
                    PatrolReportDetailItemView.PatrolReportDetailItem(
                        R.mipmap.report_recive_icon,
                        getString(R.string.str_store_duty_person),
                        mShopReportModel?.detail?.allDutyPersons?.split(",")?.map {
                            mShopReportModel?.nameMap?.get(it) ?: ""
                        }?.joinToString(",") ?: ""
                    ).apply {
                        singleLine = false
                    }
                )
            }

        // The padding is set before the content so the rows are built with it.
        view!!.findViewById<PatrolReportDetailItemView>(R.id.patrol_info_detail).setItemPadding(7f,6f)
        view!!.findViewById<PatrolReportDetailItemView>(R.id.patrol_info_detail).setContentList(patrolInfoList)
        }

    /**
     * 获取巡店方式
     */
    private fun getPatrolCategory(): String {
        return getPatrolNameByType(mShopReportModel?.patrolType ?: "", requireContext())
    }

    /**
     * 获取模板名称
     */
    private fun getTemplateName(): String? {
        // Checklist (user-defined) patrols show a fixed label instead of a template name.
        if (mShopReportModel?.patrolSubType == "PATROL_USER_DEFINED") {
            //自定义
            return getString(R.string.txt_custom_shop)
        }
        return mShopReportModel?.detail?.name
    }

    /**
     * 自定义模板默认0分
     */
    private fun buildCustomizedTemplateModel() {
        // Every template with an id starts at 0 so that the deductions added in
        // RecursionCustomizedData have a base; templates without an id never get an entry.
        customizedTemplateScoreMap.clear()
        templateList.forEach {
            if (it.id != null) {
                customizedTemplateScoreMap.put(it.id!!, 0f)
            }
        }
    }

    /**
     * 计算最终得分
     */
    private fun calcFinalScore() {
        // finalScore = realScore / maxScore * totalScore + customizedRealScore, floored at 0.
        // Example: node scores 10 (NOT_APPLY), 20 and 30 with patrol scores 15 and 30 give
        // totalScore 60, maxScore 50, realScore 45, so 45/50*60 = 54. A custom deduction of -5
        // makes it 49. With maxScore 0 the result is 0, and any custom score is ignored.
        if (maxScore > 0) {
            finalScore = realScore / maxScore * totalScore + customizedRealScore
            if (finalScore < 0) {
                finalScore = 0f
            }
        } else {
            finalScore = 0f
        }

    }

    /**
     * Resets the counters and rectifier collections, groups rectify records by node
     * and fills the score item container with the views for the selected tab.
     */
    private fun refreshPatrolScoreDetail(){
        // Missing flag means a normal report with no customized nodes or summary tab.
        val customizedReportSwitch = mShopReportModel?.customizedReport ?: false
        // All accumulators and rectifier collections are reset here because both recursions only
        // ever add to them; skipping a reset would double the totals on every tab switch.
        scoreDetailItemList.clear()
        buildCustomizedTemplateModel()
        //初始化预分数
        hasProblemItemCount = 0
        noProblemItemCount = 0
        notApplyItemCount = 0
        totalItemCount = 0
        totalScore = 0F
        maxScore = 0F
        realScore = 0F
        finalScore = 0F
        customizedRealScore = 0F
        defaultRectifierChecked = false
        rectifiers.clear()
        assignRectifiers.clear()
        showRectifiers.clear()
        rectifyMap.clear()
        // refreshData appends to showRectifiers, so it must run after the clear above.
        refreshData()
        // Records are grouped by node id for attachment in the recursions; records with a null
        // nodeId get no group and are not shown under any node.
        rectifyRecordList.forEach {
            val nodeId = it.nodeId
            if (nodeId != null && !rectifyMap.containsKey(nodeId)){
                rectifyMap[nodeId] = ArrayList()
            }
            rectifyMap[nodeId]?.add(it)
        }
        // Self-checking and scoring group items by applicable versus not-applicable; other
        // statuses group them by rectify result.
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name || mShopReportModel?.status == ReportStatus.SCORING.name){
            val nodes = mShopReportModel?.detail?.nodes ?: emptyList()
            //非自定义，正常流程
            RecursionData(nodes,"self_check_apply")
            //开启自定义巡检报告开关
            if (customizedReportSwitch) {
                val customizedNodes = mShopReportModel?.customizedDetail?.customizedNodes ?: emptyList()
                RecursionCustomizedData(customizedNodes,"self_check_apply")
            }
        }else{
            val nodes = mShopReportModel?.detail?.nodes ?: emptyList()
            //非自定义，正常流程
            RecursionData(nodes)
            //开启自定义巡检报告开关
            if (customizedReportSwitch) {
                val customizedNodes = mShopReportModel?.customizedDetail?.customizedNodes ?: emptyList()
                RecursionCustomizedData(customizedNodes)
            }
        }
        //计算总分、实际得分、最终得分
        calcFinalScore()
        val models = ArrayList<PatrolScoreItemModel>()
        // While self-checking or scoring, tab 1 lists every applicable item and tab 2 lists the
        // NOT_APPLY ones; in other statuses, each of tabs 1 to 3 lists exactly one result value.
        if (mShopReportModel?.status == ReportStatus.SCORING.name || mShopReportModel?.status == ReportStatus.SELF_CHECKING.name){
            scoreDetailItemList.forEach {
                if ((currentTab == 1 && it.reportRectifyResult != "NOT_APPLY") || (currentTab == 2 && it.reportRectifyResult == "NOT_APPLY")){
                    models.add(it)
                }
            }
        }else{
            scoreDetailItemList.forEach {
                if ((currentTab == 2 && it.reportRectifyResult == "NO_PROBLEM") || (currentTab == 1 && it.reportRectifyResult == "HAS_PROBLEM") || (currentTab == 3 && it.reportRectifyResult == "NOT_APPLY")){
                    models.add(it)
                }
            }
        }

        // Cleared on every refresh, including the summary tab, which then re-adds its own views.
        requireView().findViewById<LinearLayout>(R.id.score_item_lay).removeAllViews()
        if (currentTab != 0){
            models.forEach {
                // Self-check reports use the mark item, and hide scores while still in
                // self-checking or scoring.
                if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                    val isRectifyCheck =
                        arrayListOf(ReportStatus.SCORING.name,ReportStatus.SELF_CHECKING.name).contains(mShopReportModel?.status)
                    val markItem = PatrolScoreMarkItem(requireContext()).setReportData(
                        data =  it,
                        showScore = !isRectifyCheck,
                        nameMap =  mShopReportModel?.nameMap)
                    requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(markItem)
                } else {
                    // Process-based V3 reports list each item followed by its rectify records in
                    // time order, with the last record's divider hidden.
                    if (mShopReportModel?.ver == "V3" && mShopReportModel?.processInstanceId != null){
                        val scoreItem = ReportScoreItemView(requireContext()).setReportData(
                            data = it,
                            customizedReport = customizedReportSwitch,
                            nameMap = mShopReportModel?.nameMap
                        )
                        requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreItem)
                        it.rectifyList.forEachIndexed { index, rectifyResultModel ->
                            val rectifyItem = PatrolReportScoreRectifyItem(requireContext()).setRecordData(rectifyResultModel)
                            if (index == it.rectifyList.size -1){
                                rectifyItem.setDividerVisible(false)
                            }
                            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(rectifyItem)
                        }
                    }else{
                        val scoreItem = PatrolReportScoreItem(requireContext()).setReportData(
                            data =  it,
                            customizedReport = customizedReportSwitch,
                            nameMap =  mShopReportModel?.nameMap)
                        requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreItem)
                    }

                }

            }
            // The empty-state view and the list are shown mutually exclusively based on whether
            // the tab has items.
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view)
                .setGone(models.isEmpty())
            requireView().findViewById<LinearLayout>(R.id.score_item_lay)
                .setGone(models.isNotEmpty())
        }else{
            // For non-customized reports the summary tab only leaves the container cleared; the
            // empty view keeps whatever visibility the previous tab gave it.
            if (!customizedReportSwitch) return
            //全部页签下，特殊展示
            requireView().findViewById<NoContentLoadView>(R.id.no_content_view).setGone(false)
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).setGone(true)
            //巡店附加信息
            if (additionInfoView == null)
                additionInfoView = AdditionInfoView(requireContext())
            additionInfoView?.setData(mShopReportModel?.additionInfo ?: AdditionInfo())
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(additionInfoView)

            //分数汇总视图
            val summaryList = ArrayList<Pair<String,Float>>()
            // Rows follow templateList order, not the map order; a template with an id that has no
            // map entry shows 0.
            templateList.forEach {
                val id = it.id
                if (id != null) {
                    summaryList.add(Pair(it.name ?: "",customizedTemplateScoreMap[id] ?: 0F))
                }
            }
            if (scoreSummaryView == null)
                scoreSummaryView = ScoreSummaryView(requireContext())
            // Receives the fragment totals computed by calcFinalScore above, so that call has to
            // come first.
            scoreSummaryView?.setData(totalScore,realScore,finalScore,mShopReportModel?.detail?.nodes ?: emptyList(),summaryList)
            requireView().findViewById<LinearLayout>(R.id.score_item_lay).addView(scoreSummaryView)

        }
    }

    /**
     * Turns each template node into a score item, attaches its pictures and sorted rectify
     * records, and adds to the fragment totals. Inside apply, totalScore, realScore and finalScore
     * refer to the item's own fields, while after apply the same names refer to the fragment's
     * accumulators. NOT_APPLY nodes count toward totalScore but not toward maxScore or realScore.
     */
    private fun RecursionData(templateNodeList: List<PatrolTemplateNode>, categoryField: String = "rectify_result") {
        val firstExistList = arrayListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { item, ancestorsString ->
            val model = PatrolScoreItemModel().apply {
                // 这里是判断是否displayAncestors为true，来进行如果是同一父节点的name的显示逻辑
                val displayAncestors = when (categoryField) {
                    "rectify_result" -> {
                        "${item.context?.parentId}@${item.context?.reportRectifyResult}"
                    }

                    "self_check_apply" -> {
                        "${item.context?.parentId}@${item.context?.reportRectifyResult == "NOT_APPLY"}"
                    }

                    else -> {
                        "${item.context?.parentId}@"
                    }
                }
                // Only the first item of each group is flagged, so the ancestor title is shown
                // once. Example: two children of p1 that are both HAS_PROBLEM share the key
                // "p1@HAS_PROBLEM", and only the first is flagged.
                if (!firstExistList.contains(displayAncestors)) {
                    this.isFirstOfSameAncestor = true
                    firstExistList.add(displayAncestors)
                }
                // 自查相关新增字段
                standardPictures = item.context?.standardPictures
                selfCheckRemark = item.context?.selfCheckRemark
                applyForSelfCheck = item.context?.applyForSelfCheck ?: true

                this.ancestorsNames = ancestorsString
                templateId = item.context?.templateId ?: ""
                patrolScoreName = item.context?.name ?: ""
                templateNodeId = item.context?.id ?: ""
                totalScore = item.context?.score?.toFloat() ?: 0f
                realScore = item.context?.patrolScore ?: 0f
                finalScore = item.context?.finalScore?.toFloat() ?: 0f
                comments = item.context?.remark ?: ""
                markStrategy = mShopReportModel?.markStrategy
                // Pictures are looked up by the node context id; a node with no mapping gets none.
                mPics.addAll(picMappingMap[item.context?.id ?: ""] ?: arrayListOf())
                reportRectifyResult = item.context?.reportRectifyResult ?: ""
            }
            totalItemCount++
            totalScore += model.totalScore
            if (item.context?.reportRectifyResult != "NOT_APPLY") {
                maxScore += model.totalScore
                realScore += model.realScore
            }
            // Records are matched by the node's own id, the same key as nodeId in the grouping
            // above.
            if (rectifyMap.containsKey(item.id)) {
                model.rectifyList.addAll(rectifyMap[item.id] ?: arrayListOf())
            }
            // Records end up in ascending createdTime order.
            if (model.rectifyList.size > 1) {
                model.rectifyList.sortBy { it.createdTime }
            }
            model.assignRectifyPerson = item.context?.assignRectifyPerson

            calcTypeItemCount(model)
            model.nodeScoreType = item.context?.nodeScoreType
            model.importance = item.context?.importance
            model.scoringRuleApplyScope = item.context?.scoringRuleApplyScope
            model.dutyPerson = item.context?.dutyPerson

            // Regulation children are built only for non-customized reports; detailRegulations is
            // replaced with a fresh list first so convertRegulation has somewhere to add.
            if (mShopReportModel?.customizedReport != true) {
                model.detailRegulations = arrayListOf()
                convertRegulation(
                    item.context?.detailRegulations ?: arrayListOf(),
                    model,
                    picMappingMap
                )
            }
            scoreDetailItemList.add(model)
            // Runs per node after the rectify list is sorted, because checkRectifier inspects the
            // newest record.
            checkRectifier(model)
        }
    }

    /**
     *  负面标记但是以各个节点的分数计算最终分数
     */
    private fun RecursionCustomizedData(templateNodeList: List<PatrolTemplateNode>, categoryField: String = "rectify_result") {
        // Scores customized nodes by deduction only: a HAS_PROBLEM node loses the amount its
        // patrol score falls below its full score. Example: score 10 with patrolScore 6 adds -4 to
        // customizedRealScore and to its template's entry, while patrolScore 12 deducts nothing.
        // Every other node scores full marks. These nodes never touch totalScore, maxScore or
        // realScore.
        val firstExistList = arrayListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { item, ancestorsString ->
            val model = PatrolScoreItemModel().apply {
                // 这里是判断是否displayAncestors为true，来进行如果是同一父节点的name的显示逻辑
                val displayAncestors = when (categoryField) {
                    "rectify_result" -> {
                        "${item.context?.parentId}@${item.context?.reportRectifyResult}"
                    }

                    "self_check_apply" -> {
                        "${item.context?.parentId}@${item.context?.reportRectifyResult == "NOT_APPLY"}"
                    }

                    else -> {
                        "${item.context?.parentId}@"
                    }
                }
                if (!firstExistList.contains(displayAncestors)) {
                    this.isFirstOfSameAncestor = true
                    firstExistList.add(displayAncestors)
                }
                // 自查相关新增字段
                standardPictures = item.context?.standardPictures
                selfCheckRemark = item.context?.selfCheckRemark
                applyForSelfCheck = item.context?.applyForSelfCheck ?: true

                this.ancestorsNames = ancestorsString
                templateId = item.context?.templateId ?: ""
                patrolScoreName = item.context?.name ?: ""
                templateNodeId = item.context?.id ?: ""
                totalScore = item.context?.score?.toFloat() ?: 0f
                finalScore = item.context?.finalScore?.toFloat() ?: 0f
                comments = item.context?.remark ?: ""
                // The strategy is fixed for these items regardless of the report's own
                // markStrategy.
                markStrategy = "NEGATIVE_SCORE"
                mPics.addAll(picMappingMap[item.context?.id ?: ""] ?: arrayListOf())
                reportRectifyResult = item.context?.reportRectifyResult.let { it } ?: ""
            }

            if (rectifyMap.containsKey(item.id)) {
                model.rectifyList.addAll(rectifyMap[item.id] ?: arrayListOf())
            }
            if (model.rectifyList.size > 1) {
                model.rectifyList.sortBy { it.createdTime }
            }

            totalItemCount++
            if ("HAS_PROBLEM" == model.reportRectifyResult) {
                // 问题项的分数
                model.realScore = item.context?.patrolScore ?: 0f
                // 计算需扣分的分值
                val needMinusScore = model.totalScore - (item.context?.patrolScore ?: 0f)
                val minusScore = if (needMinusScore > 0) -1 * needMinusScore else 0f
                // 最终得分
                customizedRealScore += minusScore
                // 各模板项的最终得分
                model.templateId?.let {
                    // A template id without a seeded entry is stored as 0 instead of receiving the
                    // deduction, although customizedRealScore still includes it.
                    customizedTemplateScoreMap.put(
                        it, customizedTemplateScoreMap.get(it)?.plus(minusScore) ?: 0f
                    )
                }
            } else {
                // 如果不是问题项的话，默认分就是实际得分（其实得分数就等于默认分）
                model.realScore = model.totalScore
            }
            model.assignRectifyPerson = item.context?.assignRectifyPerson
            // 计算各个类型项目的数量
            calcTypeItemCount(model)
            scoreDetailItemList.add(model)

            checkRectifier(model)
        }
    }

    /**
     * Builds one child item per regulation, defaulting null scores to 0 and attaching pictures by
     * regulation id. Children are added only if the parent's detailRegulations list is non-null.
     */
    private fun convertRegulation(
            ruleScores: List<PatrolScoreRegulation>,
            currentScoreItem: PatrolScoreItemModel,
            picMap: Map<String, ArrayList<MappinItem>>
    ) {
        for (item in ruleScores) {
            val child = PatrolScoreItemModel()
            child.isRule = true

            child.realScore = (item.patrolScore ?: 0.00).toFloat()

            child.templateNodeId = item.id
            child.patrolScoreName = item.name
            child.comments = item.remark
            child.selfCheckRemark = item.selfCheckRemark
            child.totalScore = (item.score ?: 0.00).toFloat()
            child.markStrategy = currentScoreItem.markStrategy
            child.reportRectifyResult = item.reportRectifyResult
            val picList = picMap[item.id] ?: emptyList()
            child.mPics.addAll(picList)

            currentScoreItem.detailRegulations?.add(child)
        }
    }

    /**
     * Results other than the three listed are counted in no category, though they still add to
     * totalItemCount.
     */
    private fun calcTypeItemCount(item: PatrolScoreItemModel) {
        when (item.reportRectifyResult) {
            "HAS_PROBLEM" -> {
                hasProblemItemCount++
            }
            "NO_PROBLEM" -> {
                noProblemItemCount++
            }
            "NOT_APPLY" -> {
                notApplyItemCount++
            }
        }
    }

    /**
     * Decides who may rectify a problem node in the current round. Nodes whose newest record has
     * passed verification are finished. A node with an assigned person adds that person to
     * assignRectifiers. Without an assignee, a node with no records, or whose newest record is a
     * verify record, falls back to the default rule, and otherwise the creator of the newest
     * rectify record is the rectifier.
     */
    private fun checkRectifier(mRePortDetail: PatrolScoreItemModel) {
        if (mRePortDetail.reportRectifyResult == "HAS_PROBLEM") {

            // Sorted by createdTime in the recursions, so last() is the newest record.
            val rectifyList = mRePortDetail.rectifyList

            // 最后一条整改记录已审核通过时不再处理
            val isNotVerifyFinished = rectifyList.isNotEmpty() &&
                    rectifyList.last().verifyStatus == AuditStatus.PASS.name

            if (isNotVerifyFinished) {
                return
            }

            // 多人指派整改
            val assignPerson = mRePortDetail.assignRectifyPerson

            if (assignPerson == null) {
                // A verify record last means the previous rectification was reviewed and not
                // passed, which starts a new round with the default rectifier.
                if (rectifyList.isEmpty() || rectifyList.last().type == RecordType.VERIFY) {
                    checkDefaultRectifier()
                } else {
                    rectifyList.last().creator?.let { userId ->
                        if (!rectifiers.contains(userId)) {
                            rectifiers.add(userId)
                        }
                    }
                }
            } else {
                if (!assignRectifiers.contains(assignPerson)) {
                    assignRectifiers.add(assignPerson)
                }
            }
        }
    }

    /**
     * Adds the current user to rectifiers at most once per score refresh, and only if they match a
     * default handler rule.
     */
    private fun checkDefaultRectifier() {
        if (defaultRectifierChecked) {
            return
        }

        defaultRectifierChecked = true

        // An absent stored id gives the empty string.
        val curUserId = SPHelper.getStringValue("USERID", "")

        if (rectifiers.contains(curUserId)) {
            return
        }

        val universalHandlers =
                mShopReportModel?.universalHandlers ?: emptyList()

        val departmentKeys = mShopReportModel?.stepHandlerDepartments?.toSet() ?: emptySet()
        val roleKeys = mShopReportModel?.stepHandlerRoles?.toSet() ?: emptySet()
        val rectifyPersons = mShopReportModel?.rectifyPerson?.split(",") ?: emptyList()

        // Membership holds when the user's department ids share at least one entry with the step's
        // departments; a null userInfo gives null and counts as no match.
        val isInStepDepartment = userInfo?.departmentIds?.intersect(departmentKeys)
                .takeIf { !it.isNullOrEmpty() } != null

        val isInStepRole = userInfo?.roleIds?.intersect(roleKeys)
                .takeIf { !it.isNullOrEmpty() } != null

        // Other rules: the user is a universal handler; the user is listed in rectifyPerson on a
        // report without a process instance; or the user is the next step handler on a non-V3
        // report.
        if (isInStepDepartment ||
                isInStepRole ||
                universalHandlers.contains(curUserId) ||
                (mShopReportModel?.processInstanceId == null && rectifyPersons.contains(curUserId)) ||
                (processInstance?.nextStepHandler == curUserId &&
                        mShopReportModel?.ver != "V3")) {

            rectifiers.add(curUserId!!)
        }
    }

    /**
     * A null key looks up the empty-string key; a missing name returns defaultStr.
     */
    private fun findContentByKey(key: String?, defaultStr: String = ""): String {
        return mShopReportModel?.nameMap?.get(key ?: "") ?: defaultStr
    }

    private fun findNameByKey(key: String?): String? {
        return mShopReportModel?.nameMap?.get(key ?: "")
    }

    /**
     * Derives the status text, colour, button label and button visibility from the status and the
     * current user. It relies on rectifiers and assignRectifiers having been rebuilt by
     * refreshPatrolScoreDetail. Only the LAPSED and unknown branches set canRejectStep, and the
     * unknown branch leaves submitBtnText as it was.
     */
    private fun refreshState() {
        val curUserId = SPHelper.getStringValue("USERID", "")

        if (mShopReportModel?.status == "VALIDATING") {
            stateTxt = getString(R.string.txt_to_audit)
            stateColor = findColorByColorId(R.color.txt_color_ffaa06)
            submitBtnText = getString(R.string.txt_start_audit)
            // Without a process instance only the creator may audit; with one, the instance
            // decides.
            submitBtnVisiable = if (mShopReportModel?.processInstanceId == null) {
                mShopReportModel?.creator == curUserId
            } else {
                processInstance?.curUserEnableExecute ?: false
            }
        } else if (mShopReportModel?.status == "CORRECTING") {
            stateTxt = getString(R.string.txt_to_rectification)
            stateColor = findColorByColorId(R.color.txt_color_f15252)
            submitBtnText = getString(R.string.txt_start_rectification)
            submitBtnVisiable =
                    if (mShopReportModel?.processInstanceId == null) {
                        // Without a process instance the user id must be one of the
                        // comma-separated entries of rectifyPerson.
                        mShopReportModel?.rectifyPerson?.split(",")?.contains(curUserId) == true
                    } else {
                        // With a process instance the user must both be allowed by the instance
                        // and be a computed or assigned rectifier.
                        processInstance?.curUserEnableExecute == true &&
                                (rectifiers.contains(curUserId) ||
                                        assignRectifiers.contains(curUserId))
                    }
        } else if (mShopReportModel?.status == "UNCOMMITTED") {
            stateTxt = getString(R.string.txt_patrolling_the_store)
            stateColor = findColorByColorId(R.color.theme_color)
            submitBtnText = getString(R.string.btn_check_video)
            submitBtnVisiable =
                    if (mShopReportModel?.processInstanceId == null) {
                        mShopReportModel?.creator == curUserId
                    } else {
                        // Resuming a patrol requires being its creator, and also the instance's
                        // permission when there is one.
                        processInstance?.curUserEnableExecute == true &&
                                mShopReportModel?.creator == curUserId
                    }
        } else if (mShopReportModel?.status == "COMMITTED") {
            stateTxt = getString(R.string.txt_done)
            stateColor = findColorByColorId(R.color.txt_color_45b428)
            submitBtnText = getString(R.string.txt_start_audit)
            submitBtnVisiable = false
        } else if (mShopReportModel?.status == "TERMINATION") {
            stateTxt = getString(R.string.txt_report_termination)
            stateColor = findColorByColorId(R.color.txt_color_A566E5)
            submitBtnText = getString(R.string.txt_start_audit)
            submitBtnVisiable = false
        } else if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name) {
            stateTxt = getString(R.string.str_self_checking)
            stateColor = findColorByColorId(R.color.theme_color)
            submitBtnText = getString(R.string.str_start_self_check)
            // 我的点检人是自己，才能点检
            submitBtnVisiable = mShopReportModel?.selfCheckPerson == curUserId
        } else if (mShopReportModel?.status == ReportStatus.SCORING.name) {
            stateTxt = getString(R.string.str_status_scoring)
            stateColor = findColorByColorId(R.color.color_FFA60A)
            submitBtnText = getString(R.string.str_start_score_mark)
            submitBtnVisiable = mShopReportModel?.creator == curUserId
        } else if (mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name) {
            stateTxt = getString(R.string.str_status_scoring)
            stateColor = findColorByColorId(R.color.color_FFA60A)
            submitBtnText = getString(R.string.str_start_score_mark)
            submitBtnVisiable = mShopReportModel?.creator == curUserId
        } else if (mShopReportModel?.status == ReportStatus.FILL_FORM.name) {
            stateTxt = getString(R.string.str_fill_form_todo)
            stateColor = findColorByColorId(R.color.color_9BB9CC)
            submitBtnText = getString(R.string.str_start_fill_form)
            submitBtnVisiable = processInstance?.curUserEnableExecute ?: false
        } else if (mShopReportModel?.status == ReportStatus.FILL_FORM_DRAFTS.name) {
            stateTxt = getString(R.string.str_fill_form_doing)
            stateColor = findColorByColorId(R.color.color_9BB9CC)
            submitBtnText = getString(R.string.str_start_fill_form)
            submitBtnVisiable = processInstance?.curUserEnableExecute ?: false
        } else if (mShopReportModel?.status == ReportStatus.LAPSED.name) {
            stateTxt = getString(R.string.str_lapsed)
            stateColor = findColorByColorId(R.color.color_999999)
            submitBtnText = ""
            submitBtnVisiable = false
            canRejectStep = false
        } else {
            stateTxt = getString(R.string.str_unknown)
            stateColor = findColorByColorId(R.color.black_333333)
            submitBtnVisiable = false
            canRejectStep = false
        }
    }

    /**
     * Groups picture mapping items by itemId, reading node mappings, regulation mappings and, for
     * customized reports, the customized mappings, in that order, into the same lists. Items with
     * a null key are skipped.
     */
    private fun preparePicData() {
        picMappingMap.clear()
        val mappingList = mShopReportModel?.detail?.mapping?.let {
            it
        } ?: emptyList()
        for (item in mappingList) {
            item.key ?: continue
            if (picMappingMap.containsKey(item.itemId).not()) {
                picMappingMap[item.itemId ?: ""] = ArrayList()
            }
            picMappingMap[item.itemId ?: ""]?.add(item)
        }
        val detailregulationmappingList = mShopReportModel?.detail?.detailRegulationMapping?.let {
            it
        } ?: emptyList()
        for (item in detailregulationmappingList) {
            item.key ?: continue
            if (picMappingMap.containsKey(item.itemId).not()) {
                picMappingMap[item.itemId ?: ""] = ArrayList()
            }
            picMappingMap[item.itemId ?: ""]?.add(item)
        }
        //添加定制报告相关的的map
        if (mShopReportModel?.customizedReport == true) {
            val mappingList = mShopReportModel?.customizedDetail?.mapping?.let {
                it
            } ?: emptyList()
            for (item in mappingList) {
                item.key ?: continue
                if (picMappingMap.containsKey(item.itemId).not()) {
                    picMappingMap[item.itemId ?: ""] = ArrayList()
                }
                picMappingMap[item.itemId ?: ""]?.add(item)
            }
        }
    }

    /**
     * Fills the header with the score, the total, the item count and the per-result counts.
     * Customized reports show the locally computed finalScore, and others show the server's score.
     * The item count is scoreDetailItemList.size, which includes customized nodes but not
     * regulation children.
     */
    private fun refreshHeadSummary(): Unit {
        val mShopReportModel = mShopReportModel ?: return
        // One-decimal formatter shared by every number in the header, counts included.
        val format = FormatUtils.getNumberFormatter(1)
        val totalCount = scoreDetailItemList.size
        val scoreText = if (mShopReportModel?.customizedReport == true) {
            format?.format(finalScore)
        }else{
            format?.format(mShopReportModel?.score?:0.0f)
        }
        val realScore =
            "${getString(R.string.score_)}${String.format(getString(R.string.score), scoreText)}"
        requireView().findViewById<TextView>(R.id.tv_real_score).text = realScore
        val totalScore =
            "(${getString(R.string.patrol_total_score)}${
                String.format(getString(R.string.score), format?.format(totalScore))
            })"
        requireView().findViewById<TextView>(R.id.tv_total_score).text = totalScore
        val totalItem =
            "${getString(R.string.str_score_count)}${
                String.format(getString(R.string.fmt_score_count), format?.format(totalCount))
            }"
        requireView().findViewById<TextView>(R.id.tv_item_count).text = totalItem
        // Only SCORE and DEDUCTION set the counts; any other strategy leaves the count texts and
        // the layout visibility as they were.
        when (mShopReportModel.markStrategy) {
            "SCORE" -> {
                requireView().findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility =
                    View.VISIBLE
                val hasProblemText = "${getString(
                    R.string.str_not_pass
                )}:${String.format(getString(R.string.fmt_score_count), format?.format(hasProblemItemCount))}"
                val noProblemText = "${getString(
                    R.string.str_pass
                )}:${String.format(getString(R.string.fmt_score_count), format?.format(noProblemItemCount))}"
                val notApplyText = getString(R.string.str_not_apply_count) +
                        String.format(getString(R.string.fmt_score_count), format?.format(notApplyItemCount))
                requireView().findViewById<TextView>(R.id.tv_count_hasproblem).text = hasProblemText
                requireView().findViewById<TextView>(R.id.tv_count_noproblem).text = noProblemText
                requireView().findViewById<TextView>(R.id.tv_count_notapply).text = notApplyText
            }
            "DEDUCTION" -> {
                requireView().findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility =
                    View.VISIBLE
                val hasProblemText = getString(
                    R.string.str_has_problem_count
                ) +
                        String.format(getString(R.string.fmt_score_count), format?.format(hasProblemItemCount))
                val noProblemText = getString(
                    R.string.str_no_problem_count
                ) +
                        String.format(getString(R.string.fmt_score_count), format?.format(noProblemItemCount))
                val notApplyText = getString(R.string.str_not_apply_count) +
                        String.format(getString(R.string.fmt_score_count), format?.format(notApplyItemCount))
                requireView().findViewById<TextView>(R.id.tv_count_hasproblem).text = hasProblemText
                requireView().findViewById<TextView>(R.id.tv_count_noproblem).text = noProblemText
                requireView().findViewById<TextView>(R.id.tv_count_notapply).text = notApplyText
            }
        }
        // The rule line is shown only when the template defines a calculation rule.
        requireView().findViewById<TextView>(R.id.tv_calc_rule).setGone(
            mShopReportModel.detail?.calculateRule?.isNotEmpty() == true
        )
        //显示计算规则
        mShopReportModel.detail?.calculateRule?.takeIf {
            it.isNotEmpty()
        }?.let {
            val calcRuleMap = ReportHelper.getCalcRuleStrMap(requireContext());
            val stringBuilder = StringBuilder()
            // Known tokens are replaced with their display text, and unknown ones are appended
            // as-is with a space on each side, so operators and numbers stay readable.
            it.forEach { ruleItem ->
                if (calcRuleMap.containsKey(ruleItem)) {
                    stringBuilder.append(calcRuleMap[ruleItem])
                }else{
                    stringBuilder.append(" $ruleItem ")
                }
            }
            "${getString(R.string.str_score_calc_formula)} $stringBuilder".let { formula ->
                requireView().findViewById<TextView>(R.id.tv_calc_rule).text = formula
            }
        }
    }

    var reportStatusListener: ReportStatusListener? = null

    interface ReportStatusListener {

        fun onReportLoaded(report: PatrolReportUploadModel?)

        fun onProcessInstanceLoaded(processInstance: PatrolProcessInstanceBean?, report: PatrolReportUploadModel?)
    }

    /**
     * While correcting, every candidate source is listed: assigned persons, universal handlers,
     * rectifyPerson, step handlers, and step department and role ids. Otherwise only rectifyPerson
     * is used. Splitting an empty string yields one empty id, which the blank filter removes
     * later.
     */
    private fun refreshData() {
        if (mShopReportModel?.status == ReportStatus.CORRECTING.name) {
            showRectifiers.addAll(mShopReportModel?.assignRectifyPersons ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.universalHandlers ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.rectifyPerson?.split(",") ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlers ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlerDepartments ?: emptyList())
            showRectifiers.addAll(mShopReportModel?.stepHandlerRoles ?: emptyList())
        } else {
            showRectifiers.addAll(mShopReportModel?.rectifyPerson?.split(",") ?: emptyList())
        }
    }

    /**
     * Rebuilds the whole page from the current fields. The order matters: tabs first so currentTab
     * is set, pictures before score items, and score items before the info rows, state and header,
     * which read the rectifier lists, counts and finalScore. refreshState must precede refreshBtn.
     */
    internal fun refreshView() {
        onlineDevices = DataManager.getInstance().finOnLineDevice(mShopReportModel?.storeId ?: "")
        refreshRadioDescribe()
        preparePicData()
        refreshPatrolScoreDetail()
        refreshPatrolInfoDetail()
        refreshPatrolFormDetail()
        refreshState()
        // Process-based V3 reports hide the review panel; all other reports rebuild it from the
        // validation comments.
        if (mShopReportModel?.ver == "V3") {
            if (mShopReportModel?.processInstanceId != null) {
                requireView().findViewById<ConstraintLayout>(R.id.review_cons_lay).visibility = View.GONE
            } else {
                refreshRectifyResultView()
            }
        } else {
            refreshRectifyResultView()
        }
        requireView().findViewById<TextView>(R.id.report_title_tv).text = mShopReportModel?.name
        /** 自检报告在自检中或评分中只显示自检日期，否则另外显示评分日期 */
        if (mShopReportModel?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            // While self-checking or scoring, the date line shows only the self-check date;
            // afterwards a separate self-check date line appears and the main line shows the
            // scoring date.
            if(mShopReportModel?.status == ReportStatus.SELF_CHECKING.name
                || mShopReportModel?.status == ReportStatus.SCORING.name ){
                requireView().findViewById<TextView>(R.id.report_date_tv).text =
                    getString(R.string.str_self_check_date) + getSelfCheckDate()
            }else {
                requireView().findViewById<TextView>(R.id.report_self_check_date_tv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.report_self_check_date_tv).text =
                    getString(R.string.str_self_check_date) + getSelfCheckDate()
                requireView().findViewById<TextView>(R.id.report_date_tv).text =
                    getString(R.string.str_score_mark_date) + getScoreMarkDateStr()
            }
        } else {
            requireView().findViewById<TextView>(R.id.report_date_tv).text = getReportDateStr()
        }
        requireView().findViewById<TextView>(R.id.patrol_state_tv).text = stateTxt
        requireView().findViewById<TextView>(R.id.patrol_state_tv).textColor = stateColor
        // The score header applies only to template patrols that are past self-checking and
        // scoring.
        if (mShopReportModel?.status != ReportStatus.SELF_CHECKING.name && mShopReportModel?.status != ReportStatus.SCORING.name && mShopReportModel?.patrolSubType == "PATROL_TEMPLATE") {
            refreshHeadSummary()
        }
        refreshBtn()
        // Statuses that have no score yet show "--".
        if (mShopReportModel?.status == ReportStatus.SELF_CHECKING.name
                || mShopReportModel?.status == ReportStatus.SCORING_DRAFTS.name
                || mShopReportModel?.status == ReportStatus.SCORING.name
                || mShopReportModel?.status == ReportStatus.UNCOMMITTED.name) {
            requireView().findViewById<AppCompatTextView>(R.id.score_tv).text = "--"
        } else {
            try {
                if (mShopReportModel?.customizedReport == true) {
                    requireView().findViewById<AppCompatTextView>(R.id.score_tv).text =
                        FormatUtils.getNumberFormatter(1).format(finalScore)
                } else {
                    requireView().findViewById<AppCompatTextView>(R.id.score_tv).text =
                        FormatUtils.getNumberFormatter(1).format(mShopReportModel?.score ?:0.0f)

                }
            }catch (e: Exception){
               e.printStackTrace()
            }
        }
    }

    private fun getScoreMarkDateStr():String{
        return mShopReportModel?.inspectStartTime?.longToFormedstr()?.replace("-", ".") ?: ""
    }

    /**
     * Committed reports show the start-to-end range plus the patrol duration when both times
     * exist, the end date alone when there is no start time, and the creation date when there is
     * no end time. Other statuses show the start date. Dashes in dates become dots.
     */
    private fun getReportDateStr():String{
        if(mShopReportModel?.status == "COMMITTED"){
            if (mShopReportModel?.inspectEndTime != null) {
                if (mShopReportModel?.inspectStartTime == null) {
                    return mShopReportModel!!.inspectEndTime!!.longToFormedstr().replace("-", ".")
                } else {
                    val buffer = StringBuffer()
                    buffer.append(mShopReportModel!!.inspectStartTime!!.longToFormedMHstr().replace("-", "."))
                    buffer.append(" ~ ")
                    buffer.append(mShopReportModel!!.inspectEndTime!!.longToFormedMHstr().replace("-", "."))
                    val timeDiff = calculateTimeDiff(0, (mShopReportModel?.duration ?: 0).toLong())
                    if (!TextUtils.isEmpty(timeDiff)) {
                        buffer.append("\n")
                        buffer.append("${getString(R.string.calculate_patrol_time)}: ")
                        buffer.append(timeDiff)
                    }
                    return buffer.toString()
                }
            } else {
                return mShopReportModel?.createdTime?.toLong()?.longToFormedstr()?.replace("-", ".") ?: ""
            }
        }else{
            return mShopReportModel?.inspectStartTime?.longToFormedstr()?.replace("-", ".") ?: ""
        }
    }

    private fun getSelfCheckDate():String{
        return  mShopReportModel?.createdTime?.toLong()?.longToFormedstr()?.replace("-", ".")  ?: ""
    }
    private fun showErrInfo(errInfo: String) {
        MyDialog.comfirm(activity, getString(R.string.notify), errInfo, object :
                MyDialog.SureCallback {
            override fun onClick(tag: Int) {
                this@PatrolReportDetailFragmentV2.activity?.finish()
            }

        }, true, false, true)
    }

    /**
     * 检查当前巡店任务版本是否支持
     */
    internal fun checkReportSupport() {
        // The report is supported only when PatrolProcessManager supports the next step's form
        // type and the status is a known ReportStatus name; a null status is never in that list.
        // Otherwise a prompt offers the app store on its left button.
        if (PatrolProcessManager.supportProcess(processInstance?.nextStep?.form?.type) &&
            mShopReportModel?.status in ReportStatus.values().map { it.name }
        ) {
            // ignore
        } else {
            val dialog = MyDialog.comfirm(activity, getString(R.string.str_version_update_hint),
                    getString(R.string.str_update_hint_details), object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    if (tag == LEFT) {
                        activity?.let {
                            IntentDeliver.deliverAppStore(it)
                        }
                    }
                }

            })
            // The label is set after creation, and the safe call skips it when comfirm returns
            // null.
            dialog?.setLeftTxt(getString(R.string.str_deliver_app_store))
        }
    }

    /**
     * Runs the shared loader in the view lifecycle scope with this fragment as its target.
     */
    private fun reLoadPatrolData() {
        lifecycleScope.launch {
            reLoadPatrolData(this@PatrolReportDetailFragmentV2)
        }
    }

    /**
     * Blocking call via execute(), so it must run off the main thread. Retrofit's body() is null
     * for non-2xx responses, and any exception also yields null.
     */
    internal fun getUserDetails(): UserInfoModel? {
        val userId = SPHelper.getStringValue("USERID", "")
        val getUserDetailsById = RetrofitManager.retrofitService.getUserDetailsById(userId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getUserDetails: ${Thread.currentThread().id}")
            val userInfoModel = getUserDetailsById.execute().body()
            userInfoModel
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Blocking; every returned record is tagged RECTIFY so that checkRectifier can tell them apart
     * from verify records. Failures yield an empty list.
     */
    internal fun getRectifyRecords(): List<RectifyRecordModel> {
        val getRectifyRecords = RetrofitManager.retrofitService.getRectifyRecords(rePortId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRectifyRecords: ${Thread.currentThread().id}")
            val responseModel = getRectifyRecords.execute().body()
            val record = responseModel ?: emptyList()
            record.forEach {
                it.type = RecordType.RECTIFY
            }
            record
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Blocking; every record is tagged VERIFY, which checkRectifier treats as the start of a new
     * rectify round.
     */
    internal fun getVerifyRecordData(): List<RectifyRecordModel> {
        val getVerifyRecords = RetrofitManager.retrofitService.getVerifyRecords(rePortId)
        return try {
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getVerifyRecordData: ${Thread.currentThread().id}")
            val responseModel = getVerifyRecords.execute().body()
            val record = responseModel ?: emptyList()
            record.forEach {
                it.type = RecordType.VERIFY
            }
            record
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }
    }

    /**
     * Fetches up to 2000 validation comments of the two listed types in one page. The list is
     * cleared before the blocking call, so a failure leaves it empty rather than stale.
     */
    internal fun getCommentsData() {
        val typeList = arrayListOf(
            "VALIDATION_PASSED",
            "VALIDATION_REFUSED"
        )
        val comments = RetrofitManager
            .retrofitService.getComments(
                0,
                2000,
                rePortId, "", typeList
            )
        try {
            rectifyResultList.clear()
            val found = comments.execute().body()
            rectifyResultList.addAll(found?.content?: emptyList())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun getRePortDetails(): CommonResp<PatrolReportUploadModel>? {
        val onceReportDetailsWithExtra = RetrofitManager.retrofitService.getOnceReportDetails(rePortId)
        try {
            val execute = onceReportDetailsWithExtra.execute()
            val result = RetrofitManager.transFormer(execute)
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRePortDetails: ${Thread.currentThread().id}")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * isCheckDraft selects the checklist view of the report; a thrown exception yields null, which
     * callers must handle.
     */
    internal fun getRePortDetailsWithExtra(): CommonResp<PatrolReportUploadModel>? {
        val onceReportDetailsWithExtra =
            RetrofitManager.retrofitService.getOnceReportDetailsWithExtra(rePortId, isCheckDraft)
        try {
            val execute = onceReportDetailsWithExtra.execute()
            val result = RetrofitManager.transFormer(execute)
            val tag = "NorbeTro"
            val name = "PatrolReportDetailFragmentV2"
            Log.i(tag, "$name-getRePortDetails: ${Thread.currentThread().id}")
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Any failure or unsuccessful result yields an empty list, which leaves
     * customizedTemplateScoreMap and the summary rows empty.
     */
    internal fun getCategoryTemplates(): List<PatrolTemplateModel> {
        val customizedTemplates = RetrofitManager.retrofitService.getCustomizedTemplates()
        return try {
            val execute = customizedTemplates.execute()
            val result = RetrofitManager.transFormer(execute)
            if (result.isSucceed) {
                val tag = "NorbeTro"
                val name = "PatrolReportDetailFragmentV2"
                Log.i(tag, "$name-getCategoryTemplates: ${Thread.currentThread().id}")
                result.data?: emptyList()
            } else {
                emptyList()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            emptyList()
        }

    }

    /**
     * Read-only alias of mShopReportModel used when building the process-form events.
     */
    private val reportModel: PatrolReportUploadModel? get() = mShopReportModel

    //流转类型与流转原因
    private var circulateType: String? = null
    private var circulateReason: String? = null
}
