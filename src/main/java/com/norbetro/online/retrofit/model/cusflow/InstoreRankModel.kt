package com.norbetro.online.retrofit.model.cusflow

/** The ranking of the areas inside a store. */
class InstoreRankModel {
    var items: List<InstoreRankBean>? = null

    class InstoreRankBean {
        var id: String? = null
        var name: String? = null
        var value: String? = null
        var count: Double = 0.0
        var value_2: Double = 0.0
    }
}
