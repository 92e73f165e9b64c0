/*
 * Builds chart configurations for the AAChartCore wrapper: pie, spline, areaspline and column
 * models, the series elements that feed them, and tooltip settings, including JavaScript formatter
 * functions assembled as strings. The usual path is to pack series with packElements or
 * makeLayerPieElement, hand them with the x labels to a model builder such as getAAModel, turn the
 * model into AAOptions through AAOptionsConstructor.configureChartOptions, and then adjust axes,
 * legend or tooltip on the result. The formatter builders write Kotlin lists into the generated
 * script through javaScriptArrayStringWithJavaArray, which escapes every element. The object keeps
 * no mutable state, only two script constants.
 */
package com.norbetro.online.aachartcore.local

import com.norbetro.online.aachartcore.AAChartConfiger.AAChartModel
import com.norbetro.online.aachartcore.AAChartConfiger.AAOptionsConstructor
import com.norbetro.online.aachartcore.AAChartConfiger.AASeriesElement
import com.norbetro.online.aachartcore.AAOptionsModel.AACrosshair
import com.norbetro.online.aachartcore.AAOptionsModel.AAItemStyle
import com.norbetro.online.aachartcore.AAOptionsModel.AAOptions
import com.norbetro.online.aachartcore.AAOptionsModel.AAPie
import com.norbetro.online.aachartcore.AAOptionsModel.AATooltip
import com.norbetro.online.retrofit.model.cusflow.CusSimpleDataModel
import com.norbetro.online.util.dip2px
import kotlin.math.ceil
import kotlin.random.Random

object AAChartTools {
    /**
     * Highcharts-style tooltip formatter for duration values in seconds: format splits a value
     * into hours, minutes and seconds and drops leading zero units, so 3725 gives "1h2min5s" and
     * 125 gives "2min5s". It reads this.points[0] and this.points[1], so it fits charts where two
     * series share each x position.
     */
    const val TIME_FORMAT_FUN =
        "function (){\n" +
                "  let format = (time) => {\n" +
                "    var hour = parseInt(time / 3600);\n" +
                "    var min = parseInt((time % 3600) / 60);\n" +
                "    var sec = parseInt((time % 3600) % 60);\n" +
                "    if (hour > 0) {\n" +
                "        return hour + 'h' + min + 'min' + sec + 's';\n" +
                "    } else if (min > 0){\n" +
                "        return min + 'min' + sec + 's';\n" +
                "    } else {\n" +
                "      return  sec + 's';\n" +
                "    }\n" +
                "  };\n" +
                "  let str = this.x + '<br/>';\n" +
                "  let dot1 = '<span style=\\\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[0].color+';\\\"></span>';\n" +
                "  let dot2 = '<span style=\\\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[1].color+';\\\"></span>';\n" +
                "  let s1 = dot1 + this.points[0].series.name + ':' + format(this.points[0].y) + '<br/>';\n" +
                "  let s2 = dot2 + this.points[1].series.name + ':' + format(this.points[1].y) + '<br/>';\n" +
                "  let resultStr = str + s1 + s2;\n" +
                "  return resultStr;\n" +
                "}"

    /**
     * Single-series form of TIME_FORMAT_FUN: the same seconds formatting, but only this.points[0]
     * is read and printed under the x label.
     */
    const val TIME_FORMAT_FUN_2 =
        "function (){\n" +
                "  let format = (time) => {\n" +
                "    var hour = parseInt(time / 3600);\n" +
                "    var min = parseInt((time % 3600) / 60);\n" +
                "    var sec = parseInt((time % 3600) % 60);\n" +
                "    if (hour > 0) {\n" +
                "        return hour + 'h' + min + 'min' + sec + 's';\n" +
                "    } else if (min > 0){\n" +
                "        return min + 'min' + sec + 's';\n" +
                "    } else {\n" +
                "      return  sec + 's';\n" +
                "    }\n" +
                "  };\n" +
                "  let str = this.x + '<br/>';\n" +
                "  let dot1 = '<span style=\\\"display:inline-block;margin-right: 5px;border-radius: 10px;width: 9px;height: 9px;background:'+this.points[0].color+';\\\"></span>';\n" +
                "  let s1 = dot1 + this.points[0].series.name + ':' + format(this.points[0].y) + '<br/>';\n" +
                "  let resultStr = str + s1;\n" +
                "  return resultStr;\n" +
                "}"

    /**
     * Fixed sample donut chart: size is given in dp and converted to pixels by dip2px, and
     * innerSize 60% cuts out the centre of the pie.
     */
    fun makeTestPie(size: Float = 50f): AAOptions {

        val aaChartModel = AAChartModel().chartType("pie").backgroundColor("#ffffff").title("")
            .touchEventEnabled(false).dataLabelsEnabled(false).yAxisTitle("\u2103").animationType("bounce")
            .legendEnabled(false).series(arrayOf(AAPie()
                .name("").size(dip2px(size).toFloat()).innerSize("60%")
                .data(
                    arrayOf(
                        arrayOf("Java", 67),
                        arrayOf("Swift", 999),
                        arrayOf("Python", 83),
                        arrayOf("OC", 11),
                        arrayOf("Go", 30)
                    )
                )
            ))
        return AAOptionsConstructor.configureChartOptions(aaChartModel)
    }

    /**
     * dataArr is used directly as the pie data, in the same shape as the name/value pairs in
     * makeTestPie, and colorArr is set on the generated options rather than on the model. With the
     * tooltip formats below, a point "Go" with y 30 out of a total of 1190 shows as "Go：30
     * (2.52%)".
     */
    fun makePieOptions(dataArr: Array<Any>, colorArr: Array<Any>): AAOptions {

        val aaChartModel = AAChartModel().chartType("pie").backgroundColor("#ffffff").title("")
            .touchEventEnabled(false).dataLabelsEnabled(false).yAxisTitle("\u2103")
            .legendEnabled(false).series(arrayOf(AAPie()
                .name("").innerSize("43%")
                .data(dataArr)
            ))
        return AAOptionsConstructor.configureChartOptions(aaChartModel).apply {
            colors(
                colorArr
            )
            tooltip.apply {
                pointFormat("{point.y} ({point.percentage:.2f}%)")
                headerFormat("{point.key}\uff1a")
            }
        }
    }

    /**
     * Builds a spline chart from getAAModel and then replaces the tooltip created by
     * configureChartOptions with a fresh one, so only the border, suffix and decimals set here
     * remain. toolTipStr becomes the value suffix, and digitsCount is the number of decimals shown
     * for each value.
     */
    fun makeDefaultLineOptions(xAxisList: List<String>, elements: List<AASeriesElement>,
                               toolTipStr: String? = null, digitsCount: Int = 0, yBelowZero: Boolean = false,
                               legendEnabled: Boolean = true): AAOptions {
        val model = getAAModel(xAxisList,elements)
        val aaOptions = AAOptionsConstructor.configureChartOptions(model)

        aaOptions.run {
            tooltip = AATooltip().apply {
                borderWidth = 0f
                borderColor = "#ffffff"
                toolTipStr?.run {
                    valueSuffix = this
                }

                valueDecimals(digitsCount)
            }

            // One crosshair instance is assigned to both axes, so changing its colour or width
            // later changes both axes at once.
            val crosshair =
                AACrosshair().apply {
                    color = "#C7CACD"
                    width = 0.5f
                }
            xAxis.crosshair = crosshair
            yAxis.crosshair = crosshair

            // Unless negative values are expected, the y axis is pinned to start at 0.
            if (!yBelowZero) {
                yAxis.min = 0f
            }

            // Rotation is turned off because crowded labels are thinned by step instead.
            xAxis.labels.autoRotation = false

            // show at most about four x-axis labels
            if (xAxisList.size > 4) {
                // Step is ceil(n / 4), so 10 labels give step 3 (labels 0, 3, 6, 9) and 13 give
                // step 4 (0, 4, 8, 12). Four or fewer labels keep the default step.
                xAxis.labels.step = ceil(xAxisList.size / 4.0).toInt()
            }

            legend.run {
                enabled(legendEnabled)
                y = 12f
                itemStyle(AAItemStyle().color("#666666").fontWeight("thin"))
            }


        }
        return aaOptions
    }

    /**
     * Returns a model, not options, so the caller still has to run it through
     * configureChartOptions. Each AAPie in elements draws one ring, and their size and innerSize
     * decide how the rings nest.
     */
    fun doubleLayerPieChart(elements: List<AAPie>, dataLabelsEnabled: Boolean): AAChartModel {
        return AAChartModel().chartType("pie").backgroundColor("#ffffff")
            .dataLabelsEnabled(dataLabelsEnabled).series(elements.toTypedArray())
    }

    /**
     * Builds one ring for doubleLayerPieChart under the fixed series name "Now". Point selection
     * is disabled, and the colors list is applied to the ring's slices.
     */
    fun makeLayerPieElement(data: List<Any>, size: Float, innerSize: String,showInLegend: Boolean, colors: List<String>): AAPie {
        return AAPie()
            .name("Now")
            .size(size)
            .innerSize(innerSize)
            .allowPointSelect(false)
            .showInLegend(showInLegend)
            .colors(
                colors.toTypedArray()
            )
            .data(data.toTypedArray())
    }

    /*
     * Make Tool tip option with custom js formatter fun.
     */
    fun makeCustomToolTipOptions(aaOptions: AAOptions, jsFormatFun: String): AAOptions {
        // The passed options object is changed in place and also returned, so any other reference
        // to it sees the new tooltip. The whole previous tooltip is replaced, not merged.
        aaOptions.run {
            tooltip(
                AATooltip()
                    .useHTML(true) // enable html, must config the formatter fun.
                    .formatter(jsFormatFun)
                    .borderWidth(0f)
                    .borderColor("#ffffff")
            )
        }
        return aaOptions
    }

    /**
     * Same tooltip as the overload above, but the options are built from chartModel first;
     * jsFormatFun can be TIME_FORMAT_FUN or a string produced in the same style.
     */
    fun makeCustomToolTipOptions(chartModel: AAChartModel, jsFormatFun: String): AAOptions {
        val aaOptions = AAOptionsConstructor.configureChartOptions(chartModel).apply {
            tooltip(
                AATooltip()
                    .useHTML(true) // enable html, must config the formatter fun.
                    .formatter(jsFormatFun)
                    .borderWidth(0f)
                    .borderColor("#ffffff")
            )
        }
        return aaOptions
    }

    fun makeToolTipOptions(chartModel: AAChartModel, valueSuffix: String? = null): AAOptions {
        val aaOptions = AAOptionsConstructor.configureChartOptions(chartModel).apply {
            tooltip = AATooltip().apply {
                borderWidth = 0f
                borderColor = "#ffffff"
                valueSuffix?.run {
                    // Inside run, this is the suffix string, so the qualified this@apply is needed
                    // to reach the tooltip.
                    this@apply.valueSuffix(this)
                }
            }
        }
        return aaOptions
    }

    /**
     * Shared spline base for makeDefaultLineOptions. Categories follow the order of xAxisList and
     * series follow the order of elements, and markers get radius 0 so the points are not drawn as
     * visible dots.
     */
    fun getAAModel(xAxisList: List<String>, elements: List<AASeriesElement>): AAChartModel {
        return AAChartModel().chartType("spline")
            .title("")
            .yAxisTitle("")
            .backgroundColor("#ffffff")
            .categories(xAxisList.toTypedArray())      // x axis
            .dataLabelsEnabled(false)
            .yAxisGridLineWidth(0.5f)
            .xAxisReversed(false)
            .markerRadius(0f)
            .markerSymbol("circle")
            .markerSymbolStyle("borderBlank")
            .series(elements.toTypedArray())
    }

    /**
     * Builds an area spline chart model.
     */
    fun getAreaSplineChartThresholdModel(
        xAxisList: List<String>,
        elements: List<AASeriesElement>
    ): AAChartModel {
        // Unlike the other builders, this one sets no background colour, draws no horizontal grid
        // lines and hides the legend. Fill colours come from the elements, for example from
        // makeElementThresholdStyle.
        return AAChartModel()
            .chartType("areaspline")
            .title("")
            .yAxisTitle("")
            .yAxisGridLineWidth(0f)
            .categories(xAxisList.toTypedArray())      // x axis
            .dataLabelsEnabled(false)
            .markerRadius(0f)
            .markerSymbol("circle")
            .markerSymbolStyle("borderBlank")
            .legendEnabled(false)
            .series(elements.toTypedArray())
    }

    fun getColumnChartModel(
        xAxisList: List<String>,
        elements: List<AASeriesElement>
    ): AAChartModel {
        // Column variant of getAAModel with the same white background and 0.5 grid lines, but
        // without any marker settings.
        return AAChartModel()
            .title("")
            .yAxisTitle("")
            .backgroundColor("#ffffff")
            .dataLabelsEnabled(false)  // dataLabels
            .yAxisGridLineWidth(0.5f)
            .chartType("column")
            .categories(xAxisList.toTypedArray())
            .series(elements.toTypedArray())
    }

    /**
     * filterColor is set as the element's fillColor, the colour of the area under the line in an
     * areaspline chart.
     */
    fun makeElementThresholdStyle(name: String, data: Array<Double>,color:String, filterColor:String): AASeriesElement {
        return AASeriesElement()
            .name(name)
            .data(data)
            .lineWidth(1f)
            .color(color)
            .fillColor(filterColor)
    }

    /**
     * A null nameShowV2 becomes an empty string instead of being skipped, so the label list keeps
     * one entry per model and stays aligned with the data points.
     */
    fun packAxisListBySimpleDataModel(simpDataList: List<CusSimpleDataModel>): ArrayList<String> {
        val xAxisList = arrayListOf<String>()
        for (item in simpDataList) {
            xAxisList.add(item.nameShowV2 ?: "")
        }
        return xAxisList
    }

    /**
     * Line series with a fixed 1.5 width; data entries are passed through in list order.
     */
    fun packElements(name: String, color: String, data: List<Any>): AASeriesElement =
        AASeriesElement().name(name).lineWidth(1.5f).color(color).data(data.toTypedArray())

    /**
     * Same as packElements, but the list may hold nulls, which are passed on as points with no
     * value.
     */
    fun packElementsWithNull(name: String, color: String, data: List<Any?>): AASeriesElement =
        AASeriesElement().name(name).lineWidth(1.5f).color(color).data(data.toTypedArray())

    /**
     * Both ranges are inclusive, so the defaults give rows + 1 = 3 series and coloumns + 1 points.
     * nextInt(7, 32) excludes 32, which gives 8 to 32 points per series. X labels are collected
     * only while row is 0, so there is one label per column. testColor has 7 entries, so rows can
     * be at most 6.
     */
    fun getTestLineData(
        coloumns: Int = Random.nextInt(7, 32),
        rows: Int = 2
    ): AAOptions {
        val elementList = arrayListOf<AASeriesElement>()
        val xaxisList = arrayListOf<String>()
        for (row in 0..rows) {
            val name = "Row $row"
            val color = testColor()[row]
            val dataList = arrayListOf<Int>()
            for (x in 0..coloumns) {
                if (row == 0) {
                    val xp = "x $x"
                    xaxisList.add(xp)
                }
                // Test values lie between 30 and 99 inclusive.
                dataList.add(Random.nextInt(30, 100))
            }
            elementList.add(packElements(name, color, dataList))

        }

        // digitsCount 0 and yBelowZero true: values are shown without decimals and the y axis is
        // not pinned at 0.
        return makeDefaultLineOptions(xaxisList, elementList, "Im test Tool tip",0, true)
    }

    /**
     * Returns a new list on each call; getTestLineData indexes it by row number.
     */
    fun testColor() = arrayListOf<String>(
        "#1E96F2",
        "#FC5461",
        "#FDC201",
        "#a16fd5",
        "#55bfc0",
        "#f361b3",
        "#ea413c"
    )

    fun makeTooltipWithInfo(
        option: AAOptions,
        count: Int,
        colorList: List<String>,
        xLabelAllList: List<ArrayList<String>>,
        infoAllList: ArrayList<ArrayList<String>>,
        valueFormatter: String? = null
    ) {
        // Assembles a formatter that prints, for each of the first count hovered points, a
        // coloured dot with the series name, a label with the formatted value, and an optional
        // extra line. The result is written into option.tooltip. colorList must have at least
        // count entries, or the Kotlin indexing below throws. Non-empty label and info lists need
        // one inner list per series.
        val stringBuilder = StringBuilder()
        stringBuilder.append("function () {\n")

        // A custom valueFormatter must define a JavaScript function named format, because every
        // generated data line calls format(...). The default returns the value unchanged.
        if (valueFormatter != null) {
            stringBuilder.append(valueFormatter)
        } else {
            stringBuilder.append(
                "        let format = (inRate) => {\n" +
                        "      return  inRate;\n" +
                        "  };\n"
            )
        }
        // Written as a nested array literal, one inner array per series, e.g.
        // [['Mon','Tue'],['Mon','Tue']], so the script can look up xLabelList[series][pointIndex].
        stringBuilder.append("        let xLabelList = [")
        for ((num, item) in xLabelAllList.withIndex()) {
            stringBuilder.append(
                AAChartTools.javaScriptArrayStringWithJavaArray(
                    item.toArray()
                )
            )
            if (num < xLabelAllList.size - 1) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("];\n")

        stringBuilder.append("        let weatherList = [")
        for ((num, item) in infoAllList.withIndex()) {
            stringBuilder.append(
                AAChartTools.javaScriptArrayStringWithJavaArray(
                    item.toArray()
                )
            )
            if (num < infoAllList.size - 1) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("];\n")
        var index = 0
        // The first dot has no top margin; later dots are inline-block with a 6px top margin to
        // space the entries apart.
        while (index < count) {
            if (index == 0) {
                stringBuilder.append("        let colorDot${index} = '<span style=\\\"' + 'color:${colorList[index]}; font-size:13px\\\"' + '>\u25c9</span> ';\n")
            } else {
                stringBuilder.append("        let colorDot${index} = '<span style=\\\"' + 'display:inline-block;color:${colorList[index]}; font-size:13px;margin-top: 6px\\\"' + '>\u25c9</span> ';\n")
            }
            stringBuilder.append("        let title${index} = colorDot${index} + this.points[${index}].series.name  + '<br/>';\n")
            // With no label lists the point's own category is shown. Otherwise each series shows
            // its own label at point.index, so two series can show different labels at the same x
            // position.
            if (xLabelAllList.isEmpty()) {
                stringBuilder.append("        let data${index} = this.points[${index}].point.category + '&nbsp;&nbsp;'+ format(this.points[${index}].point.y) + '<br/>';\n")
            } else {
                stringBuilder.append("        let data${index} = xLabelList[${index}][this.points[${index}].point.index] + '&nbsp;&nbsp;'+ format(this.points[${index}].point.y) + '<br/>';\n")
            }

            if (!infoAllList.isEmpty()) {
                stringBuilder.append("        let weatherStr${index} = weatherList[${index}][this.points[${index}].point.index];\n")
                // An empty info string adds nothing to the tooltip; any other string is followed
                // by a line break.
                stringBuilder.append("        let weather${index} = weatherStr${index}== ''? '' : weatherStr${index}+ '<br/>';\n")
            }
            ++index
        }

        // For count 2 with info lists this produces (title0 + data0 + weather0) + (title1 + data1
        // + weather1).
        stringBuilder.append("        let wholeContentString = ")
        var sequence = 0
        while (sequence < count) {
            stringBuilder.append("(title$sequence + data$sequence")
            if (!infoAllList.isEmpty()) {
                stringBuilder.append(" + weather$sequence")
            }
            stringBuilder.append(")")
            if (sequence < count - 1) {
                stringBuilder.append(" + ")
            }
            ++sequence
        }
        stringBuilder.append(";\n")
            .append("        return wholeContentString;\n").append("        }")
        // useHTML is required so the span markup in the generated strings is rendered rather than
        // shown as text.
        option.tooltip.useHTML(true).formatter(stringBuilder.toString())
    }

    // simple tip
    fun makeTooltipSimple(
        option: AAOptions,
        count: Int,
        xLabelAllList: List<ArrayList<String>>
    ) {
        // Produces a formatter that loops count times and falls back to points[0] when fewer
        // points are hovered. A point's value is shown only when its series name matches the fixed
        // name at that position; otherwise it shows '--'. xLabelAllList must not be empty, because
        // its first list is read below.
        val stringBuilder = StringBuilder()
        stringBuilder.append("function () {\n")

        stringBuilder.append("        let xLabelList = [")
        for ((num, item) in xLabelAllList.withIndex()) {
            stringBuilder.append(
                AAChartTools.javaScriptArrayStringWithJavaArray(
                    item.toArray()
                )
            )
            if (num < xLabelAllList.size - 1) {
                stringBuilder.append(",")
            }
        }
        stringBuilder.append("];\n")

        stringBuilder.append("        let wholeContentString = '';\n")
            .append("        let nameList = ['curHoliday','lastHoliday'];\n")
            .append("        let colorList = ['#2E89FA','#2CCAB9'];\n")
            .append("        let length = this.points.length;\n")
            .append("        let count = $count;\n")
            .append("        for (let i = 0; i < count; i++) {\n")
            .append("           let pos = i;\n")
            .append("           if (i >= length) {\n")
            .append("                pos = 0;\n")
            .append("           }\n")
            .append("           let thisPoint = this.points[pos];\n")
            .append("           let colorDot = '<span style=\\\"' + 'color:'+ ((thisPoint.point.index >=7 && thisPoint.point.index <${xLabelAllList[0].size - 7})?'#FE576A':colorList[i]) + '; font-size:13px\\\"' + '>\u25c9</span> ';\n")
            .append("           let title = colorDot + xLabelList[i][thisPoint.point.index] + '&nbsp;&nbsp;'+ (thisPoint.series.name == nameList[i]?thisPoint.point.y:'--')   + '<br/>';\n")
            .append("           wholeContentString += title;\n")
            .append("        }\n")
            .append("        return wholeContentString;\n").append("        }")
        option.tooltip.useHTML(true).formatter(stringBuilder.toString())
    }

    /**
     * Turns every element into a single-quoted, escaped string, so numbers become strings too:
     * ["a", 1] gives ['a','1'], and an empty array gives [].
     */
    fun javaScriptArrayStringWithJavaArray(javaArray: Array<Any>): String {
        val stringBuilder = StringBuilder()
        val count = javaArray.size
        for (i in 0 until count) {
            val element: Any = javaArray[i]
            stringBuilder.append("'${escapeJavaScriptString(element.toString())}'")
            if (i < javaArray.size - 1) {
                stringBuilder.append(",")
            }
        }
        return "[$stringBuilder]"
    }

    private fun escapeJavaScriptString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                '<' -> sb.append("\\u003C")
                '>' -> sb.append("\\u003E")
                else -> if (c < ' ') sb.append(String.format("\\u%04X", c.code)) else sb.append(c)
            }
        }
        return sb.toString()
    }

}
