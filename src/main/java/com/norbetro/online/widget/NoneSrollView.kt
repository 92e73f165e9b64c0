/*
 * A ScrollView that asks its parent not to intercept touches, so that it keeps nested scroll
 * gestures for itself.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

class NoneSrollView : ScrollView {


    constructor(mContext: Context) : super(mContext, null) {}

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs, 0) {}

    constructor(mContext: Context, attrs: AttributeSet, defStyleAttr: Int) : super(mContext, attrs, defStyleAttr) {}


    /**
     * Requested on every intercept check, because a parent clears this flag when a gesture ends.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // 当前ScrollView的父组件不允许拦截触摸事件
        parent.requestDisallowInterceptTouchEvent(true)
        return super.onInterceptTouchEvent(ev)
    }


}
