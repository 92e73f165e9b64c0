/*
 * Turns chart model objects into MPAndroidChart data for horizontal, stacked and grouped bars,
 * lines and pies, and supplies axis value formatters, a default legend setup and a bar-width rule.
 * The line and bar builders give every entry a MarkerModel holding formatted text. They take each
 * series colour from the model or from a palette indexed by series position. They also track,
 * across all series, the leftmost first non-zero point and hand it to YdLineData or YdBarData as
 * xStart and yStart. The object keeps no state, so each call builds its chart objects from
 * scratch.
 */
package com.norbetro.online.mpchart

import android.graphics.Color
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet
import com.github.mikephil.charting.utils.Utils
import com.norbetro.online.util.kotDivide
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.NumberFormat

object MPHelper {


    /**
     * 支持水平展示以及多个柱子的柱状图
     */
    fun makeHorBarData(stackedData: StackedBarDataModel): BarData {
        val dataSets = ArrayList<IBarDataSet>()
        val yVals = ArrayList<BarEntry>()
        for (i in 0 until stackedData.yValues.size) {
            // Each yValues element is cast to FloatArray?, so every x index becomes one stacked
            // bar whose segments are that array's values, and an element of any other type throws
            // ClassCastException.
            yVals.add(BarEntry(i.toFloat(), stackedData.yValues[i] as FloatArray?))
        }
        val BarDataSet = BarDataSet(yVals, "")
        // stackLabels name the segments of each stack, and the colours are applied to the segments
        // in the same order.
        BarDataSet.stackLabels = stackedData.nameArr
        BarDataSet.valueTextSize = 10f
        BarDataSet.setDrawValues(stackedData.drawaleValues)
        BarDataSet.setColors(*stackedData.colors)
        dataSets.add(BarDataSet)
        val mBarData = BarData(dataSets)
        // The width stays fixed at 0.45 whatever the bar count, while makeStackedBarData narrows
        // bars when there are five or fewer.
        mBarData.barWidth = 0.45f
        return mBarData
    }

    /**
     * 堆栈柱形图
     *
     */
    fun makeStackedBarData(stackedData: StackedBarDataModel): BarData {
        val dataSets = ArrayList<IBarDataSet>()
        val yVals = ArrayList<BarEntry>()
        for (i in 0 until stackedData.yValues.size) {
            yVals.add(BarEntry(i.toFloat(), stackedData.yValues[i] as FloatArray?))
        }
        val BarDataSet = BarDataSet(yVals, "")
        BarDataSet.stackLabels = stackedData.nameArr
        BarDataSet.valueTextSize = 10f
        BarDataSet.setDrawValues(stackedData.drawaleValues)
        BarDataSet.setColors(*stackedData.colors)
        dataSets.add(BarDataSet)
        val mBarData = BarData(dataSets)
        // The width scales with the bar count, so 3 bars give 0.45 * 3 / 5 = 0.27.
        mBarData.barWidth = (caculateBarWidth(yVals.size))
        return mBarData
    }


    /**
     * Builds one LineDataSet per model, with x set to the index within yList, and labels each
     * marker with the value rounded to digits places followed by endStr.
     */
    fun makeLineData(chartDataList: List<ChartDataModel>, digits: Int = 0, endStr: String = ""): LineData {

        val dataSets = ArrayList<ILineDataSet>()

        // These three values are shared by all series, so the start that is finally kept is the
        // leftmost first non-zero point of any series.
        var firstNotNull = false
        var firstY = 0f
        var firstX = 0f

        for (dataPosi in chartDataList.indices) {
            val chartDataModel = chartDataList[dataPosi]
            val values = ArrayList<Entry>()
            var hasValue = false
            for (i in chartDataModel.yList.indices) {
                val valKo = i.toFloat()
                val valYo = chartDataModel.yList[i].toFloat()
                val entry = Entry(valKo, valYo)
                val markerModel = MarkerModel()
                // The formatter uses the default locale's number format with HALF_UP rounding, so
                // with digits = 1 the value 1234.56 becomes "1,234.6" in a locale that groups with
                // commas.
                val bitFormat = NumberFormat.getNumberInstance()
                bitFormat.roundingMode = RoundingMode.HALF_UP
                bitFormat.maximumFractionDigits = digits
                markerModel.content = "${(bitFormat.format(chartDataModel.yList[i].toFloat()))}$endStr"
                markerModel.xPosition = i
                markerModel.lableStr = chartDataModel.lable
                entry.data = markerModel
                val y = entry.y
                // Only the first non-zero point of each set counts. It replaces the stored start
                // when it lies further left, or when no start has been stored yet.
                if (y != 0f && !hasValue) {
                    // Series A first goes non-zero at x = 3 and series B at x = 1, so the start
                    // becomes (1, B's y there) whatever the order of the series.
                    if ((valKo < firstX || !firstNotNull)) {
                        firstY = chartDataModel.yList[i].toFloat()
                        firstX = valKo
                    }
                    hasValue = true
                    firstNotNull = true
                }
                values.add(entry)
            }

            val set1: LineDataSet?
            val title = chartDataList[dataPosi].lable
            set1 = LineDataSet(values, title)
            val chartColor = chartDataList[dataPosi].chartColor
            // -1 means no colour is given, and the series then takes the palette colour for its
            // position in the list.
            if (chartColor != -1) {
                set1.color = chartColor
                set1.circleColor = chartColor
                set1.valueTextColor = chartColor
            } else {
                set1.color = ChartTools.getColorByPosi(dataPosi)
                set1.circleColor = ChartTools.getColorByPosi(dataPosi)
                set1.valueTextColor = ChartTools.getColorByPosi(dataPosi)
            }
            set1.lineWidth = 1.5f
            set1.circleRadius = 5f
            set1.setDrawCircleHole(false)
            val lineStyle = chartDataList[dataPosi].lineStyle
            set1.mode = lineStyle
            set1.setDrawValues(chartDataList[dataPosi].drawaleValues)
            set1.valueTextSize = 10f
            val denpency = chartDataList[dataPosi].denpency
            set1.axisDependency = denpency
            dataSets.add(set1)
        }
        val data = YdLineData(dataSets)
        // When every point is zero, jumpAble, xStart and yStart stay unset on the data object.
        if (firstNotNull) {//防止全0的数据
            data.jumpAble = true
            data.xStart = firstX
            data.yStart = firstY
        }


        return data
    }


    /**
     * 可以在内部进行操作xStart, yStart,   JumpAble  用于数值可以从最小从指定位置开始 算值
     */
    fun makeBarData(chartDataList: List<ChartDataModel>, digits: Int = 0, endStr: String = ""): BarData {

        val dataSets = ArrayList<IBarDataSet>()
        // This ends up holding the size of the last series only, and that size alone decides the
        // bar width below.
        var targetValCount = 0


        var firstNotNull = false
        var firstY = 0f
        var firstX = 0f

        for (dataPosi in chartDataList.indices) {
            val chartDataModel = chartDataList[dataPosi]
            val values = ArrayList<BarEntry>()
            var valKo: Float
            var valYo: Float
            var hasValue = false
            for (i in chartDataModel.yList.indices) {
                valKo = i.toFloat()

                val yI = chartDataModel.yList[i]
                valYo = yI.toFloat()
                val entry = BarEntry(valKo, valYo)

                val markerModel = MarkerModel()

                val bitFormat = NumberFormat.getNumberInstance()
                bitFormat.roundingMode = RoundingMode.HALF_UP
                bitFormat.maximumFractionDigits = digits
                markerModel.content = "${(bitFormat.format(yI.toFloat()))}$endStr"
                markerModel.xPosition = i


                entry.data = markerModel
                values.add(entry)



                if (entry.y != 0f) {
                    if (!hasValue) {
                        // Unlike makeLineData, this test treats firstX being 0f as meaning that no
                        // start has been stored yet.
                        if ((valKo < firstX || firstX == 0f)) {
                            firstY = chartDataModel.yList[i].toFloat()
                            firstX = valKo
                        }
                        hasValue = true
                        firstNotNull = true
                    }
                }
            }

            val title = chartDataList[dataPosi].lable
            targetValCount = values.size


            val set1 = BarDataSet(values, title)


            val chartColor = chartDataList[dataPosi].chartColor
            if (chartColor != -1) {
                set1.color = chartColor
                set1.valueTextColor = chartColor
            } else {
                set1.color = ChartTools.getColorByPosi(dataPosi)
                set1.valueTextColor = ChartTools.getColorByPosi(dataPosi)
            }
            set1.valueTextSize = 10f
            val denpency = chartDataList[dataPosi].denpency
            set1.axisDependency = denpency
            set1.setDrawValues(chartDataList[dataPosi].drawaleValues)
            dataSets.add(set1)
        }

        val data = YdBarData(dataSets)
        if (firstNotNull) {//防止全0的数据
            data.jumpAble = true
            data.xStart = firstX
            data.yStart = firstY
        }
        // This width holds only for a single series, because the block below replaces it whenever
        // there are several.
        val barWidth = caculateBarWidth(targetValCount)
        data.barWidth = barWidth


        if (dataSets.size > 1) {
            data.barWidth = 0.45f;
            // groupBars with a bar width of 0.45 and a bar space of 0.02 gives two series a group
            // width of 2 * (0.45 + 0.02) + 0.06 = 1.0, so each group fills one x unit starting at
            // -0.5.
            data.groupBars(-0.5f, 0.06f, 0.02f)
        }
        return data
    }




    fun makePieData(chartData:ChartDataModel): PieData {
        val pieEntries = ArrayList<PieEntry>()

        // The sum of all slices is the base for each slice's percentage.
        var totalCount = 0f
        for (i in chartData.yList.indices) {
            totalCount += chartData.yList[i]
        }

        for (i in chartData.yList.indices) {
            val numValue = chartData.yList[i]
            val markerModel = MarkerModel()
            // Each slice's text is its value with no decimals and no thousands separator, followed
            // by kotDivide(value * 100, total) in "(…%)".
            var subValue = "("+ (kotDivide(numValue.toDouble() * 100, totalCount.toDouble()))+"%)"
            subValue = Utils.formatNumber(numValue, 0, false, ',') + " $subValue"

            markerModel.content = subValue
            // The label comes from xAxisList at the same index, so xAxisList must be at least as
            // long as yList or this throws IndexOutOfBoundsException.
            val pieEntry = PieEntry(chartData.yList[i], chartData.xAxisList[i])
            pieEntry.data = markerModel
            pieEntries.add(pieEntry)
        }
        val pieDataSet = PieDataSet(pieEntries, "")

        pieDataSet.sliceSpace = 2f//饼状图之间的间隙


        pieDataSet.setDrawValues(chartData.drawaleValues)
        // The slice colours come from the model's chartColors list and are applied in slice order.
        pieDataSet.setColors(*chartData.chartColors.toIntArray())

        return PieData(pieDataSet)

    }

    /**
     * Builds the same entries and marker text as makePieData, but colours the slices with the
     * fixed ChartTools.pieColorsArr2 palette instead of the model's colours.
     */
    fun makePieDataNewColor(chartData:ChartDataModel): PieData {
        val pieEntries = ArrayList<PieEntry>()

        var totalCount = 0f
        for (i in chartData.yList.indices) {
            totalCount += chartData.yList[i]
        }

        for (i in chartData.yList.indices) {
            val numValue = chartData.yList[i]
            val markerModel = MarkerModel()

            var subValue = "("+ (kotDivide(numValue.toDouble() * 100, totalCount.toDouble()))+"%)"
            subValue = Utils.formatNumber(numValue, 0, false, ',') + " $subValue"

            markerModel.content = subValue
            val pieEntry = PieEntry(chartData.yList[i], chartData.xAxisList[i])
            pieEntry.data = markerModel
            pieEntries.add(pieEntry)
        }
        val pieDataSet = PieDataSet(pieEntries, "")

        pieDataSet.sliceSpace = 2f//饼状图之间的间隙

        pieDataSet.setDrawValues(chartData.drawaleValues)

        pieDataSet.setColors(*ChartTools.pieColorsArr2)
        return PieData(pieDataSet)
    }


    /**
     * 按千分位分隔, 以及后面截取的小数
     */
    fun getIxformatter(digitCount: Int = 2, separateThousands: Boolean = true, endlStr: String = "", thousandChar: Char = ','): IAxisValueFormatter {
        // Formats with MPAndroidChart's Utils.formatNumber, using the chosen digit count, grouping
        // flag and separator character, then appends endlStr.
        val ixAxisValueFormatter = IAxisValueFormatter { value, axis ->
            Utils.formatNumber(value, digitCount, separateThousands, thousandChar) + endlStr
        }
        return ixAxisValueFormatter
    }


    /**
     * 按千分位分隔, 以及后面截取的小数
     */
    fun getIxNewFormatter(digitCount: Int = 2, separateThousands: Boolean = true, endlStr: String = ""): IAxisValueFormatter {
        // A new NumberFormat is built on every axis label call, and it uses the default locale's
        // separators instead of a chosen character.
        val ixAxisValueFormatter = IAxisValueFormatter { value, axis ->
            //千分位格式化 及 小数点个数
            val bitFormat = NumberFormat.getNumberInstance()
            bitFormat.roundingMode = RoundingMode.HALF_UP
            bitFormat.maximumFractionDigits = digitCount
            bitFormat.isGroupingUsed = separateThousands
            "${(bitFormat.format(value))}$endlStr"
        }
        return ixAxisValueFormatter
    }



    /**
     * 按需取后面小数的个数
     */

    fun getIxformatterTwo(digitCount: Int = 0, endlStr: String = ""): IAxisValueFormatter {
        val ixAxisValueFormatter = IAxisValueFormatter { value, axis ->
            when (digitCount) {
                0 -> {
                    DecimalFormat("#0").format(value) + endlStr
                }
                1 -> {
                    DecimalFormat("#0.0").format(value) + endlStr
                }
                2 -> {
                    DecimalFormat("#0.00").format(value) + endlStr
                }
                else -> {
                    DecimalFormat("#0.00").format(value) + endlStr
                }
            }
        }
        return ixAxisValueFormatter
    }




    fun makeDefaultLegend(legend: Legend?) {
        // A null legend is ignored and nothing is changed.
        legend ?: return
        legend.verticalAlignment = Legend.LegendVerticalAlignment.BOTTOM
        legend.horizontalAlignment = Legend.LegendHorizontalAlignment.CENTER
        legend.orientation = Legend.LegendOrientation.HORIZONTAL
        legend.form = Legend.LegendForm.CIRCLE
        legend.setDrawInside(false)
        legend.setYEntrySpace(0f)
        legend.yOffset = 2f
        legend.setWordWrapEnabled(true)
        legend.textSize = 13f
        legend.textColor = Color.parseColor("#666666")


    }

    private fun caculateBarWidth(barCount: Int): Float {
        var width = 0.45f
        // Five or more bars keep 0.45, and fewer get 0.09 per bar, so 2 bars give 0.18 and 0 bars
        // give 0.
        if (barCount <= 5) {
            width = 0.45f * barCount / 5
        }
        return width
    }

}
