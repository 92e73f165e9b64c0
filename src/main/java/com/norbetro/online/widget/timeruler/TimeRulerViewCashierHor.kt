/*
 * Draws a horizontal time ruler through TimeRulerViewCommon's drawing hooks: ticks hang from the
 * top edge, every sixth tick is full length and labeled, and highlight spans and a cursor are
 * filled rectangles. Each method except drawHighLight refreshes mIndicateLoc with
 * computeIndicateLoc before using it as the current tick's slot.
 */
package com.norbetro.online.widget.timeruler

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import com.norbetro.online.R
import com.norbetro.online.util.findColorByColorId

class TimeRulerViewCashierHor : TimeRulerViewCommon {
    override fun drawBg(canvas: Canvas) {
        val linePaint = Paint()
        linePaint.color = Color.TRANSPARENT
        computeIndicateLoc(mIndicateLoc, 0)

        val left = mIndicateLoc.left + getIndicateWidth() / 2
        canvas.drawRect(
            left.toFloat(),
            mIndicateLoc.top.toFloat(),
            (left + mInnerWidth).toFloat(),
            mIndicateLoc.bottom.toFloat(),
            linePaint
        )
    }

    override fun drawIndicate(canvas: Canvas?, position: Int) {
        computeIndicateLoc(mIndicateLoc, position)

        val left: Int = mIndicateLoc.left + mIndicatePadding
        val right: Int = mIndicateLoc.right - mIndicatePadding
        val bottom: Int = mIndicateLoc.bottom
        // Tick length is a third of the slot height, measured up from the bottom; top only serves
        // to compute that length. Example: a slot from 0 to 90 gives 30 px, and with
        // mIndicateScale 0.5 a minor tick gets 15 px.
        val top = bottom - (bottom - mIndicateLoc.top) / 3

        var startTop = mIndicateLoc.top.toFloat()
        var originH = (bottom - top).toFloat()

        mIndicatePaint.color = mIndicateColor

        if (position % 6 != 0) {
            originH *= mIndicateScale
        }
        startTop += originH

        canvas!!.drawRect(
            left.toFloat(),
            mIndicateLoc.top.toFloat(),
            right.toFloat(),
            startTop,
            mIndicatePaint
        )

    }


    override fun drawText(canvas: Canvas?, position: Int, text: String?) {
        if (position % 6 != 0) {
            return
        }
        computeIndicateLoc(mIndicateLoc, position)

        val textHeight = computeTextHeight()
        mTextPaint.color = mTextColor
        mTextPaint.textSize = mTextSize.toFloat()
        mTextPaint.textAlign = Paint.Align.CENTER


        val textCenterX = (mIndicateLoc.left + mIndicateLoc.right)/2

        // The label is centered on the slot horizontally, and a baseline of height/2 +
        // textHeight/2 places it around the view's vertical middle; null text draws as an empty
        // string.
        canvas!!.drawText(
            text ?: "",
            textCenterX.toFloat(),
            (height / 2 + textHeight / 2).toFloat(),
            mTextPaint
        )
    }

    override fun drawHighLight(canvas: Canvas?) {
        val linePaint = Paint()

        val highLightList = ArrayList<HighLightModel>()
        highLightList.addAll(timeList)
        highLightList.addAll(focusList)

        // mIndicateLoc is not recomputed here, so this x origin depends on the last
        // computeIndicateLoc call made before this method.
        val left = mIndicateLoc.left + getIndicateWidth() / 2

        for (timeModel in highLightList) {
            // Day fractions become ruler units. Example: beginPercent 0.25 with totalRange 144
            // gives 36; with mBeginRange 30 and an indicate width of 10, the span starts at left +
            // 60.
            var left1 = timeModel.beginPercent * totalRange
            var left2 = timeModel.endPerent * totalRange

            if (timeModel.highLightColor == 0) {
                linePaint.color = Color.parseColor("#992e89fa")
            } else {
                linePaint.color = timeModel.highLightColor
            }

            // Spans wholly outside the visible range are skipped; partly visible ones are clipped
            // to it below.
            if (left2 < mBeginRange || left1 > mEndRange) {
                continue
            }
            // 跨页也要显示
            if (left1 < mBeginRange) {
                left1 = mBeginRange.toFloat()
            }
            if (left2 > mEndRange) {
                left2 = mEndRange.toFloat()
            }

            canvas!!.drawRect(left + (left1 - mBeginRange) * getIndicateWidth(), mIndicateLoc.top.toFloat(), left + (left2 - mBeginRange) * getIndicateWidth(), height.toFloat(), linePaint)
        }
    }

    override fun drawCursor(canvas: Canvas?) {
        val linePaint = Paint()
        linePaint.color = findColorByColorId(R.color.theme_color)
        mIndicatePaint.style = Paint.Style.FILL

        // Example: getFloatPosi() of 12.5 with an indicate width of 10 puts the cursor's left edge
        // at 125 + 5 = 130; the cursor is mIndicateWidth wide and reaches the view's bottom.
        val startLeft = getFloatPosi() * getIndicateWidth() + getIndicateWidth() / 2
        computeIndicateLoc(mIndicateLoc, 0)


        canvas!!.drawRect(
            startLeft.toFloat(),
            mIndicateLoc.top.toFloat(),
            (startLeft + mIndicateWidth).toFloat(),
            this.height.toFloat() ,
            linePaint
        )
    }
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )
}
