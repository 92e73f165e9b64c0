package com.norbetro.online.retrofit.model

import java.io.Serializable

/** How many patrols one person did. */
class ShopStatisticsPersonModel : Serializable {
    var userId: String? = null
    var patrolNumber: Int? = null
    var nameMap: HashMap<String, String>? = null
}
