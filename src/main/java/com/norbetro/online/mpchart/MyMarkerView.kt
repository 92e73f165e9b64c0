/*
 * Marker popup for highlighted chart values that fills one TextView in refreshContent. The text
 * depends on the entry type, and an x-axis label from the list given to setxAxiList can be put in
 * front of it. Later checks overwrite earlier text: a MarkerModel payload replaces the type-based
 * text, and a PieEntry's label plus its MarkerModel content is applied last. Labels appear only if
 * setxAxiList was called first; an out-of-range index is caught and the label is dropped.
 */
package com.norbetro.online.mpchart

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.github.mikephil.charting.components.MarkerView
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.data.CandleEntry
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.PieEntry
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.utils.MPPointF
import com.github.mikephil.charting.utils.Utils
import com.norbetro.online.R
import java.math.RoundingMode
import java.text.NumberFormat

class MyMarkerView(context: Context, layoutResource: Int) : MarkerView(context, layoutResource) {
    private val tvContent: TextView

    override fun getOffset(): MPPointF? {
        // Centers the marker horizontally and puts it above the point: a 100×40 marker gets offset
        // (-50, -40).
        return MPPointF(-(width / 2).toFloat(), -height.toFloat())
    }

    // callbacks everytime the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    override fun refreshContent(e: Entry?, highlight: Highlight?) {
        if (e is CandleEntry) {
            tvContent.text = "" + Utils.formatNumber(e.high, 0, false, ',')
        } else if (e is BarEntry) {

            var head = ""
            head = try {
                // x is truncated to a list index; an index out of range throws, is caught, and
                // head stays empty.
                xAxList.get(e.x.toInt())
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
                ""
            }
            if (!TextUtils.isEmpty(head)) head += "\n"
            val format = NumberFormat.getNumberInstance()
            // Rounds to whole numbers with halves going up, so 2.5 shows as "3".
            format.roundingMode = RoundingMode.HALF_UP
            format.maximumFractionDigits = 0

            //默认为-1
            val stackIndex = highlight?.stackIndex ?: -1
            // A non-negative stackIndex means one segment of a stacked bar was touched, so that
            // segment is shown instead of the total: yVals [4, 6] with stackIndex 1 shows "6".
            tvContent.text = if (stackIndex >= 0) {
                head + format.format(e.yVals[stackIndex])
            } else {
                head + format.format(e.y)
            }
        } else {
            tvContent.text = "" + Utils.formatNumber(e!!.y, 0, false, ',')
        }
        val data = e.data
        if (data is MarkerModel) {
            val sb = StringBuilder()
            var head = ""
            try {
                head = xAxList.get(data.xPosition)
            } catch (ex: java.lang.Exception) {
                ex.printStackTrace()
            }
            if (!TextUtils.isEmpty(head)) sb.append(head + "\n")
            sb.append(data.content)
            tvContent.text = sb.toString()
        }
        if(e is PieEntry){
            // A PieEntry's data must be a MarkerModel here, or the cast throws.
            tvContent.text = e.label+"\n"+(e.data as MarkerModel).content
        }
        super.refreshContent(e, highlight)
    }

    private val xAxList = java.util.ArrayList<String>()

    /**
     * Copies the elements, so later changes to arr do not change the labels used here.
     */
    fun setxAxiList(arr: List<String>) {
        xAxList.clear()
        xAxList.addAll(arr)
    }

    init {
        // find your layout components
        tvContent = findViewById<View>(R.id.tvContent) as TextView
    }
}
