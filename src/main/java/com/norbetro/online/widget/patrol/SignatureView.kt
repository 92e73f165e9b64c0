/*
 * Freehand signature pad: touch events build one Path of smoothed quadratic segments, and onDraw
 * paints it in black on white. hasStroke records whether any segment was added; isSigned reports
 * it and clearSignature resets it together with the path. A touch that ends without any move event
 * counts as a tap and is passed to listener.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.norbetro.online.util.dip2px

class SignatureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr){

    /**
     * Last point added to the path; the next curve is built from it.
     */
    private var curX = 0f
    private var curY = 0f

    private val path = Path()
    private val paint = Paint()

    var listener : OnClickListener? = null
    /**
     * Set by any move event; decides whether the up event counts as a tap.
     */
    private var moving = false
    private var hasStroke = false

    init {
        paint.color = Color.BLACK
        paint.isAntiAlias = true
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dip2px(5f).toFloat()
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        path.reset()
    }

    fun clearSignature() {
        path.reset()
        hasStroke = false
        invalidate()
    }

    fun isSigned(): Boolean {
        return hasStroke
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return true
        when(event.action) {
            MotionEvent.ACTION_DOWN -> {
                curX = event.x
                curY = event.y
                // Each touch starts a new subpath, so earlier strokes stay drawn.
                path.moveTo(event.x, event.y)
                moving = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Moves of 10 px or less on both axes are skipped. From (100,100) to (105,108)
                // adds nothing, but to (112,100) adds a curve with control point (106,100) ending
                // at (112,100).
                if (Math.abs(event.x - curX) > 10 || Math.abs(event.y - curY) > 10) {
                    path.quadTo(((curX + event.x) / 2), ((curY + event.y) / 2), event.x, event.y)
                    hasStroke = true
                    curX = event.x
                    curY = event.y
                    invalidate()
                }
                // Set even for moves under the threshold, so a small wiggle still stops the tap.
                moving = true
            }
            MotionEvent.ACTION_UP -> {
                invalidate()
                if (!moving) {
                    listener?.onClick(this@SignatureView)
                }
            }
        }
        // Consuming every event keeps later move and up events coming to this view.
        return true
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        canvas?.drawColor(Color.WHITE)
        canvas?.drawPath(path, paint)
        canvas?.save()
        canvas?.restore()
    }

}
