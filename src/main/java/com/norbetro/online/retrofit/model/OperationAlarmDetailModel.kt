/*
 * Holds one alarm detail record as mutable, nullable properties that all default to null, so an
 * instance can be built with no arguments and filled in field by field.
 */
package com.norbetro.online.retrofit.model

/**
 * As a data class, its equals, hashCode and copy cover every property, including the untyped Any?
 * fields config, content and ruleLevel.
 */
data class OperationAlarmDetailModel(
    var alertValue: String? = null,
    var config: Any? = null,
    var configId: String? = null,
    var content: Any? = null,
    var contrastType: String? = null,
    var enterpriseId: String? = null,
    var formatTime: String? = null,
    var groupId: String? = null,
    var id: String? = null,
    var isRead: Boolean? = null,
    var managerDimension: String? = null,
    var name: String? = null,
    var nameMap: Map<String, String>? = null,
    var objectId: String? = null,
    var orderNumber: Long? = null,
    var processTime: Long? = null,
    var ruleKey: String? = null,
    var ruleLevel: Any? = null,
    var ruleType: String? = null,
    var ruleValue: String? = null,
    var scheduleType: String? = null,
    var target: String? = null,
    var time: String? = null,
    var timeDimension: String? = null
)
