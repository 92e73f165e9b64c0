/*
 * Dims the image to alpha 160 while pressed and restores 255 on release or cancel, then passes the
 * touch to the base class.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

/**
 * 可点击的
 */
class KotClickEffectImg : AppCompatImageView {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Being clickable keeps the rest of the touch stream coming after the down event, so the
        // restoring event arrives.
        isClickable = true
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {

        // 0, 1 and 3 are MotionEvent ACTION_DOWN, ACTION_UP and ACTION_CANCEL. Moves keep the
        // alpha they have.
        when (event?.action) {
            0 -> {
                imageAlpha = 160
            }

            3 -> {
                imageAlpha = 255
            }

            1 -> {
                imageAlpha = 255
            }

        }
        return super.onTouchEvent(event)
    }


}
