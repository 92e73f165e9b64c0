/*
 * Holds one device alarm record as a mutable data class; every field is nullable and defaults to
 * null, so an instance can be built with no arguments.
 */
package com.norbetro.online.retrofit.model

data class DeviceAlarmDetailsModel(

    var alarmContent: String? = null,
    var alarmType: String? = null,
    var createdTime: Long? = null,
    var deviceModel: String? = null,
    var deviceName: String? = null,
    var deviceSn: String? = null,
    var enterpriseId: String? = null,
    var id: String? = null,
    var name: String? = null,
    var nameMap: Map<String, String>? = null,
    var storeId: String? = null,
    var alarmImage: List<String>? = null
)
