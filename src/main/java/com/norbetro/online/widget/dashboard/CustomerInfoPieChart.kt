/*
 * A pie-chart card that inflates customer_info_pie; showTitle passes its flag to setGone on
 * title_tv. CustomerPieDataContainer groups pie values, colour ints and legend entries for a
 * caller to fill, and nothing here reads it.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.chart.ChartLegendView

class CustomerInfoPieChart @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.customer_info_pie, this)
    }

    fun showTitle(show: Boolean): Unit {
         findViewById<TextView>(R.id.title_tv).setGone(show)
    }

    /**
     * The three lists start empty and are vals, so callers add to them rather than replace them.
     */
    class CustomerPieDataContainer {
        val piedata: ArrayList<Float> = ArrayList()
        val pieColor: ArrayList<Int> = ArrayList()
        val legendData: ArrayList<ChartLegendView.LegendModel> = ArrayList()
    }

}
