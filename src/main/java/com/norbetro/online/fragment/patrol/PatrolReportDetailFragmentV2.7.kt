package com.norbetro.online.fragment.patrol

import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.patrol.PatrolReportModel
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.model.patrolreportupload.RectifyRecordModel

class PatrolReportDetailFragmentV2 : BaseFragment() {

    var mShopReportModel: PatrolReportUploadModel? = null
    private var totalItemCount = 0
    private var totalScore = 0F
    private var maxScore = 0F
    private var realScore = 0F
    // 最终得分
    private var finalScore: Float = 0f
    // 定制化分类的维度，对应最终得分
    private var customizedRealScore = 0F
    // 定制化各模板项最终得分
    private var customizedTemplateScoreMap = LinkedHashMap<String, Float>()

    private fun RecursionData(templateNodeList: List<PatrolTemplateNode>, categoryField: String) {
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
                // The first item seen for each parent-plus-group key is flagged, so the order of
                // parseNodes decides which item gets it. rectify_result groups by result value,
                // self_check_apply groups only by NOT_APPLY or not, and any other field groups by
                // parent alone.
                if (!firstExistList.contains(displayAncestors)) {
                    this.firstOfSameAncestor = true
                    firstExistList.add(displayAncestors)
                }
                // 自查相关新增字段
                standardPictures = item.context?.standardPictures
                selfCheckRemark = item.context?.selfCheckRemark
                // A missing flag counts as applying for self-check.
                applyForSelfCheck = item.context?.applyForSelfCheck ?: true

                this.ancestorsNames = ancestorsString
                templateId = item.context?.templateId ?: ""
                patrolScoreName = item.context?.name ?: ""
                templateNodeId = item.context?.id ?: ""
                // Inside this apply block, totalScore, realScore and finalScore are the item
                // model's fields, not the fragment's fields with the same names. The running sums
                // further down use the fragment's fields.
                totalScore = item.context?.score?.toFloat() ?: 0f
                realScore = item.context?.patrolScore ?: 0f
                finalScore = item.context?.finalScore?.toFloat() ?: 0f
                comments = item.context?.remark ?: ""
                markStrategy = mShopReportModel?.markStrategy
                mPics.addAll(picMappingMap[item.context?.id ?: ""] ?: arrayListOf())
                reportRectifyResult = item.context?.reportRectifyResult ?: ""
            }
            totalItemCount++
            totalScore += model.totalScore
            // Items marked NOT_APPLY still count toward totalItemCount and totalScore but are left
            // out of maxScore and realScore. For example, with items of 10 and 5 points where the
            // 5 is NOT_APPLY, totalScore is 15 and maxScore is 10.
            if (item.context?.reportRectifyResult != "NOT_APPLY") {
                maxScore += model.totalScore
                realScore += model.realScore
            }
            // Rectify records are looked up by the node's own id, while pictures are looked up by
            // its context id. A node without a context id gets the pictures stored under an empty
            // key.
            if (rectifyMap.containsKey(item.id)) {
                model.rectifyList.addAll(rectifyMap[item.id] ?: arrayListOf())
            }
            // Records end up in ascending createTime order.
            if (model.rectifyList.size > 1) {
                model.rectifyList.sortBy { it.createTime }
            }
            model.assignRectifyPerson = item.context?.assignRectifyPerson

            calcTypeItemCount(model)
            model.nodeScoreType = item.context?.nodeScoreType
            model.importance = item.context?.importance
            model.scoringRuleApplyScope = item.context?.scoringRuleApplyScope
            model.dutyPerson = item.context?.dutyPerson

            // Regulations are converted only for reports not marked as customized.
            if (mShopReportModel?.customizedReport != true) {
                model.detailRegulations = arrayListOf()
                convertRegulation(
                    item.context?.detailRegulations ?: arrayListOf(),
                    model,
                    picMappingMap
                )
            }
            scoreDetailItemList.add(model)
            checkRectifier(model)
        }
    }

    /**
     *  负面标记但是以各个节点的分数计算最终分数
     */
    private fun RecursionCustomizedData(templateNodeList: List<PatrolTemplateNode>, categoryField: String = "rectify_result") {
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
                    this.firstOfSameAncestor = true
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
                // The strategy is fixed here whatever the report's own markStrategy is.
                markStrategy = "NEGATIVE_SCORE"
                mPics.addAll(picMappingMap[item.context?.id ?: ""] ?: arrayListOf())
                reportRectifyResult = item.context?.reportRectifyResult.let { it } ?: ""
            }

            if (rectifyMap.containsKey(item.id)) {
                model.rectifyList.addAll(rectifyMap[item.id] ?: arrayListOf())
            }
            if (model.rectifyList.size > 1) {
                model.rectifyList.sortBy { it.createTime }
            }

            // This path leaves totalScore, maxScore and realScore unchanged. Only
            // customizedRealScore and the per-template map collect deductions.
            totalItemCount++
            if ("HAS_PROBLEM" == model.reportRectifyResult) {
                // 问题项的分数
                model.realScore = item.context?.patrolScore ?: 0f
                // 计算需扣分的分值
                val needMinusScore = model.totalScore - (item.context?.patrolScore ?: 0f)
                // A shortfall becomes a negative deduction, and an item scored at or above its
                // full score deducts nothing. For example, score 10 with patrolScore 6 gives -4,
                // while patrolScore 12 gives 0.
                val minusScore = if (needMinusScore > 0) -1 * needMinusScore else 0f
                // 最终得分
                customizedRealScore += minusScore
                // 各模板项的最终得分
                model.templateId?.let {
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

    private val rectifyMap = HashMap<String, ArrayList<RectifyRecordModel>>()

    private var scoreDetailItemList = arrayListOf<PatrolScoreItemModel>()
    private var picMappingMap = hashMapOf<String, ArrayList<MappinItem>>()

    companion object

}
