/*
 * Holds ticket, store, status and creator fields alongside a nested CashierPollDetailsModel,
 * handler, notifier and VerifyRecord lists, and a string-keyed name map; every field is nullable
 * and starts at null.
 */
package com.norbetro.online.retrofit.model

class CashierExtraDetailsModel {
    var name: String? = null
    var ticketNo: String? = null
    var purchaseTime: String? = null
    var creator: String? = null
    var posStatus: Boolean? = null
    var id: String? = null
    var abnormalInfo: List<String>? = null
    var storeId: String? = null
    var purchaseRecord: CashierPollDetailsModel? = null

    //记录id
    var purchaseRecordId: String? = null

    var handler: ArrayList<String>? = null

    var notifier: ArrayList<String>? = null

    var status: String? = null

    var verifyRecord: ArrayList<VerifyRecord>? = null
    var nameMap: Map<String, String>? = null
}
