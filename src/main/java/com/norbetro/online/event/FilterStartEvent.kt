/*
 * Holds one set of filter selections as a single value, covering selection paths, names, a time
 * range, status indices, tag lists, template details and the source page. Every field is mutable
 * and has a default, so a no-argument call gives a blank filter.
 */
package com.norbetro.online.event

import com.norbetro.online.activity.StoreArrivalFilterActivity

/**
 * As a data class, equality and copy() cover every property, but copy() is shallow, so list fields
 * stay shared between copies. Most index fields default to -1, while arrivalDateIndex defaults to
 * 0.
 */
data class FilterStartEvent(
    var areaSelectPath: List<Int> = ArrayList(),
    var areaName: String = "",
    var memberSelectPath: List<Int> = ArrayList(),
    var memberName: String = "",
    var vipTypeId: String? = "",
    var startTime: Long? = 0,
    var endTime: Long? = 0,
    var faceTypeIndex: Int = -1,
    var storeSelectList: ArrayList<String> = arrayListOf(),
    var cashStatusIndex: Int = -1,
    var inspectStatusIndex: Int = -1,
    var remarkStatusIndex: Int = -1,
    var sexIndex: Int = -1,
    var personID: String? = "",
    var person: String? = "",
    var arrivalCountId: String = "",
    var genderId: String = "",
    var arrivalDateIndex: Int = 0,
    var vipTagTypes: ArrayList<String> = arrayListOf(), // 选中的vip标签
    var arrivalAgeTypes: ArrayList<String> = arrayListOf(), // 选中的年龄类型
    var templateName: String? = "", // 模板名
    var templateId: String? = "", // 模板id
    var fromWhere: String = StoreArrivalFilterActivity.FROM_NORMAL, // 从哪个页面跳转过来
    var showArrivalCount: Boolean = true
) {
}
