/*
 * Holds mutable, nullable query parameters, plus string constants for time types and dimensions.
 * CusFlowUtil matches its GENDER, TYPE and AGE constants to choose tables.
 */
package com.norbetro.online.retrofit.model.cusflow

 class CusQueryModel {

    var groupId: List<String>? = null

    //开始日期
    var startTime: String? = null
    //结束时间
    var endTime: String? = null

    //查询时间类型
    var timeType: String? = null
    //查询维度
    var dimension: String? = null

    //第一纬度
    var queryDimension: String? = null

    var storeIds: List<String>? = null

    companion object {
        const val TIMETYPE_DAY = "DAY"
        const val TIMETYPE_WEEK = "WEEK"
        const val TIMETYPE_MONTH = "MONTH"
        const val TIMETYPE_YEAR = "YEAR"
        const val TIMETYPE_HOUR = "HOUR"
        const val TIMETYPE_QUARTER = "QUARTER"

        const val QUERY_DIMENTION_STORE = "STORE"
        const val QUERY_DIMENTION_DATE = "DATE"

        /**
         * CusFlowUtil has rank lists and colors only for these three dimensions. BATCH and ALL get
         * its empty list and grey fallback.
         */
        const val DIMENTION_GENDER = "GENDER"
        const val DIMENTION_TYPE  = "TYPE"
        const val DIMENTION_AGE  = "AGE"
        const val DIMENTION_BATCH = "BATCH"
        const val DIMENTION_ALL = "ALL"
    }

}
