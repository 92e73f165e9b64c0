package com.norbetro.online.retrofit.model.cusflow

/**
 * Holds two lists, wanderTimeLast and wanderTimeCurrent, of entries that each pair a key and name
 * with a value.
 */
class AccFlowWanderModel {

    var wanderTimeLast: List<DataBean>? = null
    var wanderTimeCurrent: List<DataBean>? = null

    class DataBean {

        var key: String? = ""
        var name: String? = ""
        var value: Double? = 0.0
    }
}
