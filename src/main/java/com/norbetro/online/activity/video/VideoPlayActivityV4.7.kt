package com.norbetro.online.activity.video

import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.appcompat.widget.ListPopupWindow
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.PatrolAutoSaveBaseActivity
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PatrolMenuListener
import com.norbetro.online.minterface.PatrolScoreListListener
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolScoreRegulation
import com.norbetro.online.retrofit.model.PatrolTemplateModel
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.dip2px
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoCombineFragmentV2

class VideoPlayActivityV4 : PatrolAutoSaveBaseActivity(), VideoBaseFragmentV2.CaptureListener,
    PatrolScoreListListener, PatrolMenuListener, VideoPlayStatus.VideoStatusChangeListener,
    ChangeScreenOrientationCbk {
    private var markStrategy: String = "UN_DEFINE"
    private var currentTemplate: PatrolTemplateModel? = null
    private var draftModel: PatrolReportUploadModel? = null
    private var videoPlayCombineFragment: VideoCombineFragmentV2? = null

    //所有Score项，包含规则项
    private var totalScoreHashMap: HashMap<String, PatrolScoreListItem> = HashMap()

    //所有模板节点的HashMap
    private var totalNodeMap: HashMap<String, PatrolTemplateNode> = HashMap()

    private var currentNodeList: ArrayList<PatrolTemplateNode> = ArrayList()

    private var totalScore: Float = 0f

    /**
     * 刷新评分项与模板节点的数据集
     */
    private fun refreshDataMap(
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>?,
        isDraft: Boolean,
        regulationMap: HashMap<String, ArrayList<PatrolReportPicModel>>?
    ) {
        val realPicMap = picMap ?: HashMap()
        for (each in currentNodeList) {
            // Clears the handled state so refreshTemplateState rebuilds child counts from the
            // fresh score items.
            each.handleState = 0
            each.handldeChildrenSet.clear()
            if (each.context?.isItem == true) {
                val currentScoreItem = PatrolScoreListItem()
                if (realPicMap.containsKey(each.id)) {
                    currentScoreItem.captureList.addAll(realPicMap[each.id] ?: emptyList())
                }
                currentScoreItem.parentId = each.parentId
                currentScoreItem.markStrategy = markStrategy
                currentScoreItem.comments = each.context?.remark
                currentScoreItem.templateNodeId = each.id
                currentScoreItem.standardPictures = each.context?.standardPictures
                currentScoreItem.assignRectifyPerson = each.context?.assignRectifyPerson
                currentScoreItem.rectifyThreshold = currentTemplate?.rectifyThreshold ?: 0.0
                currentScoreItem.totalScore = each.context?.score?.toFloat() ?: 0f
                currentScoreItem.relDutyPerson = each.context?.relDutyPerson
                currentScoreItem.scoreHabit =
                    if (isDraft) draftModel?.detail?.scoreHabit else currentTemplate?.scoreHabit
                currentScoreItem.nodeScoreType = each.context?.nodeScoreType
                currentScoreItem.patrolStoreImage = each.context?.patrolStoreImage
                currentScoreItem.importance = each.context?.importance
                currentScoreItem.allowExceedLimit = each.context?.allowExceedLimit
                currentScoreItem.applyClassificationId = each.context?.applyClassificationId
                currentScoreItem.scoringRuleApplyScope = each.context?.scoringRuleApplyScope
                currentScoreItem.dutyPerson = each.context?.dutyPerson
                if (isDraft) {
                    // -10086f 表示未评分
                    if (each.context?.reportRectifyResult == "NONE") {
                        currentScoreItem.realScore = -10086f
                    } else {
                        currentScoreItem.realScore =
                            if (markStrategy == "SCORE" && currentScoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                                // With SCORE strategy and the DEDUCT habit, patrolScore holds the
                                // points taken off, so it is turned back into points kept. For
                                // example, total 10 and patrolScore 3 give realScore 7.
                                currentScoreItem.totalScore - (each.context?.patrolScore ?: 0f)
                            } else
                                each.context?.patrolScore ?: 0f
                    }
                }
                currentScoreItem.patrolScoreName = each.context?.name
                // hasProblem codes: 1 has problem, 2 no problem, 3 not applicable, 0 for NONE or
                // any unknown result.
                when (each.context?.reportRectifyResult) {
                    "HAS_PROBLEM" -> {
                        currentScoreItem.hasProblem = 1
                    }
                    "NO_PROBLEM" -> {
                        currentScoreItem.hasProblem = 2
                    }
                    "NONE" -> {
                        currentScoreItem.hasProblem = 0
                    }
                    "NOT_APPLY" -> {
                        currentScoreItem.hasProblem = 3
                    }
                    else -> {
                        currentScoreItem.hasProblem = 0
                    }
                }
                //记录当前节点的评分项
                totalScoreHashMap[each.id ?: ""] = currentScoreItem
                // 转换子考核规则，存入当前评分项的 detailRegulations 中
                currentScoreItem.detailRegulations = ArrayList()

                convertRegulation(
                    each.context?.detailRegulations,
                    currentScoreItem, regulationMap
                )
            }
            this.totalNodeMap[each.id ?: ""] = each
        }
    }

    /**
     * 转化考核规则
     */
    private fun convertRegulation(
        detailRegulations: List<PatrolScoreRegulation>?,
        currentScoreItem: PatrolScoreListItem,
        picMap: HashMap<String, ArrayList<PatrolReportPicModel>>? = null
    ) {
        val realPicMap = picMap ?: HashMap()
        for (each in detailRegulations ?: emptyList()) {
            val ruleItem = PatrolScoreListItem()
            ruleItem.rule = true
            // Rules take habit, exceed limit, image flag, threshold and strategy from their item,
            // so they are scored and checked the same way.
            ruleItem.scoreHabit = currentScoreItem.scoreHabit
            ruleItem.allowExceedLimit = currentScoreItem.allowExceedLimit
            ruleItem.patrolStoreImage = currentScoreItem.patrolStoreImage
            ruleItem.templateNodeId = each.id
            ruleItem.parentId = each.nodeId
            ruleItem.patrolScoreName = each.name
            ruleItem.comments = each.remark
            ruleItem.totalScore = each.score ?: 0f
            if (each.reportRectifyResult == "NONE") {
                ruleItem.realScore = -10086f
            } else {
                ruleItem.realScore =
                    if (markStrategy == "SCORE" && currentScoreItem.scoreHabit == ScoreHabitType.DEDUCT.name) {
                        ruleItem.totalScore - (each.patrolScore ?: 0f)
                    } else
                        each.patrolScore ?: 0f
            }
            ruleItem.rectifyThreshold = currentScoreItem.rectifyThreshold
            ruleItem.markStrategy = currentScoreItem.markStrategy
            ruleItem.displayMode = 0
            ruleItem.hasProblem = when (each.reportRectifyResult) {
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

            if (realPicMap.containsKey(each.id)) {
                ruleItem.captureList.addAll(realPicMap[each.id] ?: emptyList())
            }

            currentScoreItem.detailRegulations?.add(ruleItem)
            // Under DETAIL_RULES_SUM each rule is also stored as its own entry keyed by rule id.
            // refreshTemplateState then marks the rule as a handled child of its nodeId.
            if (currentScoreItem.nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name) {
                this.totalScoreHashMap[each.id ?: ""] = ruleItem
            }
        }
    }

    /**
     * 更新模板节点的处理状态
     */
    private fun refreshTemplateState() {
        for (score in totalScoreHashMap.entries) {
            val each = score.value
            if (getItemHandleState(each) != 0) {
                changeState(
                    each.parentId ?: "",
                    each.templateNodeId ?: "",
                    1
                )
                // Marks the scored node itself complete; changeState only updates its parents.
                totalNodeMap[each.templateNodeId]?.let { it.handleState = 1 }
            }
        }
    }

    private fun getItemHandleState(each: PatrolScoreListItem): Int {
        when (each.markStrategy) {
            "SCORE" -> {
                // In SCORE mode an item counts as handled once its score differs from the -10086f
                // unscored marker; in DEDUCTION mode once hasProblem is anything but 0. Any other
                // strategy always gives 0.
                if (each.realScore != -10086f) {
                    return 1
                }
            }
            "DEDUCTION" -> {
                if (each.hasProblem != 0) {
                    return 1
                }
            }
        }
        return 0
    }

    // 节点状态：0 未处理，1 已完成，2 处理中；状态变化会逐级向父节点传递
    fun changeState(parentId: String, ChildrenId: String, typeDone: Int) {
        if (totalNodeMap.containsKey(parentId)) {
            val node = totalNodeMap[parentId]
            if (typeDone == 1) {
                if (node?.currentDoingSet?.contains(ChildrenId) == true) {
                    node.currentDoingSet.remove(ChildrenId)
                }
                node?.handldeChildrenSet?.add(ChildrenId)
            } else {
                node?.currentDoingSet?.add(ChildrenId)
            }

            val handledSize = node?.handldeChildrenSet?.size ?: 0
            // Any child still in progress forces this node to 2 and passes 2 upward, whatever the
            // handled count.
            if (node?.currentDoingSet?.isEmpty() == false) {
                node.handleState = 2
                changeState(node.parentId ?: "", node.id ?: "", 2)
                node.context?.completionStatus = node.handleState
                return
            }
            // All children handled gives 1, passed upward. For example, 1 of 3 handled gives 2,
            // passed upward. None handled and none in progress gives 0, which is not passed
            // upward.
            if (handledSize == (node?.children?.size ?: 0)) {
                node?.handleState = 1
                changeState(node?.parentId ?: "", node?.id ?: "", 1)
            } else if (handledSize == 0 && node?.currentDoingSet.isNullOrEmpty()) {
                node?.handleState = 0
            } else {
                node?.handleState = 2
                changeState(node?.parentId ?: "", node?.id ?: "", 2)
            }
            if (node != null) {
                node.context?.completionStatus = node.handleState
            }
        }
    }

    override fun doScoreCapture(scoreItemId: String) {
        videoPlayCombineFragment?.doCapture(
            0,
            scoreItemId
        )
    }

    override fun onHandleStateChange() {
        refreshScore()
    }

    private fun initPopupMenu(list: List<String>, anchor: View): ListPopupWindow {
        val adapter = ArrayAdapter(
            this, R.layout.simple_list_item_checked,
            R.id.list_item_tv, list
        )
        val listPopupWindow = ListPopupWindow(this)
        listPopupWindow.setAdapter(adapter)
        listPopupWindow.anchorView = anchor
        // Fixed 200dp width, converted to pixels for the current screen density.
        listPopupWindow.width = dip2px(this, 200f)
        listPopupWindow.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Modal, so the popup takes touch focus from the activity while it is open.
        listPopupWindow.isModal = true
        return listPopupWindow
    }
}
