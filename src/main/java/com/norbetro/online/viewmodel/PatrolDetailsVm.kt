/*
 * Holds the editing state of a store patrol report and builds the score models used to edit it. A
 * model can start from a new template, a task, a self-check task or a saved draft, covering both
 * the main template and the per-template customized reports in patrolScoreVmList. Builders fill
 * the shared person lists, myNameMap and picUploadMap, and every score model they create receives
 * that same picUploadMap instance. Scoring and check methods combine patrolScoreModel with each
 * entry of patrolScoreVmList. The build methods near the end write this state back into a
 * PatrolReportUploadModel body. Most builders append to the person lists without clearing them, so
 * running a builder twice duplicates entries.
 */
package com.norbetro.online.viewmodel

import android.content.Context
import android.text.TextUtils

import androidx.lifecycle.MutableLiveData

import com.norbetro.online.R
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.PatrolProcessManager
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.model.patrol.AdditionInfoItem
import com.norbetro.online.model.patrol.BasePatrolScoreModel
import com.norbetro.online.model.patrol.CustomPatrolScoreModel
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.retrofit.model.TaskListModel
import com.norbetro.online.retrofit.model.TaskModel
import com.norbetro.online.retrofit.model.patrolreportupload.AdditionInfo
import com.norbetro.online.retrofit.model.patrolreportupload.CustomizedDetail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.koToast
import com.norbetro.online.viewmodel.base.BaseViewModel

import java.util.UUID

import org.jsoup.helper.StringUtil

/**
 * Only patrolScoreModel and the entries of patrolScoreVmList carry per-item data. The lists, maps
 * and score fields here are aggregates or settings shared across those models.
 */
class PatrolDetailsVm : BaseViewModel() {

    /**
     * Keys and labels of the seven addition info items. The same string is used as the map key and
     * as the item label in buildAddInfoMap, and for lookup in buildAddInfoMap and
     * buildAdditionInfo.
     */
    companion object {
        const val DUTY_MANAGER = "值班经理"
        const val DUTY_STAFF_NUM = "高峰时段排班人数"
        const val TODAY_AOP = "今日AOP"
        const val STORE_MANAGER = "门店店长"
        const val OUTSIDE = "外场(含收银)"
        const val INSIDE = "内场(含洗碗)"
        const val OPERATION_MANAGER = "督导/营运经理"
    }

    /**
     * When true, initRectifyPersonIdFirstIn returns without adding the store manager as default
     * rectifier.
     */
    var isProcessPatrol = false
    /**
     * Main score model. Each check and score method treats null as contributing nothing, or
     * returns its own fallback value.
     */
    var patrolScoreModel: BasePatrolScoreModel? = null
    /**
     * Start timestamp in milliseconds that buildDraft subtracts from the current time to fill
     * body.duration.
     */
    var patrolStartTime: Long = 0
    var commitEnabled: MutableLiveData<Boolean> = MutableLiveData(false)

    /**
     * 总时长
     */
    var totalDuration = 0

    /**
     * 是否在门店位置内
     */
    var inLocation: Boolean = false

    /**
     * 当前巡检门店
     */
    var currentStore: StoreModel? = null
    /**
     * Read by buildFromNew, buildFromTask and buildFromDraft to set isCustomizedConfig.
     * buildFromDraft also skips regulation pictures when it is true.
     */
    var currentFragData: MutableLiveData<String> = MutableLiveData()

    // 自定义上报配置开关
    var customizedConfig: MutableLiveData<Boolean> = MutableLiveData()

    /**
     * Ids split from a task or draft handler string. buildDraft writes them back as body.handler
     * for task drafts.
     */
    var handlers = arrayListOf<String>()
    /**
     * Ids written to body.handler for committed reports, or to notifierDraft for task drafts.
     */
    var notifiers = arrayListOf<String>()

    // 指派整改人
    var assignRectifiers = arrayListOf<String>()

    /**
     * Default rectifiers, joined into body.rectifyPerson by buildDraft. checkRectify may clear it.
     */
    var rectifiers = arrayListOf<String>()

    /**
     * Duty persons for the whole report. buildDraft compares them with each item's dutyPerson to
     * find persons with no item.
     */
    val dutyPersons = arrayListOf<String>()

    //巡检流程中使用的整改人
    var processRectifiers = MutableLiveData<List<String>>()

    /**
     * 默认整改人id
     */
    var rectifyPersonId: String? = null

    /**
     * Aggregates that refreshScore resets and recomputes. See refreshScore for how finalScore
     * combines them.
     */
    var totalScore = 0.0f

    var notApplyScore = 0.0f

    var currentScore = 0.0f

    var customizedScore = 0.0f

    var finalScore = 0f

    /**
     * Maps a person id to a display name, filled from task or draft nameMap and by
     * initRectifyPersonIdFirstIn.
     */
    val myNameMap = hashMapOf<String, String>()

    var storeId: String = ""

    /**
     * Keyed by each picture's uuid. parseUploadPic and buildCustomizedTemplateFromDraft register
     * every restored picture here.
     */
    var picUploadMap = hashMapOf<String, PatrolReportPicModel>()

    /**
     * Receives no entries in this class.
     */
    var picDownloadMap = hashMapOf<String, PatrolReportPicModel>()

    /**
     * Only pictures restored from a customized draft mapping, keyed by uuid, are added here.
     */
    var picCustomizedMap = hashMapOf<String, PatrolReportPicModel>()

    /**
     * 用来上传的数据
     */
    var reportUploadModel = PatrolReportUploadModel()

    /**
     * 存储巡检自定义上报所有模板数据 key:templateId
     */
    var patrolScoreVmList: HashMap<String, TemplatePatrolScoreModel> = linkedMapOf()

    /**
     * Replaced by the caller. getIncompleteAdditionInfo and buildAdditionInfo read it by the
     * companion keys.
     */
    var additionInfoItemMap = hashMapOf<String, AdditionInfoItem>()

    /**
     * 根据子模板编辑巡检上报数据
     */
    fun buildFromNew(
        loadType: Int,
        templateId: String?,
        templateName: String?,
        currentNodeList: List<PatrolTemplateNode>? = null,
        patrolType: String? = null
    ): TemplatePatrolScoreModel {
        // A null templateId is looked up as an empty id. If no template is found, the mark
        // strategy falls back to UN_DEFINE.
        val currentTemplate = DataManager.getInstance().findTemplateById(templateId ?: "")
        val markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
        // No task id or draft id is passed, so the model starts as a fresh report against the
        // chosen template.
        return TemplatePatrolScoreModel(
            loadType,
            templateId,
            templateName,
            markStrategy,
            currentTemplate,
            currentNodeList,
            picUploadMap = picUploadMap,
            patrolType = patrolType,
            isCustomizedConfig = customizedConfig.value ?: false
        ).apply {
            // refreshDataMap is run on the new model before it is returned, so callers receive a
            // populated model.
            refreshDataMap()
        }
    }

    /**
     * 自定义上报根据子模板编辑巡检上报数据
     */
    fun buildCustomizedFromNew(
        loadType: Int,
        templateId: String?,
        templateName: String?,
        currentTemplate: PatrolTemplateModel?
    ): TemplatePatrolScoreModel {
        // Customized sub-reports always use NEGATIVE_SCORE, whatever the template's own
        // markStrategy, and get no node list.
        return TemplatePatrolScoreModel(
            loadType,
            templateId,
            templateName,
            "NEGATIVE_SCORE",
            currentTemplate,
            picUploadMap = picUploadMap
        ).apply {
            refreshDataMap()
        }
    }

    /**
     * 根据子模板编辑自定义巡检上报数据
     */
    fun buildCustomFromNew(
        loadType: Int
    ): CustomPatrolScoreModel {
        // Custom reports have no template. Only the load type and the shared picture map are
        // passed.
        return CustomPatrolScoreModel(
            loadType,
            picUploadMap = picUploadMap
        )
    }

    /**
     * 根据任务编辑巡检数据
     */
    fun buildFromTask(
        loadType: Int,
        taskDetail: TaskListModel?,
        currentNodeList: List<PatrolTemplateNode>,
        patrolType: String? = null
    ): TemplatePatrolScoreModel {
        // Comma-separated handler ids are appended to handlers and copied into notifiers. A null
        // task adds nothing. An empty handler string adds one empty entry.
        handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
        notifiers.addAll(handlers)
        myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())
        val currentTaskId = taskDetail?.id
        // Name and id come from the task, while markStrategy and the template object come from the
        // local template cache.
        val templateName = taskDetail?.templateName ?: ""
        val templateId = taskDetail?.templateId ?: ""
        val currentTemplate = DataManager.getInstance().findTemplateById(templateId)
        val markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
        return TemplatePatrolScoreModel(
            loadType,
            templateId,
            templateName,
            markStrategy,
            currentTemplate,
            currentNodeList,
            currentTaskId,
            picUploadMap = picUploadMap,
            patrolType = patrolType,
            isCustomizedConfig = customizedConfig.value ?: false
        ).apply {
            refreshDataMap()
        }
    }

    /**
     * 根据自检任务编辑巡检数据
     */
    fun buildSelfCheckFromTask(
        loadType: Int,
        taskDetail: TaskModel,
        currentNodeList: List<PatrolTemplateNode>,
        patrolType: String? = null
    ): TemplatePatrolScoreModel {
        // notifier is a collection here, not a comma string. It fills both handlers and notifiers
        // only when it is non-empty.
        taskDetail.notifier?.apply {
            if (isNotEmpty()) {
                handlers.addAll(this)
                notifiers.addAll(handlers)
            }
        }
        // The task's patrolExecutor becomes a default rectifier.
        taskDetail.patrolExecutor?.apply {
            rectifiers.add(this)
        }
        myNameMap.putAll(taskDetail.nameMap ?: emptyMap())
        val currentTaskId = taskDetail.id
        val templateId = taskDetail.templateId ?: ""
        val currentTemplate = DataManager.getInstance().findTemplateById(templateId)
        // Unlike buildFromTask, the name is taken from the cached template, and isCustomizedConfig
        // is left at its default.
        val templateName = currentTemplate?.name ?: ""
        val markStrategy = currentTemplate?.markStrategy ?: "UN_DEFINE"
        return TemplatePatrolScoreModel(
            loadType,
            templateId,
            templateName,
            markStrategy,
            currentTemplate,
            currentNodeList,
            currentTaskId,
            picUploadMap = picUploadMap,
            patrolType = patrolType
        ).apply {
            refreshDataMap()
        }
    }

    /**
     * 根据任务编辑自定义巡检数据
     */
    fun buildCustomFromTask(
        loadType: Int,
        taskDetail: TaskListModel?
    ): CustomPatrolScoreModel {
        // Same person setup as buildFromTask, but it returns a custom model with UN_DEFINE
        // strategy and no template.
        val currentTaskId = taskDetail?.id
        handlers.addAll(taskDetail?.handler?.split(",") ?: emptyList())
        notifiers.addAll(handlers)
        myNameMap.putAll(taskDetail?.nameMap ?: emptyMap())
        return CustomPatrolScoreModel(
            loadType,
            "UN_DEFINE",
            currentTaskId,
            picUploadMap = picUploadMap
        )
    }

    /**
     * 根据草稿编辑巡检数据
     */
    fun buildFromDraft(
        loadType: Int,
        draftModel: PatrolReportUploadModel?
    ): TemplatePatrolScoreModel {
        // Rebuilds a template model from a saved draft. It restores people, duty persons, pictures
        // and the node list before handing the pictures to refreshDataMap.
        val markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"
        myNameMap.putAll(draftModel?.nameMap ?: emptyMap())
        val templateName = draftModel?.detail?.name ?: ""
        val templateId = draftModel?.detail?.id ?: ""
        // When the template is not cached, an empty PatrolTemplateModel is used. In both cases its
        // identity and summary fields are overwritten from the draft detail.
        val currentTemplate = DataManager.getInstance().findTemplateById(templateId)
            ?: PatrolTemplateModel()
        currentTemplate.apply {
            name = templateName
            description = draftModel?.detail?.description ?: ""
            id = templateId
            uuid = draftModel?.detail?.uuid ?: ""
            modifiedTime = draftModel?.detail?.modifiedTime ?: 0
            createdTime = draftModel?.detail?.createdTime ?: 0
            aggregateScore = draftModel?.detail?.aggregateScore ?: ""
        }
        val currentTaskId = draftModel?.taskId
        //取节点模板的整改阈值
        val nodeTemplateId = draftModel?.nodeTemplateId ?: ""
        // The rectify threshold comes from the node template, if one is cached under
        // nodeTemplateId. Otherwise the value already on currentTemplate is kept.
        val nodeTemplate = DataManager.getInstance().findTemplateById(nodeTemplateId)
        nodeTemplate?.apply {
            currentTemplate.rectifyThreshold = rectifyThreshold
        }
        // Mirrors buildDraft. Without a task id, the stored handler string held the notifiers.
        // With a task id, it held the task handlers, and the notifiers come from notifierDraft or
        // fall back to those handlers.
        if (TextUtils.isEmpty(currentTaskId)) {
            notifiers.addAll(draftModel?.handler?.split(",") ?: emptyList())
        } else {
            handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
            //任务模板上报需要取上次上报的通知人（如果不为空）
            val tempNotifier = draftModel?.detail?.notifierDraft
            if (tempNotifier.isNullOrEmpty()) {
                notifiers.addAll(handlers)
            } else {
                notifiers.addAll(tempNotifier)
            }
        }
        // Appends the draft's default rectifiers. A non-empty assigned list replaces
        // assignRectifiers, while an empty one leaves the current list untouched.
        draftModel?.rectifyPerson?.apply {
            rectifiers.addAll(this.split(","))
        }
        draftModel?.assignRectifyPersons?.apply {
            if (isNotEmpty()) {
                assignRectifiers.clear()
                assignRectifiers.addAll(this)
            }
        }
        // dutyPersons is cleared before restoring, so unlike the other lists it never accumulates
        // across calls.
        dutyPersons.clear()
        draftModel?.detail?.allDutyPersons?.apply {
            dutyPersons.addAll(this.split(","))
        }
        val currentNodeList = arrayListOf<PatrolTemplateNode>()
        // Fills currentNodeList as an output parameter from the template id and the draft's nodes.
        DataManager.getInstance().findNodesByTemplateId(
            currentTemplate.id ?: "",
            draftModel?.detail?.nodes ?: emptyList(),
            currentNodeList
        )
        //整改抓拍图
        val picRectifyMap = hashMapOf<String, ArrayList<PatrolReportPicModel>>()
        val picMapingMap = hashMapOf<String, ArrayList<PatrolReportPicModel>>()
        // Groups rectify capture pictures and regulation pictures by item id. Both kinds are also
        // registered in picUploadMap. Regulation pictures are skipped when customizedConfig is
        // true.
        parseUploadPic(draftModel?.detail?.mapping, picRectifyMap, picUploadMap)
        if (customizedConfig.value != true)
            parseUploadPic(draftModel?.detail?.detailRegulationMapping, picMapingMap, picUploadMap)
        return TemplatePatrolScoreModel(
            loadType,
            templateId,
            templateName,
            markStrategy,
            currentTemplate,
            currentNodeList,
            currentTaskId,
            draftModel?.id,
            draftModel?.name,
            picUploadMap,
            draftModel?.patrolType,
            isCustomizedConfig = customizedConfig.value ?: false,
            scoreHabit = draftModel?.detail?.scoreHabit,
            calculateRule = draftModel?.detail?.calculateRule
        ).apply {
            // The grouped pictures are handed to refreshDataMap, together with a true flag that
            // the other builders do not pass.
            refreshDataMap(picRectifyMap, picMapingMap, true)
        }
    }

    /**
     * 根据草稿编辑自定义巡检数据
     */
    fun buildCustomFromDraft(loadType: Int, draftModel: PatrolReportUploadModel?): CustomPatrolScoreModel {
        // Person restoring follows the same rules as buildFromDraft. Regulation pictures are
        // skipped when the draft itself is a customized report.
        myNameMap.putAll(draftModel?.nameMap ?: emptyMap())
        val markStrategy = draftModel?.markStrategy ?: "UN_DEFINE"
        val currentTaskId = draftModel?.taskId
        if (TextUtils.isEmpty(currentTaskId)) {
            notifiers.addAll(draftModel?.handler?.split(",") ?: emptyList())
        } else {
            handlers.addAll(draftModel?.handler?.split(",") ?: emptyList())
            //任务模板上报需要取上次上报的通知人（如果不为空）
            val tempNotifier = draftModel?.detail?.notifierDraft
            if (tempNotifier.isNullOrEmpty()) {
                notifiers.addAll(handlers)
            } else {
                notifiers.addAll(tempNotifier)
            }
        }
        draftModel?.rectifyPerson?.apply {
            rectifiers.addAll(this.split(","))
        }
        draftModel?.assignRectifyPersons?.apply {
            if (isNotEmpty()) {
                assignRectifiers.clear()
                assignRectifiers.addAll(this)
            }
        }
        dutyPersons.clear()
        draftModel?.detail?.allDutyPersons?.apply {
            dutyPersons.addAll(this.split(","))
        }
        //整改抓拍图
        val picRectifyMap = hashMapOf<String, ArrayList<PatrolReportPicModel>>()
        val picMapingMap = hashMapOf<String, ArrayList<PatrolReportPicModel>>()
        parseUploadPic(draftModel?.detail?.mapping, picRectifyMap, picUploadMap)
        if (draftModel?.customizedReport != true)
            parseUploadPic(draftModel?.detail?.detailRegulationMapping, picMapingMap, picUploadMap)
        // Each draft node becomes one display item with its values copied from node.context.
        val list = arrayListOf<PatrolScoreListItem>()
        draftModel?.detail?.nodes?.apply {
            for (node in this.iterator()) {
                val item = PatrolScoreListItem().apply {
                    parentId = node.context?.parentId
                    patrolScoreName = node.context?.name
                    templateNodeId = node.context?.id
                    rectifyThreshold = node.context?.rectifyThreshold ?: 0.0
                    this.markStrategy = markStrategy
                    totalScore = (node.context?.score ?: 0.0).toFloat()
                    realScore = node.context?.patrolScore ?: 0f
                    // All restored custom items get displayMode 2 and itemShow 14.
                    displayMode = 2
                    isCustomePatrol = true
                    standardPictures = node.context?.standardPictures
                    assignRectifyPerson = node.context?.assignRectifyPerson
                    // Result mapping: HAS_PROBLEM gives 1, NO_PROBLEM gives 2, NOT_APPLY gives 3,
                    // and NONE gives 0 with realScore overwritten to -10086f. Any other value
                    // leaves hasProblem at its default.
                    when (node.context?.reportRectifyResult) {
                        "HAS_PROBLEM" -> hasProblem = 1
                        "NO_PROBLEM" -> hasProblem = 2
                        "NONE" -> {
                            hasProblem = 0
                            realScore = -10086f
                        }

                        "NOT_APPLY" -> hasProblem = 3
                    }
                    itemShow = 14
                    // Capture pictures grouped under this node's id replace the item's
                    // captureList.
                    picRectifyMap.apply {
                        if (containsKey(templateNodeId)) {
                            captureList.clear()
                            captureList.addAll(this[templateNodeId] ?: emptyList())
                        }
                    }
                    comments = node.context?.remark
                    patrolStoreImage = patrolStoreImage
                    nodeScoreType = node.context?.nodeScoreType
                    relDutyPerson = node.context?.relDutyPerson
                    allowExceedLimit = node.context?.allowExceedLimit
                    applyClassificationId = node.context?.applyClassificationId
                    scoringRuleApplyScope = node.context?.scoringRuleApplyScope
                    dutyPerson = node.context?.dutyPerson
                    importance = node.context?.importance
                    // detailRegulations is set to a fresh list here so that convertRegulation has
                    // a list to append the child rules to.
                    detailRegulations = arrayListOf()
                    convertRegulation(node.context?.detailRegulations, this, picMapingMap)
                }
                list.add(item)
            }
        }
        return CustomPatrolScoreModel(
            loadType,
            markStrategy,
            currentTaskId,
            draftModel?.id,
            draftModel?.name,
            picUploadMap
        ).apply {
            // The restored items replace the model's list after construction.
            this.patrolScoreList = list
        }
    }

    /**
     * 根据模板草稿信息，编辑自定义巡检数据
     */
    fun buildCustomizedTemplateFromDraft(
        loadType: Int,
        draftModel: PatrolReportUploadModel?,
        templateList: ArrayList<PatrolTemplateModel>
    ): HashMap<String, TemplatePatrolScoreModel> {
        // Builds one customized model per template and keeps the templates' order. Every template
        // must have a non-null id, or the !! throws.
        val templateVmList = linkedMapOf<String, TemplatePatrolScoreModel>()
        for (template in templateList.iterator()) {
            templateVmList[template.id!!] =
                buildCustomizedFromNew(loadType, template.id, template.name, template)
        }
        val nodes = arrayListOf<PatrolTemplateNode>()
        draftModel?.customizedDetail?.customizedNodes?.apply {
            nodes.addAll(this)
        }
        //回显图片
        val mapingMap = hashMapOf<String, ArrayList<PatrolReportPicModel>>()
        val maping = draftModel?.customizedDetail?.mapping
        // Same grouping as parseUploadPic. These pictures are also recorded in picCustomizedMap,
        // so customized pictures can be told apart inside the shared picUploadMap.
        maping?.forEach { item ->
            if (mapingMap.contains(item.itemId).not()) {
                mapingMap[item.itemId ?: ""] = arrayListOf()
            }
            val uploadModel = PatrolReportPicModel().apply {
                uuid = UUID.randomUUID().toString()
                imgUrl = item.imagePath ?: ""
                nodeId = item.itemId
                imgUploadKey = item.key ?: ""
                mediaType = item.mediaType
                videoPath = item.videoPath
            }
            picUploadMap[uploadModel.uuid] = uploadModel
            picCustomizedMap[uploadModel.uuid] = uploadModel
            mapingMap[item.itemId]?.add(uploadModel)
        }
        // 将草稿信息转成查看item
        for (node in nodes.iterator()) {
            val item = PatrolScoreListItem().apply {
                parentId = node.context?.parentId
                patrolScoreName = node.context?.name
                templateNodeId = node.context?.id
                rectifyThreshold = node.context?.rectifyThreshold ?: 0.0
                markStrategy = "NEGATIVE_SCORE"
                totalScore = (node.context?.score ?: 0.0).toFloat()
                // The draft's patrolScore is turned into a deduction and clamped at zero. For
                // example, score 10 with patrolScore 3 gives realScore 7, while patrolScore 12
                // gives 0. A NONE result later overwrites it with -10086f.
                realScore = node.context?.patrolScore ?: 0f
                realScore = if (((totalScore - realScore) > 0)) {
                    totalScore - realScore
                } else {
                    0f
                }
                displayMode = 2
                isCustomePatrol = true
                templateId = node.context?.templateId
                assignRectifyPerson = node.context?.assignRectifyPerson
                when (node.context?.reportRectifyResult) {
                    "HAS_PROBLEM" -> hasProblem = 1
                    "NO_PROBLEM" -> hasProblem = 2
                    "NONE" -> {
                        hasProblem = 0
                        realScore = -10086f
                    }

                    "NOT_APPLY" -> hasProblem = 3
                }
                itemShow = 14
                mapingMap.apply {
                    if (containsKey(templateNodeId)) {
                        captureList.clear()
                        captureList.addAll(this[templateNodeId] ?: emptyList())
                    }
                }
                comments = node.context?.remark
            }
            //放入对应子模板的扣分项
            if (templateVmList.containsKey(node.context?.templateId)) {
                templateVmList[node.context?.templateId]?.patrolScoreList?.add(item)
            }
        }
        return templateVmList
    }

    /**
     * Always returns all seven keys in the companion's order. Each item holds the label and the
     * stored value, which may be null.
     */
    fun buildAddInfoMap(additionInfo: AdditionInfo): LinkedHashMap<String, AdditionInfoItem> {
        val linkedHashMap = linkedMapOf<String, AdditionInfoItem>()
            .apply {
                put(DUTY_MANAGER, AdditionInfoItem(DUTY_MANAGER, additionInfo.dutyManager))
                put(DUTY_STAFF_NUM, AdditionInfoItem(DUTY_STAFF_NUM, additionInfo.dutyStaffNum))
                put(TODAY_AOP, AdditionInfoItem(TODAY_AOP, additionInfo.todayAop))
                put(STORE_MANAGER, AdditionInfoItem(STORE_MANAGER, additionInfo.storeManager))
                put(OUTSIDE, AdditionInfoItem(OUTSIDE, additionInfo.outside))
                put(INSIDE, AdditionInfoItem(INSIDE, additionInfo.inside))
                put(
                    OPERATION_MANAGER,
                    AdditionInfoItem(OPERATION_MANAGER, additionInfo.operationManager)
                )
            }
        return linkedHashMap
    }

    /**
     * A draft without additionInfo still yields the seven items, built from an empty AdditionInfo.
     */
    fun buildAddInfoMapFromDraft(draftModel: PatrolReportUploadModel?): LinkedHashMap<String, AdditionInfoItem> {
        val additionInfo =
            draftModel?.additionInfo ?: AdditionInfo()
        return buildAddInfoMap(additionInfo)
    }

    /**
     * Only retargets an existing patrolScoreModel to the draft's ids and load type. It does
     * nothing when the draft is null and cannot create a model.
     */
    fun updateScoreModelFromDraft(draftModel: PatrolReportUploadModel?, loadType: Int) {
        draftModel?.apply {
            patrolScoreModel?.loadType = loadType
            patrolScoreModel?.draftId = draftModel.id
            patrolScoreModel?.draftName = draftModel.name
            patrolScoreModel?.currentTaskId = draftModel.taskId
        }
    }

    /**
     * Appends one child item per regulation to currentScoreItem.detailRegulations. Each child
     * inherits the parent's exceed-limit flag, store image, rectify threshold and mark strategy.
     * If the parent's list is null, nothing is appended.
     */
    private fun convertRegulation(
        detailRegulations: List<PatrolScoreRegulation>?,
        currentScoreItem: PatrolScoreListItem,
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null
    ) {
        val picMapingMap = picMap ?: emptyMap()
        detailRegulations?.apply {
            for (regulation in iterator()) {
                val item = PatrolScoreListItem().apply {
                    isRule = true
                    // A NONE result gets -10086f, the same value buildCustomFromDraft uses for
                    // nodes. Otherwise a missing patrolScore becomes 0.
                    realScore = if (regulation.reportRectifyResult == "NONE") {
                        -10086f
                    } else {
                        regulation.patrolScore ?: 0f
                    }
                    allowExceedLimit = currentScoreItem.allowExceedLimit
                    patrolStoreImage = currentScoreItem.patrolStoreImage
                    templateNodeId = regulation.id
                    parentId = regulation.nodeId
                    patrolScoreName = regulation.name
                    comments = regulation.remark
                    totalScore = regulation.score ?: 0f
                    rectifyThreshold = currentScoreItem.rectifyThreshold
                    markStrategy = currentScoreItem.markStrategy
                    displayMode = 2
                    // Unlike the node mapping, unknown or NONE results explicitly become 0 here.
                    hasProblem = when (regulation.reportRectifyResult) {
                        "HAS_PROBLEM" -> 1
                        "NO_PROBLEM" -> 2
                        "NOT_APPLY" -> 3
                        else -> 0
                    }
                    if (picMapingMap.containsKey(regulation.id)) {
                        captureList.addAll(picMapingMap[regulation.id] ?: emptyList())
                    }
                }
                currentScoreItem.detailRegulations?.add(item)
            }
        }
    }

    /**
     * 重新计算所有扣分项的得分
     */
    fun refreshScore() {
        // Every aggregate is zeroed first, so repeated calls do not add onto stale values.
        currentScore = 0f
        notApplyScore = 0f
        customizedScore = 0f
        totalScore = 0f
        finalScore = 0f
        // The main model is refreshed before its totals are read. Its totalScore and notApplyScore
        // alone set the scale, while the customized models add only deductions.
        patrolScoreModel?.refreshScore()
        totalScore = patrolScoreModel?.totalScore ?: 0f
        notApplyScore = patrolScoreModel?.notApplyScore ?: 0f
        patrolScoreVmList.values.forEach { scoreModel ->
            scoreModel.refreshScore()
        }
        currentScore += (patrolScoreModel?.currentScore ?: 0f)
        patrolScoreVmList.values.forEach { scoreModel ->
            customizedScore += scoreModel.customizedScore
        }
        if (totalScore > notApplyScore) {
            // The current score is scaled to the applicable part and then reduced by the
            // customized deductions. For example, total 100, not-applicable 20, current 60 and
            // customized 5 give 60/80*100-5 = 70. A negative result is clamped to 0.
            finalScore = currentScore / (totalScore - notApplyScore) * totalScore - customizedScore
            if (finalScore < 0) {
                finalScore = 0f
            }
        } else {
            finalScore = 0f
        }
    }

    fun checkPatrolComplete(): Boolean {
        // A missing main model counts as complete. Because of &&, once a model fails, the checks
        // of the remaining customized models are not run.
        var canCommit = patrolScoreModel?.checkPatrolComplete() ?: true
        patrolScoreVmList.values.forEach { scoreModel ->
            canCommit = canCommit && scoreModel.checkPatrolComplete()
        }
        return canCommit
    }

    fun checkAllNotApply(): Boolean {
        // Only the main model is checked, and a missing model counts as not all-not-applicable.
        return patrolScoreModel?.checkAllNotApply()?:false
    }

    // 检查图片是否上传完整
    fun checkUploadImage(): Boolean {
        return patrolScoreModel?.checkUploadImage()?:false
    }

    /**
     * 检查扣分项是否已选责任人
     * @return true 全部选择 false 未全部选择
     */
    fun checkDutyPerson(context: Context): Boolean {
        // Only main-model items with relDutyPerson true are checked. The first failure shows a
        // toast and returns false.
        patrolScoreModel?.patrolScoreList?.apply {
            for (scoreItem in iterator()) {
                if (scoreItem.relDutyPerson == true) {
                    // A problem item needs its own duty person. Any other result passes if either
                    // the item or the report-wide dutyPersons list names someone.
                    if (scoreItem.scoreRectifyResult == "HAS_PROBLEM") {
                        if (TextUtils.isEmpty(scoreItem.dutyPerson)) {
                            koToast(context, context.getString(R.string.str_deduct_duty_person_select_tip))
                            return false
                        }
                    } else {
                        if (dutyPersons.isEmpty() && TextUtils.isEmpty(scoreItem.dutyPerson)) {
                            koToast(context, context.getString(R.string.str_no_patrol_duty_person_tip))
                            return false
                        }
                    }
                }
            }
        }
        return true
    }

    // 检查是否全都选择了不适用
    fun checkAllSelfCheckNotApply(): Boolean {
        return patrolScoreModel?.checkAllSelfCheckNotApply() ?: false
    }

    // 检查自检是否完成
    fun checkSelfCheckComplete(): Boolean {
        return patrolScoreModel?.checkSelfCheckComplete() ?: true
    }

    // 检查巡检单是否修改了
    fun checkModify(): Boolean {
        // Because of ||, once a change is found, checkModify is not called on the remaining
        // models.
        var hasModify = patrolScoreModel?.checkModify() ?: false
        patrolScoreVmList.values.forEach { scoreModel ->
            hasModify = hasModify || scoreModel.checkModify()
        }
        return hasModify
    }

    /**
     * Gathers the problem items of all models, checked against assignRectifiers. It may then
     * rewrite assignRectifiers and clear the default rectifiers, so callers get back the list
     * after these side effects.
     */
    fun checkRectify(context: Context): List<PatrolScoreListItem> {
        val problemItemList = arrayListOf<PatrolScoreListItem>()
        val problemItems = patrolScoreModel?.checkRectify(assignRectifiers) ?: emptyList()
        problemItemList.addAll(problemItems)
        var hasNoAssignRectifier = patrolScoreModel?.hasNoAssignRectifier ?: false
        var showAutoDeleteRectifier = patrolScoreModel?.showAutoDeleteRectifier ?: false
        patrolScoreVmList.values.forEach { scoreModel ->
            problemItemList.addAll(scoreModel.checkRectify(assignRectifiers))
            hasNoAssignRectifier = hasNoAssignRectifier || scoreModel.hasNoAssignRectifier
            showAutoDeleteRectifier = showAutoDeleteRectifier || scoreModel.showAutoDeleteRectifier
        }
        //自动删除了指派的整改人时，重新收集指派的整改人
        if (showAutoDeleteRectifier) {
            assignRectifiers.clear()
            assignRectifiers.addAll(getAssignRectifier())
            koToast(context, context.getString(R.string.str_auto_del_assign_rectifier))
        }
        //自动删除默认的整改人
        if (rectifiers.isNotEmpty()) {
            // Default rectifiers are cleared when there are no problem items or when no model sets
            // hasNoAssignRectifier. The toast appears only in the second case when problem items
            // exist.
            if (problemItemList.isEmpty() || !hasNoAssignRectifier) {
                rectifiers.clear()
            }
            if (problemItemList.isNotEmpty() && !hasNoAssignRectifier) {
                koToast(context, context.getString(R.string.str_auto_del_default_rectifier))
            }
        }
        return problemItemList
    }

    /**
     * Returns true when some problem item has no assigned rectifier and there is no default
     * rectifier to fall back on. An empty list gives false.
     */
    fun checkNoAssignRectifier(problemItemList: List<PatrolScoreListItem>): Boolean {
        for (problemItem in problemItemList.iterator()) {
            if (problemItem.assignRectifyPerson == null && rectifiers.isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Clears the rectifier from matching items in the main model and every customized model.
     * assignRectifiers itself is left unchanged.
     */
    fun deleteAssignRectifier(rectifier: String) {
        patrolScoreModel?.patrolScoreList?.apply {
            forEach { scoreItem ->
                if (scoreItem.assignRectifyPerson == rectifier) {
                    scoreItem.assignRectifyPerson = null
                }
            }
        }
        patrolScoreVmList.values.forEach { scoreModel ->
            scoreModel.patrolScoreList?.forEach { scoreItem ->
                if (scoreItem.assignRectifyPerson == rectifier) {
                    scoreItem.assignRectifyPerson = null
                }
            }
        }
    }

    /**
     * Collects distinct assigned rectifiers, main model first and then each customized model in
     * order. The local list hides the field of the same name.
     */
    fun getAssignRectifier(): ArrayList<String> {
        val assignRectifiers = arrayListOf<String>()
        patrolScoreModel?.patrolScoreList?.apply {
            forEach { scoreItem ->
                scoreItem.assignRectifyPerson?.apply {
                    if (assignRectifiers.contains(this).not()) {
                        assignRectifiers.add(this)
                    }
                }
            }
        }
        patrolScoreVmList.values.forEach { scoreModel ->
            scoreModel.patrolScoreList?.forEach { scoreItem ->
                scoreItem.assignRectifyPerson?.apply {
                    if (assignRectifiers.contains(this).not()) {
                        assignRectifiers.add(this)
                    }
                }
            }
        }
        return assignRectifiers
    }

    fun buildDraft(
        uploadType: String = PatrolUploadConstant.COMMITTED,
        body: PatrolReportUploadModel
    ) {
        // Inside apply, currentTaskId, patrolType and patrolScoreList refer to the score model.
        // Everything written to body after the nested buildDraft call comes later than that call's
        // own writes.
        patrolScoreModel?.apply {
            buildDraft(uploadType, body)
            // Task drafts and self-check drafts keep the task's handlers and save notifiers
            // separately. Other uploads send the notifiers as handler, which buildFromDraft reads
            // back the same way.
            if (currentTaskId.isNullOrEmpty().not()
                && (uploadType == PatrolUploadConstant.UNCOMMITTED || uploadType == PatrolUploadConstant.SELF_CHECKING)
            ) {
                //任务模板草稿和自检草稿回传任务原始的handlers及notifierDraft
                if (handlers.isNotEmpty()) {
                    body.handler = StringUtil.join(handlers, ",");
                }
                if (notifiers.isNotEmpty()) {
                    body.detail?.notifierDraft = notifiers;
                }
            } else if (notifiers.isNotEmpty()) {
                //其他情况handler取notifiers当前的值
                body.handler = StringUtil.join(notifiers, ",");
            }
            // Self-check reports are tagged V2, and all others V3.
            if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
                body.ver = "V2"
            } else {
                body.ver = "V3"
            }
            if (rectifiers.isNotEmpty()) {
                body.rectifyPerson = StringUtil.join(rectifiers, ",");
            }
            // Assigned rectifiers are sent only when the process inspection setting is on.
            if (PatrolProcessManager.getProcessInspectionCommon()) {
                body.assignRectifyPersons = assignRectifiers
            }
            // noDutyPersons lists duty persons not named by any item. For example, dutyPersons
            // a,b,c with an item dutyPerson of a,b leaves c.
            val noDutyPersons = arrayListOf<String>()
            noDutyPersons.addAll(dutyPersons)
            patrolScoreList?.forEach { scoreItem ->
                noDutyPersons.removeAll(scoreItem.dutyPerson?.split(",") ?: emptyList())
            }
            if (dutyPersons.isNotEmpty()) {
                body.detail?.allDutyPersons = dutyPersons.joinToString(",")
            }
            if (noDutyPersons.isNotEmpty()) {
                body.detail?.noDutyPersons = noDutyPersons.joinToString(",")
            }

            body.storeId = storeId

            // Self-check reports carry no duration. Others measure from patrolStartTime, truncated
            // to Int milliseconds.
            if (patrolType != PatrolTaskSubType.SELF_CHECK.name) {
                body.duration = (System.currentTimeMillis() - patrolStartTime).toInt()
            }
        }
    }

    /**
     * Collects the detail nodes and picture mappings of every customized model, in map order, into
     * one CustomizedDetail that replaces any existing one on body.
     */
    fun buildcustomizedDetail(
        uploadType: String = PatrolUploadConstant.COMMITTED,
        body: PatrolReportUploadModel
    ) {
        val list = patrolScoreVmList.values
        val customizedNodes = arrayListOf<PatrolTemplateNode>()
        val customizedMap = arrayListOf<MappinItem>()
        list.forEach {
            customizedNodes.addAll(it.getDetailNodes(uploadType))
            customizedMap.addAll(it.getDetailMapping(uploadType))
        }
        body.customizedDetail = CustomizedDetail().apply {
            this.customizedNodes = customizedNodes
            this.mapping = customizedMap
        }
    }

    /**
     * Any key missing from additionInfoItemMap leaves the matching AdditionInfo field null.
     */
    fun buildAdditionInfo(body: PatrolReportUploadModel) {
        body.additionInfo = AdditionInfo().apply {
            dutyManager = additionInfoItemMap[DUTY_MANAGER]?.content
            dutyStaffNum = additionInfoItemMap[DUTY_STAFF_NUM]?.content
            todayAop = additionInfoItemMap[TODAY_AOP]?.content
            storeManager = additionInfoItemMap[STORE_MANAGER]?.content
            outside = additionInfoItemMap[OUTSIDE]?.content
            inside = additionInfoItemMap[INSIDE]?.content
            operationManager = additionInfoItemMap[OPERATION_MANAGER]?.content
        }
    }

    /**
     * Returns the key of the first item with empty content, in the map's iteration order. Returns
     * null when all items are filled or the map is empty.
     */
    fun getIncompleteAdditionInfo(): String? {
        for (item in additionInfoItemMap.entries) {
            if (TextUtils.isEmpty(item.value.content)) {
                return item.key
            }
        }
        return null
    }

    fun initRectifyPersonIdFirstIn(loadType: Int) {
        when (loadType) {
            // These load types add no default rectifier.
            2, 3, 7, 53, 57 -> {
                // 这些加载类型不设置默认整改人
            }

            else -> {
                if (isProcessPatrol) {
                    return
                }
                // The store manager becomes a default rectifier only when a store is set and the
                // contact has a non-empty nickname. The contains check stops duplicates.
                val managerId = currentStore?.storeManagerId
                managerId?.apply {
                    val contactModel = DataManager.getInstance().findContactByUUid(this)
                    val nickname = contactModel.nickname ?: ""
                    if (!TextUtils.isEmpty(nickname)) {
                        if (!rectifiers.contains(this)) {
                            rectifiers.add(this)
                        }
                        myNameMap[this] = nickname
                    }
                }
            }
        }
    }

    /**
     * Each mapping entry becomes a picture model with a fresh random uuid. It is registered in
     * picUploadMap and appended under its item id, so the same draft parsed twice yields distinct
     * uuids.
     */
    private fun parseUploadPic(
        mapping: List<MappinItem>?,
        picMapingMap: HashMap<String, ArrayList<PatrolReportPicModel>>,
        picUploadMap: HashMap<String, PatrolReportPicModel>
    ) {
        //回显图片
        mapping?.forEach { item ->
            if (picMapingMap.contains(item.itemId).not()) {
                picMapingMap[item.itemId ?: ""] = arrayListOf()
            }
            val uploadModel = PatrolReportPicModel().apply {
                uuid = UUID.randomUUID().toString()
                imgUrl = item.imagePath ?: ""
                nodeId = item.itemId
                imgUploadKey = item.key ?: ""
                mediaType = item.mediaType
                videoPath = item.videoPath
            }
            picUploadMap[uploadModel.uuid] = uploadModel
            picMapingMap[item.itemId]?.add(uploadModel)
        }
    }
}
