/*
 * Draws a notification badge in one of two modes: a small solid circle, or a rounded pill holding
 * a count in white text. The modes exclude each other, because setShowSmallDot clears the number
 * mode and setShowNumberDot clears the dot mode, and when neither flag is set nothing is drawn.
 * formatDotNum turns redDotNum into redDotNumText, and both onMeasure and onDraw read that text.
 * The text therefore has to be refreshed before a relayout. Each constructor sets the same default
 * text size, dot radius and paints, then formats the starting count of zero.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import org.jetbrains.anko.dip
import org.jetbrains.anko.sp

class RedDotView  : View {

    /**
     * 是否显示圆形小红点
     */
    private var isShowDot = false

    /**
     * 红点数目
     */
    private var redDotNum: Int = 0

    /**
     * 画笔
     */
    private val mTextPaint = Paint()
    /**
     * Paint used both for the small circle and for the pill background.
     */
    private val mRectPaint = Paint()

    /**
     * 是否显示数字红点
     */
    private var isShowNumberDot = true
    /**
     * 红点数目文字
     */
    private var redDotNumText = "0"
    /**
     * 数字红点字体大小
     */
    private var dotTextSize: Float = 0.toFloat()

    /**
     * 圆形小红点半径
     */
    private var circleDotRadius: Float = 0.toFloat()

    constructor(context: Context?) : super(context) {
        // Defaults are 12sp text and a 4dp dot radius, converted to pixels for the device's
        // density.
        dotTextSize = sp(12).toFloat()
        circleDotRadius = dip(4).toFloat()
        mRectPaint.isAntiAlias = true
        mRectPaint.color = Color.parseColor("#FD481E")
        // 描边宽度
        mRectPaint.strokeWidth = 2f


        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = dotTextSize
        mTextPaint.measureText(redDotNumText)
        mTextPaint.color = Color.parseColor("#FFFFFF")
        mTextPaint.textAlign = Paint.Align.CENTER


        // Builds redDotNumText from the starting redDotNum, so a new view shows a "0" pill because
        // number mode is on by default.
        formatDotNum()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        dotTextSize = sp(12).toFloat()
        circleDotRadius = dip(4).toFloat()
        mRectPaint.isAntiAlias = true
        mRectPaint.color = Color.parseColor("#FD481E")
        // 描边宽度
        mRectPaint.strokeWidth = 2f


        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = dotTextSize
        mTextPaint.measureText(redDotNumText)
        mTextPaint.color = Color.parseColor("#FFFFFF")
        mTextPaint.textAlign = Paint.Align.CENTER
        formatDotNum()
    }


    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        dotTextSize = sp(12).toFloat()
        circleDotRadius = dip(4).toFloat()
        mRectPaint.isAntiAlias = true
        mRectPaint.color = Color.parseColor("#FD481E")
        // 描边宽度
        mRectPaint.strokeWidth = 2f


        mTextPaint.isAntiAlias = true
        mTextPaint.textSize = dotTextSize
        mTextPaint.measureText(redDotNumText)
        mTextPaint.color = Color.parseColor("#FFFFFF")
        mTextPaint.textAlign = Paint.Align.CENTER
        formatDotNum()
    }
    //设置测量的大小
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        var heightSize = View.MeasureSpec.getSize(heightMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        // Under AT_MOST the width becomes the text width plus 10dp; "99+" measuring 20px at
        // density 2 gives 20 + 20 = 40px. In other modes the spec size is kept.
        if (widthMode == View.MeasureSpec.AT_MOST) {
            widthSize = (mTextPaint.measureText(redDotNumText) + dip(10)).toInt()
        }

        // Height follows the font's full line height plus 8dp, so a larger size from
        // setNumberDotTextSize makes the pill taller.
        if (heightMode == View.MeasureSpec.AT_MOST) {
            mTextPaint.measureText(redDotNumText)
            // fontMetrics.top is negative and bottom is positive. For example, top -14 and bottom
            // 4 give 18, plus dip(8).
            heightSize = (mTextPaint.fontMetrics.bottom - mTextPaint.fontMetrics.top + dip(8)).toInt()
        }

        setMeasuredDimension(widthSize, heightSize)
    }

    //绘制红点，
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (isShowDot) {
            // The radius is the stored small-dot radius, set through setCircleDotRadius.
            canvas.drawCircle(width / 2f, height / 2f, circleDotRadius, mRectPaint)
        } else if (isShowNumberDot) {
            // A corner radius of half the height rounds the short ends fully, so the background
            // becomes a pill.
            val rectF = RectF(0f, 0f, width.toFloat(), height.toFloat())
            //绘制背景
            canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, mRectPaint)
            //绘制文字
            val baseline = rectF.centerY() + (mTextPaint.fontMetrics.bottom - mTextPaint.fontMetrics.top) / 2 - mTextPaint.fontMetrics.bottom
            canvas.drawText(redDotNumText, rectF.centerX(), baseline, mTextPaint)
        }

    }

    /**
     * 设置圆形小红点半径,单位px
     *
     * @param radius
     */
    fun setCircleDotRadius(radius: Float) {
        // The value is in pixels and is used only in small-dot mode; only a redraw is requested,
        // since the measured size does not depend on it.
        this.circleDotRadius = radius
        invalidate()
    }

    /**
     * 数字红点字体大小设置
     *
     * @param dotTextSize 字体大小，单位sp
     */
    fun setNumberDotTextSize(dotTextSize: Int) {
        // Converts the sp argument to pixels; requestLayout is needed because onMeasure sizes the
        // view from the text.
        this.dotTextSize = sp(dotTextSize).toFloat()
        mTextPaint.textSize = this.dotTextSize
        requestLayout()
        invalidate()

    }

    /**
     * 显示隐藏小红点
     */
    fun setShowSmallDot(isShowDot: Boolean) {
        this.isShowDot = isShowDot
        // Calling this with false turns off both modes, which leaves the view blank.
        isShowNumberDot = false
        invalidate()
    }

    /**
     * 显示数字红点
     *
     * @param numberDot
     */
    fun setNumberDot(numberDot: Int) {
        redDotNum = numberDot
        setShowNumberDot(true)
    }

    fun setNumberDot(numberDot: String) {
        // toInt throws NumberFormatException for text that is not a whole number, such as "99+".
        redDotNum = numberDot.toInt()
        setShowNumberDot(true)
    }


    fun setShowNumberDot(isShowNumberDot: Boolean) {
        isShowDot = false
        this.isShowNumberDot = isShowNumberDot
        // Formatting runs before requestLayout so the next measure uses the width of the new text.
        formatDotNum()
        requestLayout()
        invalidate()
    }

    /**
     * 格式化红点数目，大于99则显示99+，
     */
    private fun formatDotNum() {
        // Counts above 99 are capped, so 120 shows as "99+" and the pill stops growing; zero and
        // negative counts are shown as they are.
        redDotNumText = if (redDotNum > 99) "99+" else redDotNum.toString() + ""
    }
}
