package com.norbetro.online.model

import java.io.Serializable

/** One store visit of a member. */
class RegularVisitRecordModel : Serializable {
    var customerType: String? = null
    var time: Long = 0L
    var storeId: String? = null
    var nameMap: HashMap<String, String>? = null
}
