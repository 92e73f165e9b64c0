/*
 * Turns the custom patrol's scored items in patrolScoreList into a list of problem items and an
 * upload body. checkRectify works out each item's rectify result, collects the items with problems
 * and removes rectifiers from the rest, setting hasNoAssignRectifier and showAutoDeleteRectifier
 * as it goes. buildDraft fills id, task id and subtype according to loadType, then
 * buildCustomDetail attaches template nodes from getDetailNodes and media mappings from
 * setCustomMapping, both read from picUploadMap and patrolScoreList. getDetailMapping builds one
 * flat mapping list over top-level items, while setCustomMapping splits mappings between
 * summed-detail regulations and the other items.
 */
package com.norbetro.online.model.patrol

import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.Detail
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import java.util.UUID

/**
 * 自定义巡查评分
 */
class CustomPatrolScoreModel @JvmOverloads constructor(
    loadType: Int,
    markStrategy: String = "UN_DEFINE",
    currentTaskId: String? = null,
    draftId: String? = null, draftName: String? = null,
    picUploadMap: HashMap<String, PatrolReportPicModel>? = null
) : BasePatrolScoreModel(
    loadType, markStrategy, currentTaskId,
    draftId, draftName, picUploadMap
) {
    /**
     * Both flags are reset first so they describe only this pass, and the returned list keeps the
     * order of patrolScoreList.
     */
    override fun checkRectify(assignRectifiers: ArrayList<String>): List<PatrolScoreListItem> {
        val problemList = arrayListOf<PatrolScoreListItem>()
        hasNoAssignRectifier = false
        showAutoDeleteRectifier = false
        for (node in patrolScoreList) {
            val regulations = node.detailRegulations
            // A DETAIL_RULES_SUM item with regulations takes its result from its regulations; any
            // other item, or one whose regulations are null or empty, uses its own field chosen by
            // its markStrategy.
            val result = if (node.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name
                && regulations != null && regulations.isNotEmpty()
            ) {
                //检查是否有检查细项
                val rectifyResultList = ArrayList<String?>()
                // Each regulation adds the field that matches its own strategy,
                // deductRectifyResult for DEDUCTION and scoringRectifyResult otherwise; null
                // values are added too.
                regulations.forEach { regulation ->
                    if (regulation.markStrategy == "DEDUCTION")
                        rectifyResultList.add(regulation.deductRectifyResult)
                    else
                        rectifyResultList.add(regulation.scoringRectifyResult)
                }

                val isHaveProblem = rectifyResultList.contains("HAS_PROBLEM")
                val haveNoProblem = rectifyResultList.contains("NO_PROBLEM")
                // HAS_PROBLEM outranks NO_PROBLEM, which outranks everything else. For example,
                // [NO_PROBLEM, HAS_PROBLEM, null] gives HAS_PROBLEM and [null, NOT_APPLY] gives
                // NOT_APPLY.
                when {
                    isHaveProblem -> "HAS_PROBLEM"
                    haveNoProblem -> "NO_PROBLEM"
                    else -> "NOT_APPLY"
                }
            } else {
                if (node.markStrategy == "DEDUCTION")
                    node.deductRectifyResult
                else
                    node.scoringRectifyResult
            }
            // Only an exact HAS_PROBLEM counts, so a null result from the item's own field goes to
            // the removal branch.
            if (result == "HAS_PROBLEM") {
                problemList.add(node)
                //检查是否有人没有分配整改人
                if (node.assignRectifyPerson == null)
                    hasNoAssignRectifier = true
            } else {
                //检查是否有自动删除整改人
                if (node.assignRectifyPerson != null) {
                    // An item without a problem loses any assigned rectifier, and the flag records
                    // that at least one was removed.
                    node.assignRectifyPerson = null
                    showAutoDeleteRectifier = true
                }
            }
        }

        return problemList
    }

    /**
     * Builds one template node per top-level item, plus a lookup by template node id that holds
     * the items and their regulations, then hands both to ReportHelper according to uploadType.
     */
    override fun getDetailNodes(uploadType: String): ArrayList<PatrolTemplateNode> {
        val nodes = arrayListOf<PatrolTemplateNode>()
        val patrolScoreMap = HashMap<String, PatrolScoreListItem>()
        patrolScoreList.forEach {
            val node =
                PatrolTemplateNode().build(it.templateNodeId, it.nodeScoreType)
            nodes.add(node)

            // A null id falls back to one shared key, so items with null or duplicate ids replace
            // one another and the last one wins.
            val nodeId = it.templateNodeId ?: ""

            patrolScoreMap[nodeId] = it

            it.detailRegulations?.forEach { regulation ->
                val nodeId1 = regulation.templateNodeId ?: ""
                patrolScoreMap[nodeId1] = regulation
            }

            // The regulation stubs carry only the template node id, and they are attached only
            // when node.context is non-null.
            if (!it.detailRegulations.isNullOrEmpty()) {
                val detailDescRegulationList = arrayListOf<PatrolScoreRegulation>()
                it.detailRegulations?.forEach { rule ->
                    val regulation = PatrolScoreRegulation()
                    regulation.id = rule.templateNodeId
                    detailDescRegulationList.add(regulation)
                }
                node.context?.detailRegulations = detailDescRegulationList
            }
        }

        if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
            ReportHelper.buildUncommittedScoreNodes(patrolScoreMap, nodes)
        } else {
            ReportHelper.buildCommittedScoreNodes(patrolScoreMap, nodes)
        }

        return nodes
    }

    /**
     * Adds one MappinItem for each capture of a top-level item whose uuid is a key in
     * picUploadMap; captures belonging to regulations are not visited here.
     */
    override fun getDetailMapping(uploadType: String): ArrayList<MappinItem> {
        val mappinItemList = arrayListOf<MappinItem>()
        patrolScoreList.forEach { scoreItem ->
            scoreItem.captureList.forEach {
                val uploadMap = picUploadMap
                // A key that maps to null still adds an item, with only itemId set.
                if (uploadMap != null && uploadMap.containsKey(it.uuid)) {
                    val item = MappinItem()
                    item.itemId = scoreItem.templateNodeId
                    val targetValue = uploadMap[it.uuid]
                    if (targetValue != null) {
                        item.key = targetValue.imgUploadKey
                        item.localPlayUrl = targetValue.videoPath
                        item.mediaType = targetValue.mediaType
                    }
                    mappinItemList.add(item)
                }
            }
        }

        return mappinItemList
    }

    /**
     * Applies the same per-capture rule as getDetailMapping, but appends to the list the caller
     * passes in, so regulations and items can go to separate lists.
     */
    private fun buildCustomMapping(mappinItemList: ArrayList<MappinItem>, scoreItem: PatrolScoreListItem) {
        scoreItem.captureList.forEach {
            val uploadMap = picUploadMap
            if (uploadMap != null && uploadMap.containsKey(it.uuid)) {
                val item = MappinItem()
                item.itemId = scoreItem.templateNodeId
                val targetValue = uploadMap[it.uuid]
                if (targetValue != null) {
                    item.key = targetValue.imgUploadKey
                    item.localPlayUrl = targetValue.videoPath
                    item.mediaType = targetValue.mediaType
                }
                mappinItemList.add(item)
            }
        }
    }

    /**
     * A DETAIL_RULES_SUM item adds only its regulations' captures, to detailRegulationMapping; any
     * other item adds its own captures to mapping.
     */
    private fun setCustomMapping(detail: Detail) {
        val mappinItemList = arrayListOf<MappinItem>()
        val detailRegMappinItemList = arrayListOf<MappinItem>()
        patrolScoreList.forEach {
            if (it.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                it.detailRegulations?.forEach { regulation ->
                    buildCustomMapping(detailRegMappinItemList, regulation)
                }
            } else {
                buildCustomMapping(mappinItemList, it)
            }
        }

        detail.mapping = mappinItemList
        detail.detailRegulationMapping = detailRegMappinItemList
    }

    /**
     * loadType 5 creates a fresh id. Type 6 creates a fresh id and also sets the current task id.
     * Type 7 reuses draftId and currentTaskId, falling back to empty strings. Any other value
     * leaves id, taskId, subtype and detail as they are in body.
     */
    override fun buildDraft(
        uploadType: String,
        body: PatrolReportUploadModel
    ): PatrolReportUploadModel {
        when (loadType) {
            5 -> {
                body.id = UUID.randomUUID().toString()
                body.patrolSubType = "PATROL_USER_DEFINED"
                body.detail = buildCustomDetail(uploadType)
            }
            6 -> {
                body.taskId = currentTaskId
                body.id = UUID.randomUUID().toString()
                body.patrolSubType = "PATROL_USER_DEFINED"
                body.detail = buildCustomDetail(uploadType)
            }
            7 -> {
                body.id = draftId ?: ""
                body.patrolSubType = "PATROL_USER_DEFINED"
                body.taskId = currentTaskId ?: ""
                body.detail = buildCustomDetail(uploadType)
            }
        }

        // These fields are set whatever loadType is.
        body.markStrategy = markStrategy

        body.status = uploadType
        body.patrolType = PatrolUploadConstant.PATROL_LIVE
        // uuid copies id, so it holds the new random UUID for types 5 and 6 and the draft id for
        // type 7.
        body.uuid = body.id

        return body
    }

    private fun buildCustomDetail(uploadType: String): Detail {
        val detail = Detail()
        val nodes = getDetailNodes(uploadType)
        setCustomMapping(detail)
        detail.nodes = nodes

        return detail
    }

    override fun isCustom(): Boolean = true
}
