/*
 * Carries the current date, week, customer flow and turnover as strings, plus optional chart data.
 */
package com.norbetro.online.retrofit.model.passenger

class xyChartModel {
    var currentDate : String?  = null
    var currentWeek : String?  =  null
    var customerFlowCount : String?  = null
    var turnoverCount : String?  =  null

    var xyChart : PFSModel? = null

}
