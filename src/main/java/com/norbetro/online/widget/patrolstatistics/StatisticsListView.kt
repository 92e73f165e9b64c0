/*
 * Shows a titled statistics block whose label/value pairs are rebuilt from a map. setData copies
 * the map into an insertion-ordered LinkedHashMap, and refreshView turns each entry into a value
 * TextView in statistics_data_lay and a matching label TextView in statistics_label_lay at the
 * same position. setType sets the heading text, toggles the label icon and wires or clears the
 * show-details click.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.view_statisticslist.view.*
import org.jetbrains.anko.textColor

class StatisticsListView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): LinearLayout(context, attrs, defStyleAttr){

    interface ShowDetailsListener {
        fun showDetails()
    }

    /**
     * Keeps entries in the order the caller's map iterates them, so values and labels appear in
     * that order.
     */
    private val statisticsData = LinkedHashMap<String, String>()

    private var showDetailsListener: ShowDetailsListener? = null

    init {
        widgetInflate(R.layout.view_statisticslist)
        orientation = LinearLayout.VERTICAL
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    }

    fun setTitleStyle(style: Int) {
        tv_statistics_type.typeface = Typeface.defaultFromStyle(style)
    }

    fun setType(type: String, listener: ShowDetailsListener? = null, addIcon:Boolean? = false) {
        tv_statistics_type.text = type

        // addIcon is nullable; only an explicit true shows the icon, while null or false hide it.
        label_icon.visibility = if( addIcon == true ) View.VISIBLE else View.GONE

        showDetailsListener = listener
        // Clearing the click listener stops a listener from an earlier call from still firing
        // after null is passed.
        if (listener == null) tv_show_details.setOnClickListener(null)
        listener?.let {
            tv_show_details.setOnClickListener {
                listener.showDetails()
            }
        }

    }
    fun setData(data: Map<String, String>) {
        // Clearing first makes keys missing from the new map disappear instead of lingering.
        statisticsData.clear()
        statisticsData.putAll(data)
        refreshView()
    }

    private fun refreshView() {
        // Both containers are emptied before rebuilding so repeated setData calls don't stack
        // duplicate views.
        statistics_data_lay.removeAllViews()
        statistics_label_lay.removeAllViews()
        statisticsData.forEach { (key, value) ->
            val str_label = key
            val str_value = value
            val tv_label = TextView(context)
            tv_label.text = str_label
            tv_label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            tv_label.textColor = ContextCompat.getColor(context, R.color.color_999999)
            tv_label.gravity = Gravity.CENTER

            val tv_value = TextView(context)
            tv_value.text = str_value
            tv_value.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f)
            tv_value.typeface = Typeface.DEFAULT_BOLD
            tv_value.textColor = ContextCompat.getColor(context, R.color.color_161C21)
            tv_value.gravity = Gravity.CENTER


            // The same weight-1 params object goes to both views; weight only takes effect when a
            // container is a LinearLayout, where every entry then gets an equal share.
            val params = LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT
            )
            params.weight = 1f
            statistics_data_lay.addView(tv_value, params)
            statistics_label_lay.addView(tv_label, params)
        }
    }

}
