package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** Totals of the purchases of a member. */
class BuyRecordTotalModel : Serializable {
    var quantity: String? = null
    var amount: String? = null
}
