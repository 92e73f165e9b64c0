/*
 * Mutable holder for a revisit configuration: record metadata, a name with a per-key nameMap, and
 * a revisitTime with its unit string.
 */
package com.norbetro.online.model

class RevisitConfigModel {
    var id: String? = null
    var createdTime: Long = 0
    var creator: String? = null
    var modifiedTime: Long = 0
    var modifier: Any? = null
    var name: Any? = null
    var nameMap: Map<String, String>? = null
    var revisitTime = 0
    var revisitTimeUnit: String? = null
    var enterpriseId: String? = null
    var uuid: String? = null
}
