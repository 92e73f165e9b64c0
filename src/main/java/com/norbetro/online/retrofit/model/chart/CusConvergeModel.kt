/*
 * Customer convergence chart: an x axis and series whose y values stringYDataToFloat converts into
 * floatData.
 */
package com.norbetro.online.retrofit.model.chart

import com.norbetro.online.retrofit.model.passenger.XaxisModel

class CusConvergeModel {
    var xaxis: XaxisModel? = null
    var series: List<ChartDataModel>? = null

    /**
     * Rebuilds floatData from scratch on each call. A value whose toFloat throws is logged and
     * stored as 0F, so a point's index stays the same; a null series list is skipped.
     */
    fun stringYDataToFloat() {
        series?.forEach { series ->
            series.floatData.clear()
            series.data?.forEach {
                try {
                    series.floatData.add(it.toFloat())
                } catch (e: Exception) {
                    e.printStackTrace()
                    series.floatData.add(0F)
                }
            }
        }
    }
}
