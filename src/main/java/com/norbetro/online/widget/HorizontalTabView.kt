/*
 * Builds a row of tab-like radio buttons inside radio_group from a list of labels and reports the
 * checked tab's index to listener. setData discards the old buttons and creates one 100dp-wide
 * button per label, keeping them in radioList in label order. checkItem uses that list to turn an
 * index into a button id, and the change listener uses it to turn an id back into an index.
 * setData clears radioList and radio_group together so the two stay in step.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.HmDensityUti
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.hor_tab_view.view.*

class HorizontalTabView : LinearLayout {

   // Holds a copy of the labels from the last non-null setData call.
   var contentList: MutableList<String> = ArrayList()
    private var radioList: MutableList<RadioButton> = ArrayList()
    var listener:HorzOncheckedListener?=null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initView()
        initListener()
    }

    interface HorzOncheckedListener{
        fun oncheckeChange(posi:Int)
    }
    private fun initListener() {
        // Scans radioList for the button with the checked id and reports its index. An id not in
        // the list, such as -1 when the check is cleared, reports nothing.
        radio_group.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                val size: Int = radioList.size
                for (index in 0 until size) {
                    val radioButton = radioList[index]
                    if (checkedId == radioButton.id) {
                        listener?.oncheckeChange(index)
                    }
                }
            }
        })
    }


    private fun initView() {
        widgetInflate(R.layout.hor_tab_view)
    }

    // Fills the tabs with six fixed period labels, with none checked.
    private fun initData() {
        val list: MutableList<String> = ArrayList()
        list.add("今天")
        list.add("昨天")
        list.add("本周")
        list.add("前13周")
        list.add("上周")
        list.add("自定义")

        setData(list)
    }

    // Indexes outside 0 until size are ignored. Checking a button that was not already checked
    // fires the group's change listener, so listener also hears about calls made here.
    fun checkItem(positon: Int) {
        val size = radioList.size
        if (positon >= 0 && size > positon) {
            val radioButton = radioList[positon]
            radio_group.check(radioButton.id)
        }

    }

    // A null list leaves the current tabs untouched. The default checkedPosition of -1 is outside
    // the range checkItem accepts, so no tab starts checked.
    fun setData(conList: List<String>? = null, checkedPosition:Int = -1) {
        if (conList != null) {
            contentList.clear()
            contentList.addAll(conList)
            radio_group.removeAllViews()
            radioList.clear()
            val size: Int = contentList.size
            for (index in 0 until size) {
                val radioButton = RadioButton(context)
                radioButton.text = contentList[index]
                radioButton.setTextColor(
                    ContextCompat.getColorStateList(
                        context,
                        R.drawable.blue_black_color_1
                    )
                )
                // empty drawable hides the radio circle
                radioButton.setButtonDrawable(BitmapDrawable(null, null as Bitmap?))
                radioButton.setTextSize(
                    TypedValue.COMPLEX_UNIT_DIP,
                    14f
                )
                radioButton.gravity = Gravity.CENTER
                radioButton.setBackgroundResource(R.drawable.blue_line_selector_0)
                val layoutParams =
                    LayoutParams(
                        HmDensityUti.dip2px(context, 100f),
                        LayoutParams.MATCH_PARENT
                    )
                radioButton.layoutParams = layoutParams
                radioList.add(radioButton)
                // RadioGroup gives an added child without an id a generated one, and the listener
                // and checkItem match on that id.
                radio_group.addView(radioButton)
            }
            checkItem(checkedPosition)
        }

    }


}
