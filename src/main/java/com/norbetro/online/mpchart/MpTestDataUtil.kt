/*
 * Builds randomized MPAndroidChart data objects for sample line, bar, pie, scatter, candle and
 * bubble charts. Each generator loops over itemcount to create entries, wraps them in one or two
 * styled data sets and returns them in the matching data container. Random values come from
 * getRandom, which returns a float in [startsfrom, startsfrom + range). The object holds no state,
 * so the functions can be called in any order.
 */
package com.norbetro.online.mpchart

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.BubbleData
import com.github.mikephil.charting.data.BubbleDataSet
import com.github.mikephil.charting.data.BubbleEntry
import com.github.mikephil.charting.data.CandleData
import com.github.mikephil.charting.data.CandleDataSet
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.data.PieDataSet
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.data.ScatterData
import com.github.mikephil.charting.data.ScatterDataSet
import com.github.mikephil.charting.utils.ColorTemplate

object MpTestDataUtil {

    /**
     * Entries sit at x = 0 until itemcount with y in [5, 20), drawn as a cubic Bezier curve;
     * itemcount of zero or less yields an empty set.
     */
    fun generateLineData(itemcount: Int = 10): LineData? {
        val d = LineData()
        val entries = ArrayList<Entry>()
        for (index in 0 until itemcount) {
            entries.add(Entry(index.toFloat(), getRandom(15f, 5f)))
        }
        val set = LineDataSet(entries, "Line DataSet")
        set.color = ChartTools.getColorByPosi(4)
        set.setLineWidth(2.5f)
        set.circleColor = ChartTools.getColorByPosi(4)
        set.setCircleRadius(5f)
        set.setDrawCircleHole(false)
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER)
        set.setDrawValues(true)
        set.valueTextSize = 10f
        set.setAxisDependency(YAxis.AxisDependency.LEFT)
        set.valueTextColor = ChartTools.getColorByPosi(0)
        set.axisDependency=YAxis.AxisDependency.LEFT
        d.addDataSet(set)
        return d
    }

    /**
     * Builds two sets per x index: a plain bar with y in [25, 50) and a two-segment stacked bar
     * whose segments each fall in [12, 25).
     */
    fun generateBarData(itemcount: Int = 10): BarData? {

        val entries1 = ArrayList<BarEntry>()
        val entries2 = ArrayList<BarEntry>()

        for (index in 0 until itemcount) {
            entries1.add(
                BarEntry(
                    index.toFloat(), getRandom(25f, 25f)
                )
            )

            // stacked
            entries2.add(
                BarEntry(
                    index.toFloat(), floatArrayOf(
                        getRandom(13f, 12f), getRandom(13f, 12f)
                    )
                )
            )
        }

        val set1 = BarDataSet(entries1, "Bar 1")
        set1.setColor(ChartTools.getColorByPosi(0))
        set1.valueTextColor = Color.rgb(60, 220, 78)
        set1.valueTextSize = 10f
        set1.axisDependency = YAxis.AxisDependency.LEFT
        // The set label is left empty because the stack labels below give each segment its own
        // name.
        val set2 = BarDataSet(entries2, "")
        set2.setStackLabels(arrayOf("Stack 1", "Stack 2"))
        set2.setColors(*intArrayOf(ChartTools.getColorByPosi(1), ChartTools.getColorByPosi(2)))
        set2.valueTextColor = Color.rgb(61, 165, 255)
        set2.valueTextSize = 10f
        set2.axisDependency = YAxis.AxisDependency.LEFT

        // These widths fill exactly one x unit per group: 0.06 + 2 × (0.02 + 0.45) = 1.00, so
        // groups line up with integer x positions.
        val groupSpace = 0.06f
        val barSpace = 0.02f
        val barWidth = 0.45f
        val d = BarData(set1, set2)
        d.barWidth = barWidth
        // Grouping starts at x = 0 and depends on barWidth being set first, because the group
        // width is computed from it.
        d.groupBars(0f, groupSpace, barSpace)
        return d
    }

    /**
     * The range 0..itemcount is inclusive, so itemcount 3 gives four slices labelled "Quarter 1"
     * to "Quarter 4", each sized in [30, 100).
     */
    fun generateDataPie(itemcount: Int): PieData? {
        val entries = ArrayList<PieEntry>()
        for (i in 0..itemcount) {
            entries.add(
                PieEntry(
                    (Math.random() * 70 + 30).toFloat(),
                    "Quarter " + (i + 1)
                )
            )
        }
        val dataSet = PieDataSet(entries, "")
        dataSet.sliceSpace = 2f
        val pieColorsArr = ChartTools.pieColorsArr
        dataSet.setColors(*pieColorsArr)
        return PieData(dataSet)
    }

    /**
     * x steps by 0.5, so itemcount 10 gives 20 points at x = 0.25, 0.75 … 9.75, with y in [55,
     * 65).
     */
    fun generateScatterData(itemcount: Int = 10): ScatterData? {
        val d = ScatterData()
        val entries = java.util.ArrayList<Entry>()
        var index = 0f
        while (index < itemcount) {
            entries.add(Entry(index + 0.25f, getRandom(10f, 55f)))
            index += 0.5f
        }
        val set = ScatterDataSet(entries, "Scatter DataSet")
        set.setColors(*ColorTemplate.MATERIAL_COLORS)
        set.scatterShapeSize = 7.5f
        set.setDrawValues(false)
        set.valueTextSize = 10f
        d.addDataSet(set)
        return d
    }

    /**
     * index steps by 2, so itemcount 10 gives 5 candles at x = 1, 3, 5, 7, 9, each with high 90,
     * low 70, open 85 and close 75; open is above close, so every candle uses decreasingColor.
     */
    fun generateCandleData(itemcount: Int = 10): CandleData? {
        val d = CandleData()
        val entries = ArrayList<CandleEntry>()
        var index = 0
        while (index < itemcount) {
            entries.add(
                CandleEntry(
                    index + 1f, 90f, 70f,
                    85f, 75f
                )
            )
            index += 2
        }

        val set1 = CandleDataSet(entries, "Candle DataSet")
        set1.decreasingColor = Color.rgb(142, 150, 175)
        set1.shadowColor = Color.DKGRAY
        set1.barSpace = 0.3f
        set1.valueTextSize = 10f
        set1.setDrawValues(false)
        d.addDataSet(set1)
        return d
    }

    /**
     * BubbleEntry takes (x, y, size), so the value held in r becomes y in [105, 115) and the value
     * held in y becomes the bubble size in [105, 205), at x = index + 0.5.
     */
    fun generateBubbleData(itemcount: Int = 10): BubbleData? {
        val d = BubbleData()
        val entries = ArrayList<BubbleEntry>()
        for (index in 0 until itemcount) {
            val r = getRandom(10f, 105f)
            val y = getRandom(100f, 105f)
            entries.add(
                BubbleEntry(
                    index + 0.5f, r, y
                )
            )
        }
        val set = BubbleDataSet(entries, "Bubble DataSet")
        set.setColors(*ColorTemplate.VORDIPLOM_COLORS)
        set.valueTextSize = 10f
        set.valueTextColor = Color.WHITE
        set.setHighlightCircleWidth(1.5f)
        set.setDrawValues(true)
        d.addDataSet(set)
        return d
    }

    /**
     * Math.random() is in [0, 1), so, for example, getRandom(15f, 5f) returns a value in [5, 20).
     */
    fun getRandom(range: Float, startsfrom: Float): Float {
        return (Math.random() * range).toFloat() + startsfrom
    }

    /**
     * Produces size independent values from getRandom; a size of zero or less returns an empty
     * array.
     */
    fun getRandomarr(range: Float, startsfrom: Float, size: Int): FloatArray {
        val arr = arrayListOf<Float>()
        for (i in 0 until size) {
            arr.add(getRandom(range, startsfrom))
        }
        return arr.toFloatArray()
    }

    /**
     * Gives the same kind of values as getRandomarr but as a List instead of a FloatArray.
     */
    fun getRandomList(range: Float, startsfrom: Float, size: Int): List<Float> {
        val arr = arrayListOf<Float>()
        for (i in 0 until size) {
            arr.add(getRandom(range, startsfrom))
        }
        return arr
    }


}
