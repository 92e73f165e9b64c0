package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.model.dashboard.CusRankImpl

/** The store ranking of an area: one page of stores and the average value. */
class AreaStoreRankModel {
    var items: ItemsBean? = null
    var avgVal: String? = null

    class ItemsBean {
        var content: List<ContentBean>? = null

        class ContentBean : CusRankImpl() {
            var name: String? = null
            var value: String? = null

            /** A missing or non-numeric value counts as 0.0. */
            override fun getCount(): Double {
                return value?.toDoubleOrNull() ?: 0.0
            }

            override fun getTitle(): String {
                return name ?: ""
            }
        }
    }
}
