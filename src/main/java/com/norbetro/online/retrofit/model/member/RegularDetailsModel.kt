package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** One store visit of a customer. */
class RegularDetailsModel : Serializable {
    var customerType: String? = null
    var time: Long? = null
    var arrivedStoreId: String? = null
    var nameMap: HashMap<String, String>? = null
}
