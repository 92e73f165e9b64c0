/*
 * A plain mutable holder for an enterprise's configuration fields, with no behaviour of its own.
 */
package com.norbetro.online.retrofit.model

class EnterpriseConfig {
    var createdTime: Long? = null
    var creator: String? = null
    var enterpriseId: String? = null
    var id: String? = null
    var modifiedTime: Long? = null
    var modifier: String? = null
    var name: String? = null
    var nameMap: Map<String, Any>? = null
    var uuid: String? = null
    /**
     * Unlike every other field, this starts as false instead of null, though null can still be
     * assigned.
     */
    var watermarkStatus: Boolean? = false
    var watermarkContents: MutableList<String>? = null
    var watermarkIds: MutableList<String>? = null
}
