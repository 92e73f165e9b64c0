package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A device alarm message. */
class DeviceAlarmModel : Serializable {
    var id: String? = null
    var alarmId: String? = null
    var noticeId: String? = null
    var groupId: String? = null
    var customerId: String? = null
    var storeId: String? = null
    var snapImageId: String? = null
    var purchaseTime: String? = null
    var ver: String? = null
    var alarmImage: String? = null
    var alarmType: String? = null
    var alarmContent: String? = null
    var deviceName: String? = null
    var formatTime: String? = null
    var nameMap: HashMap<String, String>? = null
    var isRead: Boolean = false
    var isChecked: Boolean = false
}
