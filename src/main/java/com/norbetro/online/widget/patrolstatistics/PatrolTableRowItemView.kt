/*
 * Lays out one table row as a white horizontal strip of text cells, one per cell description. The
 * row can be refilled with a new list at any time.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.util.dip2px
import org.jetbrains.anko.textColor

class PatrolTableRowItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :LinearLayout(context,attrs,defStyleAttr){


    init {
        orientation = HORIZONTAL
        setBackgroundColor(Color.WHITE)
        val rl_v_p=dip2px(16f)
        val rl_h_p=dip2px(15f)
        setPadding(rl_h_p,rl_v_p,rl_h_p,rl_v_p)

    }

    /**
     * Drops the old cells first, because the same row view can be filled again with a different
     * list.
     */
    public fun setContentRowList(rowList:List<PatrolTableRowItem>){
        removeAllViews()
        for (teemContent in rowList){
            val itemTv =  TextView(context)

            // Width 0 with a weight splits the row's width in proportion: weights 1, 2 and 1 give
            // a quarter, a half and a quarter of the width inside the padding.
            val  itemTvParam =   LinearLayout.LayoutParams(0,WRAP_CONTENT).apply {
                weight=teemContent.itemWeight
                gravity=Gravity.CENTER_VERTICAL
            }


            itemTv.gravity=teemContent.itemGravity
            itemTv.maxLines=teemContent.maxLine
            itemTv.textColor=Color.parseColor(teemContent.itemStrColor)
            // Text longer than maxLines lines is cut with an ellipsis at its end.
            itemTv.ellipsize= TextUtils.TruncateAt.END
            itemTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP,teemContent.itemStrSize)
            itemTv.text=teemContent.itemStr
            itemTv.layoutParams=itemTvParam
            addView(itemTv)
        }
    }

}
