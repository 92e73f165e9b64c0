/*
 * Draws a filled triangle whose apex points up or down. Its colour and direction come from the
 * Triangle styleable attributes. onMeasure gives the view an equilateral shape from its width.
 * onDraw rebuilds the path on every pass, and setColor changes the colour and direction and then
 * redraws.
 */
package com.norbetro.online.widget.graphical

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import com.norbetro.online.R
import kotlin.math.sin

/**
 * 三角形的 view
 */
class Triangle : View {

    private val paint = Paint()
    private val path = Path()

    /**
     * DIRECTION_UP puts the apex at the top, and any other value puts it at the bottom.
     */
    var direction = DIRECTION_UP

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        val typeArray = context.obtainStyledAttributes(attrs, R.styleable.Triangle)
        // 0: 颜色属性索引, 1: 方向属性索引
        val color = typeArray.getColor(0, Color.TRANSPARENT)
        // Defaults to pointing up when the attribute is absent, and the colour defaults to
        // transparent.
        direction = typeArray.getInt(1, DIRECTION_UP)
        typeArray.recycle()

        //初始化画笔
        paint.isAntiAlias = true
        paint.color = color
        paint.style = Paint.Style.FILL
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Height is width times sin 60°, and the requested height spec is ignored; for example,
        // width 100 gives 86.6, truncated to 86.
        val height = (sin(Math.PI / 3) * width).toInt()
        setMeasuredDimension(width, height)
    }

    override fun onDraw(canvas: Canvas) {
        if (direction == DIRECTION_UP) {
            path.moveTo(0f, height.toFloat())  //移动到左下角
            path.lineTo(width.toFloat(), height.toFloat())  //画第一条线到右下角
            path.lineTo(width * 0.5f, 0f)       //画第二条线到上中点
            path.close()   //画第三条线到起点， 首尾相连，这样控件会出现闭合图形
        } else {
            path.moveTo(0f, 0f)  //移动到上左角
            path.lineTo(width.toFloat(), 0f)  //画第一条线到上右角
            path.lineTo(width * 0.5f, height.toFloat())       //画第二条线到下中点
            path.close()   //画第三条线到起点， 首尾相连，这样控件会出现闭合图形
        }
        canvas.drawPath(path, paint)
        // Clearing the path stops the next onDraw from adding a second triangle to the same path.
        path.reset()
    }

    companion object {
        @JvmStatic
        val DIRECTION_UP = 1
        @JvmStatic
        val DIRECTION_DOWN = 2
    }

    fun setColor(color: Int, direction: Int) {
        paint.color = color
        this.direction = direction
        // invalidate schedules onDraw so the new colour and direction appear.
        invalidate()
    }
}
