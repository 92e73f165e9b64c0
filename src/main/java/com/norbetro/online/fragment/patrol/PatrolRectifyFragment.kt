/*
 * Shows each patrol-report node judged to have a problem that the current user may rectify,
 * collects rectification text, photos and videos per node, and submits them or saves them as a
 * draft. Data arrives as a sticky PatrolReportRectifyEvent. onReportDetailEvent splits existing
 * records into committed rounds and uncommitted ones, builds the picture mapping, then walks the
 * template nodes to fill patrolScoreItemList, which refreshRectifyListView renders as one view per
 * item. Media picked or recorded comes back through EventBus events and onActivityResult and is
 * added to currentRectifyUploadModel, the upload model of the last clicked item. Submission checks
 * required images, emptiness and completeness before building the request from each item's
 * rectifyUpload plus the shared notifiers list.
 */
package com.norbetro.online.fragment.patrol

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.norbetro.online.R
import com.norbetro.online.activity.KotPicChooseActivity
import com.norbetro.online.activity.PicScannerActivity
import com.norbetro.online.activity.newactivity.NewSpotShopActivity
import com.norbetro.online.activity.selector.UserSelectorActivity
import com.norbetro.online.activity.videorecord.VideoRecordV2
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.PatrolReportRectifyEvent
import com.norbetro.online.event.RectifyEditEvent
import com.norbetro.online.event.SelectorRequestEvent
import com.norbetro.online.event.UserSelectorResultEvent
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.activityparam.SelectorRequestParam
import com.norbetro.online.model.patrol.AuditStatus
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrolprocess.PatrolProcessInstanceBean
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyFileModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyUploadModel
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.SpanContentModel
import com.norbetro.online.util.koToast
import com.norbetro.online.util.makeColorfulSpan
import com.norbetro.online.util.setGone
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.view.patrol.PatrolScoreMarkItem
import com.norbetro.online.widget.KotPicChooseDialog
import com.norbetro.online.widget.patrol.PatrolReportScoreItem
import com.norbetro.online.widget.patrol.PatrolReportScoreRectifyItem
import com.norbetro.online.widget.patrol.ReportScoreItemView
import com.norbetro.online.widget.pic.HorPicShowWidget
import com.norbetro.online.widget.videopatrol.PersonChooseWidget

import java.io.File
import java.io.Serializable
import java.util.UUID

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext


import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

/**
 * Implements KotPicChooseListener through jumpAndChoose, so the picture chooser dialog can hand
 * its choice back to this fragment.
 */
class PatrolRectifyFragment : BaseFragment(), KotPicChooseDialog.KotPicChooseListener {

    // 回调接口：流程实例数据加载完成时通知
    interface ReportStatusListener {
        /**
         * Called at the end of every onReportDetailEvent, after the item list is built; the
         * instance may be null when the event carries none.
         */
        fun onProcessInstanceLoaded(instance: PatrolProcessInstanceBean?)
    }

    /**
     * Bundles a request body list with a version, the current report status and the current step
     * instance id.
     */
    data class ReqData(
        var data: ArrayList<Any>,
        var version: String,
        var currentReportStatus: String,
        var currentStepInstanceId: String
    )

    /**
     * Set by the host before the report event arrives, or the load notification is lost.
     */
    var reportStatusListener: ReportStatusListener? = null

    /**
     * Copied into every item's rectifyUpload.reportId in makeNodeList, so it is assigned first in
     * onReportDetailEvent.
     */
    var rePortId: String? = null
    var reportDetail: PatrolReportUploadModel? = null
    private var processInstance: PatrolProcessInstanceBean? = null
    internal var processInstanceId: String? = null

    companion object {
        const val TAG = "PatrolRectifyFragment"
    }
    
    /**
     * Request code for PicScannerActivity; onActivityResult matches it to write edited pictures
     * back.
     */
    val PIC_SCANNER = 100

    /**
     * Each report event appends its records here; this list is the source that rectifyMap and
     * retractMap are split from.
     */
    var originRectifyRecords = ArrayList<RectifyRecordModel>()
    /**
     * Committed records grouped by node id, with a null nodeId stored under the empty key;
     * makeNodeList copies a node's group into its rectifyList.
     */
    var rectifyMap: HashMap<String, ArrayList<RectifyRecordModel>> = HashMap()
    /**
     * One uncommitted record per node id; a later record for the same node replaces the earlier
     * one, and its content and files seed that item's rectifyUpload.
     */
    var retractMap: HashMap<String, RectifyRecordModel> = HashMap()

    /**
     * Items in node traversal order; an index here equals the child index in rectify_lay, which
     * checkUndo and gotoPosi rely on.
     */
    var patrolScoreItemList = ArrayList<PatrolScoreItemModel>()
    /**
     * Item id to picture mapping entries; entries without a key are never stored.
     */
    private var picMappingMap = hashMapOf<String, ArrayList<MappinItem>>()
    internal var picUploadMap = hashMapOf<String, PatrolReportPicModel>()
    /**
     * Null until a RectifyEditEvent arrives; every media addition goes through ?. on it, so media
     * arriving before any click is dropped.
     */
    internal var currentRectifyUploadModel: RectifyUploadModel? = null
    
    /**
     * User ids from the report event; canRectify falls back to this list when a V3 node has no
     * assignee and no records.
     */
    private val rectifiers = ArrayList<String>()
    /**
     * Ids split from reportDetail.handler on commas; shown as fixed persons in the notifier
     * widget.
     */
    private val handlers = ArrayList<String>()
    /**
     * Shared notifier list: starts as the handlers, and the same list is attached to every
     * submitted entry and every draft entry.
     */
    internal val notifiers = ArrayList<String>()
    
    // 当前流程任务ID和步骤实例ID
    internal var flowTaskId: String? = null
    /**
     * Both ids come from the process instance in the report event and stay null when it has none.
     */
    internal var currentStepInstanceId: String? = null

    /**
     * Registering here lets an already posted sticky report event fill the data before
     * onViewCreated runs initView, which reads it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The guard prevents a second registration when the view is recreated while the fragment
        // instance lives on; onDestroy unregisters only once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        return inflater.inflate(R.layout.patrol_retify_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initData must fill handlers before initView passes them to the widget as fixed persons.
        initData()
        initView()
        initListener()
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        super.onDestroy()
    }
    
    // 外部调用的提交方法
    fun doSubmit() {
        // Runs the validation chain in submitRectify rather than submitting directly.
        submitRectify()
    }
    
    // 外部调用的草稿保存方法
    fun saveToDraft() {
        saveRectifyToDraft()
    }

    // region 初始化

    private fun initData() {
        // For a handler value of "a,b", handlers and notifiers both become [a, b].
        reportDetail?.handler?.let {
            handlers.addAll(it.split(","))
            notifiers.addAll(handlers)
        }
    }

    private fun initView() {
        if (MultiLanguageManager.isEnglish()) {
            // For 3 items this reads "3 issue(s) need to be rectified", with the count drawn in
            // #F4533D and the rest in #333333.
            requireView().findViewById<TextView>(R.id.total_issues).text = makeColorfulSpan(
                listOf(
                    SpanContentModel(patrolScoreItemList.size.toString(), "#F4533D"),
                    SpanContentModel(" issue(s) need to be rectified", "#333333")
                )
            )
        } else {
            // For 3 items this reads 共3个问题需要整改, with only "3个" drawn in the highlight color.
            requireView().findViewById<TextView>(R.id.total_issues).text = makeColorfulSpan(
                listOf(
                    SpanContentModel("共", "#333333"),
                    SpanContentModel("${patrolScoreItemList.size}个", "#F4533D"),
                    SpanContentModel("问题需要整改", "#333333")
                )
            )
        }
        refreshRectifyListView()
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).editAble = false
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).addOnly = true

        // Fixed persons are set before refreshNotifierView shows the full notifiers list, which
        // begins with those same handlers.
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).trySetFixedPersons(handlers)
        refreshNotifierView()
    }

    private fun initListener() {
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setMyListener(object :
            PersonChooseWidget.PersonChooseListener {
            override fun addPerson() {

                val intent = Intent(activity, UserSelectorActivity::class.java)

                // Sends only the removable notifiers, for example notifiers [a, b, c] with fixed
                // [a] gives params [b, c].
                val params = ArrayList<String>()
                params.addAll(notifiers)
                params.removeAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())

                // Posted sticky so the selector activity can read it after it starts; the TAG lets
                // onUserSelector recognise the matching result.
                EventBus.getDefault().postSticky(
                    SelectorRequestEvent(
                        SelectorRequestParam(params, requestClassName = TAG)
                    )
                )
                startActivity(intent)
            }

            override fun onPersonDelet(position: Int, uuid: String) {
                // The widget position is used directly as the index into notifiers, so both lists
                // must keep the same order.
                notifiers.removeAt(position)
                refreshNotifierView()
            }
        })
    }

    // endregion


    private fun findNameByKey(key: String?): String? {
        // A null key is looked up as the empty string.
        return reportDetail?.nameMap?.get(key ?: "")
    }
    // region EventBus事件处理

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUserSelector(event: UserSelectorResultEvent) {
        // Other screens use the same selector, so results tagged for another requester are
        // ignored.
        if (event.param.requestClassName != TAG) {
            return
        }

        val nodes = event.param.copy()

        // Rebuilds the list with fixed persons first and then new selections without duplicates,
        // e.g. fixed [a] and selected [a, d] gives [a, d].
        notifiers.clear()
        notifiers.addAll(requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).getFixedPersons())

        nodes.rootNode.selectedLeaveNodeIdList.forEach {

            if (!notifiers.contains(it)) {
                notifiers.add(it)
            }
        }

        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setChoosedPersons(notifiers)

    }

    /**
     * Being sticky, this is delivered on registration even when the event was posted before the
     * fragment existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onReportDetailEvent(event: PatrolReportRectifyEvent) {
        rePortId = event.reportId
        reportDetail = event.patrolModel
        originRectifyRecords.addAll(event.rectifyList)
        processInstance = event.processInstance
        processInstanceId = event.processInstance?.id
        flowTaskId = event.processInstance?.currentTaskId
        currentStepInstanceId = event.processInstance?.currentStepInstanceId
        
        // 设置整改人员数据
        rectifiers.clear()
        rectifiers.addAll(event.rectifiers ?: emptyList())

        // 已提交的记录按节点归组，未提交的记录作为撤回记录
        originRectifyRecords.forEach {
            // Records without a node id are grouped under the empty string.
            val templateNodeId = it.nodeId ?: ""
            if (it.committed) {
                if (!rectifyMap.containsKey(templateNodeId)) {
                    rectifyMap[templateNodeId] = ArrayList()
                }
                rectifyMap[templateNodeId]?.add(it)
            } else {
                retractMap[templateNodeId] = it
            }
        }

        // Picture data must come first because makeNodeList reads picMappingMap for each item.
        preparePicData()
        prepareNodeData()

        // A saved draft is only fetched when there are no uncommitted records; otherwise those
        // records already prefilled the items.
        if (retractMap.isEmpty()) {
            getRectifyToDraft()
        }
        
        // 通知流程实例数据已加载
        reportStatusListener?.onProcessInstanceLoaded(processInstance)
    }

    // 整改图片/视频的点击事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRectifyEditEvent(ev: RectifyEditEvent) {
        // Every click type switches the target model, so later media results go to this item.
        currentRectifyUploadModel = ev.rectifyUploadModel
        // Type 0 opens the picture viewer. It receives only images, so the start index drops by
        // one for each video before the click, e.g. files [video, img, img] with position 2 gives
        // two pictures and index 1.
        if (ev.clickType == 0) {
            var currentIdx = ev.position
            val list = ArrayList<PatrolReportPicModel>()

            currentRectifyUploadModel!!.files.forEachIndexed { index, it ->
                if (it.mediaType != MediaType.VIDEO.name) {
                    val picModel = PatrolReportPicModel()
                    picModel.imgUrl = it.fileUrl
                    picModel.imgUploadKey = it.key ?: ""
                    picModel.uuid = UUID.randomUUID().toString()

                    list.add(picModel)
                } else {
                    if (index < ev.position) {
                        currentIdx--
                    }
                }
            }

            val intent = Intent(context, PicScannerActivity::class.java)
            intent.putExtra("index", currentIdx)
            intent.putExtra("PICMODEL_LIST", list as Serializable)
            intent.putExtra("IMG_EDITABLE", true)
            // Started for a result so that edits made in the viewer come back under PIC_SCANNER.
            startActivityForResult(intent, PIC_SCANNER)
        } else if (ev.clickType == 1) {
            // Type 1 records a video; when the item already has a video, recording is disabled and
            // a warning is shown instead.
            context?.let {
                val event = VideoRecordV2.VideoRecordRequestEvent()
                currentRectifyUploadModel?.files?.forEach {
                    if (it.mediaType == MediaType.VIDEO.name) {
                        event.recordAble = false
                        event.recordWarningTips = getString(R.string.str_only_one_video_allowed)
                    }
                }

                event.requestLocation = true
                EventBus.getDefault().postSticky(event)

                it.startActivity<VideoRecordV2>()
            }

        } else if (ev.clickType == 2) {
            // Type 2 removes the file at the clicked position, then re-renders every item.
            currentRectifyUploadModel?.files?.removeAt(ev.position)
            refreshRectifyListView()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onGallerySelect(info: NewSpotShopActivity.GallerySelectInfo) {
        if (info.mediaType == MediaType.IMAGE) {
            afterUploadImages(info.imgPathList ?: emptyList(), info.fileKeyList ?: emptyList())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMediaGet(mediaInfo: NewSpotShopActivity.MediaInfo) {
        // Media events that arrive while this fragment is not visible are ignored.
        if (!isVisible) {
            return
        }

        // Images go to uploadPic; any other media type sends the video path and its thumbnail to
        // uploadFile.
        if (mediaInfo.mediaType == MediaType.IMAGE) {
            val captureModel = PatrolReportPicModel()
            captureModel.imgUrl = mediaInfo.imgPath
            uploadPic(captureModel)
        } else {
            uploadFile(mediaInfo.videoPath ?: "", mediaInfo.mediaType, mediaInfo.thumbnail)
        }
    }

    private fun afterUploadImages(imgPathList: List<String>?, fileKeyList: List<String>?) {
        try {
            // A null path list throws here and is caught below, so nothing is added; for paths
            // [p0, p1] and keys [k0, k1], it adds files (k0, p0) and (k1, p1).
            for (i in imgPathList!!.indices) {
                currentRectifyUploadModel?.files?.add(
                    RectifyFileModel(
                        key = fileKeyList?.get(i),
                        fileUrl = imgPathList[i]
                    )
                )
            }

            refreshRectifyListView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // endregion

    // region UI刷新方法

    internal fun refreshNotifierView() {
        requireView().findViewById<PersonChooseWidget>(R.id.notifier_choose_view).setChoosedPersons(notifiers)
    }

    internal fun refreshRectifyListView() {
        // The whole list is rebuilt. Typed text survives because each EditText writes into
        // item.rectifyUpload.content and a rebuilt view restores it with setText.
        requireView().findViewById<LinearLayout>(R.id.rectify_lay).removeAllViews()

        patrolScoreItemList.forEach {
            requireView().findViewById<LinearLayout>(R.id.rectify_lay).addView(buildRectifyItemView(it))

        }
    }

    /**
     * The score widget is chosen by report: SELF_CHECK patrol type uses PatrolScoreMarkItem;
     * otherwise ver "V3" uses ReportScoreItemView plus one row per earlier record; anything else
     * uses PatrolReportScoreItem.
     */
    private fun buildRectifyItemView(item: PatrolScoreItemModel): View {
        val v = LayoutInflater.from(context).inflate(R.layout.patrol_report_score_item_container, null)

        val patrolReport = reportDetail
        val customizedReport = reportDetail?.customizedReport == true
        val scoreItemContainer = v.findViewById<LinearLayout>(com.kunteng.eye.R.id.score_item_lay)

        scoreItemContainer.removeAllViews()
        if (patrolReport?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            val newItemView = PatrolScoreMarkItem(v.context)
            val view = newItemView.setReportData(
                item,
                showRectifyImgWhenNeed = true,
                nameMap = patrolReport?.nameMap
            )
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            scoreItemContainer.addView(view)
        } else if (patrolReport?.ver == "V3") {
            val newItemView = ReportScoreItemView(requireContext())
            val view = newItemView.setReportData(
                item,
                showRectifyImgWhenNeed = true,
                customizedReport = customizedReport,
                nameMap = patrolReport?.nameMap
            )
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )

            scoreItemContainer.addView(view)
            
            // 显示该项的所有整改记录
            val allRectifyRecords = item.rectifyList
            allRectifyRecords.forEachIndexed { index, record ->
                val rectifyItem = PatrolReportScoreRectifyItem(requireContext()).setRecordData(record)
                // The last record row hides its divider so the list ends without a separator.
                if (index == allRectifyRecords.size - 1) {
                    rectifyItem.setDividerVisible(false)
                }
                scoreItemContainer.addView(rectifyItem)
            }
        } else {
            val newItemView = PatrolReportScoreItem(v.context)
            val view = newItemView.setReportData(
                item,
                showRectifyImgWhenNeed = true,
                customizedReport = customizedReport,
                nameMap = patrolReport?.nameMap
            )
            view.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            scoreItemContainer.addView(view)
        }

        val etRectifyContent = v.findViewById<EditText>(R.id.input_comments_ev)
        val picWidget = v.findViewById<HorPicShowWidget>(R.id.add_rectify_wt)

        val picDataList = ArrayList<HorPicShowWidget.HorPicShowModel>()
        // For videos the widget shows imagePath as the picture and keeps fileUrl as videoPath;
        // other files show fileUrl, and a null mediaType counts as IMAGE.
        item.rectifyUpload.files.forEach {
            val mappingModel = MappinItem().apply {
                imagePath = it.imagePath
                mediaType = it.mediaType ?: MediaType.IMAGE.name
                videoPath = it.fileUrl
            }
            val widgetModel = HorPicShowWidget.HorPicShowModel(
                picUrl = if (it.mediaType == MediaType.VIDEO.name) it.imagePath else it.fileUrl,
                mappItem = mappingModel
            )

            picDataList.add(widgetModel)
        }

        // Text is restored before the watcher is attached, so restoring it does not trigger the
        // write-back.
        etRectifyContent.setText(item.rectifyUpload.content)

        val lpDivider: View = v.findViewById(R.id.divider_lay)


        // The divider shows only on the first item of a parent group, which makeNodeList marks
        // only for the PATROL_TEMPLATE subtype.
        lpDivider.setGone(item.isFirstOfSameAncestor.not())

        picWidget.setPicDataList(picDataList)
        picWidget.setOnChildClickListener(RectifyPicClickListener(v, picWidget, this, item))

        etRectifyContent.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Writes each edit straight into the model, which submit, draft and later rebuilds
                // all read.
                item.rectifyUpload.content = p0.toString()
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

        })

        return v
    }

    // endregion

    // region 数据准备方法

    private fun prepareNodeData() {
        // Normal nodes are added first, then customized nodes when the report is customized, so
        // customized items follow in the list.
        reportDetail?.let {
            makeNodeList(it.detail?.nodes ?: emptyList(), false)
            if (it.customizedReport == true) {
                makeNodeList(it.customizedDetail?.customizedNodes ?: emptyList(), true)
            }
        }
    }

    /**
     * The map is cleared, then three mapping sources are merged; entries from different sources
     * for one item id end up in the same list.
     */
    private fun preparePicData() {
        picMappingMap.clear()

        val informationMapping = reportDetail?.detail?.mapping ?: emptyList()
        makePicData(informationMapping, picMappingMap)

        val ruleInfoMapping = reportDetail?.detail?.detailRegulationMapping ?: emptyList()
        makePicData(ruleInfoMapping, picMappingMap)

        if (reportDetail?.customizedReport == true) {
            val mapping = reportDetail?.customizedDetail?.mapping ?: emptyList()
            makePicData(mapping, picMappingMap)
        }
    }

    /**
     * Entries without a key are skipped, and entries without an itemId are dropped; the rest are
     * grouped by itemId.
     */
    private fun makePicData(mapping: List<MappinItem>, picMappingMap: HashMap<String, ArrayList<MappinItem>>) {
        mapping.forEach { item ->
            item.key ?: return@forEach
            item.itemId?.let {
                if (!picMappingMap.containsKey(it)) {
                    picMappingMap[it] = arrayListOf()
                }
                picMappingMap[it]?.add(item)
            }
        }
    }

    private fun makeNodeList(nodeList: List<PatrolTemplateNode>, customizedNode: Boolean = false) {
        // Local to one call, so normal and customized node lists each mark their own first item
        // per parent.
        val firstExistList = ArrayList<String>()
        PatrolReportModel.parseNodes(nodeList) { model, ancestorsNames ->
            if ("HAS_PROBLEM" == model.context?.reportRectifyResult) {
                val scoreItemModel = PatrolScoreItemModel()

                val nodeId = model.id ?: ""
                if (rectifyMap.containsKey(nodeId)) {
                    scoreItemModel.rectifyList.addAll(rectifyMap[nodeId]!!)
                }
                
                if (scoreItemModel.rectifyList.size > 1) {
                    // Records are sorted by createdTime ascending. canRectify relies on this:
                    // last() is the latest round and first() is the earliest creator.
                    scoreItemModel.rectifyList.sortBy { it.createdTime }
                }
                
                // Assigned before canRectify, which reads it.
                scoreItemModel.assignRectifyPerson = model.context?.assignRectifyPerson
                // Nodes the user may not rectify are left out entirely, so they are neither shown
                // nor submitted.
                if (canRectify(scoreItemModel)) {
                    // A null parentId becomes "null@", so all nodes without a parent share one
                    // group.
                    val parentId = model.context?.parentId + "@"
                    if (!firstExistList.contains(parentId)) {
                        // The parent is recorded as seen in any case, but the flag is only true
                        // for the PATROL_TEMPLATE subtype.
                        scoreItemModel.isFirstOfSameAncestor = reportDetail?.patrolSubType == "PATROL_TEMPLATE"
                        firstExistList.add(parentId)
                    }

                    // Each new entry starts in status VALIDATING; a retracted record for the node
                    // refills its content and files.
                    scoreItemModel.rectifyUpload = RectifyUploadModel().apply {
                        this.nodeId = model.context?.id ?: ""
                        this.reportId = rePortId
                        this.status = "VALIDATING"

                        // The retract lookup uses model.id while nodeId is taken from
                        // model.context.id.
                        if (retractMap.containsKey(model.id ?: "")) {
                            this.content = retractMap[model.id]?.content
                            this.files = retractMap[model.id]?.files ?: arrayListOf()
                        }
                    }

                    scoreItemModel.ancestorsNames = ancestorsNames
                    scoreItemModel.templateId = model.context?.templateId ?: ""
                    scoreItemModel.patrolScoreName = model.context?.name ?: ""
                    scoreItemModel.templateNodeId = model.context?.id ?: ""

                    scoreItemModel.comments = model.context?.remark ?: ""
                    scoreItemModel.realScore = model.context?.patrolScore ?: 0f
                    scoreItemModel.totalScore = model.context?.score?.toFloat() ?: 0f

                    // Customized nodes are forced to NEGATIVE_SCORE, which also makes checkUndo
                    // skip them.
                    if (customizedNode) {
                        scoreItemModel.markStrategy = "NEGATIVE_SCORE"
                    } else {
                        scoreItemModel.markStrategy = reportDetail?.markStrategy
                    }
                    if (reportDetail?.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                        scoreItemModel.selfCheckRemark = model.context?.selfCheckRemark
                    }
                    scoreItemModel.standardPictures = model.context?.standardPictures
                    scoreItemModel.mPics.addAll(picMappingMap[model.context?.id ?: ""] ?: emptyList())
                    scoreItemModel.reportRectifyResult = model.context?.reportRectifyResult ?: ""
                    model.context?.let {
                        scoreItemModel.rectifyImage = it.rectifyImage
                    }
                    scoreItemModel.nodeScoreType = model.context?.nodeScoreType
                    scoreItemModel.importance = model.context?.importance

                    // 赋值操作范围
                    scoreItemModel.scoringRuleApplyScope = model.context?.scoringRuleApplyScope

                    // 添加责任人信息
                    scoreItemModel.dutyPerson = model.context?.dutyPerson

                    // Regulations are built only for non-customized reports; the list is created
                    // before convertRegulation appends to it.
                    if (reportDetail?.customizedReport != true) {
                        scoreItemModel.detailRegulations = arrayListOf()
                        model.context?.detailRegulations?.let {
                            convertRegulation(it, scoreItemModel, picMappingMap)
                        }
                    }

                    patrolScoreItemList.add(scoreItemModel)
                }
            }
        }
    }

    /**
     * Turns each regulation into a child item marked isRule that inherits the parent's
     * markStrategy, takes pictures keyed by the regulation id, and appends it to the parent's
     * detailRegulations.
     */
    private fun convertRegulation(
        ruleScores: List<PatrolScoreRegulation>,
        parentScoreItem: PatrolScoreItemModel,
        picMappingMap: Map<String, ArrayList<MappinItem>>
    ) {
        ruleScores.forEach { ruleScore ->
            val rule = PatrolScoreItemModel()
            rule.isRule = true
            rule.realScore = ruleScore.patrolScore ?: 0f
            rule.templateNodeId = ruleScore.id
            rule.patrolScoreName = ruleScore.name
            rule.comments = ruleScore.remark
            rule.selfCheckRemark = ruleScore.selfCheckRemark
            rule.totalScore = ruleScore.score ?: 0f
            rule.markStrategy = parentScoreItem.markStrategy
            rule.reportRectifyResult = ruleScore.reportRectifyResult

            rule.mPics.addAll(picMappingMap[ruleScore.id] ?: emptyList())

            parentScoreItem.detailRegulations?.add(rule)
        }
    }

    /**
     * Reports other than V3 always allow rectification. For V3, a latest round with status PASS
     * blocks it; otherwise an assignee must match the user, or else the creator of the earliest
     * record must match, or else the user must be in rectifiers.
     */
    private fun canRectify(node: PatrolScoreItemModel): Boolean {
        var result = true
        // When no user id is stored, the empty string is compared.
        val userId = SPHelper.getStringValue("USERID", "")

        if (reportDetail?.ver == "V3") {
            // 最新一轮整改已通过则不能再整改
            if (node.rectifyList.isNotEmpty() && node.rectifyList.last().verifyStatus == AuditStatus.PASS.name) {
                return false
            }
            result = when {
                // 如果有指定整改人员，验证是否是指定人员
                node.assignRectifyPerson != null -> 
                    node.assignRectifyPerson == userId
                
                // 如果有已存在的整改记录，验证是否是第一次创建整改的人
                node.rectifyList.isNotEmpty() -> 
                    node.rectifyList.first().creator == userId
                
                // 如果没有整改记录，验证是否是指定的整改人员
                else -> rectifiers.contains(userId)
            }
        }
        return result
    }

    // endregion

    // region Activity结果处理

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than RESULT_OK are ignored for every request code.
        if (Activity.RESULT_OK != resultCode) {
            return
        }

        // A captured photo path is uploaded like any other picture.
        if (requestCode == 8888) {
            // 整改拍照
            data?.getStringExtra("ANS_IMG_PATH")?.let {
                val captureModel = PatrolReportPicModel()
                captureModel.imgUrl = it
                uploadPic(captureModel)
            }
        } else if (requestCode == 7777) {
            // Paths and keys are paired by index and added to the current item.
            val imgList = data?.getStringArrayListExtra("multi_img_path")
            val keyList = data?.getStringArrayListExtra("multi_upload_img_key")
            try {
                for (i in imgList!!.indices) {
                    currentRectifyUploadModel?.files?.add(
                        RectifyFileModel(
                            key = keyList?.get(i),
                            fileUrl = imgList[i]
                        )
                    )
                }

                refreshRectifyListView()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else if (requestCode == PIC_SCANNER) {
            // The viewer returns pictures in the order of the non-video files, so they are written
            // back in order while videos are skipped, e.g. files [img, video, img] with results
            // [p0, p1] gives file 0 from p0 and file 2 from p1.
            try {
                // Any failure in the cast or indexing is caught and printed, leaving the files as
                // they were up to that point.
                val picList = data?.getSerializableExtra("PICEDIT_RESULT") as List<PatrolReportPicModel>

                var currentIdx = 0
                currentRectifyUploadModel?.files?.forEach {
                    if (it.mediaType != MediaType.VIDEO.name) {
                        val item = picList[currentIdx]
                        it.key = item.imgUploadKey
                        it.fileUrl = item.imgUrl
                        currentIdx++
                    }
                }

                refreshRectifyListView()

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    // endregion

    // region 网络请求方法

    /** Uploads a picture to OSS; UploadPicAsyncTask adds it to the current item's files. */
    private fun uploadPic(captureModel: PatrolReportPicModel) {
        // An empty path returns before the wait dialog is shown.
        if (TextUtils.isEmpty(captureModel.imgUrl)) return
        showWaitDialog(false)
        doAsync(task = UploadPicAsyncTask(this, captureModel))
    }

    /** Uploads a picture or video to OSS; UploadFileAsyncTask adds it to the current item's files. */
    private fun uploadFile(filePath: String, mediaType: MediaType = MediaType.IMAGE, thumbnail: String? = null) {
        // An empty path returns before the wait dialog is shown; a null thumbnail is passed as the
        // empty string.
        if (TextUtils.isEmpty(filePath)) return
        showWaitDialog(false)
        doAsync(task = UploadFileAsyncTask(this, filePath, mediaType, thumbnail ?: ""))
    }

    /**
     * Passes the chosen type on to KotPicChooseActivity with this fragment as the result receiver.
     */
    override fun jumpAndChoose(type: Int) {
        KotPicChooseActivity.chooseImgByFragWithExtra(this, type, 101)
    }

    // endregion

    // region 滚动和定位方法

    private fun checkUndo(): Int {
        // Returns the first index whose item is not NEGATIVE_SCORE, requires a rectification
        // image, and has no files; returns -1 when there is none.
        patrolScoreItemList.forEachIndexed { index, patrolItem ->
            if (patrolItem.markStrategy != "NEGATIVE_SCORE" && patrolItem.rectifyImage && patrolItem.rectifyUpload.files.isEmpty()) {
                return index
            }
        }

        return -1
    }

    private fun gotoPosi(posi: Int): Int {
        // Sums the heights of the items above the target, e.g. heights 300 and 250 with posi 2
        // give y = 550; views not yet laid out count as 0.
        var y = 0
        for (i in 0 until posi) {
            requireView().findViewById<LinearLayout>(R.id.rectify_lay).getChildAt(i).let {
                y += it.height
            }
        }

        requireView().findViewById<ScrollView>(R.id.scroll_lay).smoothScrollTo(0, y)

        return y
    }

    // endregion

    // region 提交相关方法

    private fun checkModify(): Boolean {
        // True as soon as any item has a file or non-empty text.
        patrolScoreItemList.forEach { node ->

            if (node.rectifyUpload.files.isNotEmpty() || TextUtils.isEmpty(node.rectifyUpload.content).not()) {
                return true
            }
        }
        return false
    }

    private fun checkComplete(): Boolean {
        // False as soon as any item has neither a file nor text.
        patrolScoreItemList.forEach { node ->

            if (node.rectifyUpload.files.isEmpty() && TextUtils.isEmpty(node.rectifyUpload.content)) {
                return false
            }
        }

        return true
    }

    private fun submitRectify() {
        // Checks run in order: missing required images scroll to the item, nothing filled blocks
        // submission, and partial filling asks for confirmation.
        val undoPosition = checkUndo()
        if (undoPosition >= 0) {
            gotoPosi(undoPosition)

            koToast(getString(R.string.str_rectify_img_un_upload))
            return
        }
        if (checkModify().not()) {
            koToast(getString(R.string.cant_submit_patrol_report))
            return
        }

        if (checkComplete().not()) {
            MyDialog.comfirm(activity, "", getString(R.string.str_rectify_incomplete_tip), object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {

                    // The LEFT button cancels; any other button submits anyway.
                    if (tag != MyDialog.SureCallback.LEFT) {
                        submitRectifyInternal()
                    }
                }
            }).hideTitle()
        } else {
            submitRectifyInternal()
        }
    }

    /**
     * With filter set, items without an assignee are skipped. Each entry is a map whose files keep
     * only key and mediaType, and all entries hold the same notifiers list.
     */
    internal fun submitRectifyInternal(filter: Boolean = false) {
        val params = ArrayList<Any>()

        patrolScoreItemList.forEach { node ->
            if (filter && node.assignRectifyPerson == null) {
                return@forEach
            }

            params.add(HashMap<String, Any>().apply {
                this["content"] = node.rectifyUpload.content ?: ""
                this["nodeId"] = node.rectifyUpload.nodeId ?: ""
                this["reportId"] = node.rectifyUpload.reportId ?: ""
                this["status"] = node.rectifyUpload.status ?: ""

                this["files"] = ArrayList<RectifyFileModel>().apply {
                    node.rectifyUpload.files.forEach {
                        this.add(
                            RectifyFileModel(
                                key = it.key,
                                mediaType = it.mediaType,
                            )
                        )
                    }
                }

                this["notifier"] = notifiers
            })
        }

        // Reached when filter skips every item or when the item list is empty.
        if (params.isEmpty()) {
            koToast(getString(R.string.cant_submit_patrol_report))
            return
        }


        lifecycleScope.launch { runRectifySubmit(params) }
    }

    private fun saveRectifyToDraft() {
        showWaitDialog()
        saveRectifyToDraft(lifecycleScope)
    }

    private fun getRectifyToDraft() {
        showWaitDialog()
        getRectifyToDraft(lifecycleScope)
    }

    // endregion

    // region 数据获取和提交方法

    internal fun getParams(): List<RectifyUploadModel> {
        // An item is skipped only when its text is empty, it has no files, and notifiers is empty,
        // so any notifier makes every item part of the draft.
        val paramsList = ArrayList<RectifyUploadModel>()

        patrolScoreItemList.forEach { node ->
            if (!(TextUtils.isEmpty(node.rectifyUpload.content) && node.rectifyUpload.files.isEmpty() && notifiers.isEmpty())) {
                val rectifyUpload = node.rectifyUpload
                paramsList.add(RectifyUploadModel().apply {
                    this.content = rectifyUpload.content
                    // Only key and mediaType are copied, so the draft carries no file URLs.
                    rectifyUpload.files.forEach { copy ->
                        this.files.add(
                            RectifyFileModel(
                                key = copy.key,
                                mediaType = copy.mediaType
                            )
                        )
                    }
                    this.nodeId = rectifyUpload.nodeId
                    this.reportId = rectifyUpload.reportId
                    this.status = rectifyUpload.status
                    this.notifierDraft = notifiers
                })
            }
        }

        return paramsList
    }

    internal fun submitRectifyResult(paramList: ArrayList<Any>): Int {
        // The request runs synchronously through execute() and blocks the calling thread; any
        // exception is printed and returns 0 instead of a response code.
        val response = RetrofitManager.getRetrofitService().uploadRectifyRecords(paramList)
        return try {
            RetrofitManager.transFormer(response.execute()).respCode
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    // endregion




}
