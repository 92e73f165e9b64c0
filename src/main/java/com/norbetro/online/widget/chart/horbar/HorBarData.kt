/*
 * Holds the label and the ordered item list that HorBarChart.setData draws.
 */
package com.norbetro.online.widget.chart.horbar

class HorBarData {
    var lable: String? = null
    var items: ArrayList<HorBarItem> = ArrayList()
}
