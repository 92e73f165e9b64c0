package com.norbetro.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.norbetro.online.util.dip2px

/**
 * The home modules' card: a white rounded panel with a soft grey edge around its content.
 */
class ShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shadow = context.dip2px(4f)
    private val corner = context.dip2px(6f).toFloat()
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()

    init {
        setWillNotDraw(false)
        setPadding(shadow, shadow, shadow, shadow)
    }

    override fun onDraw(canvas: Canvas) {
        // a few widening translucent rings make the shadow, the panel sits on top
        for (i in shadow downTo 1) {
            paint.color = Color.argb(8 + (shadow - i) * 4, 0, 0, 0)
            rect.set(shadow - i.toFloat(), shadow - i + 1f, width - shadow + i.toFloat(), height - shadow + i.toFloat())
            canvas.drawRoundRect(rect, corner + i, corner + i, paint)
        }
        paint.color = Color.WHITE
        rect.set(shadow.toFloat(), shadow.toFloat(), (width - shadow).toFloat(), (height - shadow).toFloat())
        canvas.drawRoundRect(rect, corner, corner, paint)
        super.onDraw(canvas)
    }
}
