/*
 * onDraw and dispatchTouchEvent both split the height into 27 equal slots, so the slot where a
 * letter is drawn is the slot a touch maps to. choose is shared between them: it marks the
 * highlighted letter, and a report goes out only when it changes.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * 字母索引条: the letters A–Z and # down the side of an alphabetical list. Touching or sliding over
 * it reports the letter under the finger (to scroll the list to that group) and shows it large in
 * the TextView given with setTextView until the finger lifts.
 */
class SideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    fun interface OnTouchingLetterChangedListener {
        fun onTouchingLetterChanged(s: String)
    }

    private val letters = ('A'..'Z').map { it.toString() } + "#"
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
        textAlign = Paint.Align.CENTER
    }
    /**
     * -1 means no letter is under the finger.
     */
    private var choose = -1
    private var listener: OnTouchingLetterChangedListener? = null
    private var textDialog: TextView? = null

    fun setTextView(textView: TextView?) {
        textDialog = textView
    }

    fun setOnTouchingLetterChangedListener(l: OnTouchingLetterChangedListener?) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val singleHeight = height.toFloat() / letters.size
        for (i in letters.indices) {
            paint.color = if (i == choose) Color.parseColor("#2E89FA") else Color.parseColor("#666666")
            paint.isFakeBoldText = i == choose
            // Subtracting half of descent plus ascent lowers the baseline so the glyph is centred
            // in its slot.
            val y = singleHeight * i + singleHeight / 2 - (paint.descent() + paint.ascent()) / 2
            canvas.drawText(letters[i], width / 2f, y, paint)
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // With height 540 each slot is 20 px: y 45 gives 2.25, truncated to 2, which is "C".
        // Points below the last slot give indexes past 26, which are ignored.
        val index = (event.y / height * letters.size).toInt()
        when (event.action) {
            // Lifting clears the highlight and hides the popup without reporting anything.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                choose = -1
                textDialog?.visibility = INVISIBLE
                invalidate()
            }
            else -> if (index != choose && index in letters.indices) {
                choose = index
                listener?.onTouchingLetterChanged(letters[index])
                textDialog?.apply {
                    text = letters[index]
                    visibility = VISIBLE
                }
                invalidate()
            }
        }
        // Every event is consumed here, so the whole gesture keeps coming to this view and
        // onTouchEvent is never reached.
        return true
    }
}
