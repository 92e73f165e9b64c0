/*
 * Maps an AAChartModel onto a fresh AAOptions field by field. The nested chart, title, axis and
 * legend objects already exist in AAOptions, so values are written into them directly.
 */
package com.norbetro.online.aachartcore.AAChartConfiger

import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions

object AAOptionsConstructor {

    /** The full options of a chart model; callers change them further before drawing. */
    fun configureChartOptions(model: AAChartModel): AAOptions {
        val options = AAOptions()
        options.chart.type = model.chartType
        options.chart.backgroundColor = model.backgroundColor
        // A missing title becomes an empty text and a missing legend flag becomes true; these are
        // the only two defaults filled here.
        options.title.text(model.title ?: "")
        options.xAxis.categories = model.categories
        options.xAxis.reversed = model.xAxisReversed
        options.xAxis.visible = model.xAxisVisible
        options.xAxis.labels.enabled = model.xAxisLabelsEnabled
        options.yAxis.title = model.yAxisTitle
        options.yAxis.gridLineWidth = model.yAxisGridLineWidth
        options.yAxis.visible = model.yAxisVisible
        options.yAxis.labels.enabled = model.yAxisLabelsEnabled
        options.legend.enabled(model.legendEnabled ?: true)
        options.series = model.series
        return options
    }
}
