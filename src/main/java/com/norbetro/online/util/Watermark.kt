/*
 * Tiles text across an activity's content as a rotated watermark, but only while DataManager holds
 * a login response with a user id. Callers set options on the shared instance through chained
 * setters and then call show. show splits the text on ':' into lines and sets a WatermarkDrawable
 * as the background of a full-size FrameLayout. That layout is added to android.R.id.content under
 * R.id.watermark_lay, and clear removes it. The drawable reads color, size and rotation from the
 * enclosing instance each time it draws, so later setter calls take effect on its next draw.
 */
package com.norbetro.online.util

import android.app.Activity
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.FrameLayout
import com.blankj.utilcode.util.ConvertUtils
import com.norbetro.online.R
import com.norbetro.online.data.DataManager
import kotlin.math.sqrt

/**
 * Activity对应的水印添加帮助类单例类，主要采用流式API处理
 */
class Watermark private constructor() {
    private var mText: String = ""
    private var mTextColor = 0x44ECEBEB
    /**
     * In sp; converted to pixels with ConvertUtils.sp2px at draw time.
     */
    private var mTextSize = 16f
    /**
     * Degrees passed to Canvas.rotate; the negative default tilts rows counter-clockwise.
     */
    private var mRotation = -35f

    fun setText(text: String): Watermark {
        mText = text
        return this
    }

    fun setTextColor(color: Int): Watermark {
        mTextColor = color
        return this
    }

    fun setTextSize(size: Float): Watermark {
        mTextSize = size
        return this
    }

    fun setRotation(degrees: Float): Watermark {
        mRotation = degrees
        return this
    }

    /**
     * Reuses the text from setText or from the previous show call.
     */
    fun show(activity: Activity) {
        val loginResp = DataManager.instance.loginResp
        if(loginResp?.userId == null)   return
        show(activity, mText)
    }

    fun show(activity: Activity, text: String) {
        val loginResp = DataManager.instance.loginResp
        if(loginResp?.userId == null)   return
        mText = text
        // Each ':'-separated part becomes its own stacked line; "name:1234" draws two lines.
        val textList = text.split(":")
        val drawable = WatermarkDrawable(textList)
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        var watermarkLayout = contentView.findViewById<FrameLayout>(R.id.watermark_lay)
        // An existing layout only gets a new background, so repeated calls never stack overlays.
        if (watermarkLayout == null) {
            watermarkLayout = FrameLayout(activity)
            watermarkLayout.id = R.id.watermark_lay
            watermarkLayout.layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // Appended after the existing children, so it is drawn above them.
            contentView.addView(watermarkLayout)
        }
        watermarkLayout.background = drawable
    }

    fun clear(activity: Activity) {
        val loginResp = DataManager.instance.loginResp
        if(loginResp?.userId == null)   return
        val contentView = activity.findViewById<ViewGroup>(android.R.id.content)
        val watermarkLayout = contentView.findViewById<FrameLayout>(R.id.watermark_lay)
        if (watermarkLayout != null) {
            contentView.removeView(watermarkLayout)
        }
    }

    inner class WatermarkDrawable(var textList: List<String>) : Drawable() {

        private val mPaint: Paint = Paint()

        override fun draw(canvas: Canvas) {
            val bounds = bounds
            val w = bounds.right
            val h = bounds.bottom
            // Uses the screen diagonal as the tiling range so the rotated rows still reach the
            // corners; 1080×1920 gives about 2202.
            val length = sqrt((w * w + h * h).toDouble()).toInt()
            mPaint.color = mTextColor
            mPaint.textSize = ConvertUtils.sp2px(mTextSize).toFloat()
            mPaint.isAntiAlias = true
            val rect = Rect()
            var x = 0f
            var y: Int
            var maxWidth = 0f
            var textHeight = 0
            var index = 0
            for (s in textList) {
                mPaint.getTextBounds(s, 0, s.length, rect)
                // Every line uses the same paint, so each pass yields the same line height.
                textHeight = (mPaint.descent() - mPaint.ascent()).toInt()
                if (rect.width() > maxWidth) {
                    maxWidth = rect.width().toFloat()
                }
            }
            // 没有可见宽度的文字时无需平铺
            if (maxWidth <= 0f) return
            canvas.drawColor(Color.TRANSPARENT)
            canvas.rotate(mRotation) // 按设定角度旋转画布
            y = length / 10
            while (y <= length) {
                // Rows start at -w and use a 2·maxWidth step. With w 1080 and maxWidth 300, even
                // rows draw at -1080, -480, 120 and 720, and odd rows draw at -780, -180, 420 and
                // 1020.
                x = -w.toFloat()
                // 奇数行错开一个文字宽度
                x += (maxWidth * (index++ % 2))
                while (x < w) {
                    var temp = y
                    for (s in textList) {
                        canvas.drawText(s, x, temp.toFloat(), mPaint)
                        temp += textHeight
                    }
                    x += (2 * maxWidth)
                }
                // The next row begins after all of this row's lines plus a 200 px gap.
                y += (textList.size * textHeight + 200)
            }
            canvas.save()
            canvas.restore()
        }

        /**
         * Alpha and color filters are ignored; transparency comes only from mTextColor.
         */
        override fun setAlpha(alpha: Int) {}

        override fun setColorFilter(colorFilter: ColorFilter?) {}

        override fun getOpacity(): Int {
            return PixelFormat.TRANSLUCENT
        }
    }

    companion object {

        /**
         * One lazily created instance is shared by all activities, so setter values carry over
         * between them.
         */
        val instance: Watermark by lazy { Watermark() }
    }
}
