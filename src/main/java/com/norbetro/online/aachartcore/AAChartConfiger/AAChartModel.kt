/*
 * Collects a chart's settings as nullable properties, each set through a chained call that returns
 * the same model. AAOptionsConstructor later copies them into a new AAOptions. A property left
 * null stays null in the options. Gson, as AAChartView uses it, leaves null fields out of the
 * JSON, so the page's own default applies.
 */
package com.norbetro.online.aachartcore.AAChartConfiger

/**
 * What a chart shows, set with chained calls; AAOptionsConstructor turns it into the AAOptions
 * that AAChartView draws.
 */
class AAChartModel {
    var chartType: String? = null
    var backgroundColor: String? = null
    var title: String? = null
    var touchEventEnabled: Boolean? = null
    var dataLabelsEnabled: Boolean? = null
    var yAxisTitle: String? = null
    var animationType: String? = null
    var legendEnabled: Boolean? = null
    /**
     * Elements may be of any class; AAOptionsConstructor hands this same array on to the options,
     * not a copy.
     */
    var series: Array<*>? = null
    var categories: Array<String>? = null
    var yAxisGridLineWidth: Float? = null
    var xAxisReversed: Boolean? = null
    var markerRadius: Float? = null
    var markerSymbol: String? = null
    var markerSymbolStyle: String? = null
    /**
     * These four have no chained setter, so assign them directly; AAOptionsConstructor copies them
     * to the axes' visible and labels.enabled.
     */
    var xAxisLabelsEnabled: Boolean? = null
    var yAxisLabelsEnabled: Boolean? = null
    var xAxisVisible: Boolean? = null
    var yAxisVisible: Boolean? = null

    /**
     * Each call overwrites the earlier value, so the last call in a chain wins.
     */
    fun chartType(prop: String): AAChartModel = apply { chartType = prop }
    fun backgroundColor(prop: String): AAChartModel = apply { backgroundColor = prop }
    fun title(prop: String): AAChartModel = apply { title = prop }
    fun touchEventEnabled(prop: Boolean): AAChartModel = apply { touchEventEnabled = prop }
    fun dataLabelsEnabled(prop: Boolean): AAChartModel = apply { dataLabelsEnabled = prop }
    fun yAxisTitle(prop: String): AAChartModel = apply { yAxisTitle = prop }
    fun animationType(prop: String): AAChartModel = apply { animationType = prop }
    fun legendEnabled(prop: Boolean): AAChartModel = apply { legendEnabled = prop }
    /** AASeriesElement or AAPie elements. */
    fun series(prop: Array<*>): AAChartModel = apply { series = prop }
    fun categories(prop: Array<String>): AAChartModel = apply { categories = prop }
    fun yAxisGridLineWidth(prop: Float): AAChartModel = apply { yAxisGridLineWidth = prop }
    fun xAxisReversed(prop: Boolean): AAChartModel = apply { xAxisReversed = prop }
    fun markerRadius(prop: Float): AAChartModel = apply { markerRadius = prop }
    fun markerSymbol(prop: String): AAChartModel = apply { markerSymbol = prop }
    fun markerSymbolStyle(prop: String): AAChartModel = apply { markerSymbolStyle = prop }
}
