package com.norbetro.online.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.OverScroller
import kotlin.math.abs

/**
 * A list row whose first child is the content and whose other children are menu buttons hidden
 * beside it: a horizontal drag opens the menu (from the right with left swipe, else from the
 * left), a release past half of it opens it fully, otherwise it closes. In iOS mode only one row
 * is open at a time: touching another row closes the open one first.
 */
class SwipeMenuView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    private var swipeEnable = true
    private var ios = true
    private var leftSwipe = true
    private var menuWidth = 0
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val scroller = OverScroller(context)
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var dragging = false

    fun setSwipeEnable(enable: Boolean): SwipeMenuView {
        swipeEnable = enable
        if (!enable) quickClose()
        return this
    }

    fun setIos(ios: Boolean): SwipeMenuView {
        this.ios = ios
        return this
    }

    fun setLeftSwipe(leftSwipe: Boolean): SwipeMenuView {
        this.leftSwipe = leftSwipe
        requestLayout()
        return this
    }

    fun smoothClose() {
        smoothTo(0)
        if (openView === this) openView = null
    }

    private fun smoothOpen() {
        if (ios && openView !== this) openView?.smoothClose()
        smoothTo(if (leftSwipe) menuWidth else -menuWidth)
        openView = this
    }

    private fun quickClose() {
        scroller.forceFinished(true)
        scrollTo(0, 0)
        if (openView === this) openView = null
    }

    private fun smoothTo(x: Int) {
        scroller.forceFinished(true)
        scroller.startScroll(scrollX, 0, x - scrollX, 0, 250)
        postInvalidateOnAnimation()
    }

    override fun computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.currX, 0)
            postInvalidateOnAnimation()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        var menus = 0
        val content = getChildAt(0)
        if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec)
            height = content.measuredHeight
        }
        val menuHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), menuHeightSpec)
            menus += child.measuredWidth
        }
        menuWidth = menus
        setMeasuredDimension(resolveSize(content?.measuredWidth ?: 0, widthMeasureSpec),
            resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        getChildAt(0)?.layout(0, 0, width, getChildAt(0).measuredHeight)
        var left = if (leftSwipe) width else 0
        for (i in 1 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (leftSwipe) {
                child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
                left += child.measuredWidth
            } else {
                left -= child.measuredWidth
                child.layout(left, 0, left + child.measuredWidth, child.measuredHeight)
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return false
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.x
                downY = ev.y
                lastX = ev.x
                dragging = false
                if (ios && openView != null && openView !== this) {
                    openView?.smoothClose()
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = ev.x - downX
                if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
                    dragging = true
                    parent?.requestDisallowInterceptTouchEvent(true)
                    return true
                }
            }
        }
        // a tap on the content while the menu is open closes it
        return scrollX != 0 && ev.actionMasked == MotionEvent.ACTION_UP && isOnContent(ev.x)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(ev)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = ev.x
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val step = (lastX - ev.x).toInt()
                lastX = ev.x
                val target = scrollX + step
                val clamped = if (leftSwipe) target.coerceIn(0, menuWidth) else target.coerceIn(-menuWidth, 0)
                scrollTo(clamped, 0)
                dragging = true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging && abs(scrollX) > menuWidth / 2) smoothOpen() else smoothClose()
                dragging = false
            }
        }
        return true
    }

    private fun isOnContent(x: Float): Boolean {
        val contentX = x + scrollX
        return contentX >= 0 && contentX <= width
    }

    override fun onDetachedFromWindow() {
        if (openView === this) openView = null
        super.onDetachedFromWindow()
    }

    companion object {
        /** The row whose menu is open (iOS mode closes it when another row is touched). */
        private var openView: SwipeMenuView? = null
    }
}
