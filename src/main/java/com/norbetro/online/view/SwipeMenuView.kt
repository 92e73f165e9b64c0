/*
 * Opens and closes a row's swipe menu by moving the view's own scrollX, never the children.
 * onMeasure sizes the row from the first child alone and adds up the menu widths into menuWidth.
 * onLayout puts the menus outside the row's bounds, past its right edge or left of 0, so only
 * scrolling brings them into sight. onInterceptTouchEvent takes the gesture once the finger passes
 * the touch slop, and onTouchEvent then drags scrollX. On release the row snaps open or shut
 * through the single animator.
 */
package com.norbetro.online.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.view.ViewGroup

/**
 * A list row with a swipe menu: the first child is the row's content, the others are menu buttons
 * beside it that a sideways swipe reveals (on the right with left swipe, else on the left).
 * In iOS mode a tap on an open row only closes it.
 */
class SwipeMenuView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ViewGroup(context, attrs, defStyleAttr) {

    /**
     * When true, a tap on the visible content of an open row is intercepted on ACTION_UP and only
     * closes the row.
     */
    private var ios = true
    /**
     * Read in onLayout and when clamping scrolls: when true scrollX runs from 0 to menuWidth,
     * otherwise from -menuWidth to 0.
     */
    private var leftSwipe = true
    private var swipeEnable = true
    /**
     * Sum of the visible menu children's measured widths, worked out again on every measure; for
     * example, buttons of 80 and 120 px give 200.
     */
    private var menuWidth = 0
    /**
     * Both positions are rawX, in screen coordinates; downX is used only for the slop test.
     */
    private var downX = 0f
    private var lastX = 0f
    private var dragging = false
    /**
     * Sideways distance in pixels that the finger must move before the row takes the gesture from
     * its children.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * The running open or close animation; every new scroll command cancels it first, so two
     * animations never fight over scrollX.
     */
    private var animator: ValueAnimator? = null

    fun setIos(ios: Boolean): SwipeMenuView {
        this.ios = ios
        return this
    }

    fun setLeftSwipe(leftSwipe: Boolean): SwipeMenuView {
        this.leftSwipe = leftSwipe
        return this
    }

    fun setSwipeEnable(enable: Boolean): SwipeMenuView {
        swipeEnable = enable
        // A disabled row snaps shut with no animation, so it is never left open.
        if (!enable) quickClose()
        return this
    }

    fun smoothClose() = smoothTo(0)

    /**
     * With menuWidth 200 this targets scrollX 200 for a left swipe and -200 otherwise.
     */
    fun smoothExpand() = smoothTo(if (leftSwipe) menuWidth else -menuWidth)

    fun quickClose() {
        animator?.cancel()
        scrollTo(0, 0)
    }

    private fun isOpen() = scrollX != 0

    private fun smoothTo(x: Int) {
        animator?.cancel()
        // Starts from the current scrollX, so after a half drag the row carries on from where the
        // finger left it.
        animator = ValueAnimator.ofInt(scrollX, x).apply {
            duration = 200
            addUpdateListener { scrollTo(it.animatedValue as Int, 0) }
            start()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var height = 0
        var width = 0
        // Measure can run several times per layout; without this reset the width would keep
        // growing.
        menuWidth = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (i == 0) {
                measureChild(child, widthMeasureSpec, heightMeasureSpec)
                width = child.measuredWidth
                height = child.measuredHeight
            } else {
                // Menu buttons take their natural width and exactly the content's height; if child
                // 0 is GONE the height stays 0.
                measureChild(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
                menuWidth += child.measuredWidth
            }
        }
        // Only the content sets the row's size, because the menus lie outside its bounds.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec))
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var right = 0
        var left = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            if (i == 0) {
                child.layout(0, 0, child.measuredWidth, child.measuredHeight)
                right = child.measuredWidth
            } else if (leftSwipe) {
                // Content 1080 wide with buttons of 80 and 120 px gives spans 1080–1160 and
                // 1160–1280.
                child.layout(right, 0, right + child.measuredWidth, child.measuredHeight)
                right += child.measuredWidth
            } else {
                // Stacked leftwards from 0: the first button takes -80..0 and the second takes
                // -200..-80.
                child.layout(left - child.measuredWidth, 0, left, child.measuredHeight)
                left -= child.measuredWidth
            }
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = ev.rawX
                lastX = ev.rawX
                dragging = false
            }
            // Intercepting sends the following MOVE events to onTouchEvent, and the parent is
            // asked not to take the gesture back.
            MotionEvent.ACTION_MOVE -> if (swipeEnable && Math.abs(ev.rawX - downX) > touchSlop) {
                dragging = true
                parent?.requestDisallowInterceptTouchEvent(true)
                return true
            }
            // With a left swipe and scrollX 200 on a 1080 px row, the content shows at x 0..880,
            // so only taps below 880 close the row.
            MotionEvent.ACTION_UP -> if (ios && isOpen() &&
                (if (leftSwipe) ev.x < width - Math.abs(scrollX) else ev.x > Math.abs(scrollX))) {
                // a tap on the content of an open row closes it and goes no further
                smoothClose()
                return true
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!swipeEnable) return super.onTouchEvent(ev)
        when (ev.action) {
            // Claiming DOWN keeps MOVE and UP coming here when no child takes the touch.
            MotionEvent.ACTION_DOWN -> return true
            MotionEvent.ACTION_MOVE -> {
                // A finger moving 30 px left gives dx 30, which raises scrollX and reveals the
                // right-hand menu.
                val dx = (lastX - ev.rawX).toInt()
                lastX = ev.rawX
                val x = scrollX + dx
                // For example, scrollX 190 plus dx 30 with menuWidth 200 is clamped to 200.
                scrollTo(if (leftSwipe) x.coerceIn(0, menuWidth) else x.coerceIn(-menuWidth, 0), 0)
                return true
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                dragging = false
                // With menuWidth 200, |scrollX| 101 opens the row and 100 closes it; integer
                // division makes 201 behave the same as 200.
                if (Math.abs(scrollX) > menuWidth / 2) smoothExpand() else smoothClose()
                return true
            }
        }
        return super.onTouchEvent(ev)
    }
}
