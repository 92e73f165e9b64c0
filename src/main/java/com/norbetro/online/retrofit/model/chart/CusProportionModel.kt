/*
 * A named pie chart series together with its legend.
 */
package com.norbetro.online.retrofit.model.chart

class CusProportionModel {
    var name: String? = null
    var series: PieChartDataModel? = null
    var legend: ChartLegendModel? = null
}
