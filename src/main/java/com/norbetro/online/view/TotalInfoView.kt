/*
 * Reuses the store-info row layout to show a total: both constructors inflate it, give the first
 * text the title color, hide the second text and apply fixed left margins. setData still writes
 * sub_total into that hidden view, so the value shows only if that view's visibility is changed.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class TotalInfoView : LinearLayout {

    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
    }

    private fun initView() {
        widgetInflate(R.layout.view_tostoreinfo)
        var tv_store = findViewById<TextView>(R.id.tv_store)
        tv_store.setTextColor(ContextCompat.getColor(context, R.color.text_title_color))

        var tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.visibility = View.GONE
        setLeft()
    }


    fun setData(total: String, sub_total: String) {
        //第一行
        var tv_store = findViewById<TextView>(R.id.tv_store)
        tv_store.text = total
        var tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.text = sub_total
    }


    fun setLeft() {
        val relativeLayout = findViewById<RelativeLayout>(R.id.re_layout)
        // Same cast and pixel margins as in ToStoreInfoView; already run once from initView, so
        // later calls reapply the same values.
        val params: LayoutParams = relativeLayout.layoutParams as LayoutParams
        params.setMargins(25, 5, 5, 5)
        findViewById<RelativeLayout>(R.id.re_layout).setLayoutParams(params)
    }

    fun setBackground(color: Int) {

        // An Int overload, separate from View.setBackground(Drawable); it colors re_layout, not
        // this view.
        findViewById<RelativeLayout>(R.id.re_layout).setBackgroundColor(color)
    }


}
