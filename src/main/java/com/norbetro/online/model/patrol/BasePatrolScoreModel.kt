/*
 * Holds the patrol scoring state shared by subclasses: a flat list of score items, key-indexed
 * maps of items and template nodes, and the totals derived from them. The totals change only in
 * refreshScore, so it has to run after items change and before the totals are read. The check
 * methods test completeness, not-applicable status, images and edits. Some walk patrolScoreList,
 * expanding detail-rule items into their detailRegulations, and others walk totalScoreHashMap.
 * getAncestorNamesAndIds climbs totalNodeMap to build a breadcrumb path, and subclasses supply the
 * upload nodes, mappings, drafts, rectifier checks and custom flag.
 */
package com.norbetro.online.model.patrol

import android.text.TextUtils
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.FormatUtils

abstract class BasePatrolScoreModel @JvmOverloads constructor(
    var loadType: Int,
    var markStrategy: String? = "UN_DEFINE",
    var currentTaskId: String? = null,
    var draftId: String? = null,
    var draftName: String? = null,
    var picUploadMap: HashMap<String, PatrolReportPicModel>? = null,
    var patrolType: String? = null
) {
    /**
     * Source list for refreshScore, checkPatrolComplete, checkUploadImage and checkModify.
     */
    var patrolScoreList: ArrayList<PatrolScoreListItem> = ArrayList()
    /**
     * Source map for checkAllNotApply, checkAllSelfCheckNotApply and checkSelfCheckComplete.
     */
    var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()
    /**
     * Looked up by a node's parentId, so keys are node ids.
     */
    var totalNodeMap: HashMap<String, PatrolTemplateNode> = HashMap()
    /**
     * Accumulated only under NEGATIVE_SCORE, and it includes not-applicable items.
     */
    var customizedScore = 0f
    var currentScore = 0f
    var notApplyScore = 0f // 不适用的分数
    var totalScore = 0f // 总得分
    var customized = false
    var hasNoAssignRectifier = false
    var showAutoDeleteRectifier = false

    /**
     * In SCORE mode, items (real 8, total 10), (unscored, total 5) and (not applicable, real 2,
     * total 5) give currentScore 8, notApplyScore 5 and totalScore 20. In any other non-negative
     * strategy, unscored applicable items count at full marks, so (unscored, total 10) and (real
     * 6, total 10) give currentScore 16.
     */
    fun refreshScore() {
        currentScore = 0f
        notApplyScore = 0f
        customizedScore = 0f
        totalScore = 0f
        val numberFormatter = FormatUtils.getNumberFormatter(1)
        // hasProblem == 3 表示不适用，realScore == -10086f 表示未打分
        if (markStrategy == "SCORE" || markStrategy == "NEGATIVE_SCORE") {
            for (patrolScoreListItem in patrolScoreList) {
                if (patrolScoreListItem.realScore != -10086f && patrolScoreListItem.hasProblem != 3) {
                    currentScore += patrolScoreListItem.realScore
                }
                if (markStrategy == "NEGATIVE_SCORE") {
                    if (patrolScoreListItem.realScore != -10086f) {
                        customizedScore += patrolScoreListItem.realScore
                    }
                }
                if (patrolScoreListItem.hasProblem == 3) {
                    notApplyScore += patrolScoreListItem.totalScore
                }
                totalScore += patrolScoreListItem.totalScore
            }
            // Only a positive sum is flipped, so realScores 2 and 3 give -5 and realScores -2 and
            // -3 also give -5.
            if (markStrategy == "NEGATIVE_SCORE" && currentScore > 0) {
                currentScore *= -1
            }
        } else {
            for (patrolScoreListItem in patrolScoreList) {
                if (patrolScoreListItem.hasProblem == 3) {
                    notApplyScore += patrolScoreListItem.totalScore
                } else {
                    currentScore += if (patrolScoreListItem.realScore != -10086f) patrolScoreListItem.realScore else patrolScoreListItem.totalScore
                }
                totalScore += patrolScoreListItem.totalScore
            }
        }
    }


    /**
     * 检查所有适用项（含细则）是否都已打分
     */
    fun checkPatrolComplete(): Boolean {
        for (item in patrolScoreList) {
            if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !item.detailRegulations.isNullOrEmpty()) {
                item.detailRegulations?.forEach { itemValue ->
                    if (itemValue.realScore == -10086f && itemValue.hasProblem != 3) {
                        return false
                    }
                }
            } else {
                if (item.realScore == -10086f && item.hasProblem != 3) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * 所有项都为不适用的情况
     */
    fun checkAllNotApply(): Boolean {
        // Starts false for an empty map. Once any item is applicable, the flag stays false for the
        // rest of the loop.
        var allNotApply = totalScoreHashMap.size > 0
        for ((k, scoreModel) in totalScoreHashMap) {
            if (scoreModel.hasProblem == 3 && allNotApply) {
                allNotApply = true
            } else {
                allNotApply = false
            }
        }
        return allNotApply
    }

    /**
     * 上传图片项的图片都上传完成
     */
    fun checkUploadImage(): Boolean {
        for (item in patrolScoreList) {
            if (item.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && !item.detailRegulations.isNullOrEmpty()) {
                item.detailRegulations?.forEach { itemValue ->
                    if (itemValue.patrolStoreImage == true && itemValue.captureList.isEmpty()) {
                        return false
                    }
                }
            } else {
                if (item.patrolStoreImage == true && item.captureList.isEmpty()) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * 所有项都为不适用或未上传图片的情况
     */
    fun checkAllSelfCheckNotApply(): Boolean {
        // An item passes if it is not applicable or has no captures. An empty map returns false.
        var allNotApply = totalScoreHashMap.size > 0
        for ((k, scoreModel) in totalScoreHashMap) {
            if ((scoreModel.hasProblem == 3 || scoreModel.captureList.isEmpty()) && allNotApply) {
                allNotApply = true
            } else {
                allNotApply = false
            }
        }
        return allNotApply
    }


    /**
     * 自检要求图片
     */
    fun checkSelfCheckComplete(): Boolean {
        for ((k, scoreModel) in totalScoreHashMap) {
            if (scoreModel.hasProblem != 3) {
                if (scoreModel.captureList.isEmpty()) {
                    return false
                }
            }
        }

        return true
    }

    /**
     * Regulations are checked only when the parent item itself is unmodified and is a detail-rule
     * item.
     */
    fun checkModify(): Boolean {
        for (item in patrolScoreList) {
            if (checkItemModify(item)) {
                return true
            } else {
                if (NodeScoreType.DETAIL_RULES_SUM.name == item.nodeScoreType) {
                    item.detailRegulations?.forEach {
                        if (checkItemModify(it)) {
                            return true
                        }
                    }
                }
            }
        }

        return false
    }

    /**
     * An item counts as modified once it has any score, even without captures.
     */
    private fun checkItemModify(item: PatrolScoreListItem): Boolean {
        return with(item) {
            if (realScore != -10086f) {
                true
            } else {
                !captureList.isNullOrEmpty()
            }
        }
    }

    /**
     * Recurses up the parent chain and adds each found ancestor id to ancesIds. For example, with
     * B (parent A, name "Sec") and A (no parent in map, name "Root"), calling with B's id and
     * "Item" yields "Root > Sec > Item" and adds both ids.
     */
    fun getAncestorNamesAndIds(
        parentId: String?,
        currentName: String?,
        ancesIds: HashSet<String>
    ): String? {
        var tmpNames = currentName
        if (totalNodeMap.containsKey(parentId)) {
            ancesIds.add(parentId ?: "")
            val node = totalNodeMap[parentId]!!

            // An empty current name lets the ancestor's name start the path without a separator. A
            // null ancestor name concatenated with text produces the literal "null".
            tmpNames = if (TextUtils.isEmpty(tmpNames)) {
                getAncestorNamesAndIds(
                    node.parentId,
                    node.context?.name,
                    ancesIds
                )
            } else {
                getAncestorNamesAndIds(
                    node.parentId,
                    node.context?.name + " > " + tmpNames,
                    ancesIds
                )
            }
        }
        // Returns an empty string instead of null when no name was ever found.
        return tmpNames ?: ""
    }

    /**
     * The three upload builders default uploadType to COMMITTED.
     */
    abstract fun getDetailNodes(uploadType: String = PatrolUploadConstant.COMMITTED): ArrayList<PatrolTemplateNode>
    abstract fun getDetailMapping(uploadType: String = PatrolUploadConstant.COMMITTED): ArrayList<MappinItem>
    abstract fun buildDraft(
        uploadType: String = PatrolUploadConstant.COMMITTED,
        body: PatrolReportUploadModel
    ): PatrolReportUploadModel

    abstract fun checkRectify(assignRectifiers: ArrayList<String>): List<PatrolScoreListItem>
    abstract fun isCustom(): Boolean
}
