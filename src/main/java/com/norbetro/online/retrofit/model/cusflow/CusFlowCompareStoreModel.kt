/*
 * Holds one store's customer-flow and sales metrics, mostly as strings, and answers ICusCombine
 * lookups keyed by metric category names such as "IN_DOOR" or "POS_AMOUNT". The two category
 * lookups each build a fresh category-to-field map on every call. The numeric path strips "%" and
 * parses the value, and the display path hands the value to CusFlowUtils.formatDataByType.
 * getIndexValue instead switches on currentIndex, which the caller must set first. nameMap is
 * filled from outside and is only read back through getNameByKey.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.cusflow.utils.CusFlowUtils

class CusFlowCompareStoreModel : ICusCombine {
    var  createTime :Any ?=null//1
    var  storeArea :Any ?=null//2
    var  storeId :String ?=null//3
    var  groupId :String ?=null//4
    var  statDimensionWeekTime :Any ?=null//5
    var  statDimensionHourTime :Any ?=null//6
    var  processTime :Any ?=null//7
    var  name :String ?=null//9
    var  statDimensionMonthTime :Any ?=null//10
    var  posAmount :String ?=null//11
    var  amountPerTrade :String ?=null//12
    var  indoorConversionsRate :String ?=null//13
    var  tradeConversionsRate :String ?=null//14
    var  outdoorCount :String ?=null//15
    var  indoorCount :String ?=null//16
    var  posQuantity :String ?=null//17
    var  statDimensionDayTime :Any ?=null//18
    var  dateTime :String ?=null//19
    var  amountPerCustomer :String ?=null//20
    var  posTrade :String ?=null//21
    var  jointRate :String ?=null//22
    var  customerPerArea :String ?=null//23
    var  weather :CusWeatherModel ?=null

    /**
     * Per-key display names read by getNameByKey; a missing key yields an empty string.
     */
    var nameMap = HashMap<String, String>()

    /**
     * Any category outside the nine keys returns 0.0. A null field is stored as "--", which throws
     * when parsed, so the exception is printed and 0.0 is returned. For example, "12.5%" becomes
     * "12.5" and then 12.5.
     */
    override fun getValueByCategory(category: String): Double {
        val map = HashMap<String,String>()
        map["IN_DOOR"] = indoorCount ?: "--"
        map["OUT_DOOR"] = outdoorCount ?: "--"
        map["IN_DOOR_CONVERSIONS_RATE"] = indoorConversionsRate ?: "--"
        map["CUSTOMER_PER_AREA"] = customerPerArea ?: "--"
        map["POS_AMOUNT"] = posAmount ?: "--"
        map["POS_TRADE"] = posTrade ?: "--"
        map["TRADE_CONVERSIONS_RATE"] = tradeConversionsRate ?: "--"
        map["AMOUNT_PERTRADE"] = amountPerTrade ?: "--"
        map["AMOUNT_PERCUSTOMER"] = amountPerCustomer ?: "--"
        if(map.containsKey(category)){
            try {
                val value = map[category] ?: "0.0"
                return value.replace("%","").toDouble()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        return 0.0
    }

    /**
     * The same nine keys as getValueByCategory; an unknown category or a null field reaches the
     * formatter as "--", and a value like "8.3%" reaches it as "8.3".
     */
    override fun getValueStrByCategory(category: String): String {
        val map = HashMap<String,String>()
        map["IN_DOOR"] = indoorCount ?: "--"
        map["OUT_DOOR"] = outdoorCount ?: "--"
        map["IN_DOOR_CONVERSIONS_RATE"] = indoorConversionsRate ?: "--"
        map["CUSTOMER_PER_AREA"] = customerPerArea ?: "--"
        map["POS_AMOUNT"] = posAmount ?: "--"
        map["POS_TRADE"] = posTrade ?: "--"
        map["TRADE_CONVERSIONS_RATE"] = tradeConversionsRate ?: "--"
        map["AMOUNT_PERTRADE"] = amountPerTrade ?: "--"
        map["AMOUNT_PERCUSTOMER"] = amountPerCustomer ?: "--"
        return  CusFlowUtils.formatDataByType(category, map[category]?.replace("%","") ?: "--")
    }

    /**
     * These three id lookups turn a null into an empty string, so callers never get null from
     * them.
     */
    override fun getIdKey(): String {
        return  storeId ?: ""
    }

    override fun getParentId(): String {
        return groupId ?: ""
    }

    override fun getDateKey(): String {
        return dateTime ?: ""
    }

    override fun getNameByKey(key: String): String {
        return nameMap[key] ?: ""
    }

    /**
     * Category key that getIndexValue reads; the default empty string matches no branch.
     */
    var currentIndex: String? = ""

    /**
     * Returns the raw field, so a known key whose field is null gives null, with no "--"
     * substitution; an unknown key gives an empty string.
     */
    fun getIndexValue(): String? {
        when (currentIndex) {
            "IN_DOOR" -> {
                return indoorCount
            }
            "OUT_DOOR" -> {
                return outdoorCount
            }
            "POS_TRADE" -> {
                return posTrade
            }
            "IN_DOOR_CONVERSIONS_RATE" -> {
                return indoorConversionsRate
            }
            "CUSTOMER_PER_AREA" -> {
                return customerPerArea
            }
            "POS_AMOUNT" -> {
                return posAmount
            }
            "TRADE_CONVERSIONS_RATE" -> {
                return tradeConversionsRate
            }
            "AMOUNT_PERTRADE" -> {
                return amountPerTrade
            }
            "AMOUNT_PERCUSTOMER" -> {
                return  amountPerCustomer
            }
            else -> {
                return ""
            }
        }
    }
}
