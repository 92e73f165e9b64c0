/*
 * A horizontal row built in code, with a gray label on the left and a dark value on the right.
 * Each call to showContent removes the previous children and adds two new TextViews. It returns
 * the widget, so the call can be chained right after construction.
 */
package com.norbetro.online.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId

class ConfirmMemberInfoWidget @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyle:Int = 0):LinearLayout(context,attrs,defStyle){
    init {
        orientation = HORIZONTAL
        // The padding is 10 dp at the top and bottom and none at the sides.
        setPadding(0,dip2px(10f),0, dip2px(10f))
    }

    fun showContent(txt1:String,txt2:String):ConfirmMemberInfoWidget{
        // Because the old views are removed first, repeated calls replace the row instead of
        // stacking more views.
        removeAllViews()
        val leftTxt = TextView(context).apply {
            text = txt1
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(findColorByColorId(R.color.color_999999))
            includeFontPadding = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        }

        val rightTxt = TextView(context).apply {
            text = txt2
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            setTextColor(findColorByColorId(R.color.black_333333))
            includeFontPadding = false
            layoutParams = LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            ).apply {
                // This margin leaves a 15 dp gap between the label and the value.
                setMargins(dip2px(15f),0,0,0)
            }
            // Only the value is limited to one line and cut off with an ellipsis at the end. The
            // label can wrap.
            maxLines = 1
            ellipsize = TextUtils.TruncateAt.END
        }
        addView(leftTxt)
        addView(rightTxt)
        return this
    }
}
