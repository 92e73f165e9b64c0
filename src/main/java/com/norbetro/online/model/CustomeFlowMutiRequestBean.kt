/*
 * Holds request filters: id lists for groups, stores and areas, a start and end time, a time type
 * and three dimension names, all null by default.
 */
package com.norbetro.online.model

import java.util.ArrayList

class CustomeFlowMutiRequestBean {
    var groupIds: ArrayList<String>? = null
    var storeIds: ArrayList<String>? = null
    var storeAreaIds: ArrayList<String>? = null
    var endTime: Long?=null
    var startTime: Long?=null
    var timeType:String?=null
    var mainDimension:String?=null
    var contrastDimension:String?=null
    var queryDimension:String?=null
}
