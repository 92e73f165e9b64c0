/*
 * Holds a config id, a Long count and an optional OperationAlarmTypeConfig.
 */
package com.norbetro.online.retrofit.model

data class OperationAlarmTypeModel(
    var configId: String? = null,
    var count: Long? = null,
    var config:OperationAlarmTypeConfig?=null
)
