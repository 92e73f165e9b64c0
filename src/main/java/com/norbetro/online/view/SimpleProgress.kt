/*
 * Draws a horizontal progress bar as two rectangles from one reused Paint: a full-size track in
 * the outer color, then over it a fill from the left edge whose width is width times innerPercent,
 * so 0.35 on a 200-pixel view fills 70 pixels.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class SimpleProgress @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val bgPainter = Paint()
    var innerPercent = 0f
    private var innerColor = Color.parseColor("#2e89fa")
    private var outerColor = Color.parseColor("#f4f4f4")


    override fun onDraw(canvas: Canvas?) {
        //外部轨道
        bgPainter.color = outerColor
        canvas?.drawRect(0f, 0f, width.toFloat(), height.toFloat(), bgPainter)

        //内部进度
        bgPainter.color = innerColor
        canvas?.drawRect(0f, 0f, width * innerPercent, height.toFloat(), bgPainter)

    }

    fun showProgress(percent: Float) {
        // Assigning innerPercent directly does not redraw; this invalidates so onDraw runs again.
        innerPercent = percent
        invalidate()
    }
}
