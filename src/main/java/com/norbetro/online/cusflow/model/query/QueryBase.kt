/*
 * Base for every query class here, holding the time range and the group and store id filters they
 * all share, plus string constants for granularity, dimension, sort order and sort type.
 * Subclasses store these as plain strings, so nothing forces a field to hold one of the constants.
 */
package com.norbetro.online.cusflow.model.query

open class QueryBase {
    object  TimeType{
        const val HOUR ="HOUR"
        const val DAY ="DAY"
        const val WEEK ="WEEK"
        const val MONTH ="MONTH"
        const val QUARTER ="QUARTER"
        const val YEAR ="YEAR"
    }
    object QueryDimention{
        const val STORE="STORE"
        const val DATE="DATE"
    }
    object SortOrder{
        const val DESC = "DESC"
        const val ASC = "ASC"
        const val NONE = "NONE"
    }
    object SortType{
        const val INDOOR = "INDOOR"
        const val OUTDOOR = "OUTDOOR"
        const val NOT_FLOW = "NOT_FLOW"
    }
  var  startTime:Long = 0
   var endTime:Long=0
   var groupIds: List<String>? =null
   var storeIds:List<String>?=null
}
