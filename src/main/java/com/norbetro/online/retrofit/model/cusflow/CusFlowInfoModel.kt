package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/** One row of the flow ranking (name and total); uuKey and localSortKey are set on the client. */
class CusFlowInfoModel : Serializable {
    var name: String? = null
    var total: Double = 0.0
    var uuKey: String? = null
    var localSortKey: Int = 0
}
