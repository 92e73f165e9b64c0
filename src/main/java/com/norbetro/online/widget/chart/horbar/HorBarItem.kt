/*
 * One bar segment: its colour string, width fraction and popup text, plus a name, type and raw
 * value.
 */
package com.norbetro.online.widget.chart.horbar

class HorBarItem {
    var itemName: String? = null
    var type: String? = null
    var data: Float = 0f
    //每个bar只显示该bar数值占总数据的百分比
    var itemPercent: Float = 0f
    var dataShow: String? = null
    var color: String = "#ffffff"
}
