/*
 * Feeds every touch event to both a ScaleGestureDetector and a GestureDetector and maps their
 * callbacks onto one Listener. The scale detector's isInProgress state gates the drag and fling
 * callbacks, so a pinch does not also move or fling the picture.
 */
package com.norbetro.online.videobase

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector

/**
 * Turns the touch events of a view into taps, double taps, drags, pinches and flings for its
 * Listener. A drag is not reported while two fingers pinch.
 */
class GestureRecognizer(context: Context, private val listener: Listener) {

    interface Listener {
        fun onSingleTapUp(event: MotionEvent): Boolean
        fun onDoubleTap(x: Float, y: Float): Boolean
        /** dx, dy: this step's distance (previous minus current, as GestureDetector gives it); totalX, totalY: since the finger went down. */
        fun onScroll(dx: Float, dy: Float, totalX: Float, totalY: Float): Boolean
        fun onScaleBegin(focusX: Float, focusY: Float): Boolean
        /** scale: this step's factor. */
        fun onScale(focusX: Float, focusY: Float, scale: Float): Boolean
        fun onScaleEnd()
        fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean
    }

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Returning true for the down event makes onTouchEvent claim ACTION_DOWN, so the view
        // keeps receiving the later events of the gesture.
        override fun onDown(e: MotionEvent): Boolean = true

        // Using onSingleTapConfirmed means a tap is reported only once no second tap follows, so a
        // double tap never also fires a single tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = listener.onSingleTapUp(e)

        override fun onDoubleTap(e: MotionEvent): Boolean = listener.onDoubleTap(e.x, e.y)

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (scaleDetector.isInProgress || e2.pointerCount > 1) return false
            // For example, down at x 100 and now at 160 gives totalX 60. Without a down event both
            // totals are 0.
            val totalX = if (e1 != null) e2.x - e1.x else 0f
            val totalY = if (e1 != null) e2.y - e1.y else 0f
            return listener.onScroll(distanceX, distanceY, totalX, totalY)
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {
            // A fling needs its down event and is dropped while a pinch is still being tracked.
            if (e1 == null || scaleDetector.isInProgress) return false
            return listener.onFling(e1, e2, velocityX, velocityY)
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.OnScaleGestureListener {
        override fun onScaleBegin(detector: ScaleGestureDetector): Boolean =
            listener.onScaleBegin(detector.focusX, detector.focusY)

        override fun onScale(detector: ScaleGestureDetector): Boolean =
            listener.onScale(detector.focusX, detector.focusY, detector.scaleFactor)

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            listener.onScaleEnd()
        }
    })

    fun onTouchEvent(event: MotionEvent): Boolean {
        // Both detectors are always called, with no short-circuit, so each sees the whole event
        // stream. The result is true if either one handled the event.
        val scaled = scaleDetector.onTouchEvent(event)
        val gestured = gestureDetector.onTouchEvent(event)
        return scaled || gestured
    }
}
