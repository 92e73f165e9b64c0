package com.norbetro.online.activity.video

import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.activity.TemplateListActivity
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.preferenceview.PreferenceTxt2

/**
 * Video patrol screen: plays a store camera and, unless loadType is 8, builds a patrol report
 * whose source is chosen by loadType.
 */
class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener,
    PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {
    internal var storeId: String? = null
    private var currentStore: StoreModel? = null
    private var currentDeviceId: String? = null
    private var currentDeviceChannel = 0
    private var templateId: String? = null
    private var templateName: String? = null
    private var currentTemplate: PatrolTemplateModel? = null

    internal var currentTaskId: String? = null

    internal var draftModel: PatrolReportUploadModel? = null

    internal var loadType = 0
    internal var patrolStartTime = 0L
    internal var totalDuration = 0

    private var batchId: String? = null
    private var planId: String? = null
    private var trackTaskId: String? = null
    private var cloudVideoPatrolType = 0

    private var fromTaskDetails = false
    private var taskDetail: TaskListModel? = null

    internal var currentNodeList = ArrayList<PatrolTemplateNode>()


    // 整个模板的评分项列表
    internal var patrolScoreList = ArrayList<PatrolScoreListItem>()
    /**
     * Keyed by the draft node's own id, not by templateNodeId, so lookups must use the same key.
     */
    private var totalScoreHashMap = HashMap<String /* nodeId */, PatrolScoreListItem>()

    // 上传的总map
    internal var picUploadMap = HashMap<String /* 点位Id */, PatrolReportPicModel>()

    // 默认通知人(巡店任务中的负责人)
    private var handlers = ArrayList<String>()
    /**
     * Filled as a copy of handlers at load time, so later changes to handlers do not reach this
     * list.
     */
    private var notifierIdList = ArrayList<String>() // 消息通知人ID串
    private var mOrientation = -1

    /**
     * Fallback used whenever neither the template nor the draft supplies a strategy.
     */
    private var markStrategy = "UN_DEFINE"

    // 默认整改人
    internal var assignRectifiers = ArrayList<String>()
    internal var rectifiers = ArrayList<String>()

    private val dutyPersons = ArrayList<String>() // 巡查报告草稿中带过来的Duty person
    // ID与人名map
    internal val myNameMap = HashMap<String, String>()


    // Restores the activity's data from the launching intent, branching on the load type
    private fun initData(data: Intent) {
        // Read from the activity's own intent, not from the data parameter.
        fromTaskDetails = intent.getBooleanExtra("fromTaskDetails", false)

        mOrientation = data.getIntExtra("KEY_SCREEN_ORENTATION", -1)
        // Always restarts at load time, including for drafts; the draft's earlier time is carried
        // in totalDuration instead.
        patrolStartTime = System.currentTimeMillis()

        loadType = data.getIntExtra("load_type", 0)
        batchId = data.getStringExtra("BATCH_ID")
        planId = data.getStringExtra("PLAN_ID")
        trackTaskId = data.getStringExtra("TASK_ID")
        cloudVideoPatrolType = data.getIntExtra("VIDEO_PATROL_TYPE", 0)

        storeId = data.getStringExtra("KEY_STORE_ID")
        // A missing store id is looked up as an empty string rather than skipped.
        currentStore = DataManager.instance.findStoreById(storeId ?: "")
        val currentPicHashMap = HashMap<String, ArrayList<PatrolReportPicModel>>()

        when (loadType) {
            // 新建报告：从模板列表选择的模板
            0, 51 -> {
                // Any failure here is swallowed; fields set before it keep their values and
                // refreshDataMap still runs.
                try {
                    currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                    templateName = data.getStringExtra(TemplateListActivity.TEMPLATE_NAME)
                    currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
                    templateId = data.getStringExtra(TemplateListActivity.TEMPLATE_ID)
                    currentTemplate = DataManager.instance.findTemplateById(templateId ?: "")
                    markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
                } catch (e: Exception) {
                    e.printStackTrace()
                }

                refreshDataMap()
            }

            // 任务报告：模板来自任务详情
            1, 52 -> {
                // TASK_DETAIL is required for this load type; the non-null cast throws if the
                // extra is absent.
                taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                // A null handler string adds nothing; otherwise each comma-separated id becomes
                // one handler.
                handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
                notifierIdList.addAll(handlers) // 默认通知人为任务中自带的handler
                currentTaskId = taskDetail?.id
                templateName = taskDetail?.templateName ?: ""
                // This local shadows the templateId field, which stays null on this path.
                val templateId = taskDetail?.templateId ?: ""
                myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())

                // Put after putAll so the task's own id always maps to the task name, overriding
                // nameMap.
                taskDetail?.id?.let {
                    taskDetail?.name?.let { it1 ->
                        myNameMap[it] = it1
                    }
                }

                currentTemplate = DataManager.instance.findTemplateById(templateId)
                markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
                refreshDataMap()
            }

            // 模板报告草稿
            2, 3, 53 -> {
                // KEY_PATROL_REPORT_DRAFT is required here; the non-null cast throws if it is
                // missing.
                draftModel = data.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                totalDuration = draftModel?.duration ?: 0
                myNameMap.putAll(draftModel?.nameMap ?: emptyMap())
                templateName = draftModel?.detail?.name ?: ""
                markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"
                // Falls back to an empty template so the assignments below always apply; the
                // draft's values then win over the cached template's.
                currentTemplate = DataManager.instance.findTemplateById(draftModel?.detail?.id ?: "") ?: PatrolTemplateModel()
                currentTemplate?.name = draftModel?.detail?.name ?: ""
                currentTemplate?.description = draftModel?.detail?.description ?: ""
                currentTemplate?.id = draftModel?.detail?.id ?: ""
                currentTemplate?.uuid = draftModel?.detail?.uuid ?: ""
                currentTemplate?.modifiedTime = draftModel?.detail?.modifiedTime ?: 0
                currentTemplate?.createdTime = draftModel?.detail?.createdTime ?: 0
                currentTemplate?.aggregateScore = draftModel?.detail?.aggregateScore ?: ""

                currentTaskId = draftModel?.taskId

                // The draft replaces the default rectifiers only when its list is non-empty.
                draftModel?.assignRectifyPersons?.let {
                    if (!it.isNullOrEmpty()) {
                        assignRectifiers.clear()
                        assignRectifiers.addAll(it)
                    }
                }

                dutyPersons.clear()
                draftModel?.detail?.allDutyPersons?.let {
                    dutyPersons.addAll(it.split(","))
                }
                // The threshold comes from the template named by nodeTemplateId, which can differ
                // from detail.id; if none is found the previous threshold is kept.
                DataManager.instance.findTemplateById(draftModel?.nodeTemplateId ?: "")?.let {
                    currentTemplate?.rectifyThreshold = it.rectifyThreshold
                }

                // 判断是否为任务报告提交
                if (TextUtils.isEmpty(currentTaskId)) {
                    notifierIdList.addAll(draftModel?.handler?.split(",") ?: emptyList())
                } else {
                    handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
                    if (draftModel?.detail?.notifierDraft.isNullOrEmpty()) {
                        notifierIdList.addAll(handlers)
                    } else {
                        notifierIdList.addAll(draftModel?.detail?.notifierDraft ?: emptyList())
                    }
                }

                // 整改人增加draft缓存
                draftModel?.rectifyPerson?.let {
                    rectifiers.addAll(it.split(","))
                }

                // Cleared first because the lookup writes its result into this list.
                currentNodeList.clear()
                DataManager.instance.findNodesByTemplateId(currentTemplate?.id ?: "", draftModel?.detail?.nodes ?: emptyList(), currentNodeList)

                // Both calls pass the same picUploadMap, so pictures from the node mapping and the
                // regulation mapping end up in one map.
                ReportHelper.parseUploadPic(draftModel?.detail?.mapping, currentPicHashMap, picUploadMap)

                val regulationMappingMap = HashMap<String /* 点位Id */, ArrayList<PatrolReportPicModel>>()
                ReportHelper.parseUploadPic(draftModel?.detail?.detailRegulationMapping, regulationMappingMap, picUploadMap)
                refreshDataMap(currentPicHashMap, true, regulationMappingMap)
            }

            5 -> {
                currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
            }

            // 任务报告：不带模板
            6, 56 -> {
                // TASK_DETAIL is required; the non-null cast throws if it is absent. No template
                // is loaded on this path.
                taskDetail = data.getSerializableExtra("TASK_DETAIL") as TaskListModel
                currentTaskId = taskDetail?.id

                handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
                notifierIdList.addAll(handlers) // 默认通知人为任务中自带的handler
                myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())

                taskDetail?.id?.let {
                    taskDetail?.name?.let { it1 ->
                        myNameMap[it] = it1
                    }
                }
            }

            // 自定义巡查草稿：评分项直接由草稿中的节点生成
            7, 57 -> {
                draftModel = data.getSerializableExtra("KEY_PATROL_REPORT_DRAFT") as PatrolReportUploadModel
                currentTaskId = draftModel?.taskId
                myNameMap.putAll(draftModel?.nameMap ?: emptyMap())

                // 判断是否为任务报告提交
                if (TextUtils.isEmpty(currentTaskId)) {
                    notifierIdList.addAll(draftModel?.handler?.split(",") ?: emptyList())
                } else {
                    handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
                    if (draftModel?.detail?.notifierDraft.isNullOrEmpty()) {
                        notifierIdList.addAll(handlers)
                    } else {
                        notifierIdList.addAll(draftModel?.detail?.notifierDraft ?: emptyList())
                    }
                }

                draftModel?.assignRectifyPersons?.let {
                    if (!it.isNullOrEmpty()) {
                        assignRectifiers.clear()
                        assignRectifiers.addAll(it)
                    }
                }

                // 整改人增加draft缓存
                draftModel?.rectifyPerson?.let {
                    rectifiers.addAll(it.split(","))
                }

                markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"

                dutyPersons.clear()
                draftModel?.detail?.allDutyPersons?.let {
                    dutyPersons.addAll(it.split(","))
                }

                ReportHelper.parseUploadPic(draftModel?.detail?.mapping, currentPicHashMap, picUploadMap)

                val regulationMappingMap = HashMap<String /* 点位Id */, ArrayList<PatrolReportPicModel>>()
                ReportHelper.parseUploadPic(draftModel?.detail?.detailRegulationMapping, regulationMappingMap, picUploadMap)

                // Custom patrol: every draft node becomes a score item directly, with no template
                // lookup.
                for (node in draftModel?.detail?.nodes ?: emptyList()) {
                    val item = PatrolScoreListItem()
                    item.parentId = node.context?.parentId
                    item.patrolScoreName = node.context?.name
                    item.rectifyThreshold = node.context?.rectifyThreshold ?: 0.0
                    item.templateNodeId = node.context?.id
                    item.markStrategy = markStrategy
                    item.isCustomePatrol = true
                    item.standardPictures = node.context?.standardPictures
                    item.assignRectifyPerson = node.context?.assignRectifyPerson
                    item.totalScore = (node.context?.score ?: 0.0).toFloat()
                    item.realScore = node.context?.patrolScore ?: 0f
                    // "NONE" clears the problem flag and replaces the stored score with -10086f;
                    // any other or null result leaves the defaults.
                    when (node.context?.reportRectifyResult) {
                        "NONE" -> {
                            item.hasProblem = 0
                            item.realScore = -10086f
                        }
                        "NO_PROBLEM" -> item.hasProblem = 2
                        "HAS_PROBLEM" -> item.hasProblem = 1
                    }
                    item.itemShow = 14
                    // The item's pictures are replaced only when the draft holds pictures for this
                    // node.
                    if (currentPicHashMap.containsKey(item.templateNodeId)) {
                        item.captureList.clear()
                        item.captureList.addAll(currentPicHashMap[item.templateNodeId] ?: emptyList())
                    }
                    item.comments = node.context?.remark
                    item.patrolStoreImage = item.patrolStoreImage
                    item.nodeScoreType = node.context?.nodeScoreType
                    item.relDutyPerson = node.context?.relDutyPerson
                    item.allowExceedLimit = node.context?.allowExceedLimit
                    item.applyClassificationId = node.context?.applyClassificationId
                    item.scoringRuleApplyScope = node.context?.scoringRuleApplyScope
                    item.dutyPerson = node.context?.dutyPerson
                    item.importance = node.context?.importance
                    // Nodes without an id share the empty key, so only the last of them stays in
                    // this map.
                    totalScoreHashMap[node.id ?: ""] = item
                    // Reset before convertRegulation so the item starts with an empty regulation
                    // list.
                    item.detailRegulations = ArrayList()
                    convertRegulation(node.context?.detailRegulations, item, regulationMappingMap)
                    patrolScoreList.add(item)
                }
            }

            // 仅查看视频：隐藏报告相关的布局
            8 -> {
                currentDeviceId = data.getStringExtra("KEY_DEVICE_ID")
                currentDeviceChannel = data.getIntExtra("KEY_CHANNEL_ID", 0)
                // Needs the content view already set; otherwise findViewById returns null and this
                // line throws.
                findViewById<LinearLayout>(R.id.video_status_lay).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.other_lay).visibility = View.GONE
                findViewById<PreferenceTxt2>(R.id.template_widget).visibility = View.GONE
                findViewById<LinearLayout>(R.id.bottom_btn_lay).visibility = View.GONE
            }
        }
        // View-only mode has no report, so no process instance is requested.
        if (loadType != 8) {
            getPatrolProcessInstance()
        }
        // Runs for every load type, including view-only.
        initRectifyPersonIdFirstIn(loadType)
    }
}
