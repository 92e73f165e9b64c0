/*
 * Represents one store's row in an area ranking and feeds it to CusRankImpl. The content text is
 * the indoor count, and the title is the store name looked up in nameMap by uuidStoreId. nameMap
 * must be filled before getTitle is called, otherwise titles come back empty.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.model.dashboard.CusRankImpl

import kotlin.random.Random

class CusFlowCompareAreaStoreRankModel: CusRankImpl() {
    var amountPerCustomer: String? = null
    var amountPerTrade: String? = null
    var createTime: Any? = null
    var customerPerArea: String? = null
    var dateTime: String? = null
    var groupId: String? = null
    var indoorConversionsRate: String? = null
    var indoorCount: String? = null
    var jointRate: String? = null
    var name: String? = null
    var outdoorCount: String? = null
    var posAmount: String? = null
    var posQuantity: String? = null
    var posTrade: String? = null
    var processTime: Any? = null
    var statDimensionDayTime: Any? = null
    var statDimensionHourTime: Any? = null
    var statDimensionMonthTime: Any? = null
    var statDimensionWeekTime: Any? = null
    var storeArea: Any? = null
    var storeCount = 0
    var storeId: String? = null
    var tradeConversionsRate: String? = null
    var uuidStoreId: String? = null
    var weather: CusWeatherModel? = null

    var nameMap: HashMap<String, String> = HashMap()

    var keyId: String = ""
    override fun getContentStr(): String {
        // A null indoorCount is rendered by the string template as the text "null", not as an
        // empty string.
        return "$indoorCount"
    }

    override fun getTitle(): String? {
        // A null uuidStoreId becomes "", so the lookup uses the empty key; a missing name gives
        // "".
        val uuidStoreId = uuidStoreId ?: ""
        return nameMap[uuidStoreId] ?: ""
    }

    override fun getCount(): Double {
        return Random.nextDouble(100.0, 1000.0)
    }
}
