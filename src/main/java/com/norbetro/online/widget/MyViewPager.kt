/*
 * A ViewPager whose height follows its tallest child, so that a wrap_content height takes effect.
 * onMeasure measures every child first, then passes an exact height to the normal ViewPager
 * measure.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

/**
 * 自定义高度的ViewPager
 * 主要为了解决设置ViewPager的height= wrap_content无效的问题
 */
class MyViewPager : ViewPager {


    constructor(mContext: Context) : super(mContext, null) {}

    constructor(mContext: Context, attrs: AttributeSet) : super(mContext, attrs) {}

    /**
     * Children are measured with the real width but no height limit, and the largest height wins.
     * For example, children of 200 px and 350 px give exactly 350 px. With no children the height
     * is 0.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec

        var height = 0
        val count = childCount
        for (i in 0 until count) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
            if (child.measuredHeight > height) {
                height = child.measuredHeight
            }
        }

        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

}
