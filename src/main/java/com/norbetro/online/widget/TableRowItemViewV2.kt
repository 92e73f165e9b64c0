/*
 * Builds one horizontal table row whose cells are plain TextViews generated from a list of
 * RowItemV2 entries. The init block sets orientation, vertical centering, full width and padding
 * once, and showContent then rebuilds every cell from scratch on each call while keeping a private
 * copy of the items.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.model.RowItemV2
import org.jetbrains.anko.displayMetrics

class TableRowItemViewV2 @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private val contentList = ArrayList<RowItemV2>()

    init {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // 14dp is converted to pixels for the current screen density (e.g. 28 px at density 2.0)
        // and applied to all four sides.
        val padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt()
        setPadding(padding, padding, padding, padding)
    }

    fun showContent(data: List<RowItemV2>) {
        contentList.clear()
        contentList.addAll(data)
        removeAllViews()

        for (i in 0 until contentList.size) {
            val layoutParams: LinearLayout.LayoutParams
            // A weight of exactly 0 sizes the cell to its text. Any other weight gives the cell
            // width 0, so cells split the leftover width by weight; weights 1 and 2, for example,
            // get one third and two thirds.
            if (contentList[i].weight == 0f) {
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT)
            } else {
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, contentList[i].weight)
            }
            layoutParams.gravity = Gravity.CENTER_VERTICAL
            val textV = TextView(context)
            textV.layoutParams = layoutParams
            textV.text = contentList[i].content
            textV.gravity = contentList[i].gravity
            textV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
            textV.setTextColor(ContextCompat.getColor(context, R.color.black_333333))
            addView(textV)
        }
    }
}
