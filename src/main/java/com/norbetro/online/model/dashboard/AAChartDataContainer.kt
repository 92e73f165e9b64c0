/*
 * Mutable holder for one chart: a start and end date as longs and as keys, x-axis labels,
 * AASeriesElement series, tooltip text and a weather label list.
 */
package com.norbetro.online.model.dashboard

import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement

class AAChartDataContainer{
    var startDateLong:Long = 0
    var endDateLong:Long = 0
    var startDateKey:String? = null
    var endDateKey:String? =null

    var xAxisList:ArrayList<String> = arrayListOf()

    var aaElements:ArrayList<AASeriesElement> = arrayListOf()

    var aaToolTipStr:String? = null

    var weatherList:ArrayList<String> = arrayListOf()
}
