package com.norbetro.online.widget.popup

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.norbetro.online.util.dip2px

/**
 * A dark bubble with a text (a tip), or a white one with a tappable entry (a menu), shown with
 * showAsDropDown under an anchor. show/showMenu fill and measure the content, so its width is
 * known for centring; the content is at most as wide as [parent] (the screen when null).
 */
class TipPopupWindow(private val context: Context, private val parent: View?) : PopupWindow(context) {

    private val arrowView = object : View(context) {
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        val path = Path()
        override fun onDraw(canvas: Canvas) {
            path.reset()
            path.moveTo(0f, height.toFloat())
            path.lineTo(width.toFloat(), height.toFloat())
            path.lineTo(width / 2f, 0f)
            path.close()
            canvas.drawPath(path, paint)
        }
    }
    private val textView = TextView(context)
    private val root = LinearLayout(context)

    init {
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER_HORIZONTAL
        root.addView(arrowView, LinearLayout.LayoutParams(context.dip2px(12f), context.dip2px(6f)))
        val pad = context.dip2px(10f)
        textView.setPadding(pad, pad / 2, pad, pad / 2)
        textView.textSize = 13f
        root.addView(textView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        contentView = root
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        isFocusable = true
    }

    /** A tip: light text on a dark bubble. */
    fun show(text: String, arrow: Boolean = true) {
        fill(text, arrow, Color.WHITE, 0xE6333333.toInt())
    }

    /** A menu entry: dark text on a white bubble; taps go to the listener given by setOnClickListener. */
    fun showMenu(text: String, arrow: Boolean = true) {
        fill(text, arrow, 0xFF333333.toInt(), Color.WHITE)
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        textView.setOnClickListener(listener)
    }

    private fun fill(text: String, arrow: Boolean, textColor: Int, bgColor: Int) {
        textView.text = text
        textView.setTextColor(textColor)
        textView.background = GradientDrawable().apply {
            setColor(bgColor)
            cornerRadius = context.dip2px(4f).toFloat()
        }
        arrowView.paint.color = bgColor
        arrowView.visibility = if (arrow) View.VISIBLE else View.GONE
        val maxWidth = parent?.width?.takeIf { it > 0 } ?: context.resources.displayMetrics.widthPixels
        textView.maxWidth = maxWidth
        root.measure(
            View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        )
    }
}
