/*
 * Draws a round pad of four 90-degree sectors around a smaller centre circle and turns taps into a
 * direction code for the listener set with setPieLis. onDraw paints each sector from sectorColors
 * and the optional sectorIcons. The shared field pressedDirection is set on ACTION_DOWN and
 * cleared on ACTION_UP or ACTION_CANCEL, and onDraw uses it to paint the part under the finger in
 * the theme colour. directionAt maps a point to a code, and a click is reported only when the
 * press and the release land on the same part.
 */
package com.norbetro.online.widget.piemenu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.norbetro.online.R

/**
 * Round PTZ pad: four sectors around a centre button. A tap reports 0 for the centre and
 * 1 up, 2 down, 3 left, 4 right for the sectors (the order the players map to PTZ commands).
 */
class PieButtonLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * A fun interface, so a Kotlin lambda can be passed to setPieLis. direction is one of 0..4 as
     * returned by directionAt, never -1.
     */
    fun interface OnPieClickListener {
        fun onPieClick(direction: Int)
    }

    /**
     * Called only from onTouchEvent on a matching release. While it is null, presses are still
     * highlighted but nothing is reported.
     */
    private var pieLis: OnPieClickListener? = null
    /**
     * One colour per sector, in the order up, down, left, right, indexed by the same i as
     * startAngles. It starts as four equal light greys.
     */
    private val sectorColors = mutableListOf(0xFFE0E0E0.toInt(), 0xFFE0E0E0.toInt(), 0xFFE0E0E0.toInt(), 0xFFE0E0E0.toInt())
    /**
     * Drawable resource ids per sector. An empty list or a null entry leaves that sector without
     * an icon.
     */
    private val sectorIcons = mutableListOf<Int?>()
    private var drawCircleTxt = false
    /**
     * -1 while nothing is pressed. Otherwise it holds the code from directionAt at ACTION_DOWN,
     * which onDraw compares against each part.
     */
    private var pressedDirection = -1
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val txtPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textAlign = Paint.Align.CENTER
        color = Color.DKGRAY
    }

    fun setPieLis(lis: OnPieClickListener?) {
        pieLis = lis
    }

    /**
     * Replaces the whole list. onDraw fills missing entries with the last colour, so [A, B] paints
     * the left and right sectors B; an empty list falls back to light grey.
     */
    fun setPieColorList(colorList: List<Int>) {
        sectorColors.clear()
        sectorColors.addAll(colorList)
        invalidate()
    }

    fun setPieIconList(iconList: List<Int?>) {
        sectorIcons.clear()
        sectorIcons.addAll(iconList)
        invalidate()
    }

    /** The centre shows the preset label. */
    fun enableCircleTxt() {
        drawCircleTxt = true
        invalidate()
    }

    fun setCircleTxtColor(color: Int) {
        txtPaint.color = color
        invalidate()
    }

    /**
     * Half the smaller side, so the pad fits a view that is not square: 300x200 gives 100.
     */
    private fun radius() = Math.min(width, height) / 2f

    /**
     * A third of the outer radius (100 gives about 33.3). directionAt uses the same value, so the
     * drawn centre and the hit area match.
     */
    private fun innerRadius() = radius() / 3f

    // start angles (canvas degrees, clockwise from 3 o'clock) of the sectors up, down, left, right
    private val startAngles = floatArrayOf(225f, 45f, 135f, 315f)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val r = radius()
        val oval = RectF(cx - r, cy - r, cx + r, cy + r)
        for (i in 0 until 4) {
            // getOrElse pads a short colour list with its last entry.
            paint.color = sectorColors.getOrElse(i) { sectorColors.lastOrNull() ?: Color.LTGRAY }
            // i + 1 because sector codes start at 1 (0 is the centre), while the loop index starts
            // at 0.
            if (pressedDirection == i + 1) paint.color = ContextCompat.getColor(context, R.color.theme_color)
            // useCenter = true draws a full wedge to the centre; the centre circle drawn later
            // covers its inner part.
            canvas.drawArc(oval, startAngles[i], 90f, true, paint)
            // icon in the middle of the sector
            sectorIcons.getOrNull(i)?.let { res ->
                val d = ContextCompat.getDrawable(context, res) ?: return@let
                // Bisector of the sector. Up starts at 225, so its middle is 270 degrees, which
                // points straight up because canvas y grows downward.
                val mid = Math.toRadians((startAngles[i] + 45f).toDouble())
                // The icon sits at two thirds of the radius, between the inner circle (1/3) and
                // the rim: r = 90 puts it 60 px from the centre.
                val ix = cx + (r * 2 / 3f * Math.cos(mid)).toFloat()
                val iy = cy + (r * 2 / 3f * Math.sin(mid)).toFloat()
                // The icon is a square of side r / 4.
                val half = r / 8f
                d.setBounds((ix - half).toInt(), (iy - half).toInt(), (ix + half).toInt(), (iy + half).toInt())
                d.draw(canvas)
            }
        }
        // Drawn after the sectors so it covers their inner ends.
        paint.color = if (pressedDirection == 0) ContextCompat.getColor(context, R.color.theme_color) else Color.WHITE
        canvas.drawCircle(cx, cy, innerRadius(), paint)
        if (drawCircleTxt) {
            txtPaint.textSize = innerRadius() / 2.5f
            // Moving the baseline by half of (ascent + descent), a negative sum, centres the text
            // vertically on cy.
            canvas.drawText(context.getString(R.string.ptz_preset_str), cx, cy - (txtPaint.ascent() + txtPaint.descent()) / 2, txtPaint)
        }
    }

    /** 0 for the centre, 1..4 for a sector, -1 outside the pad. */
    private fun directionAt(x: Float, y: Float): Int {
        // Measured from the same centre that onDraw uses.
        val dx = x - width / 2f
        val dy = y - height / 2f
        val dist = Math.hypot(dx.toDouble(), dy.toDouble())
        // A point past the rim gives -1, which makes ACTION_DOWN return false.
        if (dist > radius()) return -1
        if (dist <= innerRadius()) return 0
        // The pad is split along its diagonals: the larger of |dx| and |dy| decides the axis. For
        // example, dx = -50 and dy = 20 gives 3 (left). Exact diagonals go to up or down, and dy <
        // 0 means above the centre.
        return if (Math.abs(dx) > Math.abs(dy)) {
            if (dx < 0) 3 else 4
        } else {
            if (dy < 0) 1 else 2
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedDirection = directionAt(event.x, event.y)
                invalidate()
                // Returning false for a press outside the pad leaves the gesture unconsumed.
                return pressedDirection >= 0
            }
            MotionEvent.ACTION_UP -> {
                val direction = directionAt(event.x, event.y)
                // A press that slides onto another part and is released there reports nothing.
                val clicked = direction >= 0 && direction == pressedDirection
                pressedDirection = -1
                invalidate()
                if (clicked) {
                    // performClick runs before the listener so the standard click handling and
                    // accessibility event still happen.
                    performClick()
                    pieLis?.onPieClick(direction)
                }
                return true
            }
            // Only clears the highlight; no click is reported, and the event goes on to super.
            MotionEvent.ACTION_CANCEL -> {
                pressedDirection = -1
                invalidate()
            }
        }
        return super.onTouchEvent(event)
    }

    override fun performClick(): Boolean = super.performClick()
}
