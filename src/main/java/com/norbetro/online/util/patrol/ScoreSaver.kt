/*
 * Fills a PatrolTemplateNode's context from a PatrolScoreListItem for upload, turning totalScore,
 * realScore and the hasProblem code into patrolScore and a reportRectifyResult string.
 * prepareScore edits the node's existing context and covers self-check items and the DEDUCTION and
 * SCORE strategies. prepareScoreCustomize and prepareNegativeScore replace the context with a new
 * ContextBean copied from the item. In the SCORE and negative paths, an UNCOMMITTED upload stores
 * an item with realScore -10086 as NONE, while other uploads give it totalScore. For
 * non-self-check items, each function then keeps or clears assignRectifyPerson based on the
 * rectify result it just wrote.
 */
package com.norbetro.online.util.patrol

import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolUploadConstant
import com.norbetro.online.util.kotDivide

/**
 * 打分数据组装
 */


/**
 * 打分
 */
fun PatrolTemplateNode.prepareScore(
    uploadType: String,
    rectifyThreshold: Double?,
    scoreItem: PatrolScoreListItem
) {
    // Nothing happens when the node has no context. Unlike the other two functions, this one keeps
    // the existing context and overwrites only the fields each branch sets.
    this.context?.also { context ->
        context.remark = scoreItem.comments
        // Self-check items change only remark, applyForSelfCheck and reportRectifyResult; score,
        // patrolScore and assignRectifyPerson keep their old values.
        if (scoreItem.patrolType == PatrolTaskSubType.SELF_CHECK.name) {
            if (scoreItem.captureList.isEmpty() && uploadType == PatrolUploadConstant.SCORING) {
                // 无照片且为打分上传时不申请自检
                context.applyForSelfCheck = false
                context.reportRectifyResult = "NOT_APPLY"
            } else {
                context.applyForSelfCheck = scoreItem.applyForSelfCheck

                // hasProblem 3 maps to NOT_APPLY here and in every scoring branch below; any other
                // value gives NONE for a self-check item.
                if (scoreItem.hasProblem == 3) {
                    context.reportRectifyResult = "NOT_APPLY"
                } else {
                    context.reportRectifyResult = "NONE"
                }
            }
        } else {
            // score holds the item's full marks, and the SCORE branch divides by it. A
            // markStrategy other than DEDUCTION or SCORE sets neither patrolScore nor the rectify
            // result.
            context.score = scoreItem.totalScore.toDouble()
            when (scoreItem.markStrategy) {
                "DEDUCTION" -> {
                    // DEDUCTION is pass or fail: the item earns either totalScore or 0. A
                    // committed 0 is scored like 2, and a value outside 0 to 3 leaves both fields
                    // untouched.
                    when (scoreItem.hasProblem) {
                        0 -> {
                            // 暂存时写 NONE，否则按无问题处理
                            if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                                context.reportRectifyResult = "NONE"
                                context.patrolScore = 0.0f
                            } else {
                                context.reportRectifyResult = "NO_PROBLEM"
                                context.patrolScore = scoreItem.totalScore
                            }
                        }
                        1 -> {
                            context.reportRectifyResult = "HAS_PROBLEM"
                            context.patrolScore = 0.0f
                        }
                        2 -> {
                            context.reportRectifyResult = "NO_PROBLEM"
                            context.patrolScore = scoreItem.totalScore
                        }
                        3 -> {
                            context.reportRectifyResult = "NOT_APPLY"
                            context.patrolScore = 0.0f
                        }
                    }
                }
                "SCORE" -> run score@{
                    // return@score leaves only this run block. In the unscored UNCOMMITTED case
                    // the outer assignment never completes, so the 0.0f and the result set inside
                    // stay and the threshold test is skipped.
                    context.patrolScore = if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                        // 未做打分操作（-10086）
                        if (scoreItem.realScore == -10086.0f) {
                            if (scoreItem.hasProblem == 3) {
                                context.reportRectifyResult = "NOT_APPLY"
                            } else {
                                context.reportRectifyResult = "NONE"
                            }
                            context.patrolScore = 0.0f
                            return@score
                        } else {
                            scoreItem.realScore
                        }
                    } else {
                        if (scoreItem.realScore == -10086.0f) {
                            scoreItem.totalScore
                        } else {
                            scoreItem.realScore
                        }
                    }
                    // 得分率达到整改阈值则无问题，否则有问题
                    val isNoProblem = kotDivide(
                        num1 = context.patrolScore.toDouble() * 100,
                        num2 = context.score ?: 0.0
                    ) >= (rectifyThreshold ?: 0.0)

                    // Example: patrolScore 8 with score 10 passes num1 800 and num2 10. If
                    // kotDivide yields 80, a rectifyThreshold of 60 gives NO_PROBLEM, while 5
                    // points, yielding 50, would give HAS_PROBLEM. A null threshold counts as 0.0.
                    // hasProblem 3 overrides the ratio.
                    if (scoreItem.hasProblem == 3) {
                        context.reportRectifyResult = "NOT_APPLY"
                    } else {
                        if (isNoProblem) {
                            context.reportRectifyResult = "NO_PROBLEM"
                        } else {
                            context.reportRectifyResult = "HAS_PROBLEM"
                        }
                    }
                }
            }

            if (scoreItem.patrolType != PatrolTaskSubType.SELF_CHECK.name) {
                // The assignee is written back while the upload is UNCOMMITTED or the item has a
                // problem. A committed item with any other result has it set to null.
                if (uploadType == PatrolUploadConstant.UNCOMMITTED ||
                    context.reportRectifyResult == "HAS_PROBLEM"
                ) {
                    // 暂存状态或有问题时回写指定整改人
                    context.assignRectifyPerson = scoreItem.assignRectifyPerson
                } else {
                    // 其他情况重置指定整改人
                    context.assignRectifyPerson = null
                }
            }
        }
    }
}

/**
 * 打分然后组装online数据
 * 自定义
 */
fun PatrolTemplateNode.prepareScoreCustomize(
    uploadType: String,
    markStrategy: String,
    scoreItem: PatrolScoreListItem
) {
    this.also { node ->
        node.id = scoreItem.templateNodeId
        // The new ContextBean drops every earlier context field, so each value the upload needs is
        // copied from the item below.
        node.context = PatrolTemplateNode.ContextBean()
        node.context?.also { context ->
            context.id = scoreItem.templateNodeId
            context.name = scoreItem.patrolScoreName
            context.score = scoreItem.totalScore.toDouble()
            context.isItem = true
            context.parentId = scoreItem.parentId
            context.rectifyThreshold = scoreItem.rectifyThreshold
            context.remark = scoreItem.comments
            // Any strategy other than SCORE, DEDUCTION included, takes the pass-or-fail mapping in
            // the else branch.
            when (markStrategy) {
                "SCORE" -> run score@{
                    // This follows prepareScore's SCORE flow, except that the ratio divides by the
                    // item's totalScore and compares with its own rectifyThreshold. An unscored
                    // draft gets NONE even when hasProblem is 3.
                    context.patrolScore = if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                        // 未做打分操作（-10086）
                        if (scoreItem.realScore == -10086.0f) {
                            context.reportRectifyResult = "NONE"
                            context.patrolScore = 0.0f
                            return@score
                        } else {
                            scoreItem.realScore
                        }
                    } else {
                        if (scoreItem.realScore == -10086.0f) {
                            scoreItem.totalScore
                        } else {
                            scoreItem.realScore
                        }
                    }
                    // 得分率达到整改阈值则无问题，否则有问题
                    val isNoProblem = kotDivide(
                        num1 = context.patrolScore.toDouble() * 100,
                        num2 = scoreItem.totalScore.toDouble()
                    ) >= scoreItem.rectifyThreshold

                    if (scoreItem.hasProblem == 3) {
                        context.reportRectifyResult = "NOT_APPLY"
                    } else {
                        if (isNoProblem) {
                            context.reportRectifyResult = "NO_PROBLEM"
                        } else {
                            context.reportRectifyResult = "HAS_PROBLEM"
                        }
                    }
                }
                else -> {
                    when (scoreItem.hasProblem) {
                        0 -> {
                            // 暂存时写 NONE，否则按无问题处理
                            if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                                context.reportRectifyResult = "NONE"
                                context.patrolScore = 0.0f
                            } else {
                                context.reportRectifyResult = "NO_PROBLEM"
                                context.patrolScore = scoreItem.totalScore
                            }
                        }
                        1 -> {
                            context.reportRectifyResult = "HAS_PROBLEM"
                            context.patrolScore = 0.0f
                        }
                        2 -> {
                            context.reportRectifyResult = "NO_PROBLEM"
                            context.patrolScore = scoreItem.totalScore
                        }
                        3 -> {
                            context.reportRectifyResult = "NOT_APPLY"
                            context.patrolScore = 0.0f
                        }
                    }
                }
            }

            if (scoreItem.patrolType != PatrolTaskSubType.SELF_CHECK.name) {
                if (uploadType == PatrolUploadConstant.UNCOMMITTED ||
                    context.reportRectifyResult == "HAS_PROBLEM"
                ) {
                    // 暂存状态或有问题时回写指定整改人
                    context.assignRectifyPerson = scoreItem.assignRectifyPerson
                } else {
                    // 其他情况重置指定整改人
                    context.assignRectifyPerson = null
                }
            }
        }
    }
}


/**
 * 打分，负分的方式
 */
fun PatrolTemplateNode.prepareNegativeScore(uploadType: String, scoreItem: PatrolScoreListItem) {
    this.also { node ->
        node.id = scoreItem.templateNodeId
        // As in prepareScoreCustomize, a fresh context is built; templateId is copied only in this
        // function.
        node.context = PatrolTemplateNode.ContextBean()
        node.context?.also { context ->
            context.id = scoreItem.templateNodeId
            context.name = scoreItem.patrolScoreName
            context.score = scoreItem.totalScore.toDouble()
            context.isItem = true
            context.parentId = scoreItem.parentId
            context.rectifyThreshold = scoreItem.rectifyThreshold
            context.remark = scoreItem.comments
            context.templateId = scoreItem.templateId

            run score@{
                // realScore is treated as points deducted, so the stored patrolScore is totalScore
                // minus realScore. An unscored committed item counts as no deduction and keeps
                // full marks.
                context.patrolScore = if (uploadType == PatrolUploadConstant.UNCOMMITTED) {
                    // 未做打分操作（-10086）
                    if (scoreItem.realScore == -10086.0f) {
                        context.reportRectifyResult = "NONE"
                        // Returning here skips the floor at 0 and the result logic below, so an
                        // unscored draft keeps totalScore and NONE.
                        context.patrolScore = scoreItem.totalScore
                        return@score
                    } else {
                        scoreItem.totalScore - scoreItem.realScore
                    }
                } else {
                    if (scoreItem.realScore == -10086.0f) {
                        scoreItem.totalScore
                    } else {
                        scoreItem.totalScore - scoreItem.realScore
                    }
                }

                // 得分不低于 0
                context.patrolScore =
                    if (context.patrolScore > 0) context.patrolScore else 0.0f

                // 没有扣分则无问题
                val isNoProblem = scoreItem.realScore < 0.001

                // Example with totalScore 10: realScore 3 gives 7 and HAS_PROBLEM, realScore 12
                // gives -2 floored to 0, and realScore 0 gives 10 and NO_PROBLEM. A committed
                // unscored item has realScore -10086, which is below 0.001, so it is NO_PROBLEM
                // with full marks. hasProblem 3 still yields NOT_APPLY.
                if (scoreItem.hasProblem == 3) {
                    context.reportRectifyResult = "NOT_APPLY"
                } else {
                    if (isNoProblem) {
                        context.reportRectifyResult = "NO_PROBLEM"
                    } else {
                        context.reportRectifyResult = "HAS_PROBLEM"
                    }
                }
            }

            // The assignee follows the same rule as the other two functions: kept for UNCOMMITTED
            // uploads or HAS_PROBLEM, otherwise cleared.
            if (scoreItem.patrolType != PatrolTaskSubType.SELF_CHECK.name) {
                if (uploadType == PatrolUploadConstant.UNCOMMITTED ||
                    context.reportRectifyResult == "HAS_PROBLEM"
                ) {
                    // 暂存状态或有问题时回写指定整改人
                    context.assignRectifyPerson = scoreItem.assignRectifyPerson
                } else {
                    // 其他情况重置指定整改人
                    context.assignRectifyPerson = null
                }
            }
        }
    }
}
