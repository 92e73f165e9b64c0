/*
 * Builds a combined line-and-bar chart view from the CombinedData held by the base class, reusing
 * a recycled view when one is passed in. getView inflates the layout and attaches the marker only
 * when it creates a new view. On every call it then reapplies the axis styling, formatters, zoom
 * limits, data, an optional scroll to a marked point, and the legend, all taken from the settings
 * ChartItem stores. The marker receives the x labels at inflation time, so setXAxisList must run
 * before the first getView. The chart data passed to the constructor must be CombinedData, because
 * getView casts it without checking.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Color
import android.view.View

import com.github.mikephil.charting.charts.CombinedChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.components.AxisBase
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.data.CombinedData
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.IAxisValueFormatter
import com.norbetro.online.R

import java.util.ArrayList

/**
 * Two constructors: one also takes a CombineDataModel, the other leaves it null.
 */
class CombineChartItem : ChartItem {
    private var combineData: CombineDataModel?=null


    constructor(cd: ChartData<*>,combineData:CombineDataModel?) : super(cd){
        this.combineData =combineData
    }

    constructor(mChartData: ChartData<*>) : super(mChartData)

    /**
     * Stored in the root view's tag, so a recycled view finds its chart again without another
     * findViewById.
     */
    class ViewHolder {
        var combinChart: CombinedChart? = null
    }

    override fun getItemType(): Int {
        return TYPE_COMBINECHART
    }

    override fun getView(position: Int, convertView: View?, ctx: Context): View {
        val holder: ViewHolder
        var convertView: View? = convertView
        // Only a new inflation creates the holder and the marker; a reused view keeps both from
        // its first build.
        if (convertView == null) { //优化，
            holder = ViewHolder()

            convertView = View.inflate(ctx, R.layout.combinechart_common, null)
            holder.combinChart = convertView.findViewById<View>(R.id.combine_chart) as CombinedChart
            convertView.tag = holder
            if (showMakerView){
                val mv = MyMarkerView(ctx, R.layout.custom_marker_view)
                // set the marker to the chart
                mv.setChartView(holder.combinChart)
                mv.setxAxiList(xAxisList)
                holder.combinChart?.setMarker(mv)
            }

        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.combinChart?.getDescription()?.setEnabled(false)
        holder.combinChart?.setBackgroundColor(Color.WHITE)
        holder.combinChart?.setDrawGridBackground(false)
        holder.combinChart?.setDrawBarShadow(false)
        //Y轴不可缩放
        holder.combinChart?.setScaleYEnabled(false)
        val leftAxis = holder.combinChart?.getAxisLeft()
        val rightAixs = holder.combinChart?.getAxisRight()
        holder.combinChart?.setHighlightFullBarEnabled(false)


        leftAxis?.setLabelCount(5, false)
        leftAxis?.setSpaceTop(20f)
        leftAxis?.setTextSize(mTextSize)
        leftAxis?.setDrawZeroLine(false)
        leftAxis?.setAxisLineColor(gridLineColor)
        leftAxis?.setZeroLineColor(gridLineColor)
        leftAxis?.setTextColor(mLeftAxcolor)
        leftAxis?.setGridColor(gridLineColor)
        // Skips the minimum while the field still holds the base-class marker value, which leaves
        // the library to compute the bottom of the axis.
        if (maxisMinNum != DEFAULT_MAXISMINNUM)
            leftAxis?.setAxisMinimum(maxisMinNum)


        // The right axis is shown only after enableRightAxis; the styling below is applied whether
        // or not it is shown.
        rightAixs?.setEnabled(showRightAxis)
        rightAixs?.setSpaceTop(20f)

        rightAixs?.setLabelCount(5, false)
        rightAixs?.setDrawZeroLine(false)
        rightAixs?.setTextColor(mRightAxcolor)
        rightAixs?.setAxisLineColor(gridLineColor)
        rightAixs?.setZeroLineColor(gridLineColor)
        rightAixs?.setTextSize(mTextSize)
        rightAixs?.setGridColor(gridLineColor)


        val xAxis = holder.combinChart?.getXAxis()
        xAxis?.setPosition(XAxis.XAxisPosition.BOTTOM)
        // Half a unit of padding on the left matches the +0.5 added to the axis maximum below, so
        // entries at the first and last index are not cut off at the chart edges.
        xAxis?.setSpaceMin(0.5f)
        xAxis?.setGranularity(1f)
        xAxis?.setDrawGridLines(false)
        xAxis?.setTextSize(mTextSize)
        xAxis?.setTextColor(mxAxiscolor)
        xAxis?.setDrawAxisLine(true)
        xAxis?.setAxisLineColor(gridLineColor)
        xAxis?.setGridColor(gridLineColor)
        // A formatter supplied through the setters takes priority; otherwise each axis gets its
        // MPHelper default.
        if (leftAxformatter!=null){
            leftAxis?.valueFormatter=leftAxformatter
        }else{
            leftAxis?.valueFormatter = MPHelper.getIxNewFormatter(2, true)
        }
        if (rightAxformatter!=null){
            rightAixs?.valueFormatter=rightAxformatter
        }else{
            rightAixs?.valueFormatter = MPHelper.getIxformatterTwo(0)
        }


        if (!xAxisList.isEmpty()) {

            // Maps an x value to a label by truncating it to an index, e.g. 2.0 gives
            // xAxisList[2]; an index below zero or past the end throws into the catch and yields
            // an empty label.
            xAxis?.valueFormatter = object : IAxisValueFormatter {

                 override fun getFormattedValue(value: Float, base: AxisBase?): String {
                    var returnString = ""
                    try {
                        returnString = xAxisList[value.toInt()]
                    } catch (e: Exception) {
                    }

                    return returnString
                }
            }
        }
        val data = mChartData as CombinedData
        // Sets the initial horizontal zoom to show about eight x units. For example, xMax 40 gives
        // a scale of 5, while xMax 4 gives 0.5, which is raised to 1.
        var minXScale = data.xMax / 8f
        if (minXScale < 1) {
            minXScale = 1f
        }
        //最多放大    <1时，数据达不到填满屏幕宽度
        holder.combinChart?.setScaleMinima(minXScale, 1f)

        xAxis?.setAxisMaximum(data.xMax + 0.5f)

        holder.combinChart?.setData(data)
        holder.combinChart?.invalidate()

        //移动到折线/柱状数据标记的位置
        var jumpx=-1f
        var jumpy=-1f
        try {
            if (data.lineData!=null){
                val line=data.lineData as IChartJump
                if (line.getJumpAble()){
                    jumpx=line.getJumpX()
                    jumpy=line.getJumpy()
                }
            }
        }catch (e:Exception){

        }
        try {
            if (data.barData!=null){
                val bardata=data.barData as IChartJump
                // Bar data replaces the line target only when there is no line target or the bar's
                // x is smaller; e.g. a line at 6 and a bar at 3 picks 3.
                if (bardata.getJumpAble()&&(jumpx==-1f||bardata.getJumpX()<jumpx)){
                    jumpx=bardata.getJumpX()
                    jumpy=bardata.getJumpy()
                }
            }
        }catch (e:Exception){

        }

        if (jumpx!=-1f){
            try {
                // Moves the left edge 0.45 units before the target x, so the marked entry is not
                // flush with the edge; e.g. a target at 3 scrolls to 2.55 over 500 ms.
                holder.combinChart?.moveViewToAnimated(jumpx-0.45f,jumpy,YAxis.AxisDependency.LEFT,500)
            }catch (e:Exception){
            }
        }

        // When enabled, the legend is styled by MPHelper; otherwise it is hidden completely.
        if (enableLegend) {
            MPHelper.makeDefaultLegend(holder.combinChart?.legend)
        } else {
            // get the legend
            val l = holder.combinChart?.getLegend()
            l?.isEnabled = false
        }
        holder.combinChart?.animateY(700)

        // Lowers the minimum zoom back to 1 after the initial zoom set earlier, so the user can
        // zoom out fully while the current zoom stays as it is.
        holder.combinChart?.setScaleMinima(1f, 1f)

        // Never null here, because the null case was replaced by the inflated view.
        return convertView!!
    }


    /**
     * Bundles the x labels, line data, bar data and both axis formatters into one object for the
     * second constructor.
     */
    class CombineDataModel(){
        var xAxisList=ArrayList<String>()// 横坐标
        var lineData:LineData?=null
        var barData:BarData?=null
        var leftAxiFormatter:IAxisValueFormatter?=null
        var rightAxiFormatter:IAxisValueFormatter?=null
    }
}
