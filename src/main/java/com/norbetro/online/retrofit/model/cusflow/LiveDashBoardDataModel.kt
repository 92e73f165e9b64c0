/*
 * Carries a store's live dashboard metrics as a total string and a time series per metric, both
 * looked up by type keys such as "IN_DOOR" or "POS_AMOUNT". The companion functions use the pos
 * and outDoor flags to choose which keys to show and whether each is enabled, and they need no
 * instance. getDataByType turns a key into a formatted total, and getDataListByType turns it into
 * a series of DataBean points read through ICusDashboardData.
 */
package com.norbetro.online.retrofit.model.cusflow

import com.norbetro.online.data.DataManager
import com.norbetro.online.minterface.ICusDashboardData
import com.norbetro.online.util.FormatUtils

/**
 * 大盘详细数据
 */
class LiveDashBoardDataModel {
    companion object {
        /**
         * Builds a fresh list on each call. With pos true and outDoor false, the POS keys come
         * before OUT_DOOR and the door rate. With pos false, the same four keys come back whatever
         * outDoor is. Otherwise, including the default arguments, all eight keys come back with
         * the door ones first.
         */
        fun getDataTypeList(pos: Boolean = true, outDoor: Boolean = true): ArrayList<String> =
            when (pos && !outDoor) {
                true -> {
                    arrayListOf(
                        "IN_DOOR",
                        "POS_AMOUNT",
                        "POS_TRADE",
                        "TRADE_CONVERSIONS_RATE",
                        "AMOUNT_PERTRADE",
                        "AMOUNT_PERCUSTOMER",
                        "OUT_DOOR",
                        "IN_DOOR_CONVERSIONS_RATE"
                    )
                }
                else -> {
                    if (!pos && outDoor) {
                        arrayListOf(
                            "IN_DOOR",
                            "OUT_DOOR",
                            "IN_DOOR_CONVERSIONS_RATE",
                            "POS_AMOUNT"
                        )
                    } else if (!pos && !outDoor) {
                        arrayListOf(
                            "IN_DOOR",
                            "OUT_DOOR",
                            "IN_DOOR_CONVERSIONS_RATE",
                            "POS_AMOUNT"
                        )
                    } else {
                        arrayListOf(
                            "IN_DOOR",
                            "OUT_DOOR",
                            "IN_DOOR_CONVERSIONS_RATE",
                            "POS_AMOUNT",
                            "POS_TRADE",
                            "TRADE_CONVERSIONS_RATE",
                            "AMOUNT_PERTRADE",
                            "AMOUNT_PERCUSTOMER"
                        )
                    }
                }
            }

        /**
         * Outdoor keys follow outDoor and POS keys follow pos, while IN_DOOR and any unknown key
         * stay enabled. So with pos false, POS_AMOUNT is listed by getDataTypeList yet reported
         * disabled here.
         */
        fun getDataTypeEnable(type: String, pos: Boolean, outDoor: Boolean): Boolean {
            return when (type) {
                "IN_DOOR" -> true
                "OUT_DOOR" -> outDoor
                "IN_DOOR_CONVERSIONS_RATE" -> outDoor
                "POS_AMOUNT" -> pos
                "POS_TRADE" -> pos
                "TRADE_CONVERSIONS_RATE" -> pos
                "AMOUNT_PERTRADE" -> pos
                "AMOUNT_PERCUSTOMER" -> pos
                else -> true
            }
        }
    }

    /**
     * No method of this class reads these flags; the companion functions take their flags as
     * arguments.
     */
    var pos: Boolean = false
    var outdoorDevice: Boolean = false

    var indoorSum: String? = null
    var outdoorSum: String? = null
    var indoorConversionsRate: String? = null
    var posTradeSum: String? = null
    var posAmountSum: String? = null
    var tradeConversionsRate: String? = null
    var amountPerTrade: String? = null
    var amountPerCustomer: String? = null

    /**
     * If a series is left null, getDataListByType returns null for its key.
     */
    var indoorRes: List<DataBean>? = null
    var outdoorRes: List<DataBean>? = null
    var indoorConversionsRateRes: List<DataBean>? = null
    var posTradeRes: List<DataBean>? = null
    var posAmountRes: List<DataBean>? = null
    var tradeConversionsRateRes: List<DataBean>? = null
    var amountPerTradeRes: List<DataBean>? = null
    var amountPerCustomerRes: List<DataBean>? = null

    /**
     * 获取指标的格式化数据
     */
    fun getDataByType(type: String): String {
        // All totals are formatted on every call. Counts use 0 decimals and money and rates use 2,
        // with the two rates going through the percent formatter.
        val map = HashMap<String, String>()
        map["IN_DOOR"] = FormatUtils.formatString(indoorSum, 0)
        map["OUT_DOOR"] = FormatUtils.formatString(outdoorSum, 0)
        map["IN_DOOR_CONVERSIONS_RATE"] =
            FormatUtils.formatPercentString(indoorConversionsRate, 2)
        map["POS_AMOUNT"] = FormatUtils.formatString(posAmountSum, 2)
        map["POS_TRADE"] = FormatUtils.formatString(posTradeSum, 0)
        map["TRADE_CONVERSIONS_RATE"] =
            FormatUtils.formatPercentString(tradeConversionsRate, 2)
        map["AMOUNT_PERTRADE"] = FormatUtils.formatString(amountPerTrade, 2)
        map["AMOUNT_PERCUSTOMER"] = FormatUtils.formatStringSimple(amountPerCustomer, 2)
        map["CUSTOMER_PER_AREA"] = FormatUtils.formatStringSimple(amountPerCustomer, 2)

        // Any key missing from the map gives "--".
        return map[type] ?: "--"
    }

    /**
     * 获取当前指标数据列表
     */
    fun getDataListByType(type: String): List<DataBean>? {
        // An unknown key gives an empty list, but a known key whose series was never set gives
        // null.
        return when (type) {
            "IN_DOOR" -> {
                indoorRes
            }
            "AMOUNT_PERTRADE" -> {
                amountPerTradeRes
            }
            "AMOUNT_PERCUSTOMER" -> {
                amountPerCustomerRes
            }
            "POS_AMOUNT" -> {
                posAmountRes
            }
            "POS_TRADE" -> {
                posTradeRes
            }
            "OUT_DOOR" -> {
                outdoorRes
            }
            "TRADE_CONVERSIONS_RATE" -> {
                tradeConversionsRateRes
            }
            "IN_DOOR_CONVERSIONS_RATE" -> {
                indoorConversionsRateRes
            }
            else -> emptyList()
        }
    }

    class DataBean : ICusDashboardData {
        var time: String? = null
        // Raw value; getter renamed so it does not clash with getValue(): Double
        @get:JvmName("getValue_2")
        var value: String? = null
        var weather: StoreBasics.WeatherBean? = null

        override fun getDateStr(): String {
            return time ?: ""
        }

        /**
         * The value is parsed on each call: "12.5" gives 12.5, while null or non-numeric text such
         * as "abc" gives 0.0, with the parse error printed and swallowed.
         */
        override fun getValue(): Double {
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

        override fun getWeatherIcon(): String {
            // If weather is missing, the icon is looked up by an empty name, and a null icon url
            // becomes an empty string.
            return DataManager.getInstance().findWeatherIconByName(weather?.main ?: "").url ?: ""
        }
    }
}
