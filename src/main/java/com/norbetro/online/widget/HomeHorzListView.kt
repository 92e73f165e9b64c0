/*
 * Builds a horizontal row of text tabs as radio buttons inside radio_group, one per string given
 * to setData, and reports the checked tab's index and text to listener. setData rebuilds the
 * buttons and installs the check handler. setCurrentPosi checks a tab by index, and that goes
 * through the same handler.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.kot_horz_list.view.*

class HomeHorzListView @JvmOverloads constructor(context: Context?, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    var listener: HorzOncheckedListener? = null

    var contentList: MutableList<String> = arrayListOf()

    // Runs parallel to contentList: index j here is tab j, and the check handler maps ids back to
    // indices through it.
    private var radioList: MutableList<RadioButton> = mutableListOf()

    init {
        widgetInflate(R.layout.kot_horz_list)
    }

    // A null list leaves the current tabs untouched, while an empty list clears them all.
    fun setData(conList: List<String>? = null) {
        if (conList != null) {
            contentList.clear()
            contentList.addAll(conList)
            radio_group.removeAllViews()
            radioList.clear()
            for(i in 0..contentList.size-1){
                val rb = RadioButton(context)
                rb.text = contentList[i]
                rb.setTextColor(ContextCompat.getColor(context, R.drawable.home_tab_color_defult))
                // An empty drawable hides the radio circle, so only the text and the selector
                // background show.
                rb.setButtonDrawable(BitmapDrawable(null,null as Bitmap?))
                rb.textSize = 18f
                rb.gravity = Gravity.CENTER
                rb.setBackgroundResource(R.drawable.blue_line_selector)
                rb.layoutParams = LinearLayout.LayoutParams(context.dip2px(67f),LinearLayout.LayoutParams.MATCH_PARENT)
                radioList.add(rb)
                radio_group.addView(rb)

            }
            // RadioGroup gives a generated id to any child added without one. The handler compares
            // the checked id against these ids to find the index.
            radio_group.setOnCheckedChangeListener { _, i ->
                for(j in 0..radioList.size-1){
                    if(i == radioList[j].id){
                        listener?.oncheckeChange(j,radioList[j].text.toString())
                        radioList[j].setTextColor(ContextCompat.getColorStateList(context, R.drawable.home_tab_color_defult))
                    }
                }
            }
        }
    }

    // Indices outside the current tabs are ignored. Checking a tab fires the check handler, so the
    // listener is also told.
    fun setCurrentPosi(posi:Int){
        if(posi>=0 && radioList.size>posi){
            radio_group.check(radioList[posi].id)
        }
    }

    // Calling this with no argument clears the listener.
    fun setOncheckedListener(lis: HorzOncheckedListener?=null){
        listener = lis
    }

    interface HorzOncheckedListener{
        fun oncheckeChange(posi:Int,txt:String)
    }
}
