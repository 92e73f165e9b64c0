/*
 * Shows one patrol report and lets the current user act on it. Each onStart clears the parsed
 * lists and starts background loads of the report details and the first page of comments. setData
 * turns mShopReportModel into header text, status-dependent buttons and two lists of leaf check
 * items, one with problems and one without, with their photos attached. The radio group picks
 * which list the details adapter shows through nodeShow. The action and retract buttons route by
 * report status or next step type to the audit, video or on-site patrol screens. The adapters hold
 * the same list instances as the fields, so those lists are cleared and refilled in place, never
 * replaced.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.activity.comment.CommentActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.adapter.newadpter.NewShopReportDetailsAdapter
import com.norbetro.online.adapter.newadpter.RePortRectifyListAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.ReportStatus
import com.norbetro.online.constant.getPatrolNameByType
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.patrolprocess.PatrolProcessFormBean
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.CommentsModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.EnumsModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.IntentDeliver
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.getTimeDiff
import com.norbetro.online.util.longToFormedMHstr
import com.norbetro.online.util.longToFormedstr
import com.norbetro.online.util.rvZeroAndDot
import com.norbetro.online.widget.CustomListView
import com.norbetro.online.widget.NoContentLoadView
import java.io.Serializable
import java.math.BigDecimal
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync

class NewShopReportDetailsActivity : BaseAppCompatActivity() {
    private var mNewShopReportDetailsAdapter: NewShopReportDetailsAdapter? = null
    /**
     * Comment list adapter, bound in initView to the same mCommentsModels instance.
     */
    internal var mRePortRectifyListAdapter: RePortRectifyListAdapter? = null
    /**
     * Report being shown; stays null until the details load sets it, and most handlers then do
     * nothing or fall back to empty strings.
     */
    var mShopReportModel: PatrolReportUploadModel? = null
    var mSubTaskType: EnumsModel.EnumsBean.TaskSubTypeBean? = null
    /**
     * Supplies the ids passed to the audit screen, nextStepHandler for the permission check in
     * setData, and nextStep for retracting.
     */
    internal var processInstance: PatrolProcessInstanceBean? = null
    /**
     * Recomputed in setData for the report's store; resuming a PATROL_REALTIME report needs this
     * list to be non-empty.
     */
    var onLineDevices: List<DeviceModelNew>? = null
    internal var reportId: String? = null
    /**
     * Shared by reference with RePortRectifyListAdapter, so it must be mutated in place for the
     * list to update.
     */
    var mCommentsModels = ArrayList<CommentsModel>()
    var patrolPicModelList = ArrayList<PatrolReportPicModel>()
    /**
     * Leaf check items whose reportRectifyResult is HAS_PROBLEM; every other result, null
     * included, goes to mRePortDetailsNoProblem.
     */
    var mRePortDetailsHasProblem = ArrayList<NewRePortDetailsModel>()
    private var mRePortDetailsNoProblem = ArrayList<NewRePortDetailsModel>()
    /**
     * Backing list of the details adapter; refreshScoreDetail refills it from whichever of the two
     * lists the radio group selects.
     */
    var nodeShow = ArrayList<NewRePortDetailsModel>()
    /**
     * When true, shows the retract button and keeps the re_rectify bar visible even if the user
     * may not act on the report.
     */
    internal var canRejectStep = false
    /**
     * True while the has-problem tab is selected; starts true, so problem items are shown first.
     */
    private var showHashProblemRadio = true
    /**
     * Maps each leaf item's uuId to its model across both lists, so setChooseData can attach
     * photos by item id; items without an id all share the key "".
     */
    private var totalCheckNodeHashMap = HashMap<String, NewRePortDetailsModel>()

    /**
     * The layout must be set first because initView and initLisener look views up in it.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_newshopreportdetails)
        initView()
        initLisener()
    }

    /**
     * Runs on every return to the screen, including from screens started for a result, so status
     * changes made there are shown.
     */
    override fun onStart() {
        super.onStart()
        refreshData()
        getCommentCount()
    }

    private fun initView() {
        val noContentView = findViewById<NoContentLoadView>(R.id.no_content_view)
        noContentView.setBgColor(0)
        noContentView.setImage(R.mipmap.no_content)
        noContentView.setTxtVis(1)
        // Sub types come from the cached enums; a missing enums object leaves mSubTaskType null.
        val enumsBean = DataManager.getInstance().enumModel.enums
        mSubTaskType = enumsBean?.taskSubType
        // Id of the report to load; it is also passed to the comment screen and may be null.
        reportId = intent.getStringExtra("rePortId")
        mNewShopReportDetailsAdapter = NewShopReportDetailsAdapter(this, nodeShow)
        findViewById<CustomListView>(R.id.level_listview).adapter = mNewShopReportDetailsAdapter
        mRePortRectifyListAdapter = RePortRectifyListAdapter(this, mCommentsModels)
        findViewById<CustomListView>(R.id.rectifition_listview).adapter = mRePortRectifyListAdapter
    }

    private fun initLisener() {
        // VALIDATING and CORRECTING open the audit screen with identical extras and differ only in
        // the status passed. UNCOMMITTED resumes the patrol instead, and any other status does
        // nothing.
        findViewById<Button>(R.id.btn_rectify_submit).setOnClickListener {
            if (mShopReportModel?.status == "VALIDATING") {
                val intent = Intent(this@NewShopReportDetailsActivity, RePortAuditActivity::class.java)
                intent.putExtra("ReportStatus", mShopReportModel?.status)
                intent.putExtra("uuid", mShopReportModel?.id)
                intent.putExtra("processInstanceId", processInstance?.id)
                intent.putExtra("flowTaskId", processInstance?.currentTaskId)
                this@NewShopReportDetailsActivity.startActivityForResult(intent, CODE_RESULT)
            } else if (mShopReportModel?.status == "CORRECTING") {
                val intent =
                    Intent(this@NewShopReportDetailsActivity, RePortAuditActivity::class.java)
                intent.putExtra("ReportStatus", mShopReportModel?.status)
                intent.putExtra("uuid", mShopReportModel?.id)
                intent.putExtra("processInstanceId", processInstance?.id)
                intent.putExtra("flowTaskId", processInstance?.currentTaskId)
                this@NewShopReportDetailsActivity.startActivityForResult(intent, CODE_RESULT)
            } else if (mShopReportModel?.status == "UNCOMMITTED") {
                this@NewShopReportDetailsActivity.continuePatrol()
            }
        }
        // Switches the tab flag, then rebuilds the shown list and the rectify section, since both
        // depend on it.
        findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { radioGroup, i ->
            run {
                when (i) {
                    com.kunteng.eye.R.id.rb_has_problem -> showHashProblemRadio = true
                    com.kunteng.eye.R.id.rb_no_problem -> showHashProblemRadio = false
                }
                refreshScoreDetail()
                refreshRectifyLayVisibility()
            }
        }

        findViewById<ImageView>(R.id.btn_share).setOnClickListener { addShare() }
        findViewById<View>(R.id.btn_comment).setOnClickListener {
            // Taps are ignored until the report has loaded.
            val model = mShopReportModel ?: return@setOnClickListener
            val intent = Intent(this, CommentActivity::class.java)
            intent.putExtra("reportId", reportId)
            intent.putExtra("storeId", model.storeId ?: "")
            this.startActivity(intent)
        }
        findViewById<Button>(R.id.btn_retract_step).setOnClickListener {
            confirmRetractProcess()
        }
    }

    /**
     * Runs in lifecycleScope, so the work is cancelled when the activity is destroyed. The scope
     * is passed to the overload that takes it.
     */
    private fun getCommentCount() {
        lifecycleScope.launch {
            getCommentCount(this)
        }
    }

    /**
     * Any button tag other than LEFT counts as confirming the retract.
     */
    private fun confirmRetractProcess() {
        MyDialog.comfirm(
            this,
            getString(R.string.str_retract_title),
            getString(R.string.str_confirm_retract_details),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    if (tag != LEFT) {
                        retractProcessStep()
                    }
                }
            })
    }

    /**
     * Only acts when the instance has an id and a next step with an id; otherwise the tap has no
     * effect. The work runs in the background with the instance as receiver.
     */
    private fun retractProcessStep() {
        processInstance?.let {
            if (it.id != null && it.nextStep?.id != null) {
                it.doAsync(task = NewShopReportDetailsActivityRetractProcessStep(it, this))
            }
        }
    }

    /**
     * Continues after a retract based on the next step type. Patrol types resume the patrol.
     * RECTIFY opens the audit screen in CORRECTING for a result. CHECK opens it in VALIDATING
     * without a result, so only the onStart reload reflects changes. Unknown types are ignored.
     */
    fun retractToNextStep(type: String, formData: PatrolProcessFormBean) {
        Log.i("---", "----nexttype: $type")
        when (type) {
            "PATROL_STORE_GTDX", "PATROL_STORE" -> continuePatrol()
            "RECTIFY" -> {
                val intent = Intent(this, RePortAuditActivity::class.java)
                intent.putExtra("ReportStatus", ReportStatus.CORRECTING.name)
                intent.putExtra("uuid", mShopReportModel?.id)
                intent.putExtra("processInstanceId", processInstance?.id)
                intent.putExtra("flowTaskId", processInstance?.currentTaskId)
                intent.putExtra("verifyRecord", formData.verifyRecord)
                startActivityForResult(intent, CODE_RESULT)
            }
            "CHECK" -> {
                val intent = Intent(this, RePortAuditActivity::class.java)
                intent.putExtra("ReportStatus", ReportStatus.VALIDATING.name)
                intent.putExtra("uuid", mShopReportModel?.id)
                intent.putExtra("processInstanceId", processInstance?.id)
                intent.putExtra("flowTaskId", processInstance?.currentTaskId)
                intent.putExtra("verifyRecord", formData.verifyRecord)
                startActivity(intent)
            }
        }
    }

    /**
     * Called from setData, so the button follows canRejectStep as it stood at the last data fill.
     */
    private fun refreshBtn() {
        findViewById<Button>(R.id.btn_retract_step).visibility = if (canRejectStep) View.VISIBLE else View.GONE
    }

    /**
     * Authority is checked for the report's patrol type, using an empty type when there is no
     * report.
     */
    private fun continuePatrol() {
        if (!AuthorityHelper.checkPatrolAuthorityByType(mShopReportModel?.patrolType ?: "")) {
            this.koToast(getString(R.string.str_no_authority_to_inspect))
            return
        }
        // For PATROL_REALTIME and PATROL_LIVE, the load_type is 7 for PATROL_USER_DEFINED, 3 for
        // PATROL_TEMPLATE without a task and 2 with a task. Other sub types send no load_type. Any
        // other patrol type does nothing.
        when (mShopReportModel?.patrolType) {
            "PATROL_REALTIME" -> if (onLineDevices != null && onLineDevices!!.isNotEmpty()) {
                val intent2 = Intent(this, VideoPlayActivityV4::class.java)
                when (mShopReportModel?.patrolSubType) {
                    "PATROL_USER_DEFINED" -> intent2.putExtra("load_type", 7)
                    "PATROL_TEMPLATE" -> if (mShopReportModel?.taskId == null) {
                        intent2.putExtra("load_type", 3)
                    } else {
                        intent2.putExtra("load_type", 2)
                    }
                }
                intent2.putExtra("KEY_STORE_ID", mShopReportModel?.storeId ?: "")
                // The whole report is passed as the draft to continue from.
                intent2.putExtra("KEY_PATROL_REPORT_DRAFT", mShopReportModel)
                startActivityForResult(intent2, CODE_RESULT)
            } else {
                koToast(getString(R.string.no_devices_online))
            }
            "PATROL_VIDEO" -> {
                // Shows the wait dialog, then hands a counter starting at 0 to the background
                // task.
                showWaitDialog(false)
                val ret: Ref.IntRef = Ref.IntRef()
                ret.element = 0
                doAsync(task = ContinuePatrolLambda(this, ret))
            }
            "PATROL_LIVE" -> {
                val subintent = Intent(this, NewSpotShopActivity::class.java)
                when (mShopReportModel?.patrolSubType) {
                    "PATROL_USER_DEFINED" -> subintent.putExtra("load_type", 7)
                    "PATROL_TEMPLATE" -> if (mShopReportModel?.taskId == null) {
                        subintent.putExtra("load_type", 3)
                    } else {
                        subintent.putExtra("load_type", 2)
                    }
                }
                subintent.putExtra("KEY_STORE_ID", mShopReportModel?.storeId ?: "")
                subintent.putExtra("KEY_PATROL_REPORT_DRAFT", mShopReportModel)
                startActivityForResult(subintent, CODE_RESULT)
            }
        }
    }

    /**
     * Everything runs inside one try, so any exception is only printed and leaves the screen
     * partly filled. It appends to the item and photo lists without clearing them; refreshData
     * clears them before each load.
     */
    fun setData() {
        try {
            refreshCommentBtn()
            if (mShopReportModel != null) {
                onLineDevices = DataManager.getInstance().finOnLineDevice(mShopReportModel?.storeId ?: "")
                findViewById<TextView>(R.id.Tv_Title_Name).text = mShopReportModel!!.name

                // If an end time exists and no start time, only the end date is shown. With both,
                // it shows start ~ end plus the duration from getTimeDiff. With no end time, the
                // created time is used. Every "-" becomes ".".
                if (mShopReportModel!!.inspectEndTime != null) {
                    val startTime = mShopReportModel!!.inspectStartTime
                    val endTime = mShopReportModel!!.inspectEndTime
                    if (startTime == null) {
                        findViewById<TextView>(R.id.Tv_Title_Time).text = longToFormedstr(endTime!!).replace("-", ".")
                    } else
                        findViewById<TextView>(R.id.Tv_Title_Time).text = longToFormedMHstr(mShopReportModel!!.inspectStartTime!!).replace("-", ".") + " ~ " + longToFormedMHstr(mShopReportModel!!.inspectEndTime!!).replace("-", ".") + "  " + getTimeDiff(startTime, endTime!!)
                } else if (mShopReportModel!!.createdTime != null) {
                    findViewById<TextView>(R.id.Tv_Title_Time).text = longToFormedstr(mShopReportModel!!.createdTime!!.toLong()).replace("-", ".")
                }

                // The score is rebuilt as a BigDecimal from its string form before formatting; a
                // null score shows "--".
                if (mShopReportModel!!.score != null) {
                    val score = BigDecimal(mShopReportModel!!.score.toString())
                    findViewById<TextView>(R.id.Tv_Title_score).text = score.toString().rvZeroAndDot()
                } else {
                    findViewById<TextView>(R.id.Tv_Title_score).text = "--"
                }

                val userId = SPHelper.getStringValue("USERID")
                // showFunc decides whether the current user may act. Without a process instance,
                // this is the creator for UNCOMMITTED and VALIDATING and the rectifyPerson for
                // CORRECTING. With one, it is processInstance.nextStepHandler. COMMITTED,
                // TERMINATION and unknown statuses never allow it.
                val showFunc: Boolean
                when (mShopReportModel!!.status) {
                    "UNCOMMITTED" -> {
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.txt_patrolling_the_store)
                        findViewById<Button>(R.id.btn_rectify_submit).text = resources.getString(R.string.btn_check_video)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.txt_color_97a1ae))
                        }
                        showFunc = if (mShopReportModel?.processInstanceId == null) {
                            mShopReportModel!!.creator == userId
                        } else {
                            processInstance?.nextStepHandler == userId
                        }
                    }
                    "COMMITTED" -> {
                        findViewById<LinearLayout>(R.id.re_rectify).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.txt_done)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.txt_color_45b428))
                        }
                        showFunc = false
                    }
                    "TERMINATION" -> {
                        findViewById<LinearLayout>(R.id.re_rectify).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.txt_report_termination)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.txt_color_A566E5))
                        }
                        showFunc = false
                    }
                    "VALIDATING" -> {
                        findViewById<Button>(R.id.btn_rectify_submit).text = resources.getString(R.string.txt_start_audit)
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.txt_to_audit)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.txt_color_ffaa06))
                        }
                        showFunc = if (mShopReportModel?.processInstanceId == null) {
                            mShopReportModel!!.creator == userId
                        } else {
                            processInstance?.nextStepHandler == userId
                        }
                    }
                    "CORRECTING" -> {
                        findViewById<Button>(R.id.btn_rectify_submit).text = resources.getString(R.string.txt_start_rectification)
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.txt_to_rectification)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.txt_color_f15252))
                        }

                        showFunc = if (mShopReportModel?.processInstanceId == null) {
                            mShopReportModel?.rectifyPerson == userId
                        } else {
                            processInstance?.nextStepHandler == userId
                        }
                    }
                    else -> {
                        findViewById<LinearLayout>(R.id.re_rectify).visibility = View.GONE
                        findViewById<TextView>(R.id.tv_state).text = resources.getString(R.string.str_unknown)
                        findViewById<TextView>(R.id.tv_state)?.let {
                            it.setTextColor(ContextCompat.getColor(this, R.color.black_333333))
                        }
                        showFunc = false
                    }
                }
                // This overrides the GONE set in the branches above, so canRejectStep alone can
                // still show the bar, for example on a COMMITTED report.
                findViewById<LinearLayout>(R.id.re_rectify).visibility = if (showFunc || canRejectStep) View.VISIBLE else View.GONE
                findViewById<Button>(R.id.btn_rectify_submit).visibility = if (showFunc) View.VISIBLE else View.GONE

                refreshBtn()

                // nameMap maps ids to display names, and getKeyByValue looks up by id; an id
                // missing from the map shows "".
                if (mShopReportModel!!.nameMap != null && mShopReportModel!!.groupId != null)
                    findViewById<TextView>(R.id.tv_report_address).text = getKeyByValue(mShopReportModel!!.nameMap!!, mShopReportModel!!.groupId!!)
                if (mShopReportModel!!.nameMap != null && mShopReportModel!!.storeId != null)
                    findViewById<TextView>(R.id.tv_report_store).text = getKeyByValue(mShopReportModel!!.nameMap!!, mShopReportModel!!.storeId!!)
                if (mShopReportModel!!.nameMap != null && mShopReportModel!!.creator != null)
                    findViewById<TextView>(R.id.tv_report_personnel).text = getKeyByValue(mShopReportModel!!.nameMap!!, mShopReportModel!!.creator!!)

                // Uses the patrol type's name when there is one, otherwise the task label for
                // TASK_GATHER reports; in any other case the text is left as it was.
                getPatrolNameByType(mShopReportModel?.patrolType ?: "", this).let {
                    if (!TextUtils.isEmpty(it)) {
                        findViewById<TextView>(R.id.tv_report_shopway).text = it
                    } else if (mShopReportModel?.subType == "TASK_GATHER") {
                        findViewById<TextView>(R.id.tv_report_shopway).text = resources.getString(R.string.task_p_shop)
                    }
                }
                // Video patrols show the template name or "--", user-defined patrols show a fixed
                // label, and all others show the template name or "".
                if (mShopReportModel?.patrolType == "PATROL_VIDEO") {
                    if (mShopReportModel?.detail?.name != null) {
                        findViewById<TextView>(R.id.tv_report_template).text = mShopReportModel?.detail?.name ?: ""
                    } else {
                        findViewById<TextView>(R.id.tv_report_template).text = "--"
                    }
                } else if (mShopReportModel?.patrolSubType == "PATROL_USER_DEFINED") {
                    findViewById<TextView>(R.id.tv_report_template).text = resources.getString(R.string.txt_custom_shop)
                } else {
                    findViewById<TextView>(R.id.tv_report_template).text = mShopReportModel?.detail?.name ?: ""
                }
                // Shows "--" when either the name map or the task id is missing.
                if (mShopReportModel?.nameMap == null || mShopReportModel!!.taskId == null) {
                    findViewById<TextView>(R.id.tv_report_task).text = "--"
                } else
                    findViewById<TextView>(R.id.tv_report_task).text = getKeyByValue(mShopReportModel!!.nameMap!!, mShopReportModel!!.taskId!!)

                // Order matters: analysisData fills totalCheckNodeHashMap, which picAnalysisData
                // needs to attach photos, and refreshScoreDetail then shows the result. A missing
                // detail or node list throws here and skips all three.
                analysisData(mShopReportModel!!)
                picAnalysisData()
                refreshScoreDetail()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Comments are hidden only for UNCOMMITTED reports; with no report the button is left
     * unchanged.
     */
    private fun refreshCommentBtn() {
        mShopReportModel?.let {
            if (it.status == "UNCOMMITTED") {
                findViewById<View>(R.id.btn_comment).visibility = View.GONE
            } else {
                findViewById<View>(R.id.btn_comment).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Requires both detail and its nodes to be non-null, otherwise the !! throws.
     */
    private fun analysisData(mShopReportModel: PatrolReportUploadModel) {
        recursionData(mShopReportModel.detail!!.nodes!!)
    }

    /**
     * Depth-first walk over the template tree. A node becomes an entry only when context.isItem is
     * true and it has a non-null, empty children list. Every node's children are walked either
     * way. A null context or isItem throws. Example: a group with isItem false and two leaf items,
     * one HAS_PROBLEM, adds one entry to each list.
     */
    private fun recursionData(templateNodes: List<PatrolTemplateNode>) {
        for (node in templateNodes) {
            if (node.context?.isItem!!) {
                if (node.children != null && node.children!!.isEmpty()) {
                    val hasProblem = node.context?.reportRectifyResult == "HAS_PROBLEM"
                    if (hasProblem) {
                        val model = NewRePortDetailsModel()
                        model.templateId = node.context?.templateId ?: ""
                        model.templatename = node.context?.name ?: ""
                        model.uuId = node.context?.id ?: ""
                        model.remark = node.context?.remark ?: ""
                        model.reportRectifyResult = node.context?.reportRectifyResult ?: ""
                        mRePortDetailsHasProblem.add(model)
                        // A later item with the same id replaces the map entry, but both stay in
                        // their lists.
                        totalCheckNodeHashMap[model.uuId ?: ""] = model
                    } else {
                        val model = NewRePortDetailsModel()
                        model.templateId = node.context?.templateId ?: ""
                        model.templatename = node.context?.name ?: ""
                        model.uuId = node.context?.id ?: ""
                        model.remark = node.context?.remark ?: ""
                        model.reportRectifyResult = node.context?.reportRectifyResult ?: ""
                        mRePortDetailsNoProblem.add(model)
                        totalCheckNodeHashMap[model.uuId ?: ""] = model
                    }
                }
            }
            recursionData(node.children ?: emptyList())
        }
    }

    /**
     * Groups the mapping entries by image key into patrolPicModelList, each with the set of item
     * ids using that image. Example: (k1, A), (k1, B), (k2, A) give two pictures, k1 {A, B} and k2
     * {A}. setChooseData then gives item A both images and B only k1.
     */
    private fun picAnalysisData() {
        // image key -> index in patrolPicModelList
        val newPictureMap = HashMap<String?, Int>()
        var requestKey: Boolean = true
        for (mapping in mShopReportModel?.detail?.mapping ?: emptyList()) {
            // For CASHIER_INSPECT reports no grouping happens; the flag switches to the fallback
            // below. With no mapping entries, the flag stays true.
            if (mShopReportModel?.type == "CASHIER_INSPECT") {
                requestKey = false
                continue
            }
            if (newPictureMap.containsKey(mapping.key)) {
                // The stored index points into patrolPicModelList, since each new picture records
                // the list size just before it is added.
                val model: PatrolReportPicModel = patrolPicModelList[newPictureMap[mapping.key] ?: 0]
                model.templateNodeSet.add(mapping.itemId ?: "")
            } else {
                val mPatrolReportPicModel = PatrolReportPicModel()
                mPatrolReportPicModel.imgUrl = mapping.imagePath
                mPatrolReportPicModel.templateNodeSet.add(mapping.itemId ?: "")
                // Each grouped picture gets a fresh id.
                mPatrolReportPicModel.uuid = GuidHelper.getGuid()
                newPictureMap[mapping.key ?: ""] = patrolPicModelList.size
                patrolPicModelList.add(mPatrolReportPicModel)
            }

        }
        if (requestKey) {
            for (model in patrolPicModelList) {
                setChooseData(model)
            }
        } else {
            // cashier inspections: all images go to the last item of each list
            for (index in 0 until mRePortDetailsHasProblem.size) {
                if (index == mRePortDetailsHasProblem.size - 1) {
                    for (mapping in mShopReportModel?.detail?.mapping ?: emptyList()) {
                        val mChildImgsModel = MappinItem()
                        mChildImgsModel.imagePath = mapping.imagePath
                        if (!mRePortDetailsHasProblem[index].mPics.contains(mChildImgsModel)) {
                            mRePortDetailsHasProblem[index].mPics.add(mChildImgsModel)
                        }
                    }
                }
            }
            for (index in 0 until mRePortDetailsNoProblem.size) {
                if (index == mRePortDetailsNoProblem.size - 1) {
                    for (mapping in mShopReportModel?.detail?.mapping ?: emptyList()) {
                        val mChildImgsModel = MappinItem()
                        mChildImgsModel.imagePath = mapping.imagePath
                        mRePortDetailsNoProblem[index].mPics.add(mChildImgsModel)
                    }
                }
            }
        }
    }

    /**
     * Adds this picture's image to every leaf item it names. Ids that are not leaf items in
     * totalCheckNodeHashMap are skipped.
     */
    private fun setChooseData(patrolPicModel: PatrolReportPicModel) {
        for (key in patrolPicModel.templateNodeSet) {
            if (totalCheckNodeHashMap.containsKey(key)) {
                val mChildImgsModel = MappinItem()
                mChildImgsModel.imagePath = patrolPicModel.imgUrl
                totalCheckNodeHashMap[key]?.mPics?.add(mChildImgsModel)
            }
        }
    }

    /**
     * Only acts when PatrolProcessManager does not support the type. It then offers an update, and
     * the left button opens the app store. The ?. allows comfirm to return no dialog.
     */
    fun checkProcess(type: String?) {
        if (!PatrolProcessManager.supportProcess(type)) {
            MyDialog.comfirm(
                this,
                getString(R.string.str_version_update_hint),
                getString(R.string.str_update_hint_details),
                object : MyDialog.SureCallback {
                    override fun onClick(tag: Int) {
                        if (tag == LEFT) {
                            IntentDeliver.deliverAppStore(this@NewShopReportDetailsActivity)
                        }
                    }
                })?.setLeftTxt(getString(R.string.str_deliver_app_store))
        }
    }

    /**
     * Loads in the background with this activity passed to the task object.
     */
    private fun getRePortDetails() {
        doAsync(task = NewShopReportDetailsActivityGetRePortDetails(this))
    }

    /**
     * Page 0 is the first page, requested from refreshData.
     */
    private fun getCommentsData(page: Int) {
        doAsync(task = NewShopReportDetailsActivityGetCommentsData(this, page))
    }

    /**
     * Hides the score section when both lists are empty. It refills nodeShow from the selected
     * list and shows the empty view when that list has no items, then tells the adapter to redraw.
     */
    private fun refreshScoreDetail() {
        if (mRePortDetailsHasProblem.isEmpty() && mRePortDetailsNoProblem.isEmpty()) {
            findViewById<LinearLayout>(R.id.score_check_lay).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.score_check_lay).visibility = View.VISIBLE
        }
        if (showHashProblemRadio) {
            nodeShow.clear()
            nodeShow.addAll(mRePortDetailsHasProblem)
        } else {
            nodeShow.clear()
            nodeShow.addAll(mRePortDetailsNoProblem)
        }
        if (nodeShow.isEmpty()) {
            findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.VISIBLE
        } else {
            findViewById<NoContentLoadView>(R.id.no_content_view).visibility = View.GONE
        }
        mNewShopReportDetailsAdapter?.notifyDataSetChanged()
    }

    /**
     * The rectify section shows only when comments exist and the has-problem tab is selected.
     */
    fun refreshRectifyLayVisibility() {
        if (mCommentsModels.isEmpty() || showHashProblemRadio.not()) {
            findViewById<LinearLayout>(R.id.rectify_lay).visibility = View.GONE
        } else {
            findViewById<LinearLayout>(R.id.rectify_lay).visibility = View.VISIBLE
        }
    }

    /** Returns the value mapped to [key], or "" when there is none. */
    fun getKeyByValue(map: Map<String, String>, key: String): String {
        // Scans every entry and keeps the last match, so the result is "" when the key is absent.
        var value = ""
        for ((key1, value1) in map.entries) {
            if (key == key1) {
                value = value1
            }
        }
        return value
    }

    /**
     * Clears the parsed state before reloading because setData only appends. mCommentsModels is
     * not cleared here.
     */
    private fun refreshData() {
        totalCheckNodeHashMap.clear()
        mRePortDetailsNoProblem.clear()
        mRePortDetailsHasProblem.clear()
        patrolPicModelList.clear()
        getRePortDetails()
        getCommentsData(0)
    }

    /**
     * One leaf check item shown in the details list, with its photos.
     */
    class NewRePortDetailsModel : Serializable {
        var templateId: String? = null
        var templatename: String? = null
        var uuId: String? = null
        var reportRectifyResult: String? = null
        var content: String? = null
        var remark: String? = null
        /**
         * Filled by picAnalysisData, either per item through setChooseData or all onto the last
         * item for cashier inspections.
         */
        var mPics = ArrayList<MappinItem>()
        /**
         * Equality compares only uuId and class, so list contains and indexOf treat items with the
         * same id as equal.
         */
        override fun equals(other: Any?): Boolean {
            return if (other == null || other.javaClass != this.javaClass) {
                false
            } else {
                this.uuId == (other as NewRePortDetailsModel).uuId
            }
        }
    }

    private fun addShare() {
        showWaitDialog()
        doAsync(task = AddShareLambda(this))
    }

    /**
     * Holder for the report header fields plus comment and check sections, used as share content.
     */
    class ShareModel {
        var storeId: String? = null
        var creator: String? = null
        var status: String? = null
        var inspectStartTime: Long? = null
        var inspectEndTime: Long? = null
        var score: String? = null
        var patrolType: String? = null
        var patrolSubType: String? = null
        var groupId: String? = null
        var name: String? = null
        var templateName: String? = null
        /**
         * Id to display name map, in the same form as the report's nameMap.
         */
        var nameMap: Map<String, String>? = null
        var commentData: CommentData? = null
        var checekData: ChecekData? = null
    }

    class CommentData {
        var dataName: String? = null
        var data: List<CommentsModel>? = null
    }

    class ChecekData {
        var dataName: String? = null
        var data: List<CheckData>? = null
    }

    class CheckData {
        var name: String? = null
        var remark: String? = null
        var images: List<String>? = null
    }

    /**
     * Pairs a share id with its content.
     */
    class CommShareModel {
        var uuid: String? = null
        var content: ShareModel? = null
    }

    internal val shareListener = NewShopReportDetailsActivityShareListener()

    companion object {
        // Request code used by every startActivityForResult call in this activity.
        const val CODE_RESULT = 100
    }
}
