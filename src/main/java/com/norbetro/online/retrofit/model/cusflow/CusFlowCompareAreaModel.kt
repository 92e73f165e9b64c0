/*
 * Holds one area's customer-flow comparison figures and exposes them through ICusCombine, so that
 * generic code can read a metric by a string category key such as "IN_DOOR". The figures are kept
 * as strings that may carry a "%" sign. getValueByCategory turns them into numbers, and
 * getValueStrByCategory passes them to CusFlowUtils for display text. getIndexValue instead picks
 * its metric from the currentIndex field, so that field must be set before it is called. Names,
 * the id key and the date key are read from fields that callers fill in.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.util.Log

import com.norbetro.online.cusflow.utils.CusFlowUtils

class CusFlowCompareAreaModel: ICusCombine {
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
    /**
     * Plain integer count, read only through the STORE_COUNT key of getValueStrByCategory.
     */
    var storeCount = 0
    var storeId: String? = null
    var tradeConversionsRate: String? = null
    var uuidStoreId: String? = null
    var weather: CusWeatherModel? = null

    /**
     * Lookup table for getNameByKey; a key with no entry yields an empty string.
     */
    var nameMap: HashMap<String, String> = HashMap()
    var keyId: String = ""
    /**
     * Selects which metric getIndexValue returns; it uses the same keys as the category maps.
     */
    var currentIndex: String? = ""

    companion object {
        /**
         * Category key handled before the metric map is built, because storeCount is an Int and
         * not a stored string.
         */
        const val STORE_COUNT = "STORE_COUNT"
    }

    /**
     * Returns null when the chosen field is null, and "" when currentIndex is null or matches no
     * branch.
     */
    fun getIndexValue(): String? {
        if (currentIndex == "IN_DOOR") {
            return indoorCount
        } else if (currentIndex == "OUT_DOOR") {
            return outdoorCount
        } else if (currentIndex == "POS_TRADE") {
            return posTrade
        } else if (currentIndex == "IN_DOOR_CONVERSIONS_RATE") {
            return indoorConversionsRate
        } else if (currentIndex == "CUSTOMER_PER_AREA") {
            return customerPerArea
        } else if (currentIndex == "POS_AMOUNT") {
            return posAmount
        } else if (currentIndex == "TRADE_CONVERSIONS_RATE") {
            return tradeConversionsRate
        } else if (currentIndex == "AMOUNT_PERTRADE") {
            return amountPerTrade
        } else if (currentIndex == "AMOUNT_PERCUSTOMER") {
            return jointRate
        }
        // 其他
        return ""
    }

    override fun getIdKey(): String {
        return keyId
    }

    override fun getParentId(): String {
        return ""
    }

    override fun getDateKey(): String {
        return dateTime ?: ""
    }

    override fun getNameByKey(key: String): String {
        return nameMap[key] ?: ""
    }

    override fun getValueByCategory(category: String): Double {
        // Every field is mapped with a "--" fallback, so a present key never yields null and the
        // "0.0" default on the lookup below is not reached.
        val mapValue = HashMap<String, String>()
        mapValue["IN_DOOR"] = indoorCount ?: "--"
        mapValue["OUT_DOOR"] = outdoorCount ?: "--"
        mapValue["IN_DOOR_CONVERSIONS_RATE"] = indoorConversionsRate ?: "--"
        mapValue["CUSTOMER_PER_AREA"] = customerPerArea ?: "--"
        mapValue["POS_AMOUNT"] = posAmount ?: "--"
        mapValue["POS_TRADE"] = posTrade ?: "--"
        mapValue["TRADE_CONVERSIONS_RATE"] = tradeConversionsRate ?: "--"
        mapValue["AMOUNT_PERTRADE"] = amountPerTrade ?: "--"
        mapValue["AMOUNT_PERCUSTOMER"] = jointRate ?: "--"
        try {
            return if (mapValue.containsKey(category)) {
                val current: String  = mapValue[category] ?: "0.0"
                val valueStr = current.replace("%", "")
                Log.e("----", "--- getValueByCategory $category $valueStr")
                valueStr.toDouble()
            } else {
                0.0
            }
        } catch (exception: Exception) {
            Log.e("----", "--- getValueByCategory error $exception")
            exception.printStackTrace()
        }
        return 0.0
    }

    override fun getValueStrByCategory(category: String): String {
        // The store count is checked first so it bypasses the percent stripping and the map
        // lookup.
        if (category == STORE_COUNT) {
            return "$storeCount"
        }
        val mapValue = HashMap<String, String>()
        mapValue["IN_DOOR"] = indoorCount ?: "--"
        mapValue["OUT_DOOR"] = outdoorCount ?: "--"
        mapValue["IN_DOOR_CONVERSIONS_RATE"] = indoorConversionsRate ?: "--"
        mapValue["CUSTOMER_PER_AREA"] = customerPerArea ?: "--"
        mapValue["POS_AMOUNT"] = posAmount ?: "--"
        mapValue["POS_TRADE"] = posTrade ?: "--"
        mapValue["TRADE_CONVERSIONS_RATE"] = tradeConversionsRate ?: "--"
        mapValue["AMOUNT_PERTRADE"] = amountPerTrade ?: "--"
        mapValue["AMOUNT_PERCUSTOMER"] = jointRate ?: "--"
        // An unknown category, or a missing field, reaches the formatter as "--"; "%" is removed
        // before formatting.
        return CusFlowUtils.formatDataByType(category, (mapValue[category] ?: "--").replace("%", ""))
    }
}
