/*
 * Lays out a row of fixed-size radio buttons inside an inflated RadioGroup, built by setRbs from a
 * list of labels with thin separators between them. Checking a button reports its label position
 * to ls, and the first button is checked after every rebuild. The constructor starts the row with
 * three labels until setRbs is called again.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.graphics.Color
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.util.dip2px

class InStoreAreaRadioGroup : LinearLayout {

    var ls: InStoreRbListener? = null

    /**
     * Holds only the buttons, in label order, so rbList[i] matches the position i reported to ls;
     * separators are not included.
     */
    var rbList = ArrayList<RadioButton>()

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) :
            super(context, attrs, defStyle) {
        LayoutInflater.from(context).inflate(R.layout.instore_radio_group, this)

        setRbs(arrayListOf("1", "2", "3"))
    }

    fun setRbs(content: List<String>) {
        // Clearing both the group and rbList keeps them in step when setRbs is called again.
        findViewById<RadioGroup>(R.id.cus_multi_rb_group).removeAllViews()
        rbList.clear()


        content.forEachIndexed { i, s ->
            val newRb = RadioButton(context)
            newRb.layoutParams = LinearLayout.LayoutParams(70f.dip2px(), 32f.dip2px())
            newRb.setBackgroundResource(R.drawable.selector_drawable_blue_white)
            newRb.buttonDrawable = null
            newRb.gravity = Gravity.CENTER
            newRb.text = content[i]
            newRb.id = View.generateViewId()
            // getColorStateList with a theme argument exists only from API 23, so older versions
            // go through ContextCompat.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                newRb.setTextColor(resources.getColorStateList(R.drawable.selector_color_white_gray_2, null))
            } else {
                newRb.setTextColor(ContextCompat.getColorStateList(context, R.drawable.selector_color_white_gray_2))
            }
            newRb.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)

            rbList.add(newRb)


            //添加分隔线
            if (i != 0) {
                // A separator is added before every button except the first, so n labels produce
                // 2n-1 children. For example, 3 labels give button, line, button, line, button.
                val view = View(context)
                view.layoutParams = LinearLayout.LayoutParams(0.5f.dip2px(), 32f.dip2px())
                view.setBackgroundColor(Color.parseColor("#D8DDE4"))
                findViewById<RadioGroup>(R.id.cus_multi_rb_group).addView(view)
            }


            newRb.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    // i is the label index, not the child index; the third button reports 2
                    // although it is the fifth child.
                    ls?.onRbChecked(i)
                }
            }

            findViewById<RadioGroup>(R.id.cus_multi_rb_group).addView(newRb)

        }


        if (content.isNotEmpty()) {
            // Checking the first button fires its listener, so ls, if set, receives 0 on each
            // rebuild; during construction ls is still null. An empty list leaves nothing checked.
            findViewById<RadioGroup>(R.id.cus_multi_rb_group).check(rbList[0].id)
        }
    }

    interface InStoreRbListener {
        fun onRbChecked(position: Int)
    }
}
