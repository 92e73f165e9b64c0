package com.norbetro.online.cusflow.model.resp

import java.io.Serializable

/** Sales counts (the list answers of flow/sales/count). */
class CusSalesCountResp : Serializable {
    var amount: Double = 0.0
    var trade: Double = 0.0
}
