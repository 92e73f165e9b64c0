package com.norbetro.online.retrofit.model.chart

/** One series of a chart answer; floatData is data parsed by the chart models. */
class ChartDataModel {
    var name: String? = null
    var dataType: String? = null
    var data: List<String>? = null
    var floatData: ArrayList<Float> = ArrayList()
}
