/*
 * Builds a horizontally scrolling row of radio buttons from a list of titled data models and
 * reports the index and model of whichever button becomes checked. The fluent setters only change
 * the stored width, text size and selectors, which setData reads as it creates each button, so
 * they must be called before setData to affect the buttons. checkChildAtPosition checks a button
 * from code and scrolls the row to it.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.util.dip2px

class HorRadioWidget : LinearLayout {
    private var lis: OnCheckChangeListener? = null
    private var defaultTxtSize = 14f
    private var defaultItemWidth = 70f
    private var txtSelector = R.drawable.selector_color_white_dark
    private var bgSelector = R.drawable.selector_drawable_blue_white

    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView()
        makeTestData()
    }

    private fun initView() {
        LayoutInflater.from(context).inflate(R.layout.base_hor_radio, this)
    }

    fun setItemWidth(width: Float): HorRadioWidget {
        defaultItemWidth = width
        return this
    }

    fun setTxtSize(size: Float): HorRadioWidget {
        defaultTxtSize = size
        return this
    }

    fun setTxtSelector(selector: Int): HorRadioWidget {
        txtSelector = selector
        return this
    }

    fun setBgSelector(selector: Int): HorRadioWidget {
        bgSelector = selector
        return this
    }

    fun setDataChangeListener(li: OnCheckChangeListener) {
        lis = li
    }

    /**
     * Clears the previous buttons first, so each call replaces the whole row instead of appending.
     */
    fun setData(dataList: List<HorRadioDataModel<*>>) {
        findViewById<RadioGroup>(R.id.hor_radio).removeAllViews()

        dataList.forEachIndexed { index, overlaySizeItem ->
            val rBtn = RadioButton(context)
            // Dropping the radio circle leaves the background and text colour selectors as the
            // only sign of the checked state.
            rBtn.buttonDrawable = null
            rBtn.text = overlaySizeItem.title
            rBtn.setTextColor(ContextCompat.getColorStateList(context, txtSelector))
            rBtn.setBackgroundResource(bgSelector)
            rBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, defaultTxtSize)
            rBtn.gravity = Gravity.CENTER
            // Fixed width for every button; checkChildAtPosition depends on it to compute the
            // scroll offset.
            rBtn.layoutParams = LayoutParams(dip2px(defaultItemWidth), LayoutParams.MATCH_PARENT)
            // Fires only for the button becoming checked, not for the one being unchecked, so each
            // selection change reports once.
            rBtn.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) lis?.onRadioWidgetCheckChanged(index, overlaySizeItem)
            }
            findViewById<RadioGroup>(R.id.hor_radio).addView(rBtn)
        }
    }

    /**
     * childPosition must be between 0 and the child count minus one, since getChildAt returns null
     * outside that range. The buttons have no explicit ids, but RadioGroup assigns generated ids
     * to children added without one, which is why check by id works.
     */
    fun checkChildAtPosition(childPosition: Int) {
        findViewById<RadioGroup>(R.id.hor_radio).check(
            findViewById<RadioGroup>(R.id.hor_radio).getChildAt(childPosition).id
        )
        // Example: position 3 with the default width of 70dp scrolls to 210dp worth of pixels,
        // bringing that button to the left edge if the row is long enough.
        findViewById<HorizontalScrollView>(R.id.hor_scroll_view).smoothScrollTo(childPosition * dip2px(defaultItemWidth), 0)
    }

    private fun makeTestData() {}

    /**
     * originData is passed back unchanged to the listener, so callers can recover the item behind
     * the title.
     */
    class HorRadioDataModel<T>(var title: String?, var originData: T? = null)

    interface OnCheckChangeListener {
        fun onRadioWidgetCheckChanged(position: Int, data: HorRadioDataModel<*>)
    }
}
