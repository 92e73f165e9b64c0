/*
 * Describes one series with chained setters that return the same element; its instances go into
 * AAChartModel.series and reach the page as JSON.
 */
package com.norbetro.online.aachartcore.AAChartConfiger

import com.google.gson.annotations.SerializedName
import com.norbetro.online.aachartcore.AAOptionsModel.AAMarker
import com.norbetro.online.aachartcore.AAOptionsModel.AAZonesElement

/** One series of a line, area or column chart. */
class AASeriesElement {
    var name: String? = null

    /** The points, in category order; the chart page reads them as "data". */
    @SerializedName("data")
    var myData: Array<*> = arrayOf<Any>()
    /**
     * Unlike myData, which starts as an empty array and so is always sent, these stay null until
     * set, and Gson then leaves them out, letting the page's defaults apply.
     */
    var lineWidth: Float? = null
    var color: String? = null
    var fillColor: String? = null
    var marker: AAMarker? = null
    var zoneAxis: String? = null
    var zones: Array<AAZonesElement>? = null

    fun name(prop: String): AASeriesElement = apply { name = prop }
    /**
     * Replaces the points; the given array itself is kept.
     */
    fun data(prop: Array<*>): AASeriesElement = apply { myData = prop }
    fun lineWidth(prop: Float): AASeriesElement = apply { lineWidth = prop }
    fun color(prop: String): AASeriesElement = apply { color = prop }
    fun fillColor(prop: String): AASeriesElement = apply { fillColor = prop }
    fun marker(prop: AAMarker): AASeriesElement = apply { marker = prop }
    fun zoneAxis(prop: String): AASeriesElement = apply { zoneAxis = prop }
    fun zones(prop: Array<AAZonesElement>): AASeriesElement = apply { zones = prop }
}
