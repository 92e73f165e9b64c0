package com.norbetro.online.cusflow.model.resp

import java.io.Serializable

/** Sales and flow figures of one store or period. */
class CusSalesAmountResp : Serializable {
    var storeId: String? = null
    var name: String? = null
    var amount: Double? = null
    var quantity: Double? = null
    var trade: Double? = null
    var indoor: Double? = null
    var outdoor: Double? = null
    var isTrueData: Boolean = false
}
