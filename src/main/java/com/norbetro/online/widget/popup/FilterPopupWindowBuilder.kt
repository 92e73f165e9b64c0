/*
 * Builds a full-width, focusable popup that lists filter options as coloured text rows, with a
 * half-transparent backdrop below them that closes the popup when tapped. Callers set the items
 * and listener, then call build, and the content view is made from the items held at that moment.
 * Tapping a row reports its index to the listener and then dismisses the popup. The built window
 * is kept in popWindow so the click handlers made earlier can dismiss it.
 */
package com.norbetro.online.widget.popup

import android.content.Context
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findColorByColorId

import org.jetbrains.anko.backgroundColor
import org.jetbrains.anko.textColor

class FilterPopupWindowBuilder(private val context: Context) {
    private val popupWindowItems: MutableList<PopupFIlterItem> = mutableListOf()
    private var lis: PopupFilterViewListener? = null
    /**
     * Set only in build, after the content view exists; the click lambdas read it at click time,
     * so they reach the window even though it is created after them.
     */
    private var popWindow: PopupWindow? = null

    fun setListener(ls: PopupFilterViewListener?): FilterPopupWindowBuilder {
        lis = ls
        return this
    }

    fun setFilterItems(itemList: List<PopupFIlterItem>): FilterPopupWindowBuilder {
        // Replaces rather than appends, so calling this twice keeps only the second list.
        popupWindowItems.apply {
            clear()
            addAll(itemList)
        }
        return this
    }

    fun build(): PopupWindow {
        // The true argument makes the window focusable; each call makes a new view and window and
        // replaces popWindow, the window that every row and backdrop click dismisses.
        popWindow = PopupWindow(buildContentView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        return popWindow!!
    }

    private fun buildContentView(): View {
        val popUpView = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            backgroundColor = Color.TRANSPARENT
        }
        val contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            backgroundColor = Color.WHITE
        }
        //黑色透明覆盖全屏
        val backDrop = View(context).apply {
            layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            backgroundColor = findColorByColorId(R.color.half_transparent)
            setOnClickListener {
                popWindow?.dismiss()
            }
        }

        // Order matters: the white rows sit on top, and the MATCH_PARENT backdrop takes whatever
        // height is left below them.
        popUpView.addView(contentLayout)
        popUpView.addView(backDrop)

        val pfSize = popupWindowItems.size
        for (index in 0 until pfSize) {
            //选项view
            val popUpItemView: TextView = TextView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(42f))
                // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so
                // each item's textColor must be a colour string such as the default #333333.
                textColor = Color.parseColor(popupWindowItems[index].textColor)
                text = popupWindowItems[index].contentTxt
                setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14F)
                gravity = Gravity.CENTER_VERTICAL
                setPadding(dip2px(15f), 0, dip2px(15f), 0)
                setOnClickListener {
                    // index is captured per row, so the listener gets the position in the list
                    // given to setFilterItems; it is told before the popup closes.
                    lis?.onPopupItemClick(index)
                    popWindow?.dismiss()
                }
            }
            //分隔线
            val divider = View(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(0.5f)).apply {
                    setMargins(dip2px(15f), 0, dip2px(15f), 0)
                }
                backgroundColor = findColorByColorId(R.color.divider_color)
            }
            // The divider goes in before each row, so the first row has a line above it and the
            // last row has none below.
            contentLayout.addView(divider)
            contentLayout.addView(popUpItemView)
        }

        return popUpView
    }


    //Popup选项View点击事件
    interface PopupFilterViewListener {
        fun onPopupItemClick(position: Int)
    }

    /**
     * contentTxt may be null; textColor is a colour string passed to Color.parseColor.
     */
    class PopupFIlterItem(var contentTxt: String?, var textColor: String = "#333333")
}
