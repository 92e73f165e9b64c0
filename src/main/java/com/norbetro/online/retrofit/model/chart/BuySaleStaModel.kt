/*
 * Buy/sale statistics chart: an x axis plus series whose y values are turned into floats by
 * stringYDataToFloat.
 */
package com.norbetro.online.retrofit.model.chart

import com.norbetro.online.retrofit.model.passenger.XaxisModel

class BuySaleStaModel {

    var xaxis: XaxisModel? = null
    var series: List<ChartDataModel>? = null

    /**
     * Each series' floatData is cleared, then filled in data order. For data ["3", "x"] the result
     * is [3F, 0F], because a failed toFloat adds 0F.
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
