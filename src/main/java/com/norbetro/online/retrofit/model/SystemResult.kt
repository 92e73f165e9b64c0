/*
 * Holds one result record with scores, identifiers, a name map and status fields; every property
 * is nullable and defaults to null, so any subset can be set.
 */
package com.norbetro.online.retrofit.model

import java.util.HashMap

/**
 * Properties typed Any? accept values of any type without checks, and equals and hashCode compare
 * all twenty-two properties, including the mutable nameMap.
 */
data class SystemResult(
    var completionStatus: Int? = null,
    var createdTime: Any? = null,
    var creator: Any? = null,
    var finalScore: Double? = null,
    var id: String? = null,
    var isItem: Boolean? = null,
    var label: Any? = null,
    var modifiedTime: Any? = null,
    var modifier: Any? = null,
    var name: String? = null,
    var nameMap: HashMap<String, String>? = null,
    var nodeType: Any? = null,
    var parentId: Any? = null,
    var patrolScore: Double? = null,
    var rectifyImage: Boolean? = null,
    var rectifyThreshold: Any? = null,
    var remark: Any? = null,
    var reportRectifyResult: String? = null,
    var score: Double? = null,
    var templateId: Any? = null,
    var tips: Any? = null,
    var uuid: String? = null
)
