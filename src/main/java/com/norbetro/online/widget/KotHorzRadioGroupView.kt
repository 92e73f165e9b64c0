/*
 * Lays out one radio button per string in a horizontal group under a header, and reports which
 * index is checked. setData rebuilds the buttons and the matching radioList, then installs the
 * group's checked-change listener and the header click listener. Nothing is wired until setData
 * gets a non-null list. The checked button may wrap to two lines, while every other button is cut
 * to one line with an end ellipsis. setCurrentPosi checks a button by index through the same
 * listener.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.HmDensityUti
import com.norbetro.online.util.widgetInflate
import org.jetbrains.anko.singleLine

class KotHorzRadioGroupView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {
    var contentList: MutableList<String> = mutableListOf()
    /**
     * Holds the buttons in display order, so an index here is the index passed to oncheckeChange.
     */
    private var radioList: MutableList<RadioButton> = mutableListOf()
    var listener: HorzOncheckedListener? = null
    init {
        widgetInflate(R.layout.kot_horz_radio_group)
        initView()
    }

    private fun initView() {
    }

    fun setHead(headStr: String? = null) {
        findViewById<TextView>(R.id.text_head).text = headStr ?: ""
    }

    fun setHeaderVisibility(visibility: Int) {
        findViewById<RelativeLayout>(R.id.header_lay).visibility = visibility
    }

    /**
     * A null list leaves the current buttons and listeners unchanged.
     */
    fun setData(conList: List<String>? = null) {
        if (conList != null) {
            contentList.clear()
            contentList.addAll(conList)
            findViewById<RadioGroup>(R.id.radio_group).removeAllViews()
            radioList.clear()
            val size = this.contentList.size
            for(i in 0 until size){
                val bt = RadioButton(context)
                bt.text = contentList[i]
                bt.setTextColor(ContextCompat.getColorStateList(context, R.drawable.blue_black_color_1))
                // An empty drawable hides the radio circle, so only the text and the selector
                // background show.
                bt.setButtonDrawable(BitmapDrawable(null, null as Bitmap?))
                bt.textSize = 14f
                bt.gravity = Gravity.CENTER
                bt.setBackgroundResource(R.drawable.blue_line_selector)
                // Each button is a fixed 100dp wide and fills the group's height.
                bt.layoutParams = LinearLayout.LayoutParams(HmDensityUti.dip2px(context, 100f), RadioGroup.LayoutParams.MATCH_PARENT)
                radioList.add(bt)
                findViewById<RadioGroup>(R.id.radio_group).addView(bt)
            }
            // The buttons get no explicit id; RadioGroup assigns ids to added children, and this
            // loop matches checkedId against them to find the index.
            findViewById<RadioGroup>(R.id.radio_group).setOnCheckedChangeListener { group, checkedId ->
                      val size = radioList.size
                      for (i in 0 until size){
                          val bt = radioList[i]
                          if (checkedId == bt.id) {
                              bt.singleLine = false
                              bt.ellipsize = null
                              bt.maxLines = 2
                              listener?.oncheckeChange(i)
                          } else {
                              bt.singleLine = true
                              bt.ellipsize = TextUtils.TruncateAt.END
                          }
                      }
            }
            findViewById<RelativeLayout>(R.id.header_lay).setOnClickListener {
                listener?.onHeaderClicked()
            }
        }
    }

    fun setCurrentPosi(posi: Int) {
        val size = radioList.size
        // Negative or out-of-range positions, and calls made before setData, are ignored.
        if (posi >= 0 && size > posi) {
            // Checking the button fires the group's listener, which updates the line limits and
            // reports the index.
            radioList[posi].isChecked = true
        }
    }

    fun setOncheckedListener(lis: HorzOncheckedListener? = null) {
        this.listener = lis
    }

    interface HorzOncheckedListener{
        fun oncheckeChange(posi: Int)
        fun onHeaderClicked()
    }
}
