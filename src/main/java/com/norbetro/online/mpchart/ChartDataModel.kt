/*
 * Holds the settings for building one MPAndroidChart data set: colors, label, the axis it depends
 * on, the y values and x-axis labels, the line mode, and whether values are drawn at the points.
 */
package com.norbetro.online.mpchart

import android.graphics.Color
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineDataSet

/**
 * chart 数据model,用于存储Chart 各个参数
 */
class ChartDataModel{

    var chartColor: Int = Color.WHITE

    var chartColors: ArrayList<Int> = ArrayList()

    var lable: String? = null

    var denpency:  YAxis.AxisDependency = YAxis.AxisDependency.LEFT

    var yList: ArrayList<Float> = ArrayList()

    var xAxisList: ArrayList<String> = ArrayList()

    var lineStyle: LineDataSet.Mode = LineDataSet.Mode.LINEAR


    //值显示在点
    var drawaleValues:Boolean = false


}
