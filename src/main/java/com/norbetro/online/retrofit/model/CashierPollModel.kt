/*
 * Holds store, device, ticket and image fields, a channel number starting at 0, three flags
 * starting false, cause strings and AbnormalInfo entries; it and AbnormalInfo are both
 * Serializable.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

class CashierPollModel : Serializable{
    var id : String?=null
    var channelNo = 0
    var storeId : String? =null
    var deviceId : String? =null
    var storeName : String?=null
    var purchaseTime : Long? =null
    var ticketNo : String? =null

    var deviceSn: String? = null
    var posSnapUrl: String? = null
    var status = false

    var tagStatus = false

    var inspectStatus = false

    var uuid: String? = null

    var ticketImageUrl: String? = null

    var causes: List<String>? = null


    var abnormalInfo: List<AbnormalInfo>? = null
}
