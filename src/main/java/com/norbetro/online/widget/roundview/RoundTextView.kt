package com.norbetro.online.widget.roundview

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.util.dip2px

/**
 * A button-like text with rounded corners. Without a background from the layout it is filled with
 * the theme colour, grey while disabled and darker while pressed.
 */
class RoundTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        if (background == null) {
            val radius = context.dip2px(4f).toFloat()
            fun shape(color: Int) = GradientDrawable().apply {
                setColor(color)
                cornerRadius = radius
            }
            val theme = ContextCompat.getColor(context, R.color.theme_color)
            background = StateListDrawable().apply {
                addState(intArrayOf(-android.R.attr.state_enabled), shape(Color.rgb(0xBB, 0xBB, 0xBB)))
                addState(intArrayOf(android.R.attr.state_pressed), shape(Color.rgb(0x1F, 0x5F, 0xB0)))
                addState(intArrayOf(), shape(theme))
            }
            setTextColor(ColorStateList.valueOf(Color.WHITE))
            gravity = Gravity.CENTER
        }
    }

    /** Repaints the rounded background, e.g. delegate.setBackgroundColor(Color.WHITE). */
    val delegate: RoundViewDelegate by lazy { RoundViewDelegate(this) }

    class RoundViewDelegate(private val view: RoundTextView) {
        /** Fills the background with [color], keeping the 4dp corners. */
        fun setBackgroundColor(color: Int) {
            view.background = GradientDrawable().apply {
                setColor(color)
                cornerRadius = view.context.dip2px(4f).toFloat()
            }
        }
    }
}
