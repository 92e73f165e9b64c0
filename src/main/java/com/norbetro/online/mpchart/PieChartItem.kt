/*
 * List row that shows its ChartData as a donut-style pie chart. The row layout is inflated only
 * when no convertView is given, and a ViewHolder stored in the view tag lets recycled rows skip
 * the inflate and lookup. Every getView call applies the styling and data again and restarts the
 * animation. The marker is attached only at inflation, so a recycled row keeps whatever marker
 * setup it was created with.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Color
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.view.View
import com.github.mikephil.charting.charts.PieChart
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.PieData
import com.github.mikephil.charting.formatter.PercentFormatter
import com.github.mikephil.charting.utils.ColorTemplate
import com.norbetro.online.R

class PieChartItem(mChartData: ChartData<*>) : ChartItem(mChartData) {
    override fun getItemType(): Int = 2

    override fun getView(position: Int, convertView: View?, c: Context): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            holder = ViewHolder()
            view = View.inflate(
                c,
                R.layout.list_item_piechart, null
            )
            holder.chart = view.findViewById<View>(R.id.chart) as PieChart
            // Storing the holder in the tag lets the else branch reuse the chart without calling
            // findViewById again.
            view.tag = holder
            if (showMakerView) {
                val mv = MyMarkerView(c, R.layout.custom_marker_view)
                mv.setChartView(holder.chart) // For bounds control
                holder.chart?.marker = mv // Set the marker to the chart
            }
        } else {
            holder = convertView.tag as ViewHolder
            view = convertView
        }

        holder.chart!!.description.isEnabled = false
        holder.chart!!.setHoleRadius(52f)
        holder.chart!!.setTransparentCircleRadius(57f)
        // Together with PercentFormatter, slice values are shown as percentages of the total.
        holder.chart!!.isUsePercentValues = true
        mChartData.setValueFormatter(PercentFormatter())
        mChartData.setValueTextSize(11f)
        // mChartData must be PieData, or this cast throws.
        holder.chart!!.data = mChartData as PieData
        // Transparent entry labels hide slice names on the pie and leave them to the legend.
        holder.chart!!.setEntryLabelColor(Color.TRANSPARENT)
        MPHelper.makeDefaultLegend(holder.chart?.legend)
        if (holder.chart?.legend != null) {
            holder.chart?.legend?.xEntrySpace = 20f
        }
        // Runs on every bind, so recycled rows animate again as well.
        holder.chart!!.animateY(900)

        return view
    }

    private class ViewHolder {
        var chart: PieChart? = null
    }

    /**
     * Spans split the text by character index: 0–14 is the first line at 1.6×, 14–25 is the
     * newline plus the second line in gray at 0.9×, and 25 to the end is at 1.4× in holo blue.
     */
    private fun generateCenterText(): SpannableString {
        val s = SpannableString("MPAndroidChart\ncreated by\nJordan Example")
        s.setSpan(RelativeSizeSpan(1.6f), 0, 14, 0)
        s.setSpan(ForegroundColorSpan(ColorTemplate.VORDIPLOM_COLORS[0]), 0, 14, 0)
        s.setSpan(RelativeSizeSpan(.9f), 14, 25, 0)
        s.setSpan(ForegroundColorSpan(Color.GRAY), 14, 25, 0)
        s.setSpan(RelativeSizeSpan(1.4f), 25, s.length, 0)
        s.setSpan(ForegroundColorSpan(ColorTemplate.getHoloBlue()), 25, s.length, 0)
        return s
    }

}
