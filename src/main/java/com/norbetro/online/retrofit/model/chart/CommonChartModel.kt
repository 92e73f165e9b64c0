package com.norbetro.online.retrofit.model.chart

/**
 * Series values here are already Double, so there is no conversion step.
 */
class CommonChartModel {
    var xaxis: XAxisModel? = null
    var series: List<CommonSeriesModel>? = null
}
