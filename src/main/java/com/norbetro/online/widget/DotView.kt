/*
 * Draws a filled circle whose diameter is the view's width. Its color comes from the DotView
 * styleable, falling back to blue, and setDotColor changes it and redraws.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.norbetro.online.R

class DotView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    companion object {
        const val DOT_DEFAULT_COLOR = Color.BLUE
    }

    private var dotColor = DOT_DEFAULT_COLOR
    private val circlePaint = Paint()

    init {
         val array = context.obtainStyledAttributes(attrs, R.styleable.DotView)
         // Index 0 is the first attribute declared in the DotView styleable.
         dotColor = array.getColor(0, DOT_DEFAULT_COLOR)
        array.recycle()
        circlePaint.color = dotColor
    }

    override fun onDraw(canvas: Canvas?) {
        // Both centre coordinates use width, so a view taller than wide shows the dot at its top.
        canvas?.drawCircle(width / 2f, width / 2f, width / 2f, circlePaint)
    }

    fun setDotColor(color: Int) {
        circlePaint.color = color
        invalidate()
    }

}
