package com.norbetro.online.cusflow.model.resp

import java.io.Serializable

/** Sales and flow figures of one store or period. */
class CusSalesAmountResp : RespBase(), Serializable {
    var storeId: String? = null
    var amount: Double = 0.0
    var quantity: Double = 0.0
    var trade: Double = 0.0
    var indoor: Double = 0.0
    var outdoor: Double = 0.0
}
