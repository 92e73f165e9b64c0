package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** One purchase of a member. */
class BuyRecordModel : Serializable {
    var purchaseTime: Long? = null
    var storeName: String? = null
    var goodsRecords: ArrayList<GoodsRecords>? = null
}
