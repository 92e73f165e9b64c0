/*
 * Holds one scoring template's settings as mutable properties with no behaviour of its own. Most
 * fields default to null or zero, while enabled defaults to true and rectifyThreshold to 0.0.
 */
package com.norbetro.online.retrofit.model

/**
 * 打分模板model
 */
class PatrolTemplateModel {
    var aggregateScore: String? = null
    var calculateRule: List<String>? = null
    var createdTime: Long = 0
    var creator: String? = null
    var description: String? = null
    var enabled: Boolean? = true
    var enterpriseId:Any? = null
    var id: String? = null
    var level: String? = null
    var logicalDelete:Any? = null
    var markStrategy: String? = null
    var modifiedTime: Long = 0
    var modifier: Any? = null
    var name: String? = null
    var rectifyThreshold: Double = 0.0
    var rightful: String? = null
    var scoreHabit: String? = null
    var uuid: String? = null
    var version: Any? = null
}
