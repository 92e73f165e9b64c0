/*
 * Builds a full-width, focusable popup from a list of names: a white column of text rows, each
 * with a divider above it, over a half-transparent backdrop that fills the rest. buildWithStr
 * wraps plain strings into PopupSelectorItem and hands them to build. Tapping a row passes its
 * index to the optional listener and dismisses the popup, while tapping the backdrop only
 * dismisses it. The builder keeps no fields, so each call returns a separate window.
 */
package com.norbetro.online.widget.popup

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class PopupSelectorBuilder {

    /**
     * itemName may be null, and then the row shows no text.
     */
    data class PopupSelectorItem(var itemName:String? = null)

    interface ItemSelectListener{
        fun onItemSelected(position:Int)
    }

    fun buildWithStr(ctx:Context, dataList: List<String>, lis:ItemSelectListener? = null):PopupWindow{
        val parsedList : MutableList<PopupSelectorItem> = mutableListOf()
        // Keeps the order, so the index sent to the listener matches the position in the caller's
        // list.
        for (str in dataList){
            parsedList.add(PopupSelectorItem(str))
        }
        return build(ctx,parsedList, lis)
    }

    fun build(ctx:Context, dataList:List<PopupSelectorItem>, lis:ItemSelectListener? = null):PopupWindow{
        // Declared before the views so the click lambdas can capture it; they read it at click
        // time, after it is assigned below.
        var popup : PopupWindow? = null
        val holeView = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
        }

        val itemsLayout = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            backgroundColor = Color.WHITE
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }

        val itemCount = dataList.size
        for (i in 0 until itemCount){
            val divider = View(ctx).apply {
                backgroundColor = findColorByColorId(R.color.divider_color)
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(0.5f)).apply {
                    setMargins(dip2px(15f),0, dip2px(15f),0)
                }
            }
            val item = TextView(ctx).apply {
                // The 15dp side margins sit on the row itself, and each row has a fixed height of
                // 42dp.
                layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, dip2px(42f)).apply {
                    setMargins(dip2px(15f),0, dip2px(15f),0)
                }
                this.text = dataList[i].itemName
                this.gravity = Gravity.CENTER_VERTICAL
                textColor = findColorByColorId(R.color.black_333333)
                this.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13f)
                setOnClickListener {
                    // i is the loop index: with three names, tapping the middle row reports 1.
                    lis?.onItemSelected(i)
                    popup?.dismiss()
                }
            }
            itemsLayout.addView(divider)
            itemsLayout.addView(item)
        }

        // MATCH_PARENT height makes the backdrop fill the space below the rows.
        val backDrop = View(ctx).apply {
            backgroundColor = findColorByColorId(R.color.half_transparent)
            layoutParams = LinearLayout.LayoutParams(MATCH_PARENT, MATCH_PARENT)
            setOnClickListener {
                popup?.dismiss()
            }
        }

        holeView.apply {
            addView(itemsLayout)
            addView(backDrop)
        }

        // Created last, once the whole view tree exists; true makes it focusable.
        popup = PopupWindow(holeView, MATCH_PARENT, WRAP_CONTENT,true)
        return popup
    }

}
