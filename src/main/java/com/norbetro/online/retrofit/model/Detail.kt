/*
 * Holds one record of nullable, mutable fields that each default to null, so it can be built empty
 * and filled field by field; it nests lists of Mapping, Node and SystemResult.
 */
package com.norbetro.online.retrofit.model

/**
 * Fields typed Any? accept any value, so readers must check the runtime type before use; equality
 * and copy cover every field listed.
 */
data class Detail(
    var aggregateScore: Double?=null,
    var artificialProcessTime: Long?=null,
    var createdTime: Any?=null,
    var creator: Any?=null,
    var description: Any?=null,
    var enterpriseId: Any?=null,
    var id: String?=null,
    var itemNum: Int?=null,
    var level: Int?=null,
    var mapping: List<Mapping?>?=null,
    var markStrategy: Any?=null,
    var modifiedTime: Any?=null,
    var modifier: Any?=null,
    var name: Any?=null,
    var nameMap: HashMap<String,String>?=null,
    var nodes: List<Node?>?=null,
    var rectifyThreshold: Any?=null,
    var remark: String?=null,
    var systemProcessTime: Long?=null,
    var systemResults: MutableList<SystemResult>?=null,
    var uuid: String?=null
)
