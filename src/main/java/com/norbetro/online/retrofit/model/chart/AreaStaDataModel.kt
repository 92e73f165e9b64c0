/*
 * Chart response with an x axis and series; stringYDataToFloat fills each series' floatData from
 * its data so the values can be drawn.
 */
package com.norbetro.online.retrofit.model.chart

import com.norbetro.online.retrofit.model.passenger.XaxisModel

class AreaStaDataModel {
    var xaxis: XaxisModel? = null
    var series: List<ChartDataModel>? = null

    /**
     * Clears floatData first, so calling this twice does not double the list. A series with null
     * data ends up empty. Any entry whose toFloat throws becomes 0F, which keeps floatData the
     * same length as data.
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
