/*
 * Builds and styles one line-chart row for a list, reusing recycled row views through a holder
 * kept in the view's tag. getView inflates the layout and attaches the tooltip marker only when no
 * view is given, then on every call reapplies the title, axis styling, formatters, data, zoom and
 * animations. Colours, text size, flags, formatters and xAxisList are inherited, not declared
 * here. When the data is a YdLineData with jumpAble set, the chart also scrolls to its start
 * point.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.TextView

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.norbetro.online.R

/**
 * The LineChartView  in LIsttView
 */
class LineChartItem : ChartItem {
    private var middleTx: String? = null

    constructor(mChartData: ChartData<*>) : super(mChartData)

    constructor(cd: ChartData<*>, c: Context) : super(cd)

    /**
     * Keeps the row's title, which getView writes into the middle text view.
     */
    constructor(cd: ChartData<*>, c: Context, middleStr: String) : this(cd, c) {
        middleTx = middleStr
    }

    override fun getItemType(): Int {
        return 1
    }

    override fun getView(position: Int, convertView: View?, c: Context): View {
        var convertV = convertView
        val holder: ViewHolder
        if (convertV == null) {
            holder = ViewHolder()
            convertV = View.inflate(c, R.layout.list_item_linechart, null)
            holder.chart = convertV.findViewById(R.id.chart) as LineChart
            holder.middleTxt = convertV.findViewById(R.id.line_chart_title) as TextView
            //add marker view for tooltip val
            if (showMakerView) {
                val mv = MyMarkerView(c, R.layout.custom_marker_view)
                mv.setxAxiList(xAxisList)
                mv.setChartView(holder.chart) // For bounds control
                holder.chart!!.marker = mv
            }
            convertV.tag = holder
        } else {
            holder = convertV.tag as ViewHolder
        }

        // Set on every call because a recycled row still shows the previous item's title; a null
        // title clears it.
        holder.middleTxt!!.text = middleTx
        // apply styling
        holder.chart!!.description!!.isEnabled = false
        holder.chart!!.setDrawGridBackground(false)

        val xAxis = holder.chart!!.xAxis
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.typeface = mTf
        xAxis.textColor = mxAxiscolor
        xAxis.spaceMin = 1f
        xAxis.axisLineColor = gridLineColor
        // A granularity of 1 keeps x labels on whole-number positions, which matches the index
        // lookup into xAxisList below.
        xAxis.granularity = 1f
        xAxis.textSize = mTextSize
        xAxis.gridColor = gridLineColor
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)

        val leftAxis = holder.chart!!.axisLeft
        leftAxis.typeface = mTf
        leftAxis.textColor = mLeftAxcolor
        leftAxis.axisLineColor = gridLineColor
        leftAxis.zeroLineColor = gridLineColor
        leftAxis.gridColor = gridLineColor
        leftAxis.textSize = mTextSize
        leftAxis.setLabelCount(5, false)


        val rightAxis = holder.chart!!.axisRight
        rightAxis.isEnabled = showRightAxis
        rightAxis.setStartAtZero(false)
        rightAxis.typeface = mTf
        rightAxis.textColor = mRightAxcolor
        rightAxis.axisLineColor = gridLineColor
        rightAxis.zeroLineColor = gridLineColor
        rightAxis.textSize = mTextSize
        rightAxis.setLabelCount(5, false)
        rightAxis.setDrawGridLines(false)//specifies whether grid-lines for this axis should be drawn.

        if (null != leftAxformatter) {
            leftAxis.valueFormatter = leftAxformatter!!
        }
        if (null != rightAxformatter) {
            rightAxis.valueFormatter = rightAxformatter!!
        }
        //set the xAxis unit
        if (!xAxisList.isEmpty()) {
            xAxis.valueFormatter = object : IAxisValueFormatter {
                override fun getFormattedValue(value: Float, axis: AxisBase): String {
                    try {
                        // The value is truncated to an index, so 2.0 shows xAxisList[2]; an index
                        // outside the list throws and the label becomes empty.
                        return xAxisList[value.toInt()]
                    } catch (e: Exception) {
                        return ""
                    }

                }
            }
        }

        MPHelper.makeDefaultLegend(holder.chart?.legend)

        holder.chart!!.data = (mChartData as LineData?)!!
        // With xMax 40, sf is 5, so the chart starts zoomed to about eight x units per screen;
        // below xMax 8 the minimum scale stays at 1.
        val sf = mChartData.xMax / 8f

        if (sf < 1) {
            holder.chart?.setScaleMinima(1f, 1f)
        } else {
            holder.chart?.setScaleMinima(sf, 1f)
        }

        holder.chart!!.invalidate()

        try {
            // Plain LineData fails this cast, and the empty catch then skips the jump.
            val lineData = mChartData as YdLineData
            if (lineData.jumpAble) {
                // Scrolls over 500 ms to (xStart, yStart) measured against the left axis.
                holder.chart!!.moveViewToAnimated(lineData.xStart.toFloat(), lineData.yStart.toFloat(), YAxis.AxisDependency.LEFT, 500)
            }
        } catch (e: Exception) {

        }

        holder.chart!!.animateX(750)

        holder.chart!!.animateY(700)
        holder.chart?.setScaleMinima(1f,1f)
        return convertV!!
    }

    /**
     * Caches the row's views so that a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        var leftTxt: TextView? = null
        var chart: LineChart? = null
        var middleTxt: TextView? = null

    }

    companion object {
        private var mTf: Typeface? = null
    }
}
