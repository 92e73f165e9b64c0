package com.norbetro.online.retrofit.model

import java.io.Serializable

/**
 * 打分节点上的细则model
 */
data class PatrolScoreRegulation (
        var patrolScore: Float? = null,
        var id: String? = null,
        var name: String? = null,
        var nodeId: String? = null,
        var remark: String? = null,
        var selfCheckRemark: String? = null,
        var reportRectifyResult: String? = null,
        var score: Float? = null,
        var templateId:String? = null
): Serializable
