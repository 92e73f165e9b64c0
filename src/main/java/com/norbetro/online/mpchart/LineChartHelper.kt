/*
 * Builds MPAndroidChart data objects filled with random values. One builder makes three comparison
 * lines, where each line sits 30 below the one before it. Another makes two grouped bar sets, and
 * a third makes one cubic line. Each call draws new random numbers and keeps no state between
 * calls.
 */
package com.norbetro.online.mpchart

import android.graphics.Color

import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet

object LineChartHelper {
    fun getpassenagerDataLine():LineData{
        val values = ArrayList<Entry>()
        for (i in 0..11) {
            // Math.random()*65 truncates to 0..64, so today's values fall in 40..104.
            val `val` = (Math.random() * 65).toInt() + 40
            values.add(Entry(i.toFloat(), `val`.toFloat()))
        }

        val dSetToday = LineDataSet(values, "今日")

        dSetToday.lineWidth = 2.0f
        dSetToday.circleRadius = 4f
        dSetToday.highLightColor = Color.rgb(32, 146, 244)
        dSetToday.color = Color.rgb(32, 146, 244)
        dSetToday.setCircleColor(Color.rgb(32, 146, 244))
        dSetToday.setDrawValues(false)
        dSetToday.setDrawCircleHole(false)

        val values2 = ArrayList<Entry>()
        for (i in 0..11) {
            // Each point is today's value minus 30, so this line ranges from 10 to 74.
            values2.add(Entry(i.toFloat(),values.get(i).y - 30))
        }

        val dSetYesterday = LineDataSet(values2, "昨日")
        dSetYesterday.lineWidth = 2f
        dSetYesterday.circleRadius = 4f
        dSetYesterday.highLightColor = Color.rgb(94, 190, 103)
        dSetYesterday.color = Color.rgb(94, 190, 103)
        dSetYesterday.setCircleColor(Color.rgb(94, 190, 103))
        dSetYesterday.setDrawValues(false)
        dSetYesterday.setDrawCircleHole(false)


        val values4 = ArrayList<Entry>()
        for (i in 0..11) {
            // Subtracting 30 again gives -20..44, so this line can go below zero.
            values4.add(Entry(i.toFloat(),values2.get(i).y - 30))
        }

        val dSetLastWeek = LineDataSet(values4, "上周同期")
        dSetLastWeek.lineWidth = 2f
        dSetLastWeek.circleRadius = 4f
        dSetLastWeek.highLightColor = Color.rgb(85, 191, 192)
        dSetLastWeek.color = Color.rgb(85, 191, 192)
        dSetLastWeek.setCircleColor(Color.rgb(85, 191, 192))
        dSetLastWeek.setDrawValues(false)
        dSetLastWeek.setDrawCircleHole(false)

        val dataSets  = ArrayList<ILineDataSet>()
        dataSets.add(dSetToday) // add the datasets
        dataSets.add(dSetYesterday)
        dataSets.add(dSetLastWeek)

        // create a data object with the datasets
        return LineData(dataSets)

    }

    /**
     * Creates itemcount groups of two bars, at x from 0 to itemcount-1; the default is 10.
     */
    fun generateBarData(itemcount:Int = 10): BarData {
        val entries1 = ArrayList<BarEntry>()
        var entries2 = ArrayList<BarEntry>()
        for (i in 0 until itemcount) {
            // The first set falls in [25, 50) and the second in [12, 25).
            entries1.add(BarEntry(i.toFloat(),getRandom(25f, 25f)))
            entries2.add(BarEntry(i.toFloat(),getRandom(13f, 12f)))
        }

        val set1 = BarDataSet(entries1, "客单数")
        set1.color = Color.rgb(30, 150, 242)
        set1.valueTextColor = Color.rgb(30, 150, 242)
        set1.valueTextSize = 10f
        set1.axisDependency = YAxis.AxisDependency.LEFT;

        val set2 = BarDataSet(entries2, "销售量")
        set2.color = Color.rgb(85, 191, 192)
        set2.valueTextColor = Color.rgb(85, 191, 192)
        set2.valueTextSize = 10f
        set2.axisDependency = YAxis.AxisDependency.LEFT

        val groupSpace = 0.06f
        val data = BarData(set1, set2)
        data.barWidth = 0.45f //设置条形宽度
        // Each group is 2*(0.45+0.02)+0.06 = 1.0 wide, so groups fill one x unit each. groupBars
        // moves the bars so the groups start at x = 0.
        data.groupBars(0f,groupSpace,0.02f)
        return data
    }


    fun generateoneLineData(itemcount:Int = 10): LineData {
        val d = LineData()

        var entries = ArrayList<Entry>()

        for (index in 0 until itemcount) {
            // Values fall in [5, 20).
            entries.add(Entry(index.toFloat() , getRandom(15f, 5f)))
        }

        val set = LineDataSet(entries, "连单率")
        set.color = Color.rgb(240, 238, 70)
        set.lineWidth = 2f
        set.setCircleColor(Color.rgb(240, 238, 70))
        set.circleRadius = 5f
        set.fillColor = Color.rgb(240, 238, 70)
        // Cubic Bezier mode draws a smoothed curve through the points instead of straight
        // segments.
        set.mode = LineDataSet.Mode.CUBIC_BEZIER
        set.setDrawValues(true)
        set.valueTextSize = 10f
        set.axisDependency = YAxis.AxisDependency.LEFT
        set.valueTextColor = Color.rgb(240, 238, 70)

        set.axisDependency = YAxis.AxisDependency.LEFT
        d.addDataSet(set)
        return d
    }

    /**
     * Returns a value in [startsfrom, startsfrom + range); with a range of 0 it returns
     * startsfrom.
     */
    fun getRandom(range: Float, startsfrom: Float): Float {
        return (Math.random() * range).toFloat() + startsfrom
    }

}
