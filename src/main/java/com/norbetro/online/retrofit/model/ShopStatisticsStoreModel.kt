package com.norbetro.online.retrofit.model

import java.io.Serializable

/** Issue count of one store. */
class ShopStatisticsStoreModel : Serializable {
    var storeId: String? = null
    var issueCount: Int? = null
    var nameMap: HashMap<String, String>? = null
}
