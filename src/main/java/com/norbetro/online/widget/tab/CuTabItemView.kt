/*
 * Tab item view that inflates its own layout, reads its text, icon flag and initial checked state
 * from XML attributes, and styles itself from that state. Checked tabs get the theme text color
 * and the bottom-line drawable, with the right icon shown only if the icon attribute is set.
 * Unchecked tabs get the title color, a white background and a hidden icon. Callers change state
 * through checkCurrentItem, which restyles at once.
 */
package com.norbetro.online.widget.tab

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.norbetro.online.R
import com.norbetro.online.util.findColorByColorId
import org.jetbrains.anko.textColor

class CuTabItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(
    context, attrs, defStyleAttr
) {
    private var textColorChecked = findColorByColorId(R.color.theme_color)
    private var textColorUnCheck = findColorByColorId(R.color.text_title_color)
    private var checkedBackgroundRes = R.drawable.bule_bottom_line
    private var showRightIcon = false
    /**
     * Assigning this directly changes no colors or icon; only checkCurrentItem also calls
     * refreshTabView.
     */
    var checked = false

    init {
        LayoutInflater.from(context).inflate(R.layout.tab_item_lay, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CusTabItemView)
        val txtText = typedArray.getString(R.styleable.CusTabItemView_itemTxtText)
        showRightIcon = typedArray.getBoolean(R.styleable.CusTabItemView_showRightIcon, false)
        checked = typedArray.getBoolean(R.styleable.CusTabItemView_checked, false)
        // The attribute values are read before recycling, since the array must not be used
        // afterwards.
        typedArray.recycle()

        findViewById<TextView>(R.id.tab_item_txt).text = txtText
        refreshTabView()
    }

    fun checkCurrentItem(check: Boolean) {
        checked = check
        refreshTabView()
    }

    /**
     * Only the text changes; the checked styling stays as it was.
     */
    fun setItemTxt(txt: String?) {
        findViewById<TextView>(R.id.tab_item_txt).text = txt
    }

    private fun refreshTabView() {
        refreshTabIconVisibility()
        if (checked) {
            findViewById<TextView>(R.id.tab_item_txt).textColor = textColorChecked
            findViewById<TextView>(R.id.tab_item_txt).setBackgroundResource(checkedBackgroundRes)
        } else {
            findViewById<TextView>(R.id.tab_item_txt).textColor = textColorUnCheck
            findViewById<TextView>(R.id.tab_item_txt).setBackgroundColor(Color.WHITE)
        }
    }

    private fun refreshTabIconVisibility() {
        if (showRightIcon && checked) {
            findViewById<ImageView>(R.id.tab_item_icon).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.tab_item_icon).visibility = View.GONE
        }
    }
}
