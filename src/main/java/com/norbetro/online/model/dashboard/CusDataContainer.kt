/*
 * Mutable holder for one dashboard series: legend, time range, data type, hourly granularity by
 * default, a white hex color and its raw ICusDashboardData points.
 */
package com.norbetro.online.model.dashboard

import com.norbetro.online.minterface.ICusDashboardData

class CusDataContainer{


    var legendStr:String? = null
    //起始时间
    var startDateLong:Long = 0
    //结束时间
    var endlDateLong:Long = 0
    var dataType:String =""
    var timeType:String = "HOUR"
    var color:String = "#ffffff"
    var originData:ArrayList<ICusDashboardData>  = arrayListOf()


}
