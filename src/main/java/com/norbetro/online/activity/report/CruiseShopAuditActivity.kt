/*
 * Shows the problem items of a patrol report for audit, with a remark, an audit status and photos
 * for each item, plus a list of people to notify, and saves the result as a draft or submits it.
 * Setup reads a sticky PatrolReportAuditEvent and groups rectify records and picture mappings by
 * node id. It then flattens the template tree into patrolScoreData, the list the adapter shows,
 * filters that list, and restores an earlier verify record or draft into it. A video fragment for
 * the store's devices sits above the list, and landscape hides the list and goes full screen.
 * Photos arrive through EventBus events or through a capture flow that runs through a share screen
 * and a node chooser and ends in SelectPatrolScoreCallback.
 */
package com.norbetro.online.activity.report

import com.norbetro.online.activity.report.getVerifyDraft as getVerifyDraftRequest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
import android.content.res.Configuration
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.norbetro.online.R
import com.norbetro.online.activity.PatrolScoreNodeChooseActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.adapter.report.CruiseShopAuditAdapter
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.constant.MediaType
import com.norbetro.online.data.DataManager
import com.norbetro.online.event.PatrolReportAuditEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.model.report.RecordType
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.StatusBarUtil
import com.norbetro.online.util.koToast
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.videopatrol.PersonChooseWidget
import java.util.Timer
import java.util.UUID
import kotlinx.android.synthetic.main.activity_cruise_shop_audit.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements ChangeScreenOrientationCbk and CaptureListener because initVideoLay registers this
 * activity as the video fragment's screenChangeCbk and vpfCaptureLis, so rotation requests reach
 * switchScreenOrientation and captures reach onPicCaptured.
 */
class CruiseShopAuditActivity : BaseAppCompatActivity(), ChangeScreenOrientationCbk,
    VideoBaseFragmentV2.CaptureListener {

    /**
     * Sent as requestClassName with the user selector request, so onUserSelector can ignore
     * selector results that belong to other screens.
     */
    private val TAG: String = "CruiseShopAuditActivity"
    /**
     * Set from the sticky event in initView and set again in initData. Its id, handler, storeId
     * and customizedReport flag drive saving, the notifier list, the video area and which node
     * lists are read.
     */
    var reportDetail: PatrolReportUploadModel = PatrolReportUploadModel()
    private var reportStatus: String? = null
    private var instance: PatrolProcessInstanceBean? = null

    /**
     * Assigned only in initVideoLay, and only when the store has devices. changeView calls it
     * without a check.
     */
    private lateinit var videoPlayCombineFragment: VideoCombineFragmentV2

    private var screenOrientation: Int = Configuration.ORIENTATION_PORTRAIT

    /**
     * Template nodes of the items that survive filterScoreItem, in list order. selectPatrolScore
     * hands them to the node chooser.
     */
    private val patrolScoreNodes = arrayListOf<PatrolTemplateNode>()
    /**
     * Backs the adapter. Positions reported by adapter callbacks and addAuditItemPosition index
     * straight into this list, so it must not be reordered without notifying the adapter.
     */
    val patrolScoreData = arrayListOf<PatrolScoreItemModel>()
    /**
     * Every built item, keyed by templateNodeId. Items removed by filterScoreItem stay in this
     * map.
     */
    val totalCheckNodeHashMap = hashMapOf<String, PatrolScoreItemModel>()
    /**
     * Original template node for each built item, keyed by the same id. filterScoreItem uses it to
     * fill patrolScoreNodes.
     */
    private val templateNodeMap = hashMapOf<String, PatrolTemplateNode>()
    /**
     * Rectify records from the event, grouped by nodeId. A record with no nodeId is grouped under
     * the empty string.
     */
    private val rectifyMap = hashMapOf<String, ArrayList<RectifyRecordModel>>()
    /**
     * Picture mappings grouped by itemId. preparePicData builds it, and the two format methods and
     * convertRegulation read it.
     */
    private var picMappingMap = hashMapOf<String, ArrayList<MappinItem>>()

    lateinit var auditAdapter: CruiseShopAuditAdapter

    /**
     * These three ids are filled in initData from the process instance, falling back to an empty
     * string. Reading them before initData runs throws, because they are lateinit.
     */
    lateinit var processInstanceId: String
    lateinit var flowTaskId: String
    lateinit var currentStepInstanceId: String
    /**
     * Its stayStartTime is refreshed by dispatchTouchEvent.
     */
    private lateinit var videoBaseVm: VideoBaseVm

    /**
     * Registers with EventBus before any view exists so the subscriber methods can receive events.
     * initView must run before initData, because initView only peeks at the sticky
     * PatrolReportAuditEvent while initData removes it. checkTimeLimit comes last because it reads
     * the instance that initData stores.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        setContentView(R.layout.activity_cruise_shop_audit)
        videoBaseVm = ViewModelProvider(this).get(VideoBaseVm::class.java)
        initView()
        initData()
        checkTimeLimit(instance)
    }

    /**
     * Every finger-down anywhere on the screen resets the view model's stay start time, but only
     * while DataManager reports a positive available duration. The event is always passed on to
     * the normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev != null && ev.action == MotionEvent.ACTION_DOWN && DataManager.instance.availableDuration > 0) {
            videoBaseVm.stayStartTime = System.currentTimeMillis()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Builds the adapter over patrolScoreData before any data exists. The adapter writes remark
     * and status edits back into the list through the two callbacks, so the save button reads the
     * user's current input from patrolScoreData.
     */
    private fun initView() {
        val noContentView = NoContentLoadView(this)
        noContentView.setTxtVis(1)
        noContentView.setOnClickListener(EmptyViewClickListener)
        // getStickyEvent leaves the event in place so initData can read it again and then remove
        // it.
        reportDetail = EventBus.getDefault().getStickyEvent(PatrolReportAuditEvent::class.java).patrolModel
        auditAdapter =
            CruiseShopAuditAdapter(patrolScoreData, this, reportDetail.customizedReport == true,reportDetail.nameMap)
        auditAdapter.setEmptyView(noContentView)
        rectify_list.layoutManager = LinearLayoutManager(this)
        rectify_list.adapter = auditAdapter
        auditAdapter.addRemarkTextChanged { position, text ->
            patrolScoreData[position].auditRemark = text
        }
        auditAdapter.setAuditStatusCheckedChangeListener { position, status ->
            patrolScoreData[position].auditStatus = status
        }
        notifier_choose_view.editAble = false
        notifier_choose_view.addOnly = true
        notifier_choose_view.setMyListener(
            object: PersonChooseWidget.PersonChooseListener {
                override fun addPerson() {
                    // Preselects the current notifiers minus the fixed handlers, so the selector
                    // only shows people the user may change. The request travels as a sticky event
                    // tagged with TAG, and the answer comes back through onUserSelector.
                    val selectedLeaveNodeIdList = ArrayList<String>()
                    selectedLeaveNodeIdList.addAll(notifiers)
                    selectedLeaveNodeIdList.removeAll(notifier_choose_view.getFixedPersons())

                    val intent = Intent(this@CruiseShopAuditActivity, UserSelectorActivity::class.java)
                    EventBus.getDefault().postSticky(SelectorRequestEvent(SelectorRequestParam(
                        selectNodeIdList = selectedLeaveNodeIdList, requestClassName = TAG
                    )))
                    startActivity(intent)
                }

                // Removes by position, so it relies on the widget's positions matching the order
                // of notifiers.
                override fun onPersonDelet(position: Int, uuid: String) {
                    notifiers.removeAt(position)
                    notifier_choose_view.setChoosedPersons(notifiers)
                }
            })
        // Turns each visible item into one RectifyRecordModel holding its node id, remark, audit
        // status, upload keys and a copy of the notifiers. Nothing is sent when the report has no
        // id.
        tv_save.setOnClickListener {
            val id = reportDetail.id
            if (id != null) {
                val records = mutableListOf<RectifyRecordModel>()
                patrolScoreData.forEach {
                    val recordModel = RectifyRecordModel()
                    recordModel.nodeId = it.templateNodeId
                    recordModel.content = it.auditRemark
                    if (it.auditPics.isNotEmpty()) {
                        recordModel.files = arrayListOf()
                        it.auditPics.forEach { pic ->
                            recordModel.files?.add(RectifyFileModel().apply {
                                key = pic.imgUploadKey
                                fileUrl = pic.imgUrl
                            })
                        }
                    }
                    // Only the upload keys go into the draft, because every fileUrl is cleared
                    // here. echoInformation later restores pictures with whatever fileUrl the
                    // stored record carries.
                    recordModel.files?.forEach { file -> file.fileUrl = null }
                    recordModel.reportId = id
                    recordModel.notifierDraft = arrayListOf()
                    recordModel.notifierDraft?.addAll(notifiers)
                    recordModel.verifyStatus = it.auditStatus
                    records.add(recordModel)
                }
                saveVerifyDraft(id, records)
            }
        }
        tv_submit.setOnClickListener(SubmitAuditClickListener(this@CruiseShopAuditActivity))
    }

    /**
     * Order matters: rectifyMap and picMappingMap must be filled before the format methods read
     * them, and filterScoreItem must run after both node lists are built.
     */
    private fun initData() {
        val info = EventBus.getDefault().removeStickyEvent(PatrolReportAuditEvent::class.java)
        reportDetail = info.patrolModel
        reportStatus = info.reportStatus ?: ""
        instance = info.processInstance
        // A missing instance or field gives an empty string, so all three lateinit ids are always
        // set once this returns.
        if (instance != null && instance?.id != null) {
            processInstanceId = instance!!.id!!
        } else {
            processInstanceId = ""
        }
        if (instance != null && instance?.currentTaskId != null) {
            flowTaskId = instance!!.currentTaskId!!
        } else {
            flowTaskId = ""
        }
        if (instance != null && instance?.currentStepInstanceId != null) {
            currentStepInstanceId = instance!!.currentStepInstanceId!!
        } else {
            currentStepInstanceId = ""
        }
        // Groups records per node. For example, three records with nodeIds a, a and b give a → 2
        // records and b → 1 record.
        info.rectifyList.forEach {
            val nodeId = it.nodeId ?: ""
            if (!rectifyMap.containsKey(nodeId)) {
                rectifyMap[nodeId] = arrayListOf()
            }
            rectifyMap[nodeId]?.add(it)
        }
        // The handler field is a comma-separated id list. For example, "u1,u2" makes u1 and u2
        // fixed persons and also the starting notifiers.
        reportDetail.handler?.let {
            handlers.addAll(it.split(","))
            notifiers.addAll(handlers)
        }
        // The fixed persons are set before the chosen list so the widget knows which entries come
        // from handlers.
        notifier_choose_view.trySetFixedPersons(handlers)
        notifier_choose_view.setChoosedPersons(notifiers)

        preparePicData()

        //视频巡店详细列表初始化数据
        info.patrolModel.detail?.nodes?.let {
            formatPatrolScoreData(it)
        }
        // Customized nodes are appended after the standard ones, so both kinds can appear in one
        // list.
        if (reportDetail.customizedReport == true) {
            formatCustomizedRectifyItems(info.patrolModel.customizedDetail?.customizedNodes
                ?: emptyList())
        }
        filterScoreItem()
        auditAdapter.notifyDataSetChanged()
        // A stored verify record is a JSON array of RectifyRecordModel. It is written back into
        // the items only when the array holds at least one record.
        val verifyRecord = info.verifyRecord
        if (verifyRecord != null) {
            val recordList: List<RectifyRecordModel> =
                Gson().fromJson(verifyRecord, object : TypeToken<List<RectifyRecordModel>>() {}.type)
            if (recordList.isNotEmpty()) {
                echoInformation(recordList)
            }
        }
        // The draft is fetched only when there is no verify record, or when it is an empty string.
        // A non-empty string such as "[]" skips both the echo and the draft.
        reportDetail.id?.let {
            if (verifyRecord.isNullOrEmpty()) {
                getVerifyDraft(it)
            }
        }
        // Shows the count after filtering, not the number of template nodes.
        tv_options.text = String.format(getString(R.string.str_total_items), patrolScoreData.size)
        initVideoLay()
    }

    /**
     * Clears the map first so a repeated call does not duplicate pictures. Entries without an
     * upload key are skipped. Item mappings, regulation mappings and, for customized reports,
     * customized mappings all go into the same map.
     */
    private fun preparePicData() {
        picMappingMap.clear()

        reportDetail.detail?.mapping.orEmpty().forEach {
            if (it.key == null) {
                return@forEach
            }
            if (!picMappingMap.containsKey(it.itemId)) {
                picMappingMap[it.itemId ?: ""] = arrayListOf()
            }
            picMappingMap[it.itemId ?: ""]?.add(it)
        }
        reportDetail.detail?.detailRegulationMapping.orEmpty().forEach {
            if (it.key == null) {
                return@forEach
            }
            if (!picMappingMap.containsKey(it.itemId)) {
                picMappingMap[it.itemId ?: ""] = arrayListOf()
            }
            picMappingMap[it.itemId ?: ""]?.add(it)
        }
        if (reportDetail.customizedReport == true) {
            reportDetail.customizedDetail?.mapping.orEmpty().forEach {
                if (it.key == null) {
                    return@forEach
                }
                if (!picMappingMap.containsKey(it.itemId)) {
                    picMappingMap[it.itemId ?: ""] = arrayListOf()
                }
                picMappingMap[it.itemId ?: ""]?.add(it)
            }
        }
    }

    /**
     * The top-level request function is imported under another name so this call does not resolve
     * to this same single-argument member.
     */
    private fun getVerifyDraft(reportId: String) {
        lifecycleScope.launch { getVerifyDraftRequest(this, reportId) }
    }

    private fun saveVerifyDraft(reportId: String, records: List<RectifyRecordModel>) {
        lifecycleScope.launch { with(SaveVerifyDraft(this@CruiseShopAuditActivity, reportId, records)) { saveVerifyDraft() } }
    }

    fun submitVerifyRecord(reportId: String, records: ArrayList<RectifyRecordModel>) {
        lifecycleScope.launch { with(SubmitVerifyRecord(this@CruiseShopAuditActivity, reportId, records)) { submitVerifyRecord() } }
    }

    //优先只保留最后一条记录为整改的项，没有则保留有记录的项
    private fun filterScoreItem() {
        // Sorting each item's records with RectifyRecordCreatedTimeComparator comes first, because
        // the filter below looks at last().
        patrolScoreData.forEach {
            if (it.rectifyList.size > 1) {
                it.rectifyList.sortWith(RectifyRecordCreatedTimeComparator())
            }
        }
        val hasRectifyList = patrolScoreData.filter {
            it.rectifyList.isNotEmpty() && it.rectifyList.last().type == RecordType.RECTIFY
        }
        // Example: with item A whose last record is RECTIFY, item B whose last record is another
        // type and item C with no records, only A is kept. If A's last record were not RECTIFY, A
        // and B would be kept and C dropped.
        if (hasRectifyList.isNotEmpty()) {
            patrolScoreData.clear()
            patrolScoreData.addAll(hasRectifyList)
        } else {
            val records = patrolScoreData.filter { it.rectifyList.isNotEmpty() }
            patrolScoreData.clear()
            patrolScoreData.addAll(records)
        }
        // Collects the template nodes of the kept items, in list order, for the node chooser in
        // selectPatrolScore.
        patrolScoreData.forEach {
            val node = templateNodeMap[it.templateNodeId]
            if (node != null) {
                patrolScoreNodes.add(node)
            }
        }
    }

    /**
     * Matches each stored record to items by node id. Remark and status are overwritten, while
     * pictures and notifier ids are appended. It runs inside lifecycleScope, so it does nothing
     * once the activity's lifecycle is destroyed.
     */
    fun echoInformation(rectifyRecord: List<RectifyRecordModel>) {
        lifecycleScope.launch {
            for (i in 0 until patrolScoreData.size) {
                for (recordModel in rectifyRecord) {
                    if (recordModel.nodeId == patrolScoreData[i].templateNodeId) {
                        val data = patrolScoreData[i]
                        data.auditRemark = recordModel.content
                        data.auditStatus = recordModel.verifyStatus
                        // Each file becomes a picture on the item. The key defaults to an empty
                        // string, and the URL is taken as stored.
                        recordModel.files?.forEach {
                            val pic = PatrolReportPicModel()
                            pic.imgUrl = it.fileUrl
                            pic.imgUploadKey = it.key ?: ""
                            pic.nodeId = data.templateNodeId
                            data.auditPics.add(pic)
                        }
                        notifiers.addAll(recordModel.notifierDraft ?: emptyList())
                    }
                }
            }
            auditAdapter.notifyDataSetChanged()
            // Removes duplicates and sorts the ids in natural string order. For example, [u2, u1,
            // u2] becomes [u1, u2], so the fixed handlers lose their leading position.
            val list = notifiers.toSortedSet().toList()
            notifiers.clear()
            notifiers.addAll(list)
            notifier_choose_view.setChoosedPersons(notifiers)
        }
    }

    /**
     * With at least one device, the status bar turns black and the combined video fragment is
     * added into frag_lay. Without devices, a placeholder is shown and the store name goes into
     * the top bar.
     */
    private fun initVideoLay() {
        val store = DataManager.instance.findStoreInAllStoreMap(reportDetail.storeId ?: "")
        val storeName = store?.name
        val devices = DataManager.instance.findStoreById(reportDetail.storeId ?: "")?.deviceList
        if (devices.isNullOrEmpty().not()) {
            StatusBarUtil.setColor(this@CruiseShopAuditActivity,
                ContextCompat.getColor(this@CruiseShopAuditActivity,
                    R.color.black))
            // Replaces the activity's intent with a new one that carries only the store id under
            // KEY_STORE_ID.
            intent = Intent()
            intent.putExtra("KEY_STORE_ID", reportDetail.storeId ?: "")

            videoPlayCombineFragment = VideoCombineFragmentV2()
            videoPlayCombineFragment.screenChangeCbk = this
            videoPlayCombineFragment.vpfCaptureLis = this

            val fragmentTransaction = supportFragmentManager.beginTransaction()
            fragmentTransaction.add(com.kunteng.eye.R.id.frag_lay, videoPlayCombineFragment)
            fragmentTransaction.commit()
            // Posting waits until frag_lay has been laid out before the fragment hides its time
            // ruler.
            frag_lay.post {
                videoPlayCombineFragment.hideTimeRulerView()
            }
        } else {
            no_devices_lay.visibility = View.VISIBLE
            if (storeName != null) {
                store_top_bar.post(SetTitleRunnable(storeName,
                    this@CruiseShopAuditActivity))
            }
        }
    }

    /**
     * Runs CheckTimeLimitTask once a second. It is cancelled before it is rescheduled and again in
     * onDestroy.
     */
    internal var timer: Timer? = null

    /**
     * Ids split from reportDetail.handler. They are fixed in the notifier widget and always come
     * first in notifiers after a selector result.
     */
    private val handlers = arrayListOf<String>()
    /**
     * The ids to notify, shared by saving, the selector flow and echoInformation. It is internal
     * so other classes in this module can read it.
     */
    internal val notifiers = arrayListOf<String>()

    /**
     * No countdown is shown for a missing instance, a LAPSED status, a null or zero
     * executeDuration, or a null stepStartTime.
     */
    private fun checkTimeLimit(instance: PatrolProcessInstanceBean?) {
        if (instance == null || instance.status == "LAPSED" || instance.executeDuration == null) {
            return
        }
        if (instance.executeDuration == 0L) return
        if (instance.stepStartTime == null) {
            return
        }
        // Both values are in milliseconds. For example, a step that started 90,000 ms ago with an
        // executeDuration of 60,000 shows "0" seconds and starts no timer. With an executeDuration
        // of 120,000, the timer starts with 30,000 ms left.
        val spentDuration = System.currentTimeMillis() - instance.stepStartTime!!
        if (spentDuration >= instance.executeDuration!!) {
            tv_countdown.text = getString(R.string.str_remaining_time) + " 0" + getString(R.string.str_second)
            return
        }
        // Cancels any earlier timer so two tasks never tick together. The first tick runs at once,
        // then every 1000 ms on the Timer's own thread.
        timer?.cancel()
        timer?.purge()
        timer = Timer()
        timer?.schedule(CheckTimeLimitTask(this, instance), 0L, 1000L)
    }

    //处理template数据，将上级节点作为组标题
    private fun formatPatrolScoreData(templateNodeList: List<PatrolTemplateNode>) {
        // Holds "parentId@" keys so only the first problem item under each parent is flagged to
        // show the group header. A null parentId gives the key "null@".
        val firstExistList = arrayListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { node, ancestorsNames ->
            if ("HAS_PROBLEM" == node.context?.reportRectifyResult) {
                val score = PatrolScoreItemModel()
                // Example: items under parents p1, p1 and p2 in traversal order are flagged true,
                // false and true.
                if (firstExistList.contains("${node.context?.parentId}@").not()) {
                    score.isFirstOfSameAncestor = true
                    firstExistList.add("${node.context?.parentId}@")
                }
                //设置祖先节点名
                score.ancestorsNames = ancestorsNames
                score.templateId = node.context?.templateId ?: ""
                score.patrolScoreName = node.context?.name ?: ""
                score.templateNodeId = node.context?.id ?: ""
                score.totalScore = node.context?.score?.toFloat() ?: 0F
                score.realScore = node.context?.patrolScore ?: 0F
                score.finalScore = (node.context?.finalScore ?: 0).toFloat()
                score.comments = node.context?.remark ?: ""
                score.markStrategy = reportDetail.markStrategy
                score.mPics.addAll(picMappingMap[node.context?.id ?: ""].orEmpty())
                score.reportRectifyResult = node.context?.reportRectifyResult ?: ""
                score.standardPictures = node.context?.standardPictures
                // Rectify records are looked up by node.id, while the item's own id comes from
                // node.context.id.
                rectifyMap[node.id ?: ""]?.let { score.rectifyList.addAll(it) }
                score.nodeScoreType = node.context?.nodeScoreType
                score.importance = node.context?.importance
                //适用范围和责任人字段
                score.scoringRuleApplyScope = node.context?.scoringRuleApplyScope
                score.dutyPerson = node.context?.dutyPerson

                // Regulations become child items only for non-customized reports.
                if (reportDetail.customizedReport != true) {
                    score.detailRegulations = arrayListOf()
                    convertRegulation(node.context?.detailRegulations ?: emptyList(), score, picMappingMap)
                }
                // Both maps are keyed by the context id, with a missing id stored under the empty
                // string.
                totalCheckNodeHashMap[score.templateNodeId ?: ""] = score
                patrolScoreData.add(score)
                templateNodeMap[score.templateNodeId ?: ""] = node
            }
        }
    }

    /**
     * Each regulation becomes a child item marked isRule. It takes its score, names, remark and
     * pictures from the regulation, and its mark strategy from the parent item.
     */
    private fun convertRegulation(
        ruleScores: List<PatrolScoreRegulation>,
        currentScoreItem: PatrolScoreItemModel,
        picMap: Map<String, ArrayList<MappinItem>>,
    ) {
        ruleScores.forEach {ruleScore->
            val regulation = PatrolScoreItemModel()
            regulation.isRule = true
            regulation.realScore = ruleScore.patrolScore ?: 0F
            regulation.templateNodeId = ruleScore.id
            regulation.patrolScoreName = ruleScore.name
            regulation.comments = ruleScore.remark
            regulation.selfCheckRemark = ruleScore.selfCheckRemark
            regulation.totalScore = ruleScore.score ?: 0f
            regulation.markStrategy = currentScoreItem.markStrategy
            regulation.reportRectifyResult = ruleScore.reportRectifyResult
            regulation.mPics.addAll(picMap[ruleScore.id].orEmpty())
            currentScoreItem.detailRegulations?.add(regulation)
        }
    }

    /**
     * Same build as formatPatrolScoreData, but it uses its own header list, fixes the mark
     * strategy and leaves out regulations and the extra node fields. A parent that already
     * appeared in the standard list gets a new header here.
     */
    private fun formatCustomizedRectifyItems(templateNodeList: List<PatrolTemplateNode>) {
        val firstExistList = arrayListOf<String>()
        PatrolReportModel.parseNodes(templateNodeList) { node, ancestorsNames ->
            if ("HAS_PROBLEM" == node.context?.reportRectifyResult) {
                val score = PatrolScoreItemModel()
                if (firstExistList.contains("${node.context?.parentId}@").not()) {
                    score.isFirstOfSameAncestor = true
                    firstExistList.add("${node.context?.parentId}@")
                }
                //设置祖先节点名
                score.ancestorsNames = ancestorsNames
                score.templateId = node.context?.templateId ?: ""
                score.patrolScoreName = node.context?.name ?: ""
                score.templateNodeId = node.context?.id ?: ""
                score.totalScore = node.context?.score?.toFloat() ?: 0F
                score.finalScore = (node.context?.finalScore ?: 0).toFloat()
                score.comments = node.context?.remark ?: ""
                score.markStrategy = "NEGATIVE_SCORE"
                score.mPics.addAll(picMappingMap[node.context?.id ?: ""].orEmpty())
                score.reportRectifyResult = node.context?.reportRectifyResult ?: ""
                score.realScore = node.context?.patrolScore ?: 0F
                score.standardPictures = node.context?.standardPictures
                rectifyMap[node.id ?: ""]?.let { score.rectifyList.addAll(it) }
                totalCheckNodeHashMap[score.templateNodeId ?: ""] = score
                patrolScoreData.add(score)
                templateNodeMap[score.templateNodeId ?: ""] = node
            }
        }
    }

    /**
     * In landscape, Back first returns to portrait, then releases the lock so the sensor can
     * rotate again. It only leaves the screen when already in portrait.
     */
    override fun onBackPressed() {
        if (this.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = SCREEN_ORIENTATION_UNSPECIFIED
        } else super.onBackPressed()
    }

    /**
     * Any requested orientation other than landscape, including unspecified, switches to
     * landscape.
     */
    override fun switchScreenOrientation() {
        requestedOrientation =
            if (requestedOrientation == SCREEN_ORIENTATION_LANDSCAPE) SCREEN_ORIENTATION_PORTRAIT else SCREEN_ORIENTATION_LANDSCAPE
    }

    /**
     * Remembers the new orientation and rearranges the views for it.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        screenOrientation = newConfig.orientation
        changeView(screenOrientation)
    }

    /**
     * Only images are handled. The upload goes to the item the adapter last marked for adding a
     * photo.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        if (mediaInfo.mediaType == MediaType.IMAGE) {
            addUploadPic(mediaInfo.imgPath, auditAdapter.addAuditItemPosition)
        }
    }

    /**
     * The paths are already uploaded, and their keys arrive alongside them, so no upload happens
     * here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        if (info.mediaType == MediaType.IMAGE) {
            afterUploadImages(info.imgPathList ?: emptyList(), info.fileKeyList ?: emptyList())
        }
    }

    /**
     * The result replaces the notifiers: fixed persons first, then the selected ids not already
     * present. For example, fixed [u1] and selected [u1, u3] give [u1, u3].
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        if (event.param.requestClassName != TAG) return
        val requestParam = event.param.copy()
        notifiers.clear()
        notifiers.addAll(notifier_choose_view.getFixedPersons())
        requestParam.rootNode.getSelectedLeaveNodeIdList().forEach {
            if (notifiers.contains(it).not()) {
                notifiers.add(it)
            }
        }
        notifier_choose_view.setChoosedPersons(notifiers)
    }

    /**
     * Landscape makes the window full screen, hides the audit content, divider and buttons, and
     * puts the video fragment into horizontal mode. Any other orientation reverses all three.
     */
    private fun changeView(orientation: Int = resources.configuration.orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true)
            setOtherView(false)
            videoPlayCombineFragment.horMode()
        } else {
            fullscreen(false)
            setOtherView(true)
            videoPlayCombineFragment.verMode()
        }
    }

    /**
     * Only the FLAG_FULLSCREEN bit changes. The other window flags are kept.
     */
    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val attrs: WindowManager.LayoutParams = window.attributes
            attrs.flags = attrs.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = attrs
        } else {
            val attrs: WindowManager.LayoutParams = window.attributes
            attrs.flags = attrs.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attrs
        }
    }

    /**
     * The safe calls skip any of these views that are absent from the current layout.
     */
    private fun setOtherView(isVisible: Boolean) {
        audit_content_lay?.visibility = if (isVisible) View.VISIBLE else View.GONE
        divider_line?.visibility = if (isVisible) View.VISIBLE else View.GONE
        ll_submit?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Does nothing when no item is marked for adding photos. Each path is paired with the key at
     * the same index, so fileKeyList must be at least as long as imgPathList.
     */
    private fun afterUploadImages(imgPathList: List<String>, fileKeyList: List<String>) {
        val addAuditItemPosition = auditAdapter.addAuditItemPosition
        if (addAuditItemPosition != null) {
            val tempPicList = arrayListOf<PatrolReportPicModel>()
            for (i in imgPathList.indices) {
                val pic = PatrolReportPicModel()
                pic.imgUrl = imgPathList[i]
                pic.imgUploadKey = fileKeyList[i]
                pic.nodeId = patrolScoreData[addAuditItemPosition].templateNodeId
                tempPicList.add(pic)
            }
            // The new pictures go in front of existing ones, keeping their own order.
            patrolScoreData[addAuditItemPosition].auditPics.addAll(0, tempPicList)
            auditAdapter.notifyItemChanged(addAuditItemPosition)
        }
    }

    /**
     * Uploads first and attaches the picture only when a key comes back. A null key shows a
     * failure toast instead.
     */
    private fun addUploadPic(imgUrl: String, addAuditItemPosition: Int? = null) {
        lifecycleScope.launch {
            val imgUploadKey = uploadPic(imgUrl)
            if (imgUploadKey != null) {
                refreshItemPhoto(imgUrl, imgUploadKey, addAuditItemPosition)
            } else {
                koToast(getString(R.string.str_upload_fail))
            }
        }
    }

    /**
     * Shows a wait dialog, runs the upload on the IO dispatcher and closes the dialog before
     * returning. A null result means the upload gave no key.
     */
    suspend fun uploadPic(imgUrl: String):String? {
        showWaitDialog()
        val result = withContext(Dispatchers.IO) {
            UploadPicImgKey(imgUrl)()
        }
        cancleDialog()
        return result
    }

    /**
     * A null position does nothing. Otherwise the picture is inserted at index 0, so the newest
     * photo comes first, and only that row is refreshed.
     */
    fun refreshItemPhoto(imgUrl: String, imgUploadKey: String, addAuditItemPosition: Int? = null) {
        if (addAuditItemPosition != null) {
            patrolScoreData[addAuditItemPosition].auditPics.add(0, PatrolReportPicModel().apply {
                this.imgUploadKey = imgUploadKey
                this.imgUrl = imgUrl
                this.nodeId = patrolScoreData[addAuditItemPosition].templateNodeId
            })
            auditAdapter.notifyItemChanged(addAuditItemPosition)
        }
    }

    /**
     * Unregisters from EventBus and stops the countdown timer so neither keeps calling into the
     * destroyed activity.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
        timer?.cancel()
        timer = null
    }

    /**
     * Holds the capture path between launching the node chooser and its result, because the
     * chooser's result does not carry it.
     */
    private var pendingCapturePath: String = ""

    /**
     * Handles the share screen's result. On RESULT_OK, a capture with an image URL moves on to
     * choosing a score node.
     */
    private val captureShareLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode == Activity.RESULT_OK) {
                val resultIntent = it.data
                val captureModel = (resultIntent?.getSerializableExtra("KEY_CAPTURE_MODEL")) as PatrolReportPicModel
                if (captureModel.imgUrl != null) {
                    selectPatrolScore(captureModel.imgUrl!!)
                }
            }
        }

    /**
     * Passes the chooser's result, together with the remembered capture path, to
     * SelectPatrolScoreCallback.
     */
    private val selectScoreLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            SelectPatrolScoreCallback(this@CruiseShopAuditActivity, pendingCapturePath).onActivityResult(it)
        }

    /**
     * Each capture gets a fresh random uuid and the template id from the fragment. It then goes to
     * ScreenShotShareActivity, whose result arrives in captureShareLauncher.
     */
    override fun onPicCaptured(capturePath: String, captrueType: Int, tempLateId: String) {
        val captureModel = PatrolReportPicModel().apply {
            this.uuid = UUID.randomUUID().toString()
            this.imgUrl = capturePath
            this.nodeId = tempLateId
        }
        val intent = Intent(this@CruiseShopAuditActivity, ScreenShotShareActivity::class.java)
        intent.putExtra("captureModel", captureModel)
        intent.putExtra("ACTIVITY_TYPE", 1)
        intent.putExtra("CreateTime", System.currentTimeMillis())
        intent.putExtra("deviceName", "")
        captureShareLauncher.launch(intent)
    }

    /**
     * Offers only the nodes of the kept items, asks for a last-grade node with rules disabled, and
     * stores the capture path before launching.
     */
    private fun selectPatrolScore(capturePath: String) {
        val intent = Intent(this@CruiseShopAuditActivity, PatrolScoreNodeChooseActivity::class.java)
        intent.putExtra("CHOOSEN_TYPE", PatrolScoreNodeChooseActivity.CHOOSEN_LAST_GRADE)
        intent.putExtra("KEY_TEMPLATE_NODE_TREE_LIST", patrolScoreNodes.deepClone())
        intent.putExtra("KEY_ENABLE_RULE", false)
        pendingCapturePath = capturePath
        selectScoreLauncher.launch(intent)
    }

}
