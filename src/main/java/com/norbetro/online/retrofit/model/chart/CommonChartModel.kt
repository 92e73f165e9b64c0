/*
 * Chart response whose series already hold Double data, so it has no conversion step.
 */
package com.norbetro.online.retrofit.model.chart

import com.norbetro.online.retrofit.model.passenger.XaxisModel

class CommonChartModel {
    var xaxis: XaxisModel? = null
    var series: List<CommonSeriesModel>? = null
}
