/*
 * Models one node of a scoring template as a tree: each node holds its child nodes in children and
 * its scoring details in a nested ContextBean. The node, its ContextBean and its
 * PatrolScoreRegulation items are all Serializable, so a whole subtree can be passed on as one
 * Serializable object. build fills in a fresh node and returns the same instance, so it can be
 * chained right after the constructor.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class PatrolTemplateNode : Serializable {

    companion object {
        const val NOT_HANDLE = 0
        const val HANDLE_DONE = 1
        const val HANDLE_DOING = 2
    }

    var children: List<PatrolTemplateNode>? = null
    var context: ContextBean? = null
    var id: String? = null
    var parentId: String? = null
    var uuid: String? = null
    /**
     * Takes one of the companion constants; the default 0 equals NOT_HANDLE.
     */
    var handleState: Int = 0
    /**
     * Both sets start out empty rather than null, so callers can add to them without a null check.
     */
    var handldeChildrenSet = HashSet<String>()
    var currentDoingSet = HashSet<String>()

    /**
     * Replaces any existing context with a new ContextBean rather than merging into it, so fields
     * set earlier on the old context are lost.
     */
    fun build(id: String? = null,  nodeScoreType: String? = null): PatrolTemplateNode {
        this.id = id
        context = ContextBean().apply {
            this.nodeScoreType = nodeScoreType
            // Starts as an empty list so regulations can be added at once; without build,
            // detailRegulations stays null.
            this.detailRegulations = ArrayList()
        }

        return this
    }

    class ContextBean : Serializable {

        var allowExceedLimit: Boolean? = null
        var applyClassificationId: String? = null
        var assignRectifyPerson: String? = null
        var completionStatus: Int = 0
        var createdTime: String? = null
        var creator: String? = null
        var dutyPerson: String? = null
        var enterpriseId: String? = null
        var id: String? = null
        var importance: String? = null
        var isItem: Boolean = false
        var isRule: Boolean = false
        var logicalDelete: Boolean = false
        var modifiedTime: String? = null
        var modifier: String? = null
        var name: String? = null
        var nodeScoreType: String? = null
        var nodeType: String? = null
        var parentId: String? = null
        var patrolStoreImage: Boolean? = null
        var rectifyImage: Boolean = false
        var relDutyPerson: Boolean? = null
        var remark: String? = null
        var reportRectifyResult: String? = null
        var scoringRuleApplyScope: String? = null
        var selfCheckRemark: String? = null
        var applyForSelfCheck: Boolean = true
        var templateId: String? = null
        var tips: String? = null
        var uuid: String? = null
        var version: String? = null
        var patrolScore: Float = 0f
        /**
         * Nullable but starts at 0.0, as does finalScore.
         */
        var score: Double? = 0.toDouble()
        var finalScore: Double? = 0.toDouble()

        var selected: Boolean = false

        // 检查细则
        var detailRegulations: ArrayList<PatrolScoreRegulation>? = null

        // 超标阈值
        var rectifyThreshold: Double = 0.0

        /**
         * Unlike detailRegulations, this list is never null by default.
         */
        var standardPictures: ArrayList<String> = ArrayList()
    }


}
