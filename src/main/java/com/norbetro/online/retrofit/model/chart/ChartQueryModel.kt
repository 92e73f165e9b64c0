package com.norbetro.online.retrofit.model.chart

import java.io.Serializable

/** The query of the member analysis charts. */
class ChartQueryModel : Serializable {
    var startTime: String? = null
    var endTime: String? = null
    var storeIds: String? = null
}
