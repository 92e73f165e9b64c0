/*
 * Wraps GLTextureView with a GestureDetector. Each touch goes to the detector first and reaches
 * the base view only when the detector does not consume it. Taps and flings are passed on to the
 * listener together with the view itself.
 */
package com.norbetro.online.videobase.player

import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import com.yd.PlayerSdk.view.GLTextureView

/**
 * A video picture that reports single taps and flings on it to its EventListener.
 */
class VideoRenderView : GLTextureView {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    private var mEventListener: EventListener? = null

    private val mGestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Because onDown returns true, ACTION_DOWN never reaches super.onTouchEvent.
        override fun onDown(e: MotionEvent): Boolean = true

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // performClick tells accessibility services and any click listener about the tap
            // before the event listener runs.
            performClick()
            return mEventListener?.onSingleTapUp(this@VideoRenderView, e) ?: false
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling without its down event is not reported.
            if (e1 == null) return false
            return mEventListener?.onFling(this@VideoRenderView, e1, e2, velocityX, velocityY) ?: false
        }
    })

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mGestureDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    fun setEventListener(listener: EventListener?) {
        mEventListener = listener
    }

    interface EventListener {
        fun onSingleTapUp(view: VideoRenderView, event: MotionEvent): Boolean
        fun onFling(view: VideoRenderView, e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
        fun onPtz(i: Int)
    }
}
