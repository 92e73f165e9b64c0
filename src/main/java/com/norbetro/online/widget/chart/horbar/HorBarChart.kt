/*
 * Draws a horizontal stacked bar from a HorBarData. setData writes the label into the inflated
 * layout, then rebuilds bar_lay with one coloured View per item, each as wide as that item's share
 * of the screen width. Tapping a segment opens a tip popup below it that shows the item's dataShow
 * text.
 */
package com.norbetro.online.widget.chart.horbar

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.dip2px
import com.norbetro.online.widget.popup.TipPopupWindow

class HorBarChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    private val itemHeight = dip2px(13f)

    init {
        LayoutInflater.from(context).inflate(R.layout.hor_bar_chart_view,this)
    }

    fun setData(horBarChartData: HorBarData) {
        findViewById<TextView>(R.id.chart_label_tv).apply {
            text = horBarChartData.lable
        }
        buildChartItems(horBarChartData)
    }

    private fun buildChartItems(horBarChartData: HorBarData) {
        // The width comes from the display, not from this view's measured size, so it is known
        // before layout; 30dp is taken off the full display width.
        val jtbChartWidth = MyApp.mDisplayMetrics.widthPixels - dip2px(30f)
        Log.e("------", "------HorBar-- bar_lay_width = $jtbChartWidth")
        // Clearing first means each setData call replaces the old segments instead of appending to
        // them.
        findViewById<LinearLayout>(R.id.bar_lay).removeAllViews()
        horBarChartData.items.forEach { item ->
            val jtbBarItem = View(context)
            // item.color must be a string that Color.parseColor accepts, such as "#ff0000";
            // otherwise parseColor throws IllegalArgumentException.
            jtbBarItem.setBackgroundColor(Color.parseColor(item.color))
            // itemPercent is used as a fraction: with a chart width of 990px and itemPercent 0.25
            // the segment is 247px wide, and 1f spans the whole width.
            jtbBarItem.layoutParams = LinearLayout.LayoutParams((jtbChartWidth * item.itemPercent ).toInt(), itemHeight)
            findViewById<LinearLayout>(R.id.bar_lay).addView(jtbBarItem)
            // Each click builds a new popup, and a null dataShow shows as empty text.
            jtbBarItem.setOnClickListener{click ->
                val pop = TipPopupWindow(context, this@HorBarChart).apply {  show(item.dataShow?:"", false)}
                //气泡水平居中于该bar
                val offsetX =  -0.5f*pop.contentView.measuredWidth + 0.5f*jtbBarItem.width
                pop.showAsDropDown(jtbBarItem,offsetX.toInt(), 0)
            }
        }
    }
}
