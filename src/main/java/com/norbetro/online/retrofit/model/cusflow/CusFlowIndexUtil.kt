/*
 * Central table of metric identifiers, the record field names they correspond to, and the string
 * resources that title them. INDEX_TO_FIELD_MAP turns an identifier into a field name.
 * INDEX_RES_MAP, read through getIndexResId, turns an identifier or a field name into a localized
 * title. getInStoreName gives localized labels for three area codes. The fixed maps are built once
 * in the companion object as read-only maps, while the Context-based lookups resolve text at call
 * time.
 */
package com.norbetro.online.retrofit.model.cusflow

import android.content.Context

import com.norbetro.online.R

class CusFlowIndexUtil {
    companion object {
        /**
         * Metric identifiers; each constant's value equals its name, and these values serve as
         * keys in the maps below.
         */
        const val CUSTOMER_PERSON_NUM = "CUSTOMER_PERSON_NUM"
        const val INDOOR_COUNT = "INDOOR_COUNT"
        const val OUTDOOR_COUNT = "OUTDOOR_COUNT"
        const val TRAFFIC_OUT = "TRAFFIC_OUT"
        const val INDOOR_CONVERSIONS_RATE = "INDOOR_CONVERSIONS_RATE"
        const val SALES = "SALES"
        const val SALES_VOLUME = "SALES_VOLUME"
        const val STORE_NAME = "STORE_NAME"
        const val POS_QUANTITY = "POS_QUANTITY"
        const val KEY_CUS_FLOW_RANK_INDEX = "KEY_CUS_FLOW_RANK_INDEX"
        const val POS_TRADE = "POS_TRADE"
        const val AMOUNT_PER_TRADE = "AMOUNT_PER_TRADE"
        const val JOINT_RATE = "JOINT_RATE"
        const val POS_AMOUNT = "POS_AMOUNT"
        const val TRADE_CONVERSIONS_RATE = "TRADE_CONVERSIONS_RATE"
        const val AVG_WANDER_TIME = "AVG_WANDER_TIME"

        /**
         * Field-name constants; some names differ from their values, e.g. FIELD_SALES is
         * "posAmount" and FIELD_SALES_VOLUME is "posQuantity".
         */
        const val FIELD_DATE = "date"
        const val FIELD_SITE_NAME = "siteName"
        const val FIELD_STORE_NAME = "storeName"
        const val FIELD_CUSTOMER_PERSON_NUM = "customerPersonNum"
        const val FIELD_INDOOR_COUNT = "indoorCount"
        const val FIELD_OUTDOOR_COUNT = "outdoorCount"
        const val FIELD_INDOOR_CONVERSIONS_RATE = "indoorConversionsRate"
        const val FIELD_INDOOR_CONVERSION_RATE = "indoorConversionRate"
        const val FIELD_AMOUNT_PER_TRADE = "amountPerTrade"
        const val FIELD_SALES_VOLUME = "posQuantity"
        const val FIELD_SALES = "posAmount"
        const val FIELD_MEMBER_NUM = "memberNum"
        const val FIELD_TOTAL_PASS_TIMES = "totalPassTimes"
        const val FIELD_TRAFFIC_OUT = "trafficOut"
        const val FIELD_TIME = "time"
        const val FIELD_MEMBER_ADD_CONVERSIONS_RATE = "memberAddConversionsRate"
        const val FIELD_AVG_WANDER_TIME = "avgWanderTime"
        const val FIELD_POS_TRADE = "posTrade"
        const val FIELD_JOINT_RATE = "jointRate"
        const val FIELD_TRADE_CONVERSIONS_RATE = "tradeConversionsRate"
        const val WEATHER = "weather"

        /**
         * SALES and POS_AMOUNT both map to "posAmount", and WEATHER maps to itself. POS_QUANTITY
         * has no entry, so looking it up gives null.
         */
        val INDEX_TO_FIELD_MAP = mapOf(
            STORE_NAME to FIELD_STORE_NAME,
            CUSTOMER_PERSON_NUM to FIELD_CUSTOMER_PERSON_NUM,
            INDOOR_COUNT to FIELD_INDOOR_COUNT,
            OUTDOOR_COUNT to FIELD_OUTDOOR_COUNT,
            TRAFFIC_OUT to FIELD_TRAFFIC_OUT,
            INDOOR_CONVERSIONS_RATE to FIELD_INDOOR_CONVERSIONS_RATE,
            AVG_WANDER_TIME to FIELD_AVG_WANDER_TIME,
            SALES to FIELD_SALES,
            POS_AMOUNT to FIELD_SALES,
            POS_TRADE to FIELD_POS_TRADE,
            SALES_VOLUME to FIELD_SALES_VOLUME,
            TRADE_CONVERSIONS_RATE to FIELD_TRADE_CONVERSIONS_RATE,
            AMOUNT_PER_TRADE to FIELD_AMOUNT_PER_TRADE,
            JOINT_RATE to FIELD_JOINT_RATE,
            WEATHER to WEATHER
        )

        /**
         * Builds a new map on each call because the labels need a Context. The keys are the codes
         * as strings, so a lookup must pass "500", not 500.
         */
        fun getInStoreName(context: Context): Map<String, String> {
            return mapOf(
                "500" to context.getString(R.string.str_floor),
                "600" to context.getString(R.string.str_store_in_store),
                "700" to context.getString(R.string.str_passage_way)
            )
        }

        /**
         * Keyed by both identifiers and some field names, so INDOOR_COUNT and "indoorCount" both
         * resolve to str_traffic_in. Two literal group-title keys map to traffic_index and
         * sales_index. POS_QUANTITY maps to sales_volume, while SALES_VOLUME maps to
         * sales_quantity.
         */
        private val INDEX_RES_MAP = mapOf(
            STORE_NAME to R.string.store_name_xml,
            INDOOR_COUNT to R.string.str_traffic_in,
            OUTDOOR_COUNT to R.string.str_traffic_pass,
            INDOOR_CONVERSIONS_RATE to R.string.indoor_rate,
            POS_AMOUNT to R.string.sales_amount,
            POS_QUANTITY to R.string.sales_volume,
            TRADE_CONVERSIONS_RATE to R.string.sales_conversion_rate,
            POS_TRADE to R.string.sales_trade,
            CUSTOMER_PERSON_NUM to R.string.str_traffic,
            TRAFFIC_OUT to R.string.str_traffic_out,
            AVG_WANDER_TIME to R.string.str_avg_wander_time,
            FIELD_CUSTOMER_PERSON_NUM to R.string.str_traffic,
            FIELD_INDOOR_COUNT to R.string.str_traffic_in,
            FIELD_OUTDOOR_COUNT to R.string.str_traffic_pass,
            FIELD_AVG_WANDER_TIME to R.string.str_avg_wander_time,
            "客流指标" to R.string.traffic_index,
            "销售指标" to R.string.sales_index,
            SALES to R.string.sales_amount,
            SALES_VOLUME to R.string.sales_quantity,
            AMOUNT_PER_TRADE to R.string.str_amount_per_trade,
            JOINT_RATE to R.string.str_joint_rate,
            FIELD_INDOOR_CONVERSIONS_RATE to R.string.indoor_rate,
            WEATHER to R.string.str_weather
        )

        //根据客流指标名称返回其标题
        fun getIndexResId(context: Context, index: String): String? {
            // A key with no entry returns null instead of a fallback title. For example,
            // "POS_TRADE" yields the sales_trade text, but the field name "posTrade" yields null.
            val value = INDEX_RES_MAP[index]
            if (value != null) {
                return context.getString(value)
            }
            return null
        }
    }
}
