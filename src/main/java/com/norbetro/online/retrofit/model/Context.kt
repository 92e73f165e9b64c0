/*
 * Holds one record's fields as mutable, nullable properties, all defaulting to null so it can be
 * built with no arguments and filled in field by field. Being a data class, equality, hash code,
 * toString and copy cover every constructor property.
 */
package com.norbetro.online.retrofit.model

import java.util.HashMap

/**
 * Properties typed Any? carry no fixed type, so callers must check or cast before using them;
 * nameMap is a nullable HashMap whose keys and values are strings.
 */
data class Context(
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
