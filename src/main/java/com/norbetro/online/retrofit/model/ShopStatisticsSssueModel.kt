package com.norbetro.online.retrofit.model

import java.io.Serializable

/** How often one check item was found as an issue. */
class ShopStatisticsSssueModel : Serializable {
    var scoring: String? = null
    var count: Int? = null
}
