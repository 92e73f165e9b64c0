/*
 * Models one scored item of a patrol template, which may hold sub-rules, and derives scores and
 * rectify results from it. The verdict sits in hasProblem and the entered score in realScore,
 * where DEFAULT_SCORE means not yet scored. The getters recompute on every read, so they always
 * follow the current state. markStrategy picks the family: DEDUCTION uses the deduct getters,
 * which read hasProblem, and other strategies use the scoring getters, which read realScore and
 * scoreHabit. The Draft variants give NONE or 0 for unhandled items, where the final ones assume a
 * default.
 */
package com.norbetro.online.model

import com.norbetro.online.constant.MediaType
import com.norbetro.online.constant.NodeScoreType
import com.norbetro.online.retrofit.model.ScoreHabitType
import com.norbetro.online.util.kotDivide

import java.io.Serializable

open class PatrolScoreListItem : Serializable {
    var itemGuid: String? = null
    var patrolScoreName: String? = null
    var nodeScoreType: String? = null
    var patrolType: String? = null
    var isRule = false //是否为扣分项
    var detailRegulations: ArrayList<PatrolScoreListItem>? = null //更具体的扣分项
    var parentId: String? = null // 父检查结点
    var ancestorsNames: String? = null // 已全部名称标识
    var isFirstOfSameAncestor = false // 是否为第一个
    var displayMode = 0 // delet or capture.
    var ancestorsSet: HashSet<String> = HashSet()
    var applyForSelfCheck: Boolean = true // 是否参与自检
    var scoringRuleApplyScope: String? = null // 是否根据不同区域进行打分
    var markStrategy: String? = "SCORE" // 打分策略 "SCORE": 得分模式 "NEGATIVE_SCORE":负分模式 "DEDUCTION":扣分模式
    var importance: String? = null // 重要标识
    var applyClassificationId: String? = null
    var scoreHabit: String? = null // NORMAL： 加分项，DEDUCT：扣分项
    var standardPictures: ArrayList<String>? = ArrayList() // 可能有标准的检查照片
    var totalScore = 0f  // 基准分
    /**
     * Starts equal to DEFAULT_SCORE, so a new item counts as unscored; the score getters compare
     * against it.
     */
    var realScore = -10086f //本次实际得分
    var rectifyThreshold = 0.0 //整改阈值
    var allowExceedLimit: Boolean? = null// 是否允许超过
    var assignRectifyPerson: String? = null //巡查过程指定整改人 可选
    var dutyPerson //当前岗位 or 当前部位
            : String? = null
    var relDutyPerson: Boolean? =
        null //true: 当前岗位，false: 当前部位 只会是其中之一，所以用一个选择字段表示
    var comments //巡查过程给出具体整改意见 可选
            : String? = null
    /**
     * Holds one of the companion's NOT_HANDLE to NOT_APPLY codes and drives every rectify-result
     * getter; the hasProblem() function below shares its name.
     */
    var hasProblem = NOT_HANDLE //0未巡查 1指定整改人 2无需整改 3不适用
    /**
     * Bit set of SHOW_* flags; the default 1 + 2 + 4 = 7 leaves SHOW_DELET (8) off.
     */
    var itemShow: Int = SHOW_POSITIVE + SHOW_NEGATIVE + SHOW_MULTI
    var captureList //本次巡查展示的照片列表
            : ArrayList<PatrolReportPicModel> = ArrayList()
    var templateId: String? = null
    var templateNodeId: String? = null
    var selfCheckRemark: String? = null
    var isCustomePatrol = false // 自由巡查标识 默认不是自由巡查
    var patrolStoreImage: Boolean? = null

    /**
     * With the default maxSize of 1, this is true only while no VIDEO capture exists.
     */
    fun checkVideoAble(maxSize: Int = 1): Boolean {
        return captureList.filter { it.mediaType == MediaType.VIDEO.name }.size < maxSize
    }

    // 0000 0000 ~ 1111 1111
    fun checkVisibleItem(itemId: Int): Boolean {
        // Infix and binds tighter than !=, so this is true when itemId shares any bit with
        // itemShow; SHOW_DELET against the default gives 8 and 7 = 0, so false.
        return itemId and itemShow != SHOW_NONE
    }

    fun resetRealScore() {
        // DEDUCTION items keep realScore because their results come only from hasProblem.
        if (markStrategy == "SCORE" || markStrategy == "NEGATIVE_SCORE") {
            realScore = DEFAULT_SCORE
        }
    }

    fun resetState() {
        resetRealScore()
        resetComments()
    }

    fun resetComments() {
        comments = null
    }

    // 扣分模式拆解方法
    fun hasProblem() = hasProblem != NOT_HANDLE
    fun isCompleted() = hasProblem != NOT_HANDLE //完成了某项巡查, 问题类型不是未处理

    /**
     * A photo alone marks the item as modified, even while hasProblem is still NOT_HANDLE.
     */
    fun isModified() =
        hasProblem != NOT_HANDLE || captureList.isNotEmpty() //hasProblem与captureList只要有其一不为初始值即为已修改

    /**
     * An unscored item counts as full marks; with the DEDUCT habit realScore is subtracted, so
     * totalScore 10 and realScore 3 give 7.
     */
    val scoringScore get() = if (realScore == DEFAULT_SCORE) {
        totalScore
    } else {
        if (scoreHabit == ScoreHabitType.DEDUCT.name) {
            totalScore - realScore
        } else {
            realScore
        }
    }

    /**
     * NOT_HANDLE and NO_PROBLEM both keep totalScore.
     */
    val deductScore get() = if (hasProblem == HAS_PROBLEM || hasProblem == NOT_APPLY) {
        0f
    } else totalScore

    /**
     * Same as scoringScore, except that an unscored item gives 0.
     */
    val scoringDaftScore get() = if (realScore == DEFAULT_SCORE) {
        0f
    } else {
        if (scoreHabit == ScoreHabitType.DEDUCT.name) {
            totalScore - realScore
        } else {
            realScore
        }
    }

    /**
     * Unlike deductScore, an unhandled item gives 0 here.
     */
    val deductDraftScore get() =
        if (hasProblem == NOT_HANDLE || hasProblem == HAS_PROBLEM || hasProblem == NOT_APPLY) {
            0f
        } else totalScore

    // 0未巡查 1指定整改人 2无需整改 3不适用
    // 全部巡查完，传入满分时 得分等于满分 需要自动改变状态为合格
    val scoringRectifyResult get() = when {
        hasProblem == NOT_APPLY -> "NOT_APPLY"
        // A totalScore below 0.001 short-circuits before kotDivide runs, and an unscored item
        // passes; otherwise kotDivide(scoringScore × 100, totalScore) must reach rectifyThreshold.
        totalScore < 0.001
                || realScore == DEFAULT_SCORE
                || kotDivide(scoringScore.toDouble() * 100, totalScore.toDouble()) >= rectifyThreshold -> {
            "NO_PROBLEM"
        }
        else -> "HAS_PROBLEM"
    }

    // 查看是否存在问题 0未巡查 1指定整改人 2无需整改 3不适用
    val deductRectifyResult get() = when {
        hasProblem == NOT_APPLY -> "NOT_APPLY"

        // NOT_HANDLE falls through to NO_PROBLEM.
        hasProblem == HAS_PROBLEM -> "HAS_PROBLEM"

        else -> "NO_PROBLEM"
    }

    val scoringDraftRectifyResult get() = when {

        hasProblem == NOT_APPLY -> "NOT_APPLY"

        // Unlike scoringRectifyResult, an unscored item reports NONE rather than passing.
        realScore == DEFAULT_SCORE -> "NONE"

        totalScore < 0.001
                || kotDivide(scoringScore.toDouble() * 100, totalScore.toDouble()) >= rectifyThreshold
        -> "NO_PROBLEM"

        else -> "HAS_PROBLEM"
    }

    val deductDraftRectifyResult get() = when {

        // Only NOT_HANDLE or an unlisted code reaches NONE.
        hasProblem == NO_PROBLEM -> "NO_PROBLEM"

        hasProblem == HAS_PROBLEM -> "HAS_PROBLEM"

        hasProblem == NOT_APPLY -> "NOT_APPLY"

        else -> "NONE"
    }

    // 得分模式拆解方法
    val negativeScore get() = (if (realScore == DEFAULT_SCORE) {
        // Negative results clamp to 0: totalScore 10 with realScore -3 gives 13, and with
        // realScore 12 gives 0.
        totalScore
    } else {
        totalScore - realScore
    }).run {
        if (this > 0) {
            this
        } else 0f
    }

    // 0未巡查 1指定整改人 2无需整改 3不适用
    val negativeScoreRectifyResult get() = when {
        // An unscored item passes when totalScore is positive; a scored one passes only when
        // realScore is negative, so -2 gives NO_PROBLEM and 0 gives HAS_PROBLEM.
        hasProblem == NOT_APPLY -> "NOT_APPLY"
        ((if (realScore == DEFAULT_SCORE) totalScore else realScore * -1) > 0) -> "NO_PROBLEM"
        else -> "HAS_PROBLEM"
    }

    val scoreRectifyResult get() =
        if (nodeScoreType == NodeScoreType.DETAIL_RULES_SUM.name && detailRegulations?.isNotEmpty() == true) {
            // Each child is judged with this item's markStrategy, not its own; any HAS_PROBLEM
            // wins, then any NO_PROBLEM, and otherwise the result is NOT_APPLY.
            detailRegulations!!.map {
                // NEGATIVE_SCORE takes the scoring branch here, not negativeScoreRectifyResult.
                if (markStrategy == "DEDUCTION") {
                    it.deductRectifyResult
                } else it.scoringRectifyResult
            }.run {
                when {
                    contains("HAS_PROBLEM") -> "HAS_PROBLEM"
                    contains("NO_PROBLEM") -> "NO_PROBLEM"
                    else -> "NOT_APPLY"
                }
            }
        } else {
            if (markStrategy == "DEDUCTION") {
                deductRectifyResult
            } else {
                scoringRectifyResult
            }
        }

    companion object {
        const val NOT_HANDLE = 0 //未处理
        const val HAS_PROBLEM = 1 //存在问题
        const val NO_PROBLEM = 2 //没有问题
        const val NOT_APPLY = 3 //  不适用
        /**
         * displayMode starts at 0, which equals MODE_CAPTURE.
         */
        const val MODE_CAPTURE = 0
        const val MODE_DELET = 1
        const val MODE_PHOTO = 2
        /**
         * Sentinel for unscored; resetRealScore restores it.
         */
        const val DEFAULT_SCORE = -10086f
        const val SHOW_NONE = 0b00000000
        const val SHOW_POSITIVE = 0b00000001
        const val SHOW_NEGATIVE = 0b00000010
        const val SHOW_MULTI = 0b00000100
        const val SHOW_DELET = 0b00001000
    }
}
