package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** Totals of the purchases of a member. */
class PurchaseSumModel : Serializable {
    var num: String? = null
    var totalPrice: String? = null
}
