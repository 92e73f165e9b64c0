/*
 * Holds a store's weather and five comparison figures: store, area and enterprise averages, plus
 * area and enterprise ranks. getDataList turns these into a fixed list of rows labelled with
 * string resources.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.R

/**
 * 门店基础信息
 */
class StoreBasics {
    class WeatherBean {
        var dateKey: String? = null
        var main: String? = null
        var tempMin: String? = null
        var tempMax: String? = null
    }

    class DataBean {
        var itemName: Int = 0
        var indoor: String? = null
        var posAmount: String? = null
        fun setItemName_2(itemName: Int): DataBean {
            this.itemName = itemName
            return this
        }
    }

    var weather: WeatherBean? = null
    var storeAvgDay: DataBean? = null
    var inAreaStoreAvgDay: DataBean? = null
    var inCountryAvgDay: DataBean? = null
    var inAreaRank: DataBean? = null
    var inCountryRank: DataBean? = null

    /**
     * 获取 门店基础信息列表
     */
    fun getDataList(): ArrayList<DataBean> {

        // Always returns five rows in this order. A missing figure becomes an empty row, and a
        // present one is labelled in place, so its stored itemName is overwritten.
        return arrayListOf(
            (storeAvgDay ?: DataBean()).setItemName_2(R.string.str_store_avg),
            (inAreaStoreAvgDay ?: DataBean()).setItemName_2(R.string.str_area_store_avg),
            (inCountryAvgDay ?: DataBean()).setItemName_2(R.string.str_enterprise_store_avg),
            (inAreaRank ?: DataBean()).setItemName_2(R.string.str_area_rank),
            (inCountryRank ?: DataBean()).setItemName_2(R.string.str_enterprise_rank)
        )

    }
}
