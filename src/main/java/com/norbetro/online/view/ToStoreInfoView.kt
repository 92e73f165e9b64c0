/*
 * Inflates a store-info row and exposes setters that write the store and version text, shift the
 * inner re_layout block with fixed margins, and color that block's background.
 */
package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate

class ToStoreInfoView : LinearLayout {

    /**
     * Only this constructor inflates the layout; the setters below look up their views again on
     * each call.
     */
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun initView() {
        widgetInflate(R.layout.view_tostoreinfo)
    }


    fun setData(store: String, version: String = "") {
        //第一行
        var tv_store = findViewById<TextView>(R.id.tv_store)
        tv_store.text = store
        var tv_version = findViewById<TextView>(R.id.tv_version)
        tv_version.text = version
    }

    fun setLeft() {
        val relativeLayout = findViewById<RelativeLayout>(R.id.re_layout)
        // The cast assumes re_layout sits inside a LinearLayout; margins are raw pixels, and
        // setting the params back requests a new layout.
        val params: LayoutParams = relativeLayout.layoutParams as LayoutParams
        params.setMargins(25, 5, 5, 5)
        findViewById<RelativeLayout>(R.id.re_layout).setLayoutParams(params)
    }

    fun setBackground(color: Int) {

        findViewById<RelativeLayout>(R.id.re_layout).setBackgroundColor(color)
    }


}
