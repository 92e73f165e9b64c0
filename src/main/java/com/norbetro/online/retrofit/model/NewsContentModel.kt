package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The content of a message (the JSON in NewsModel.content, or a push). extras is JSON of ExtrasBean. */
class NewsContentModel : Serializable {
    var msgId: String? = null
    var objectId: String? = null
    var objectType: String? = null
    var objectCategory: String? = null
    var storeId: String? = null
    var content: String? = null
    var extras: String? = null
    var isRead: Boolean = false

    /** What a message points at, by its category. */
    class ExtrasBean : Serializable {
        var id: String? = null
        var customerId: String? = null
        var customerType: String? = null
        var groupId: String? = null
        var alarmId: String? = null
        var noticeId: String? = null
        var snapImageId: String? = null
        var purchaseTime: Long? = null
        var avatar: String? = null
        var nickName: String? = null
        var sexType: String? = null
        var age: Int? = null
        var ver: String? = null
        var taskName: String? = null
        var description: String? = null
    }
}
