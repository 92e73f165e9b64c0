/*
 * A GridView that measures to its full content height, so that inside a scrolling parent it shows
 * every row instead of scrolling itself.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.GridView

/**
 * 自定义不带滚动功能的GridView
 *
 */
class NoneScrollGridView : GridView {


    constructor(mContext: Context) : super(mContext, null) {}

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs, 0) {}

    constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int) : super(mContext, attrs, defStyleAttr) {}


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        // MAX_VALUE shr 2 is the largest size that fits the MeasureSpec size bits. With AT_MOST,
        // the grid reports all its rows.
        val expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE shr 2, View.MeasureSpec.AT_MOST)

        super.onMeasure(widthMeasureSpec, expandSpec)
    }

}
