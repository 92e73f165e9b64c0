/*
 * Shows a patrol report's problem items next to the store's live video and lets the reviewer pass
 * or refuse the rectification. Input arrives as a sticky PatrolReportAuditEvent, which initData
 * consumes once. It builds lookup maps of pictures and rectify records, then flattens the template
 * tree into scoreDetailItemList for the RecyclerView. The bottom audit panel collects a remark, up
 * to ten pictures and notifiers, and can be saved as a draft or submitted. User selection, gallery
 * picks and captured media return through EventBus handlers. Those handlers, together with the
 * orientation callbacks, change the shared patrolPicModelList and notifiers lists.
 */
package com.norbetro.online.activity.newactivity

import com.norbetro.online.activity.newactivity.getVerifyDraft as loadVerifyDraft
import com.norbetro.online.activity.newactivity.addUploadPic as addUploadPicSuspend
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.PatrolReportAuditEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.StatusBarUtil
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.getScreenWidth
import com.norbetro.online.util.koToast
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.patrol.PatrolReportScoreItem
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

import java.util.UUID
import java.util.concurrent.Executors

import kotlinx.android.synthetic.main.activity_reportauditwithvideo.*
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

class ReportAuditWithVideoActivity : BaseAppCompatActivity(),
    VideoBaseFragmentV2.CaptureListener, ChangeScreenOrientationCbk {

    /**
     * VALIDATION_* name the two choices in the audit panel, while STATUS_* are the values that
     * choiceCommentType stores in validateResult. TAG is also sent as requestClassName, so
     * onUserSelector can ignore selector results meant for other screens.
     */
    companion object {
        const val TAG = "ReportAuditWithVideoActivity"

        const val VALIDATION_PASSED = "VALIDATION_PASSED"
        const val VALIDATION_REFUSED = "VALIDATION_REFUSED"
        const val STATUS_CORRECTING = "CORRECTING"
        const val STATUS_COMMITTED = "COMMITTED"
    }

    var flowTaskId: String? = null
    var processInstanceId: String? = null
    var reportStatus: String? = null
    var validateResult: String? = null
    var uuid: String? = null
    private var adpater: RecAdapter? = null
    private lateinit var videoBaseVm: VideoBaseVm
    /**
     * Keyed by templateNodeId. If an id repeats, the later item replaces the earlier one here, but
     * both stay in scoreDetailItemList.
     */
    private var totalCheckNodeHashMap = HashMap<String, PatrolScoreItemModel>()
    private var scoreDetailItemList = ArrayList<PatrolScoreItemModel>()
    /**
     * Picture mappings grouped by itemId. A null itemId is grouped under an empty key. Filled by
     * preparePicData before any item lookups.
     */
    private var picMappingMap = HashMap<String, ArrayList<MappinItem>>()
    private var rectifyRecords = ArrayList<RectifyRecordModel>()
    /**
     * Rectify records grouped by nodeId. A null nodeId is grouped under an empty key.
     */
    private var rectifyMap = HashMap<String, ArrayList<RectifyRecordModel>>()
    private var reportDetail: PatrolReportUploadModel? = null
    private var instance: PatrolProcessInstanceBean? = null
    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null
    /**
     * First entry of the parsed verify record; when present, initView uses it to prefill the
     * panel.
     */
    private var verifyRecord: ContentStatus? = null

    /**
     * Last orientation reported to onConfigurationChanged; onPicCaptured reads it to decide
     * whether to open the panel.
     */
    private var screenOrientation = Configuration.ORIENTATION_PORTRAIT

    var patrolPicModelList = ArrayList<PatrolReportPicModel>()
    /**
     * Handler ids split from the report's comma-separated handler string; shown as fixed persons
     * who cannot be removed.
     */
    private val handlers = ArrayList<String>()
    val notifiers = ArrayList<String>()
    /**
     * A single thread, so uploads started by repeated submits run one after another, never in
     * parallel; shut down in onDestroy.
     */
    private var singleThreadPool = Executors.newSingleThreadExecutor()

    /**
     * Order matters: initData fills the lists that initView hands to the adapter, and the
     * listeners touch views that setContentView must inflate first.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_reportauditwithvideo)
        videoBaseVm = ViewModelProvider(this).get(VideoBaseVm::class.java)
        initData()
        initView()
        initListener()

        // Runs last, so a loaded draft can act on views and data that are already set up.
        getVerifyDraft()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        singleThreadPool.shutdown()
        super.onDestroy()
    }

    /**
     * Each touch-down restarts the stay timer, but only while availableDuration is positive; the
     * event is always passed on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            if (DataManager.instance.availableDuration > 0) {
                videoBaseVm.stayStartTime = System.currentTimeMillis()
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * In landscape, Back only returns to portrait. Setting UNSPECIFIED right after PORTRAIT lets
     * the device rotate freely again instead of staying locked.
     */
    override fun onBackPressed() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else
            super.onBackPressed()
    }

    /**
     * removeStickyEvent returns the event and removes it, so it is read only once. If no event was
     * posted, every field derived from it stays null or empty.
     */
    private fun initData() {
        val reportAuditEvent =
            EventBus.getDefault().removeStickyEvent(PatrolReportAuditEvent::class.java)

        reportDetail = reportAuditEvent?.patrolModel
        reportStatus = reportAuditEvent?.reportStatus
        rectifyRecords.addAll(reportAuditEvent?.rectifyList ?: emptyList())

        instance = reportAuditEvent?.processInstance
        processInstanceId = instance?.id

        flowTaskId = instance?.currentTaskId
        uuid = reportDetail?.id
        val verifyRecordStr = reportAuditEvent?.verifyRecord

        // For example, "u1,u2" gives handlers [u1, u2], and notifiers starts as the same two ids.
        reportDetail?.handler?.apply {
            handlers.addAll(this.split(","))
            notifiers.addAll(handlers)
        }

        // The map-building steps must run before findRectifyItems, which reads rectifyMap and
        // picMappingMap for every problem node.
        parseRetractInfo(verifyRecordStr)

        parseRectifyList()

        preparePicData()

        scoreDetailItemList.clear()
        totalCheckNodeHashMap.clear()
        val nodes = reportDetail?.detail?.nodes ?: emptyList()
        findRectifyItems(nodes)

        // Customized nodes are appended after the standard ones in the same list.
        if (reportDetail?.customizedReport == true) {
            val customizedNodes = reportDetail?.customizedDetail?.customizedNodes ?: emptyList()
            findCustomizedRectifyItems(customizedNodes)
        }
    }

    private fun initView() {
        initVideoLay()

        rectify_list.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        // RecAdapter copies the list when it is built, so later changes to scoreDetailItemList do
        // not reach it.
        adpater = RecAdapter(
            scoreDetailItemList, reportDetail?.customizedReport == true,
            reportDetail?.patrolType
        )
        rectify_list.adapter = adpater

        // Four image cells per row after 54 dp of margins. For example, a 1080-pixel screen where
        // 54 dp is 162 pixels gives cells of (1080 − 162) / 4 ≈ 229 pixels.
        val gridWidth = (getScreenWidth(this) - dip2px(this, 54F)) / 4
        grid_show_widget?.setSize(gridWidth)
        // Passed is the default; a saved draft's commentType, if any, then overrides it.
        choiceCommentType(VALIDATION_PASSED)
        verifyRecord?.apply {
            et_remark?.setText(this.content ?: "")
            this.files?.let {
                // Draft pictures are appended to patrolPicModelList before the grid is filled.
                parseUriList(it)
            }
            this.commentType?.let { choiceCommentType(it) }
        }

        grid_show_widget?.setImgData(patrolPicModelList)
    }

    private fun initVideoLay() {
        val storeModel = DataManager.instance.findStoreInAllStoreMap(reportDetail?.storeId ?: "")
        val storeName = storeModel?.name
        val deviceList = DataManager.instance.findStoreById(reportDetail?.storeId ?: "")?.deviceList
        val hasDevice = null != deviceList && deviceList.isNotEmpty()
        // Video is shown only when the store has at least one device; otherwise a placeholder with
        // the store name is shown.
        if (hasDevice) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black))
            // Replaces the activity's intent with one that carries only the store id, so extras
            // from the launching intent are no longer reachable through intent.
            intent = Intent()
            intent.putExtra("KEY_STORE_ID", reportDetail?.storeId ?: "")
            videoPlayCombineFragment = VideoCombineFragmentV2()
            videoPlayCombineFragment?.screenChangeCbk = this
            videoPlayCombineFragment?.vpfCaptureLis = this
            val transaction = supportFragmentManager.beginTransaction()
            transaction.add(com.kunteng.eye.R.id.frag_lay, videoPlayCombineFragment!!)
            transaction.commit()

            // Posted so it runs on a later main-thread turn, since commit only schedules the
            // fragment transaction.
            frag_lay.post {
                videoPlayCombineFragment?.hideTimeRulerView()
            }
        } else {
            no_devices_lay.visibility = View.VISIBLE
            storeName?.apply {
                store_top_bar.post {
                    // Inside apply, this is the store name string; the runnable is run on the
                    // bar's post turn, not on a new thread.
                    InitVideoLayTitleRunnable(this, this@ReportAuditWithVideoActivity).run()
                }
            }
        }
    }

    private fun initListener() {
        notifier_choose_view.setMyListener(object : PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {
                // Only non-fixed notifiers are sent as preselected ids, so handlers are not
                // offered for removal in the selector.
                val userIds = ArrayList<String>()
                userIds.addAll(notifiers)
                userIds.removeAll(notifier_choose_view.getFixedPersons())
                val selectorRequestEvent = SelectorRequestEvent(
                    SelectorRequestParam(
                        userIds,
                        null,
                        0,
                        requestClassName = TAG
                    )
                )
                val intent = Intent(this@ReportAuditWithVideoActivity, UserSelectorActivity::class.java)
                // The request is posted sticky before the start, so the selector can read it once
                // it is created.
                EventBus.getDefault().postSticky(selectorRequestEvent)
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // position is used directly as an index into notifiers, so this relies on the
                // widget listing persons in notifiers order.
                notifiers.removeAt(position)
                notifier_choose_view.setChoosedPersons(notifiers)
            }
        })

        btn_close?.setOnClickListener {
            report_audit_lay?.apply {
                this.visibility = View.GONE
            }
        }

        grid_show_widget?.setAddImgClickListener {
            // More than nine means ten or more pictures are already present, so the cap is ten;
            // the message's "%s%" placeholder is filled with 10.
            if (patrolPicModelList.size > 9) {
                koToast(
                    getString(R.string.toast_image_select)
                        .replace("%s%", 10.toString())
                )
                return@setAddImgClickListener
            }
            // Asks the recorder for a still-image capture with location and no video recording;
            // sent sticky, like the selector request.
            val event = VideoRecordV2.VideoRecordRequestEvent().apply {
                recordAble = false
                requestLocation = true
            }

            EventBus.getDefault().postSticky(event)

            startActivity<VideoRecordV2>()
        }

        // Toggles the audit panel. When it opens, the grid and the notifier widget are refreshed
        // from the current lists.
        iv_audit.setOnClickListener {
            if (report_audit_lay?.visibility == View.GONE) {
                report_audit_lay?.visibility = View.VISIBLE
                grid_show_widget?.setImgData(patrolPicModelList)
                refreshNotifierView()
            } else {
                report_audit_lay?.visibility = View.GONE
            }
        }

        positive_issue_txt.setOnClickListener {
            choiceCommentType(VALIDATION_PASSED)
        }
        negative_issue_txt.setOnClickListener {
            choiceCommentType(VALIDATION_REFUSED)
        }
        tv_save.setOnClickListener {
            saveVerifyDraft()
        }
        tv_submit.setOnClickListener {
            // Blocks submission only for a report in VALIDATING status with no pass/refuse choice;
            // every other case uploads.
            if ("VALIDATING" == reportStatus && validateResult == null) {
                koToast(resources.getString(R.string.toast_please_select_pass_audit))
                return@setOnClickListener
            } else {
                uploadStatus()
            }
        }
    }

    /**
     * Maps the panel choice to validateResult: passed gives COMMITTED, refused gives CORRECTING.
     * Any other string changes neither the colors nor the result.
     */
    internal fun choiceCommentType(type: String) {
        if (type == VALIDATION_PASSED) {
            positive_issue_txt.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
            negative_issue_txt.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
            positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
            negative_issue_txt.setTextColor(Color.parseColor("#646464"))
            validateResult = STATUS_COMMITTED
        } else if (type == VALIDATION_REFUSED) {
            positive_issue_txt.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
            negative_issue_txt.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)
            positive_issue_txt.setTextColor(Color.parseColor("#646464"))
            negative_issue_txt.setTextColor(Color.parseColor("#F4533D"))
            validateResult = STATUS_CORRECTING
        }
    }

    /**
     * Only files with a URL become pictures; a missing key becomes an empty upload key, and each
     * picture gets a fresh random uuid.
     */
    private fun parseUriList(files: ArrayList<FilesModel>) {
        files.forEach {
            it.fileUrl?.let { fileUrl ->
                patrolPicModelList.add(
                    PatrolReportPicModel().apply {
                        uuid = UUID.randomUUID().toString()
                        imgUrl = fileUrl
                        imgUploadKey = it.key ?: ""
                    }
                )
            }
        }
    }

    /**
     * The record is a JSON array of ContentStatus; only its first element is kept. A null or empty
     * string leaves verifyRecord null. Gson throws if the text is not valid JSON for that type.
     */
    private fun parseRetractInfo(verifyRecordStr: String?) {
        if (!TextUtils.isEmpty(verifyRecordStr)) {
            val type = object : TypeToken<ArrayList<ContentStatus>>() {}.type
            val retractInfoList: ArrayList<ContentStatus> = Gson().fromJson(verifyRecordStr, type)
            if (retractInfoList.isNotEmpty()) {
                verifyRecord = retractInfoList[0]
            }
        }
    }

    /**
     * Groups records by node in their original order; several records for one node all stay in its
     * list.
     */
    private fun parseRectifyList() {
        rectifyRecords.forEach { rectifyRecord ->
            val nodeId = rectifyRecord.nodeId ?: ""
            if (!rectifyMap.containsKey(nodeId))
                rectifyMap[nodeId] = ArrayList()
            rectifyMap[nodeId]?.add(rectifyRecord)
        }
    }

    /**
     * Merges up to three mapping sources into one map keyed by itemId, in this order: detail
     * mapping, regulation mapping, then customized mapping. Entries without a key are skipped. For
     * example, two entries with itemId n1 from different sources both end up in
     * picMappingMap["n1"].
     */
    private fun preparePicData() {
        picMappingMap.clear()
        reportDetail?.detail?.mapping?.forEach { mappingItem ->
            mappingItem.key ?: return@forEach
            if (!picMappingMap.containsKey(mappingItem.itemId ?: ""))
                picMappingMap[mappingItem.itemId ?: ""] = ArrayList()

            picMappingMap[mappingItem.itemId ?: ""]?.add(mappingItem)
        }
        reportDetail?.detail?.detailRegulationMapping?.forEach { mappingItem ->
            mappingItem.key ?: return@forEach
            if (!picMappingMap.containsKey(mappingItem.itemId ?: ""))
                picMappingMap[mappingItem.itemId ?: ""] = ArrayList()

            picMappingMap[mappingItem.itemId ?: ""]?.add(mappingItem)
        }
        if (reportDetail?.customizedReport == true) {
            reportDetail?.customizedDetail?.mapping?.forEach { mappingItem ->
                mappingItem.key ?: return@forEach
                if (!picMappingMap.containsKey(mappingItem.itemId ?: ""))
                    picMappingMap[mappingItem.itemId ?: ""] = ArrayList()

                picMappingMap[mappingItem.itemId ?: ""]?.add(mappingItem)
            }
        }
    }

    /**
     * parseNodes walks the template tree and calls the lambda for each node with its ancestor
     * names. Only nodes whose report rectify result is HAS_PROBLEM become list items.
     */
    private fun findRectifyItems(templateNodeList: List<PatrolTemplateNode>) {
        val ancestorsId = ArrayList<String>()
        PatrolReportModel.parseNodes(templateNodeList) { node, ancestorsNames ->
            if ("HAS_PROBLEM" == node.context?.reportRectifyResult) {
                val currentScoreItem = PatrolScoreItemModel()

                // Groups by parent id; a null parent id yields "null@". In visit order, siblings A
                // and B under P and C under Q mark only A and C as first of their group.
                val groupId = "${node.context?.parentId}@"

                if (!ancestorsId.contains(groupId)) {
                    currentScoreItem.isFirstOfSameAncestor = true
                    ancestorsId.add(groupId)
                }

                currentScoreItem.ancestorsNames = ancestorsNames
                currentScoreItem.templateId = node.context?.templateId ?: ""
                currentScoreItem.patrolScoreName = node.context?.name ?: ""
                currentScoreItem.templateNodeId = node.context?.id ?: ""
                currentScoreItem.totalScore = node.context?.score?.toFloat() ?: 0.0f
                currentScoreItem.realScore = node.context?.patrolScore ?: 0.0f
                currentScoreItem.finalScore = node.context?.finalScore?.toFloat() ?: 0.0f
                currentScoreItem.comments = node.context?.remark ?: ""
                currentScoreItem.markStrategy = reportDetail?.markStrategy

                // Pictures are looked up by the node context id, while rectify records below are
                // looked up by node.id.
                currentScoreItem.mPics.addAll(picMappingMap[node.context?.id ?: ""] ?: emptyList())

                currentScoreItem.reportRectifyResult = node.context?.reportRectifyResult ?: ""
                currentScoreItem.standardPictures = node.context?.standardPictures
                currentScoreItem.nodeScoreType = node.context?.nodeScoreType
                currentScoreItem.importance = node.context?.importance
                currentScoreItem.scoringRuleApplyScope = node.context?.scoringRuleApplyScope
                currentScoreItem.dutyPerson = node.context?.dutyPerson
                if (rectifyMap.containsKey(node.id ?: ""))
                    currentScoreItem.rectifyList.addAll(rectifyMap[node.id ?: ""]!!)

                if (reportDetail?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                    currentScoreItem.selfCheckRemark = node.context?.selfCheckRemark
                }

                totalCheckNodeHashMap[currentScoreItem.templateNodeId ?: ""] = currentScoreItem
                scoreDetailItemList.add(currentScoreItem)
            }
        }
    }

    /**
     * Same walk as findRectifyItems, with its own ancestor grouping that starts over for the
     * customized tree. The mark strategy is fixed to NEGATIVE_SCORE, and no duplicate-check fields
     * such as dutyPerson or importance are copied.
     */
    private fun findCustomizedRectifyItems(templateNodeList: List<PatrolTemplateNode>) {
        val ancestorsId = ArrayList<String>()
        PatrolReportModel.parseNodes(templateNodeList) { node, ancestorsNames ->
            if ("HAS_PROBLEM" == node.context?.reportRectifyResult) {
                val currentScoreItem = PatrolScoreItemModel()

                val groupId = "${node.context?.parentId}@"

                if (!ancestorsId.contains(groupId)) {
                    currentScoreItem.isFirstOfSameAncestor = true
                    ancestorsId.add(groupId)
                }

                currentScoreItem.ancestorsNames = ancestorsNames
                currentScoreItem.templateId = node.context?.templateId ?: ""
                currentScoreItem.patrolScoreName = node.context?.name ?: ""
                currentScoreItem.templateNodeId = node.context?.id ?: ""
                currentScoreItem.totalScore = node.context?.score?.toFloat() ?: 0.0f
                currentScoreItem.finalScore = node.context?.finalScore?.toFloat() ?: 0.0f
                currentScoreItem.comments = node.context?.remark ?: ""

                currentScoreItem.markStrategy = "NEGATIVE_SCORE"

                currentScoreItem.mPics.addAll(picMappingMap[node.context?.id ?: ""] ?: emptyList())

                currentScoreItem.reportRectifyResult = node.context?.reportRectifyResult ?: ""

                currentScoreItem.realScore = node.context?.patrolScore ?: 0.0f

                currentScoreItem.standardPictures = node.context?.standardPictures

                if (rectifyMap.containsKey(node.id ?: ""))
                    currentScoreItem.rectifyList.addAll(rectifyMap[node.id ?: ""]!!)

                if (reportDetail?.customizedReport != true) {
                    currentScoreItem.detailRegulations = ArrayList()
                    convertRegulation(
                        node.context?.detailRegulations ?: emptyList(),
                        currentScoreItem, picMappingMap
                    )
                }

                totalCheckNodeHashMap[currentScoreItem.templateNodeId ?: ""] = currentScoreItem
                scoreDetailItemList.add(currentScoreItem)
            }
        }
    }

    /**
     * Each regulation becomes a child item with isRule set, inherits the parent's mark strategy,
     * and takes pictures keyed by its own id. The parent's detailRegulations must already be
     * non-null, or the children are dropped by the safe call.
     */
    private fun convertRegulation(
        ruleScores: List<PatrolScoreRegulation>,
        currentScoreItem: PatrolScoreItemModel,
        picMap: Map<String, ArrayList<MappinItem>>
    ) {
        ruleScores.forEach {
            val model = PatrolScoreItemModel().apply {
                isRule = true
                realScore = it.patrolScore ?: 0.0f
                templateNodeId = it.id
                patrolScoreName = it.name
                comments = it.remark
                selfCheckRemark = it.selfCheckRemark
                totalScore = it.score ?: 0.0f
                markStrategy = currentScoreItem.markStrategy
                reportRectifyResult = it.reportRectifyResult
                mPics.addAll(picMap[it.id] ?: emptyList())
            }
            currentScoreItem.detailRegulations?.add(model)
        }
    }

    /**
     * The draft loader runs in lifecycleScope, so it is cancelled if the activity is destroyed
     * first; it receives both the activity and the coroutine scope.
     */
    private fun getVerifyDraft() {
        lifecycleScope.launch {
            loadVerifyDraft(this@ReportAuditWithVideoActivity, this)
        }
    }

    private fun saveVerifyDraft() {
        // The wait dialog is shown on the main thread before the coroutine starts saving.
        showWaitDialog()
        lifecycleScope.launch {
            ReportAuditWithVideoActivitySaveVerifyDraft(this@ReportAuditWithVideoActivity)(this)
        }
    }

    private fun uploadStatus() {
        showWaitDialog()
        // The upload runs on singleThreadPool, off the main thread, with no exception handler
        // passed to doAsync.
        doAsync(null, singleThreadPool) {
            ReportAuditWithVideoActivityUploadStatus(this@ReportAuditWithVideoActivity)(this)
        }
    }

    /**
     * Handlers are fixed and cannot be removed, and the widget only allows adding. Because
     * notifiers starts as a copy of handlers, the fixed persons also appear among the chosen ones.
     */
    internal fun refreshNotifierView() {
        notifier_choose_view.editAble = false
        notifier_choose_view.addOnly = true
        notifier_choose_view.trySetFixedPersons(handlers) //处理人为固定人
        notifier_choose_view.setChoosedPersons(notifiers)
    }

    /**
     * Sets or clears only the FLAG_FULLSCREEN bit and keeps the other flags. Assigning
     * window.attributes back is what applies the change.
     */
    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        } else {
            val attr = window.attributes
            attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
        }
    }

    /**
     * In landscape the remark panel, divider and submit bar are hidden so the video fills the
     * screen.
     */
    private fun setOtherView(enable: Boolean) {
        audit_content_lay?.visibility = if (enable) View.VISIBLE else View.GONE
        divider_line?.visibility = if (enable) View.VISIBLE else View.GONE
        submit_lay?.visibility = if (enable) View.VISIBLE else View.GONE
    }

    private fun changeView(orientation: Int = resources.configuration.orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The keyboard is closed first, or it would stay open over the fullscreen landscape
            // video.
            val manager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            if (manager.isActive) {
                manager?.hideSoftInputFromWindow(
                    et_remark.windowToken,
                    InputMethodManager.HIDE_NOT_ALWAYS
                )
            }
            fullscreen(true)
            setOtherView(false)
            videoPlayCombineFragment?.horMode()

        } else {
            fullscreen(false)
            setOtherView(true)
            videoPlayCombineFragment?.verMode()
        }
    }

    /**
     * Toggles between locked landscape and locked portrait. Any state other than landscape,
     * including UNSPECIFIED, switches to landscape.
     */
    override fun switchScreenOrientation() {
        requestedOrientation =
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Called when the activity handles the rotation itself. It records the orientation and
     * rebuilds the layout for it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenOrientation = newConfig.orientation
        changeView(screenOrientation)
    }

    /**
     * A frame grabbed from the video opens the audit panel only in portrait when it is hidden; the
     * picture is added in every case.
     */
    override fun onPicCaptured(
        capturePath: String,
        captrueType: Int,
        tempLateId: String
    ) {
        report_audit_lay?.apply {
            if (this.visibility == View.GONE && screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
                this.visibility = View.VISIBLE
                refreshNotifierView()
            }
        }

        addUploadPic(capturePath)
    }

    /**
     * Rebuilds notifiers as the fixed persons first, then selected ids not already present. For
     * example, fixed [a] and selected [b, a, c] give [a, b, c].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG)
            return
        val repeatSelectedNodeList = event.param.copy().rootNode.selectedLeaveNodeIdList
        notifiers.clear()
        notifiers.addAll(notifier_choose_view.getFixedPersons())
        repeatSelectedNodeList.forEach {
            if (!notifiers.contains(it))
                notifiers.add(it)
        }
        notifier_choose_view.setChoosedPersons(notifiers)
    }

    /**
     * Only image selections are used; null path or key lists are treated as empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        if (info.mediaType == MediaType.IMAGE) {
            val imgPathList = info.imgPathList ?: emptyList()
            val fileKeyList = info.fileKeyList ?: emptyList()
            afterUploadImages(imgPathList, fileKeyList)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        if (mediaInfo.mediaType == MediaType.IMAGE) {
            addUploadPic(mediaInfo.imgPath)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) return
        when (requestCode) {
            400 -> {
                // Request 400 returns the edited picture list, which replaces the current list
                // completely. Each copy keeps its key and URL but gets a new uuid.
                val resultPics = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>

                patrolPicModelList.clear()
                resultPics.forEach {
                    patrolPicModelList.add(
                        PatrolReportPicModel().apply {
                            uuid = UUID.randomUUID().toString()
                            imgUploadKey = it.imgUploadKey
                            imgUrl = it.imgUrl
                        }
                    )
                }

                grid_show_widget?.setImgData(patrolPicModelList)
            }
        }
    }

    /**
     * Runs the suspend picture-adding extension in lifecycleScope, so it is cancelled with the
     * activity.
     */
    private fun addUploadPic(imgUrl: String) {
        lifecycleScope.launch {
            addUploadPicSuspend(imgUrl)
        }
    }

    /**
     * Paths and keys are paired by index, so fileKeyList must be at least as long as imgPathList.
     * The new pictures are inserted at the front in their given order.
     */
    private fun afterUploadImages(imgPathList: List<String>, fileKeyList: List<String>) {
        val uploadImageModel = ArrayList<PatrolReportPicModel>()
        imgPathList.forEachIndexed { index, item ->
            uploadImageModel.add(PatrolReportPicModel().apply {
                uuid = UUID.randomUUID().toString()
                imgUrl = item
                imgUploadKey = (fileKeyList[index])
            })
        }
        patrolPicModelList.addAll(0, uploadImageModel)

        grid_show_widget?.setImgData(patrolPicModelList)
    }

    /**
     * Works on its own copy of the items. onCreateViewHolder picks the view type per report:
     * self-check reports use PatrolScoreMarkItem, all others use PatrolReportScoreItem.
     */
    inner class RecAdapter(
        dataList: ArrayList<PatrolScoreItemModel>,
        private val customizedReport: Boolean,
        private val patrolType: String?
    )
        : RecyclerView.Adapter<MyHolder>() {
        private val dataList = ArrayList<PatrolScoreItemModel>()

        init {
            this.dataList.addAll(dataList)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyHolder {
            if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                return MyHolder(PatrolScoreMarkItem(parent.context))
            }
            return MyHolder(PatrolReportScoreItem(parent.context))
        }

        override fun getItemCount() = dataList.size

        /**
         * Layout params are set on every bind so the item view fills the row width. Only one of
         * the two holder views is non-null, so only that one is bound, and the self-check view
         * always gets false for the customized flag.
         */
        override fun onBindViewHolder(holder: MyHolder, position: Int) {
            holder.scoreItem?.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            holder.scoreItem?.setReportData(
                dataList[position],
                false,
                false,
                customizedReport,
                reportDetail?.nameMap,
            )
            holder.selfCheckItem?.setReportData(
                dataList[position],
                false,
                false,
                false,
                reportDetail?.nameMap,
            )
        }
    }

    /**
     * Each constructor fills exactly one of the two view fields and leaves the other null.
     */
    class MyHolder : RecyclerView.ViewHolder {
        var scoreItem: PatrolReportScoreItem? = null
        var selfCheckItem: PatrolScoreMarkItem? = null

        constructor(itemView: PatrolReportScoreItem) : super(itemView) {
            this.scoreItem = itemView
        }

        constructor(itemView: PatrolScoreMarkItem) : super(itemView) {
            this.selfCheckItem = itemView
        }
    }

    /**
     * Gson target for one draft file; fields are matched to JSON keys by name.
     */
    class FilesModel {
        var key: String? = null
        var fileUrl: String? = null
    }

    /**
     * Gson target for one element of the verify-record array. initView reads content, files and
     * commentType from it.
     */
    class ContentStatus {
        var content: String? = null
        var status: String? = null
        var notifier: ArrayList<String>? = null
        var notifierDraft: ArrayList<String>? = null
        var files: ArrayList<FilesModel>? = null
        var commentType: String? = null
    }
}
