/*
 * Turns touch gestures on a GL texture view into zoom and pan of the picture. Every touch goes to
 * a GestureRecognizer, which calls back into this view. Double tap, scroll and pinch update a
 * MatrixManager, and its matrix is pushed to the renderer through setGLTransformMatrix. The zoomed
 * flag decides whether a double tap zooms in or resets, and scrolling works only while it is set.
 * Until a size change with positive width creates the MatrixManager, the transform gestures return
 * false, while single taps and flings still reach the optional EventListener.
 */
package com.norbetro.online.videobase

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.videobase.player.MatrixManager

class GLTextureViewLocal : GLTextureView, GestureRecognizer.Listener {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun onSizeChanged(w: Int, h: Int, oldW: Int, oldH: Int) {
        super.onSizeChanged(w, h, oldW, oldH)
        if (isTransformMode) {
            if (w > 0) {
                // Rebuilt on each size change so its bounds match the view; a zoom made under the
                // old size is dropped by resetting.
                mMatrixManager = MatrixManager(w, h)
                if (zoomed) resetGLTransformMatrix()
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        mGestureRecognizer.onTouchEvent(event)
        // Always consumes the event so the recognizer keeps receiving the rest of the gesture.
        return true
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        performClick()
        mEventListener?.onSingleTapUp(this, event)
        return false
    }

    private var mDefaultMatrix = floatArrayOf(
            1f, 0f, 0f, 0f,
            0f, 1f, 0f, 0f,
            0f, 0f, 1f, 0f,
            0f, 0f, 0f, 1f)
    override fun onDoubleTap(x: Float, y: Float): Boolean {
        if (mMatrixManager != null && isTransformMode) {
            // Toggles: when zoomed, go back to the reset state; otherwise reset and then scale by
            // 2 around the tap point, so repeated double taps alternate between 1x and 2x.
            if (zoomed) {
                mMatrixManager!!.reset()
            } else {
                mMatrixManager!!.reset()
                mMatrixManager!!.scale(2f, 2f, x, y)
            }
            zoomed = !zoomed
            setGLTransformMatrix()
            return true
        }

        return false
    }

    override fun onScroll(dx: Float, dy: Float, totalX: Float, totalY: Float): Boolean {
        if (mMatrixManager != null && isTransformMode) {
            // Panning is refused at the unzoomed scale.
            if (!zoomed) {
                Log.d("onScroll"," no scale，so you cannot scroll……")
                return false
            }

            zoomed = true
            mMatrixManager!!.translate(-dx, -dy)
            setGLTransformMatrix()
            return true
        }
        return false
    }

    override fun onScaleBegin(focusX: Float, focusY: Float): Boolean = true

    override fun onScale(focusX: Float, focusY: Float, scale: Float): Boolean {
        if (mMatrixManager != null && isTransformMode) {
            zoomed = true

            mMatrixManager!!.scale(scale, scale, focusX, focusY)
            setGLTransformMatrix()

            return true
        }

        return false
    }

    override fun onScaleEnd() {

    }

    override fun onFling(e1: MotionEvent, e2: MotionEvent, velocityX: Float, velocityY: Float): Boolean {

        // A fling while zoomed drops the zoom before the listener sees the fling.
        if (zoomed) resetGLTransformMatrix()

        mEventListener?.onFling(this, e1, e2, velocityX, velocityY)

        return true
    }

    private var zoomed = false
    private var mMatrixManager: MatrixManager? = null
    private var mEventListener: EventListener? = null
    //添加多点触摸
    private var mGestureRecognizer: GestureRecognizer = GestureRecognizer(context, this)
    /**
     * Always true, so the transform checks depend only on the MatrixManager and the zoomed flag.
     */
    private val isTransformMode: Boolean = true

    fun setEventListener(listener: EventListener?) {
        mEventListener = listener
    }


    interface EventListener {
        fun onSingleTapUp(view: View?, event: MotionEvent?): Boolean
        fun onFling(view: View?, e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean
        fun onPtz(ptzMode: Int)
    }

    /**
     * 设置OpenGL的变换矩阵
     */
    private fun setGLTransformMatrix() {
        // Throws if called before the MatrixManager exists; the gesture handlers check it first.
        setGLTransformMatrix(mMatrixManager!!.getTransformMatrix())
    }

    /**
     * 重置OpenGL的变换矩阵为初始值
     */
    fun resetGLTransformMatrix() {
        if (mMatrixManager != null) {
            mMatrixManager!!.reset()
        }
        zoomed = false
        // Pushes the stored identity matrix directly, so this works even when no MatrixManager
        // exists yet.
        setGLTransformMatrix(mDefaultMatrix)
    }
}
