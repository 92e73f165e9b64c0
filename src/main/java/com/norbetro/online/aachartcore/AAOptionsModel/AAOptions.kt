/*
 * Models the chart options as nested classes whose field names are the JSON keys Gson writes for
 * the page. AAOptions holds one of each part. Most parts have nullable fields plus chained setters
 * that return the part itself, so unset values stay null and are left out of the JSON. AAPie
 * differs by fixing its type field, and series may mix AASeriesElement and AAPie elements.
 */
package com.norbetro.online.aachartcore.AAOptionsModel

/** Everything AAChartView draws; AAOptionsConstructor fills it from an AAChartModel. */
class AAOptions {
    /**
     * These parts are created with the options and are never null unless reassigned, so callers
     * such as AAOptionsConstructor write into them without null checks.
     */
    var chart = AAChart()
    var title = AATitle()
    var xAxis = AAXAxis()
    var yAxis = AAYAxis()
    var legend = AALegend()
    var tooltip = AATooltip()
    var colors: Array<Any>? = null
    /** AASeriesElement or AAPie elements. */
    var series: Array<*>? = null
    /** One weather icon url per x category ("" for none), drawn above the plot. */
    var weatherUrlList: Array<out String?>? = null

    /**
     * tooltip(...) swaps in a whole new AATooltip, dropping any value set on the earlier one.
     */
    fun tooltip(prop: AATooltip): AAOptions = apply { tooltip = prop }
    fun colors(prop: Array<Any>): AAOptions = apply { colors = prop }
}

class AAChart {
    var type: String? = null
    var backgroundColor: String? = null
    /**
     * Null until marginTop(...) is called; AAOptionsConstructor never sets it.
     */
    var marginTop: Float? = null

    fun marginTop(prop: Float): AAChart = apply { marginTop = prop }
}

class AATitle {
    var text: String? = null
    var x: Float? = null
    var style: AAStyle? = null

    /**
     * Each setter returns this title, so text, x and style can be chained on options.title.
     */
    fun text(prop: String): AATitle = apply { text = prop }
    fun x(prop: Float): AATitle = apply { x = prop }
    fun style(prop: AAStyle): AATitle = apply { style = prop }
}

class AALabels {
    /**
     * The axes create their AALabels eagerly, so labels.enabled can be written directly.
     */
    var enabled: Boolean? = null
    var autoRotation: Boolean? = null
    /** Every step-th label is shown. */
    var step: Int? = null
    /** "{value}" is replaced by the label's value, e.g. "{value}%". */
    var format: String? = null
}

class AAXAxis {
    var categories: Array<String>? = null
    var reversed: Boolean? = null
    var visible: Boolean? = null
    /**
     * crosshair has no chained setter; assign an AACrosshair to it directly.
     */
    var crosshair: AACrosshair? = null
    var labels = AALabels()
}

class AAYAxis {
    var title: String? = null
    var gridLineWidth: Float? = null
    var visible: Boolean? = null
    var crosshair: AACrosshair? = null
    /**
     * min has no setter either; left null, it is not sent, so the axis minimum is left to the
     * page.
     */
    var min: Float? = null
    var labels = AALabels()
}

class AALegend {
    var enabled: Boolean? = null
    var y: Float? = null
    var itemStyle: AAItemStyle? = null
    var verticalAlign: String? = null
    var layout: String? = null
    var align: String? = null
    /**
     * Number accepts an Int or a Float; Gson writes whichever was given.
     */
    var itemMarginTop: Number? = null

    fun enabled(prop: Boolean): AALegend = apply { enabled = prop }
    fun itemStyle(prop: AAItemStyle): AALegend = apply { itemStyle = prop }
    fun verticalAlign(prop: String): AALegend = apply { verticalAlign = prop }
    fun layout(prop: String): AALegend = apply { layout = prop }
    fun align(prop: String): AALegend = apply { align = prop }
    fun itemMarginTop(prop: Number): AALegend = apply { itemMarginTop = prop }
}

class AATooltip {
    var borderWidth: Float? = null
    var borderColor: String? = null
    var valueSuffix: String? = null
    var valueDecimals: Int? = null
    var pointFormat: String? = null
    var headerFormat: String? = null
    /**
     * useHTML and the format strings are passed on as plain text; nothing here checks or escapes
     * them.
     */
    var useHTML: Boolean? = null
    /** A JavaScript function, as text. */
    var formatter: String? = null

    fun borderWidth(prop: Float): AATooltip = apply { borderWidth = prop }
    fun borderColor(prop: String): AATooltip = apply { borderColor = prop }
    fun valueSuffix(prop: String): AATooltip = apply { valueSuffix = prop }
    fun valueDecimals(prop: Int): AATooltip = apply { valueDecimals = prop }
    fun pointFormat(prop: String): AATooltip = apply { pointFormat = prop }
    fun headerFormat(prop: String): AATooltip = apply { headerFormat = prop }
    fun useHTML(prop: Boolean): AATooltip = apply { useHTML = prop }
    fun formatter(prop: String): AATooltip = apply { formatter = prop }
}

class AACrosshair {
    var color: String? = null
    var width: Float? = null
}

class AAItemStyle {
    var color: String? = null
    /**
     * AAItemStyle and AAStyle have the same fields and setters but are separate types:
     * legend.itemStyle takes the first, title.style the second.
     */
    var fontSize: Number? = null
    var fontWeight: String? = null

    fun color(prop: String): AAItemStyle = apply { color = prop }
    fun fontSize(prop: Number): AAItemStyle = apply { fontSize = prop }
    fun fontWeight(prop: String): AAItemStyle = apply { fontWeight = prop }
}

class AAStyle {
    var color: String? = null
    var fontSize: Number? = null
    var fontWeight: String? = null

    fun color(prop: String): AAStyle = apply { color = prop }
    fun fontSize(prop: Number): AAStyle = apply { fontSize = prop }
    fun fontWeight(prop: String): AAStyle = apply { fontWeight = prop }
}

class AAMarker {
    var symbol: String? = null

    fun symbol(prop: String): AAMarker = apply { symbol = prop }
}

/** A stretch of a series, up to (not including) value on the zone axis, drawn in color. */
class AAZonesElement {
    /**
     * value is a Number, so an Int or a Float bound may be given; null leaves it out of the JSON.
     */
    var value: Number? = null
    var color: String? = null

    fun value(prop: Number): AAZonesElement = apply { value = prop }
    fun color(prop: String): AAZonesElement = apply { color = prop }
}

/** One ring of a pie chart. */
class AAPie {
    /**
     * A val set to "pie", so every serialised AAPie carries its type, whatever the chart's type
     * is.
     */
    val type = "pie"
    var name: String? = null
    var size: Float? = null
    var innerSize: String? = null
    /**
     * data takes elements of any class, as AASeriesElement.myData does.
     */
    var data: Array<*>? = null
    var allowPointSelect: Boolean? = null
    var showInLegend: Boolean? = null
    var colors: Array<String>? = null

    fun name(prop: String): AAPie = apply { name = prop }
    fun size(prop: Float): AAPie = apply { size = prop }
    fun innerSize(prop: String): AAPie = apply { innerSize = prop }
    fun data(prop: Array<*>): AAPie = apply { data = prop }
    fun allowPointSelect(prop: Boolean): AAPie = apply { allowPointSelect = prop }
    fun showInLegend(prop: Boolean): AAPie = apply { showInLegend = prop }
    fun colors(prop: Array<String>): AAPie = apply { colors = prop }
}
