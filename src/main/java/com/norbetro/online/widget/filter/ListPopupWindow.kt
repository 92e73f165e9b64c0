/*
 * Shows a focusable popup that inflates popup_layout and lists the given strings in a RecyclerView
 * through a PopupAdapter, with the item at defaultChecked starting as selected. Tapping a row that
 * is not in manualPositions and is already the adapter's selectPosition does nothing. Any other
 * tap calls the click listener. After that, rows not in manualPositions become the selection, and
 * the popup closes if the listener returned true. Showing and dismissing report isShowing to the
 * state listener.
 */
package com.norbetro.online.widget.filter

import android.content.Context
import android.view.View
import android.view.WindowManager
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norbetro.online.R
import com.norbetro.online.adapter.PopupAdapter
import com.norbetro.online.adapter.PopupData

class ListPopupWindow(
    context: Context,
    data: List<String>,
    private var defaultChecked: Int = 0,
    width: Int = WindowManager.LayoutParams.MATCH_PARENT,
    height: Int = WindowManager.LayoutParams.WRAP_CONTENT
) : PopupWindow(View.inflate(context, R.layout.popup_layout, null), width, height, true) {

    /**
     * Holds one entry per input string, in the same order, and is the list the adapter displays.
     */
    private val popupData = mutableListOf<PopupData>()
    var popupAdapter: PopupAdapter? = null
    /**
     * Taps on these positions always reach the click listener and never move the adapter's
     * selection, so the caller decides their state.
     */
    private val manualPositions = arrayListOf<Int>()

    private var popupClickListener: ((PopupAdapter,Int) -> Boolean)? = null
    private var showStateListener: ((Boolean) -> Unit)? = null

    init {

        // initData must run first because initView attaches and wires the popupAdapter it creates.
        initData(data)
        initView()
    }

    private fun initData(data: List<String>) {
        for (index in data.indices) {
            // If defaultChecked is outside data.indices, no entry starts checked; for example,
            // three strings with defaultChecked 5 are all unchecked.
            if (index == defaultChecked)
                popupData.add(PopupData(data[index], true))
            else popupData.add(PopupData(data[index]))
        }
        this.popupAdapter = PopupAdapter(popupData)
    }

    private fun initView() {
        val recyclerView = contentView.findViewById<View>(R.id.rv_popup) as RecyclerView
        val emptyView = contentView.findViewById<View>(com.kunteng.eye.R.id.empty_view) as View
        recyclerView.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = popupAdapter
        }
        popupAdapter?.run {
            setOnItemClickListener { _, _, position ->
                if (!manualPositions.contains(position)) {
                    popupAdapter?.run {
                        if (position == selectPosition)
                            return@setOnItemClickListener
                    }
                }
                // res is null when no listener is set, so the popup then stays open while the
                // selection still moves.
                val res = popupClickListener?.invoke(this,position)
                if (!manualPositions.contains(position))
                    setSelect(position)
                if (res == true)
                    dismiss()
            }
        }
        // Tapping the area outside the list closes the popup.
        emptyView.setOnClickListener { dismiss() }
    }

    /**
     * 隐藏PopupWindow
     * 重写dismiss方法，用于监听页面隐藏的事件
     */
    override fun dismiss() {
        super.dismiss()
        // Called after super.dismiss(), so isShowing is false here and the listener receives
        // false.
        showStateListener?.invoke(isShowing)
    }

    /**
     * @param anchor 锚点view:通常是PopupWindow的上方或下方view
     * @param xoff 设置anchor位置为锚点 偏移anchor宽度能显示的 最大x轴的位置,相对于anchor的左上角，可以更改靠近左边，只能向左移动，所以填写负数，向右移动，填写正数
     * @param yoff 设置 anchor位置为锚点 偏移anchor高度能显示的 最大y轴的位置 相对于anchor的左上角，并且相对于anchor靠下显示
     * @param gravity PopupWindow的位置
     * 重写showAsDropDown方法，用于监听页面显示的事件
     */
    override fun showAsDropDown(anchor: View?, xoff: Int, yoff: Int, gravity: Int) {
        super.showAsDropDown(anchor, xoff, yoff, gravity)
        // Called after the window is shown, so the listener normally receives true.
        showStateListener?.invoke(isShowing)
    }

    /**
     * PopupWindow Item点击事件的回调
     */
    fun setOnPopupClickListener(listener: (PopupAdapter,Int) -> Boolean) {
        this.popupClickListener = listener
    }

    /**
     * PopupWindow 隐藏/显示的回调
     */
    fun setOnShowStateListener(listener: (Boolean) -> Unit) {
        this.showStateListener = listener
    }

    /**
     * Replaces the whole previous set rather than adding to it.
     */
    fun setManualSelect(positions: List<Int>) {
        manualPositions.clear()
        manualPositions.addAll(positions)
    }

    fun isManualSelect(position: Int): Boolean {
        return manualPositions.contains(position)
    }
}
