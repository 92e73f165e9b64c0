/*
 * Builds one horizontal bar chart view from the BarData held by this item, for use in a list-style
 * adapter. getView inflates the layout only when no view is passed in, keeping the chart in a
 * ViewHolder stored as the view's tag. The marker is set up only at that point. On every call,
 * including reused views, it reapplies axis styling, formatters, the legend and the data, then
 * redraws and animates.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Color
import android.view.View

import com.github.mikephil.charting.charts.HorizontalBarChart
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.norbetro.online.R

class HorizontalBarChartItem(mChartData: ChartData<*>) : ChartItem(mChartData) {
    private var barChartData: BarData? = null
    override fun getItemType(): Int {
            return 3
        }

    /**
     * Reuses convertView through its tag when given; otherwise inflates a new layout, so a reused
     * view keeps the marker it got when it was first inflated.
     */
    override fun getView(position: Int, convertView: View?, ctx: Context): View {
        val holder: ViewHolder
        val returnView: View
        if (convertView == null){
            holder = ViewHolder()
            returnView = View.inflate(ctx, R.layout.horizontalbar_chart_item,null)
            holder.horBarChart = returnView.findViewById<View>(R.id.horizontal_bar_chart) as HorizontalBarChart
            returnView.setTag(holder)
            if (showMakerView){
                var mv = MyMarkerView(ctx, R.layout.custom_marker_view)
                mv.setChartView(holder.horBarChart)
                // The marker gets the full label list when it has entries, and falls back to
                // xAxisList otherwise.
                if (wholexAxisList.isNotEmpty()) mv.setxAxiList(wholexAxisList) else mv.setxAxiList(xAxisList)
                holder.horBarChart?.marker = mv
            }
        }else{
            holder = convertView.tag as ViewHolder
            returnView = convertView;
        }
        // All styling below runs on every call, so a recycled chart is fully reset to this item's
        // settings.
        holder.horBarChart?.description?.isEnabled = false
        holder.horBarChart?.setBackgroundColor(Color.WHITE)
        holder.horBarChart?.setDrawGridBackground(false)
        holder.horBarChart?.setDrawBarShadow(false)
        holder.horBarChart?.setScaleYEnabled(false)
        holder.horBarChart?.isHighlightFullBarEnabled = false

        // change the position of the y-labels
        val xAxis = holder.horBarChart?.xAxis
        xAxis?.position = XAxis.XAxisPosition.BOTTOM
        xAxis?.spaceMax = 0f
        // Granularity 1 keeps x labels on whole numbers, which line up with the indices into
        // xAxisList.
        xAxis?.granularity = 1f
        xAxis?.textColor = mxAxiscolor
        xAxis?.textSize = mTextSize
        xAxis?.setDrawAxisLine(false)
        xAxis?.setDrawGridLines(false)

        val axisLeft = holder.horBarChart?.axisLeft
        axisLeft?.setLabelCount(5,false)
        axisLeft?.setSpaceTop(20f)
        // The left axis is configured but hidden, so only the right axis shows value labels and
        // its grid.
        axisLeft?.isEnabled = false  //设置是否显示最左轴
        axisLeft?.textColor = mLeftAxcolor
        axisLeft?.textSize = mTextSize
        axisLeft?.setDrawAxisLine(false)
        axisLeft?.setDrawZeroLine(false)
        axisLeft?.setDrawGridLines(true)
        axisLeft?.setGridColor(gridLineColor)
        // Both axes start at 0, so bars grow from the zero line.
        axisLeft?.axisMinimum = 0f

        val axisRight = holder.horBarChart?.axisRight
        axisRight?.setSpaceTop(20f)
        axisRight?.setLabelCount(5,false)
        axisRight?.setDrawZeroLine(true)
        axisRight?.setDrawAxisLine(true)
        axisRight?.setDrawGridLines(true)
        axisRight?.setAxisLineColor(gridLineColor)
        axisRight?.setZeroLineColor(gridLineColor)
        axisRight?.setGridColor(gridLineColor)
        axisRight?.textColor = mRightAxcolor
        axisRight?.textSize = mTextSize
        axisRight?.axisMinimum = 0f

        if (leftAxformatter != null) axisLeft?.setValueFormatter(leftAxformatter)
        if (rightAxformatter != null) axisRight?.setValueFormatter(rightAxformatter)

        // When xAxisList is empty, no formatter is set here and the chart keeps whatever formatter
        // it already had.
        if (xAxisList.isNotEmpty()){
            xAxis?.valueFormatter = object :IAxisValueFormatter{
                override fun getFormattedValue(value: Float, axis: AxisBase?): String {
                    var returnString:String = ""
                    try {
                        // The x value is truncated to an index: 2.7 maps to xAxisList[2]. A
                        // negative or out-of-range index throws, the exception is caught and the
                        // label is empty.
                        returnString = xAxisList[value.toInt()];
                    }catch (e:Exception){
                    }
                    return returnString
                }

            }
        }
        holder.horBarChart?.setFitBars(true)

        if (enableLegend){
            MPHelper.makeDefaultLegend(holder.horBarChart?.legend)
        }else{
            holder.horBarChart?.legend?.isEnabled = false
        }
        // This cast throws if the item was built with chart data that is not BarData.
        val data = mChartData as BarData
        // Bars are centred on their x value, so adding 0.5 leaves room for the last half bar: an
        // xMax of 9 gives an axis maximum of 9.5.
        xAxis?.axisMaximum = data.getXMax() + 0.5f
        holder.horBarChart?.setData(data);
        holder.horBarChart?.invalidate()

        // The 700 ms animation replays every time the view is bound.
        holder.horBarChart?.animateY(700)
        return returnView
    }

    /**
     * Held in the view's tag so reused views skip findViewById.
     */
    class ViewHolder{
        var horBarChart: HorizontalBarChart? = null
    }
}
