/*
 * Holds the scoring state for a template-based store patrol. The template's flat node list becomes
 * score items keyed by node id, and those items are later turned back into report nodes, media
 * mappings and an upload body. refreshDataMap must run first: it fills totalScoreHashMap and
 * totalNodeMap, expands detail regulations into rule items, and rebuilds patrolScoreList.
 * buildDraft goes through buildDetail, which first pushes each item's completion up the node tree
 * with refreshTemplateState and changeState. It then picks node and mapping builders by mark
 * strategy and the customized-config flag. checkRectify reads the same patrolScoreList to decide
 * which items need a rectifier.
 */
package com.norbetro.online.model.patrol

import android.text.TextUtils
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.patrol.prepareNegativeScore
import com.norbetro.online.util.patrol.prepareScore

class TemplatePatrolScoreModel @JvmOverloads constructor(
    loadType: Int,  // 从哪里加载的数据
    var templateId: String?,  // 巡店模板ID
    var templateName: String?,  // 巡店模板名字
    markStrategy: String? = "UN_DEFINE",  // 记分策略
    var currentTemplate: PatrolTemplateModel? = null,
    currentNodeList: List<PatrolTemplateNode>? = null,
    currentTaskId: String? = null,
    draftId: String? = null,
    draftName: String? = null,
    picUploadMap: HashMap<String, PatrolReportPicModel>? = null,
    patrolType: String? = null,
    var isCustomizedConfig: Boolean = false,
    var scoreHabit: String? = null,
    var calculateRule: List<String>? = null
) : BasePatrolScoreModel(
    loadType, markStrategy, currentTaskId, draftId, draftName, picUploadMap, patrolType
) {

    /**
     * This is the model's own list, filled only in init from the constructor argument of the same
     * name. Later changes to the caller's list are not reflected here.
     */
    var currentNodeList = ArrayList<PatrolTemplateNode>()

    init {
        // Inside init the name refers to the constructor parameter, not the property, so this
        // copies any passed nodes into the property above.
        currentNodeList?.let {
            this.currentNodeList.addAll(it)
        }
    }

    /**
     * Rebuilds all per-node state from currentNodeList. picMap gives captured media by node id,
     * regulationMappingMap gives the same by regulation id, and fromDraft picks whether scoreHabit
     * comes from the template or from this model. With an empty node list it returns at once,
     * leaving the earlier maps and patrolScoreList as they were.
     */
    fun refreshDataMap(
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null,
        regulationMappingMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null,
        fromDraft: Boolean = false,
    ) {
        if (currentNodeList.isEmpty()) {
            return
        }
        val imgMap = picMap ?: mapOf()
        currentNodeList.forEach {
            // The state and both child sets are reset on every node so that changeState later
            // counts completion from zero instead of adding to stale sets.
            it.handleState = 0
            it.handldeChildrenSet.clear()
            it.currentDoingSet.clear()
            val isItem = it.context?.isItem
            // Only item nodes get a score item, except under NEGATIVE_SCORE, where every node,
            // group nodes included, gets one.
            if (isItem == true || markStrategy == "NEGATIVE_SCORE") {
                val scoreItem = PatrolScoreListItem()
                if (imgMap.containsKey(it.id)) {
                    imgMap[it.id]?.let { list ->
                        scoreItem.captureList.addAll(list)
                    }
                }
                val regulations = it.context?.detailRegulations
                scoreItem.standardPictures = it.context?.standardPictures
                // Self-check applicability defaults to true when the node context leaves it null.
                scoreItem.applyForSelfCheck = it.context?.applyForSelfCheck ?: true
                scoreItem.patrolType = this.patrolType
                scoreItem.parentId = it.parentId
                scoreItem.templateNodeId = it.id
                scoreItem.patrolScoreName = it.context?.name
                scoreItem.comments = it.context?.remark
                scoreItem.markStrategy =
                    if (markStrategy == null) "UN_DEFINE" else markStrategy
                scoreItem.rectifyThreshold = currentTemplate?.rectifyThreshold ?: 0.0
                scoreItem.totalScore = (it.context?.score ?: 0.0).toFloat()
                // Under a customized config these attributes and the detail regulations stay
                // unset; getDetailNodes then writes scores with prepareScore instead of
                // ReportHelper.
                if (!isCustomizedConfig) {
                    scoreItem.relDutyPerson = it.context?.relDutyPerson
                    scoreItem.scoreHabit =
                        if (!fromDraft) currentTemplate?.scoreHabit else this@TemplatePatrolScoreModel.scoreHabit
                    scoreItem.nodeScoreType = it.context?.nodeScoreType
                    scoreItem.patrolStoreImage = it.context?.patrolStoreImage
                    scoreItem.importance = it.context?.importance
                    scoreItem.allowExceedLimit = it.context?.allowExceedLimit
                    scoreItem.applyClassificationId = it.context?.applyClassificationId
                    scoreItem.scoringRuleApplyScope = it.context?.scoringRuleApplyScope
                    scoreItem.dutyPerson = it.context?.dutyPerson
                }
                // The assigned rectifier is carried over only for patrols that are not
                // self-checks.
                if (patrolType != PatrolTaskSubType.SELF_CHECK.name) {
                    scoreItem.assignRectifyPerson = it.context?.assignRectifyPerson
                }
                // realScore is restored only for draft load types; for other loads it keeps the
                // value PatrolScoreListItem starts with.
                if (this.isFromDraft()) {
                    if (it.context?.reportRectifyResult == "NONE") {
                        // -10086 表示未打分
                        scoreItem.realScore = -10086f
                    } else {
                        // Under the DEDUCT habit the stored patrolScore is the points taken off,
                        // so the shown score is total minus that; e.g. total 10 with patrolScore 3
                        // gives realScore 7.
                        if (markStrategy == "SCORE" && scoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                            scoreItem.realScore =
                                scoreItem.totalScore - (it.context?.patrolScore ?: 0f)
                        } else {
                            scoreItem.realScore = it.context?.patrolScore ?: 0f
                        }
                    }
                }
                scoreItem.displayMode = 2
                // Stored result to hasProblem code: 1 for HAS_PROBLEM, 2 for NO_PROBLEM, 3 for
                // NOT_APPLY, and 0 for NONE, null or anything else. getItemHandleState treats 0 as
                // not handled.
                scoreItem.hasProblem = when (it.context?.reportRectifyResult) {
                    "HAS_PROBLEM" -> {
                        1
                    }
                    "NO_PROBLEM" -> {
                        2
                    }
                    "NOT_APPLY" -> {
                        3
                    }
                    else -> {
                        0
                    }
                }
                // A node with a null id is keyed by the empty string, so several such nodes
                // replace one another here and in totalNodeMap.
                totalScoreHashMap[it.id ?: ""] = scoreItem
                if (!isCustomizedConfig) {
                    // The list must exist before convertRegulation runs, because its append is
                    // null-safe and would otherwise drop every regulation.
                    scoreItem.detailRegulations = ArrayList()
                    convertRegulation(regulations, scoreItem, regulationMappingMap)
                }
            }
            // Every node, scored or not, is registered here because changeState looks parents up
            // by id in this map.
            totalNodeMap[it.id ?: ""] = it
        }
        // Runs last so patrolScoreList is rebuilt from the score items just stored.
        refreshAllGrade()
    }

    /**
     * Turns each regulation of one scored node into a rule item (isRule true) and appends it to
     * that node's detailRegulations. Each rule item copies the parent's habit, threshold, strategy
     * and media flags. Captures come from picMap by regulation id.
     */
    private fun convertRegulation(
        detailRegulations: List<PatrolScoreRegulation>?,
        currentScoreItem: PatrolScoreListItem,
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null,
    ) {
        val imgMap = picMap ?: mapOf()
        detailRegulations?.forEach {
            val scoreRegulation = PatrolScoreListItem()
            scoreRegulation.isRule = true
            scoreRegulation.scoreHabit = currentScoreItem.scoreHabit
            scoreRegulation.allowExceedLimit = currentScoreItem.allowExceedLimit
            scoreRegulation.patrolStoreImage = currentScoreItem.patrolStoreImage
            scoreRegulation.templateNodeId = it.id
            scoreRegulation.parentId = it.nodeId
            scoreRegulation.patrolScoreName = it.name
            scoreRegulation.comments = it.remark
            scoreRegulation.totalScore = it.score ?: 0f
            scoreRegulation.rectifyThreshold = currentScoreItem.rectifyThreshold
            scoreRegulation.markStrategy = currentScoreItem.markStrategy
            scoreRegulation.displayMode = 2
            // Unlike node items, regulation scores are restored for every load type, using the
            // same -10086 marker for NONE and the same deduct conversion.
            if (it.reportRectifyResult == "NONE") {
                scoreRegulation.realScore = -10086f
            } else {
                // The condition mixes this model's markStrategy with the parent item's habit; both
                // must match for total-minus-deducted to apply.
                if (markStrategy == "SCORE" && currentScoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                    scoreRegulation.realScore = scoreRegulation.totalScore - (it.patrolScore ?: 0f)
                } else {
                    scoreRegulation.realScore = it.patrolScore ?: 0f
                }
            }
            scoreRegulation.hasProblem = when (it.reportRectifyResult) {
                "HAS_PROBLEM" -> {
                    1
                }
                "NO_PROBLEM" -> {
                    2
                }
                "NOT_APPLY" -> {
                    3
                }
                else -> {
                    0
                }
            }
            val id = it.id
            if (imgMap.containsKey(id)) {
                imgMap[id]?.let { list ->
                    scoreRegulation.captureList.addAll(list)
                }
            }
            currentScoreItem.detailRegulations?.add(scoreRegulation)
            val nodeScoreType = currentScoreItem.nodeScoreType
            // Only under DETAIL_RULES_SUM is a regulation stored in totalScoreHashMap under its
            // own id. That makes it count in refreshTemplateState and appear in
            // setTemplateDetailsMapping's rule mapping.
            if (nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                totalScoreHashMap[it.id ?: ""] = scoreRegulation
            }
        }
    }

    /**
     * Returns the patrolScoreList items whose effective result is HAS_PROBLEM. It sets
     * hasNoAssignRectifier if any of them has no rectifier. It removes rectifiers from all other
     * items and sets showAutoDeleteRectifier when it removes one.
     */
    override fun checkRectify(assignRectifiers: ArrayList<String>): List<PatrolScoreListItem> {
        val rectifyNodes = mutableListOf<PatrolScoreListItem>()
        hasNoAssignRectifier = false
        showAutoDeleteRectifier = false
        patrolScoreList.forEach { item ->
            val detailRegulations = item.detailRegulations
            // For DETAIL_RULES_SUM items with regulations the result is aggregated: any
            // HAS_PROBLEM wins, else any NO_PROBLEM, else NOT_APPLY, even when every result is
            // null. e.g. [NO_PROBLEM, HAS_PROBLEM] gives HAS_PROBLEM.
            val itemRectifyResult =
                if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !detailRegulations.isNullOrEmpty()) {
                    val rectifyResults = detailRegulations.map {
                        // A regulation under DEDUCTION reads its deduct result; under any other
                        // strategy it reads its scoring result.
                        if (it.markStrategy == "DEDUCTION") {
                            it.deductRectifyResult
                        } else {
                            it.scoringRectifyResult
                        }
                    }
                    if (rectifyResults.contains("HAS_PROBLEM")) {
                        "HAS_PROBLEM"
                    } else {
                        if (rectifyResults.contains("NO_PROBLEM")) {
                            "NO_PROBLEM"
                        } else {
                            "NOT_APPLY"
                        }
                    }
                } else {
                    // Other items read the result field for their own strategy, falling back to
                    // the scoring result.
                    when (item.markStrategy) {
                        "NEGATIVE_SCORE" -> {
                            item.negativeScoreRectifyResult
                        }
                        "DEDUCTION" -> {
                            item.deductRectifyResult
                        }
                        else -> {
                            item.scoringRectifyResult
                        }
                    }
                }
            if (itemRectifyResult == "HAS_PROBLEM") {
                rectifyNodes += item
                if (item.assignRectifyPerson == null) {
                    hasNoAssignRectifier = true
                }
            } else {
                // The item's rectifier is dropped whenever its result is not HAS_PROBLEM, null
                // result included; the flag records that at least one was dropped.
                if (item.assignRectifyPerson != null) {
                    item.assignRectifyPerson = null
                    showAutoDeleteRectifier = true
                }
            }
        }
        return rectifyNodes
    }

    // 数据来自草稿的加载类型
    private fun isFromDraft() = loadType == 2
            || loadType == 3
            || loadType == 53

    override fun isCustom(): Boolean {
        return false
    }

    /**
     * Fills the body by loadType. 0 sets only the detail, 1 adds the task id, and 2 and 3 add the
     * draft name, id and task id, with null replaced by empty strings. Any other type, draft type
     * 53 included, gets no detail. The fields after the when are set for every type.
     */
    override fun buildDraft(
        uploadType: String, body: PatrolReportUploadModel
    ): PatrolReportUploadModel {
        when (loadType) {
            0 -> {
                body.detail = buildDetail(uploadType)
            }
            1 -> {
                body.taskId = currentTaskId
                body.detail = buildDetail(uploadType)
            }
            2, 3 -> {
                body.name = draftName
                body.id = draftId ?: ""
                body.patrolSubType = "PATROL_TEMPLATE"
                body.taskId = currentTaskId ?: ""
                body.detail = buildDetail(uploadType)
            }
        }
        // Set here for every load type, not only for drafts.
        body.patrolSubType =
            "PATROL_TEMPLATE"
        body.markStrategy = markStrategy
        body.status = uploadType
        // Self-check patrols keep their own type; every other patrol is uploaded as PATROL_LIVE.
        if (patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            body.patrolType = patrolType
        } else {
            body.patrolType = PatrolUploadConstant.PATROL_LIVE
        }
        // uuid copies id, which for load types 0 and 1 is whatever the caller put in the body.
        body.uuid = body.id
        return body
    }

    /**
     * Writes scores back into the template nodes and returns only root nodes, those with a null or
     * empty parentId. Under NEGATIVE_SCORE it instead returns a flat list of new nodes, one per
     * score item.
     */
    override fun getDetailNodes(uploadType: String): ArrayList<PatrolTemplateNode> {
        val currentNode = hashSetOf<String>()
        if (markStrategy == "NEGATIVE_SCORE") {
            return getCustomizedNodes(uploadType)
        } else {
            // Customized configs write each node's score straight from its score item; the other
            // path hands the whole map to ReportHelper, split by whether the upload is
            // uncommitted.
            if (isCustomizedConfig) {
                currentNodeList.forEach { node ->
                    val id = node.id
                    if (totalScoreHashMap.containsKey(id)) {
                        val scoreItem = totalScoreHashMap[id]
                        scoreItem?.let {
                            node.prepareScore(uploadType, currentTemplate?.rectifyThreshold, it)
                        }
                    }
                }
            } else {
                if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                    ReportHelper.buildUncommittedScoreNodes(totalScoreHashMap, currentNodeList)
                } else {
                    ReportHelper.buildCommittedScoreNodes(totalScoreHashMap, currentNodeList)
                }
            }
        }
        val retList = arrayListOf<PatrolTemplateNode>()
        currentNodeList.forEach {
            if (TextUtils.isEmpty(it.parentId)) {
                retList += it
            }
            if (currentNode.contains(it.id)) {
                it.context?.selected = true
            }
        }
        return retList
    }

    /**
     * Ignores uploadType and always builds the flat mapping from patrolScoreList.
     */
    override fun getDetailMapping(uploadType: String): ArrayList<MappinItem> {
        return getCustomizedlMapping()
    }

    /**
     * Builds media mappings from every entry of totalScoreHashMap, putting rule items into
     * detailRegulationMapping and node items into mapping. A capture is mapped only once its uuid
     * has a record in picUploadMap; key, play path and media type come from that record.
     */
    private fun setTemplateDetailsMapping(detail: Detail) {
        val mapping = mutableListOf<MappinItem>()
        val detailRegulationMapping = mutableListOf<MappinItem>()

        totalScoreHashMap.forEach {
            val templateNodeId = it.value.templateNodeId
            it.value.captureList.forEach { picModel ->
                if (picUploadMap != null && picUploadMap!!.containsKey(picModel.uuid)) {
                    val mappingItem = MappinItem()
                    mappingItem.itemId = templateNodeId
                    val reportPictModel = picUploadMap!![picModel.uuid]
                    if (reportPictModel != null) {
                        mappingItem.key = reportPictModel.imgUploadKey
                        mappingItem.localPlayUrl = reportPictModel.videoPath
                        mappingItem.mediaType = reportPictModel.mediaType
                    }
                    if (it.value.isRule) {
                        detailRegulationMapping.add(mappingItem)
                    } else {
                        mapping.add(mappingItem)
                    }
                }
            }
        }
        detail.mapping = mapping
        detail.detailRegulationMapping = detailRegulationMapping
    }

    /**
     * Only patrolScoreList items are read, so regulation captures are never mapped here. Captures
     * with no upload record in picUploadMap are skipped.
     */
    private fun getCustomizedlMapping(): ArrayList<MappinItem> {
        val mapping = arrayListOf<MappinItem>()
        for (patrolScoreItem in patrolScoreList) {
            patrolScoreItem.captureList.forEach {
                if (picUploadMap != null && picUploadMap!!.containsKey(it.uuid)) {
                    val map = MappinItem()
                    map.itemId = patrolScoreItem.templateNodeId
                    picUploadMap!![it.uuid]?.let { uploadModel ->
                        map.key = uploadModel.imgUploadKey
                        map.localPlayUrl = uploadModel.videoPath
                        map.mediaType = uploadModel.mediaType
                    }
                    mapping.add(map)
                }
            }
        }
        return mapping
    }

    /**
     * Each score item becomes a standalone node filled by prepareNegativeScore, in patrolScoreList
     * order.
     */
    private fun getCustomizedNodes(uploadType: String): ArrayList<PatrolTemplateNode> {
        val nodes = arrayListOf<PatrolTemplateNode>()
        for (patrolScoreItem in patrolScoreList) {
            val node = PatrolTemplateNode()
            node.prepareNegativeScore(uploadType, patrolScoreItem)
            nodes.add(node)
        }
        return nodes
    }

    /**
     * Assembles the template detail for upload and returns an empty Detail when no template is
     * loaded.
     */
    private fun buildDetail(
        uploadType: String = PatrolUploadConstant.COMMITTED
    ): Detail {
        // Handle states must be propagated before getDetailNodes builds nodes from them.
        refreshTemplateState()
        val detail = Detail()
        if (currentTemplate == null)
            return Detail()
        if (markStrategy == "NEGATIVE_SCORE") {
            detail.mapping = getDetailMapping(uploadType)
        } else {
            setTemplateDetailsMapping(detail)
        }

        val nodes = getDetailNodes(uploadType)
        // Without a draft id the template's habit and calculation rule are used; with one, the
        // values held by this model are used.
        detail.scoreHabit =
            if (draftId == null) currentTemplate?.scoreHabit else this.scoreHabit
        detail.calculateRule =
            if (draftId == null) currentTemplate?.calculateRule else this.calculateRule
        detail.nodes = nodes
        detail.name = currentTemplate?.name
        detail.description = currentTemplate?.description
        detail.id = currentTemplate?.id
        detail.createdTime = currentTemplate?.createdTime!!
        detail.modifiedTime = currentTemplate?.modifiedTime!!
        detail.uuid = currentTemplate?.uuid
        detail.aggregateScore = currentTemplate?.aggregateScore
        detail.rectifyThreshold = currentTemplate?.rectifyThreshold
        return detail
    }

    /**
     * For each score item that counts as handled, marks it done in its parent's sets through
     * changeState, which propagates upward, and sets the node's own state to 1. Unhandled items
     * are left untouched.
     */
    fun refreshTemplateState() {
        totalScoreHashMap.forEach { (_, u) ->
            if (getItemHandleState(u) != 0) {
                val parentId = u.parentId ?: ""
                val templateNodeId = u.templateNodeId ?: ""
                changeState(parentId, templateNodeId, 1)
                val templateNode = totalNodeMap[u.templateNodeId]
                templateNode?.handleState = 1
            }
        }
    }

    /**
     * Returns 1 once an item has a result, otherwise 0. A SCORE item has one when realScore is not
     * -10086, and a DEDUCTION item when hasProblem is non-zero. Every other strategy,
     * NEGATIVE_SCORE included, always gives 0.
     */
    private fun getItemHandleState(scoreItem: PatrolScoreListItem): Int {
        return when (scoreItem.markStrategy) { // 根据记分策略不同分别给出不同的计算的方法
            "SCORE" -> { // 记分 - 根据当前的分数信息得到节点的操作状态
                if (scoreItem.realScore == -10086f) {
                    0
                } else {
                    1
                }
            }
            "DEDUCTION" -> { // 扣分 - 根据当前的扣分信息得到节点的操作状态
                if (scoreItem.hasProblem == 0) {
                    0
                } else {
                    1
                }
            }
            else -> {
                0
            }
        }
    }

    // typeDone: 1 完成, 2 进行中
    fun changeState(parentId: String, ChildrenId: String, typeDone: Int) {
        // Recursion ends when parentId is not a known node id, such as the empty string passed up
        // from a root.
        if (totalNodeMap.containsKey(parentId)) {
            val node =
                totalNodeMap[parentId]
            // Done moves the child from the in-progress set to the done set. In progress only adds
            // it to the in-progress set, so a child can sit in both.
            if (typeDone == 1) {
                if (node?.currentDoingSet?.contains(ChildrenId) == true) {
                    node.currentDoingSet.remove(ChildrenId)
                }
                node?.handldeChildrenSet?.add(ChildrenId)
            } else {
                node?.currentDoingSet?.add(ChildrenId)
            }
            val handleSize = node?.handldeChildrenSet?.size ?: 0
            // Any in-progress child makes the parent in progress, and the parent's id is reported
            // upward as in progress.
            if (!node?.currentDoingSet.isNullOrEmpty()) {
                node?.handleState = 2
                changeState(node?.parentId ?: "", ChildrenId = node?.id ?: "", 2)
            } else {
                val childrenSize = node?.children?.size ?: 0
                // Compares the count of distinct done ids with the children list size. e.g. 3 of 3
                // done sets the parent to 1 and reports it done, which moves it into the
                // grandparent's done set; 2 of 3 makes it 2.
                if (handleSize == childrenSize) { // 下面的子节点全部执行完成的时候执行
                    node?.handleState = 1
                    changeState(node?.parentId ?: "", ChildrenId = node?.id ?: "", 1)
                } else if (handleSize != 0 ||
                    handleSize == 0 && (!node?.currentDoingSet.isNullOrEmpty())) { // 上层父节点的状态变换为DOING的条件
                    node?.handleState = 2
                    changeState(node?.parentId ?: "", ChildrenId = node?.id ?: "", 2)
                } else if (handleSize == 0) {
                    node?.handleState = 0
                }
            }
        }
    }

    /**
     * Rebuilds patrolScoreList from item nodes only, grouped by context parentId (null counts as
     * ROOT), with groups in first-seen order. Items sharing a parent end up adjacent; e.g. A(p1),
     * B(p2), C(p1) gives A, C, B.
     */
    private fun refreshAllGrade() {
        val treeList = mutableListOf<MutableList<PatrolTemplateNode>>()
        val treeRoot = mutableMapOf<String, MutableList<PatrolTemplateNode>>()
        currentNodeList.forEach {
            val parentNodeId = it.context?.parentId ?: "ROOT"
            if (it.context?.isItem == true) {
                if (!treeRoot.containsKey(parentNodeId)) {
                    treeRoot[parentNodeId] = mutableListOf()
                    treeList += treeRoot[parentNodeId]!!
                }
                treeRoot[parentNodeId]!!.add(it)
            }
        }
        val realTList = mutableListOf<PatrolTemplateNode>()
        treeList.forEach {
            realTList.addAll(it)
        }
        patrolScoreList.clear()
        val ancestorIdsSet = hashSetOf<String>()
        realTList.forEach {
            val ancestorNamesSet = hashSetOf<String>()
            // The set goes to getAncestorNamesAndIds and then gets the item's own id before being
            // stored on the score item.
            val ancestorsNames = getAncestorNamesAndIds(it.parentId, "", ancestorNamesSet)
            ancestorNamesSet.add(it.id ?: "")
            // Item nodes without a score item are skipped and never appear in patrolScoreList.
            if (totalScoreHashMap.containsKey(it.id)) {
                val scoreItem = totalScoreHashMap[it.id]!!
                scoreItem.ancestorsNames = ancestorsNames
                scoreItem.ancestorsSet = ancestorNamesSet
                // True only for the first listed item under each parentId, which the grouping
                // above makes the head of its block.
                scoreItem.isFirstOfSameAncestor = !ancestorIdsSet.contains(it.parentId ?: "")
                ancestorIdsSet.add(it.parentId ?: "")
                patrolScoreList.add(scoreItem)
            }
        }
    }

}
