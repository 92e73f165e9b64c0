/*
 * Holds the shared styling and axis settings for a chart item that builds its own view. A subclass
 * gets the chart data in the constructor. Callers set colors, text size, axis minimum, label
 * lists, formatters, legend and right-axis visibility through the setters, and the subclass reads
 * these protected fields when getView builds the chart. The setters only store values, so they
 * must run before getView to affect that build.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.graphics.Color
import android.view.View

import com.github.mikephil.charting.data.ChartData
import com.github.mikephil.charting.formatter.IAxisValueFormatter

import java.util.ArrayList

abstract class ChartItem(protected var mChartData: ChartData<*>) {
    /**
     * Marker value for maxisMinNum meaning no minimum was chosen; CombineChartItem applies a
     * left-axis minimum only when the field differs from it.
     */
    val DEFAULT_MAXISMINNUM = -10086f
    protected var mLeftAxcolor = Color.parseColor("#888888")
    protected var mRightAxcolor = Color.parseColor("#888888")
    protected var mxAxiscolor = Color.parseColor("#888888")
    protected var gridLineColor = Color.parseColor("#E4E8EE")
    protected var maxisMinNum = DEFAULT_MAXISMINNUM
    protected var mTextSize = 10f

    protected var xAxisList = ArrayList<String>()// 横坐标
    protected var wholexAxisList = ArrayList<String>()// 全部横坐标
    protected var leftAxformatter: IAxisValueFormatter?=null
    protected var rightAxformatter: IAxisValueFormatter?=null

    protected var enableLegend =true

    /**
     * Identifies which kind of chart the subclass builds, as one of the TYPE_ constants in the
     * companion object.
     */
    abstract fun getItemType(): Int

    /**
     * CombineChartItem inflates a new layout when convertView is null and otherwise reuses the
     * holder stored in its tag.
     */
    abstract fun getView(position: Int, convertView: View?, c: Context): View


    /**
     * Builds a standalone view with position 0 and nothing to recycle, so the caller always gets a
     * fresh inflation.
     */
    fun getView(c: Context): View {
        return getView(0, null, c)
    }

    companion object {
        const val TYPE_BARCHART = 0
        const val TYPE_LINECHART = 1
        const val TYPE_PIECHART = 2
        const val TYPE_COMBINECHART = 3
    }

    fun setmAxisMinimum(mmmin: Float) {
        this.maxisMinNum = mmmin
    }

    protected var showRightAxis=false
    fun enableRightAxis(enable:Boolean=true){
        showRightAxis=enable
    }


    protected var showMakerView=true

    fun setLeftAxisFormater(leftAxisForm: IAxisValueFormatter){
        leftAxformatter=leftAxisForm
    }

    fun setRightAxisFormater(rightAxisForm: IAxisValueFormatter){
        rightAxformatter=rightAxisForm
    }

    /**
     * 设置
     * @param xAxisLis 全部横坐标
     */
    fun setWholeXAxisList(xAxisLis: List<String>) {
        // Copies the given labels into the item's own list, so later changes to the caller's list
        // do not reach this item; an empty input leaves the list empty.
        wholexAxisList.clear()
        wholexAxisList.addAll(xAxisLis)
    }

    fun setXAxisList(xAxisLis: List<String>) {
        xAxisList.clear()
        xAxisList.addAll(xAxisLis)
    }

    fun setXAxisColor(color: Int) {
        mxAxiscolor = color
    }

    fun setLeftAxColor(color: Int) {
        mLeftAxcolor = color
    }

    fun setRightAxColor(color: Int) {
        mRightAxcolor = color
    }


    fun setTextSize(textSzie: Float) {
        this.mTextSize = textSzie
    }
    fun disableLegend(){
        enableLegend=false
    }
}
