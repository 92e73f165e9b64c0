/*
 * Gives a text view a rounded, color-filled background and dims it while it is pressed.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import com.norbetro.online.R

class ClickEffectTextView : AppCompatTextView {

    private var bgColor: Int = 0
    private var drawable : GradientDrawable ?= null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        try {
            this.setBackgroundResource(R.drawable.changeable_rectangle)
            // Index 0 is read as the background color and index 1 as the corner radius, which
            // defaults to 5 pixels; the array is recycled even if a read fails.
            val ta = context.obtainStyledAttributes(attrs, R.styleable.ClickEffectTextView)
            val cornerRadius = try {
                bgColor = ta.getColor(0, -1)
                ta.getDimension(1, 5f)
            } finally {
                ta.recycle()
            }
            // If the background is not a GradientDrawable, the cast throws and is logged, and
            // drawable stays null, so setBackgorundColor has no effect.
            drawable = background as GradientDrawable
            drawable?.cornerRadius = cornerRadius
            drawable?.setColor(bgColor)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Set outside the try so the press effect still works if styling fails: a clickable view's
        // super.onTouchEvent accepts ACTION_DOWN, so the UP or CANCEL that restores alpha is
        // delivered.
        isClickable = true

    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        when (event?.action) {
            MotionEvent.ACTION_DOWN -> setAlpha(0.8f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> setAlpha(1f)
        }
        return super.onTouchEvent(event)
    }

    fun setBackgorundColor(color: Int){
        drawable?.setColor(color)
    }
}
