/*
 * Holds a ranked list of stores plus indoor and POS amount averages; each entry gives CusRankImpl
 * its name as the title and its numeric value as the count.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.model.dashboard.CusRankImpl

/**
 * 门店排行
 */
class StoreRankModel{
    class StoreRanksBean: CusRankImpl() {
        var name: String? = null
        var value: String? = null

        /**
         * A null or unparsable value counts as 0.0.
         */
        override fun getCount(): Double {
            var d = 0.0
            try {
                val value = this.value
                if (value != null) {
                    d = value.toDouble()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return d
        }

        override fun getTitle(): String? {
            return name
        }


    }

    var storeRanks: List<StoreRanksBean>? = null
    var indoorAvg: String? = null
    var posAmountAvg: String? = null
}
