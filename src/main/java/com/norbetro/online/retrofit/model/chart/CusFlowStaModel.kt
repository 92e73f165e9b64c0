/*
 * Customer flow statistics chart: an x axis and series converted to floats by stringYDataToFloat,
 * plus extendInfo with summary figures.
 */
package com.norbetro.online.retrofit.model.chart

import com.norbetro.online.retrofit.model.passenger.XaxisModel

class CusFlowStaModel {
    var xaxis: XaxisModel? = null
    var series: List<ChartDataModel>? = null
    var extendInfo: ExtendInfoModel? = null

    /**
     * Clears and refills every series' floatData. Entries that fail toFloat become 0F, keeping
     * floatData aligned with data by index. extendInfo is not touched.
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
