/*
 * Draws a clickable header: a title line of text placed at a fixed fraction (leftPercent) of the
 * free width, with two small stacked triangles that show the sort direction. Each click moves
 * sortStatus on (NONE or ASC becomes DESC, DESC becomes ASC), reports it to onSortListener with
 * the title and with sortKey, and then redraws. onMeasure measures the title into textWidth, which
 * onDraw reads for horizontal placement. show, changeSortStatus and setSrotKey set state from code
 * and never call the listener.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.norbetro.online.R
import org.jetbrains.anko.displayMetrics

class PatrolStatisticsListSortViewV2 @JvmOverloads constructor(context: Context,
                                                               attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    /**
     * Status values are plain strings compared by content. onDraw picks colors for these three
     * values, and a click only ever produces ASC or DESC.
     */
    companion object {
        @JvmStatic
        val SORT_NONE = "NONE"
        @JvmStatic
        val SORT_ASCENDING = "ASC"
        @JvmStatic
        val SORT_DESCENDING = "DESC"
    }

    var onSortListener: OnSortListener? = null

    private var textWidth: Float = 0.toFloat()
    // 当前排序状态
    var sortStatus: String = SORT_NONE

    private val titlePaint: Paint
    private val trianglePath: Path
    private val trianglePaint: Paint
    /**
     * One PointF, overwritten with each triangle's apex on every onDraw.
     */
    private var triangleVertexPoint: PointF
    // 当前配置界面的站位比例 0.2f 即占20%的宽
    private var leftPercent = 0.20f

    // title 字符串内容
    var title: String = ""

    private var sortKey = "" // 排序关键字

    private var triangleSelectColor = 0
    private var triangleUnselectColor = 0
    /**
     * All four sizes are converted from dp to pixels once in init; for example, 6dp at density 2
     * gives 12px.
     */
    private var triangleEdgeLength = 0f     // 三角形边长
    private var triangleMarginLeft = 0f     // 三角形描画离文字间隔
    private var triangleDividerHeight = 0f  // 上下三角形间隔
    private var triangleDrawAreaWidth = 0f  // 单个三角形描画区域

    //根据title获取对应的排序数据
    interface OnSortListener {
        //key:排序字段 sortStatus:升序降序：ASC DESC
        fun onSortByKey(key: String, sortStatus: String) {}

        /**
         * Both methods have empty default bodies, so an implementer overrides only the one it
         * uses. Every click calls onSort first and then onSortByKey, both with the new status.
         */
        fun onSort(title: String, sortStatus: String) {}
    }

    init {                              // 初始化显示文本
        isClickable = true

        titlePaint = Paint()
        titlePaint.isAntiAlias = true
        titlePaint.color = context.getResources().getColor(R.color.black_333333)
        titlePaint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 13f, context.displayMetrics)

        // 初始化三角形画笔
        trianglePath = Path()
        triangleVertexPoint = PointF()
        trianglePaint = Paint()
        trianglePaint.isAntiAlias = true
        trianglePaint.style = Paint.Style.FILL
        triangleSelectColor = context.getResources().getColor(R.color.theme_color)
        triangleUnselectColor = Color.parseColor("#C8C8C8")

        triangleEdgeLength = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.displayMetrics)
        triangleMarginLeft = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, context.displayMetrics)
        triangleDividerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1.5f, context.displayMetrics)
        triangleDrawAreaWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics)

        setOnClickListener {
            // 当前是 初始状态|升序 则切换为降序，反之为升序
            sortStatus = when {
                sortStatus == SORT_ASCENDING -> SORT_DESCENDING
                sortStatus == SORT_DESCENDING -> SORT_ASCENDING
                else -> SORT_DESCENDING
            }
            // 根据关键字和标题排序
            onSortListener?.onSort(title, sortStatus)
            onSortListener?.onSortByKey(sortKey, sortStatus)
            invalidate()
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val measureModeWidth = View.MeasureSpec.getMode(widthMeasureSpec)
        val measureWidth = View.MeasureSpec.getSize(widthMeasureSpec)

        // 文字区域宽度
        textWidth = titlePaint.measureText(title)

        // measure自身
        val fontMetrics = titlePaint.fontMetrics
        // For wrap_content (AT_MOST) the width is the text plus triangleDrawAreaWidth: 52px of
        // text plus 28px (14dp at density 2) gives 80px. EXACTLY and UNSPECIFIED both keep the
        // spec size.
        val finalWidth =
                if (measureModeWidth == View.MeasureSpec.AT_MOST) (textWidth + triangleDrawAreaWidth).toInt() else measureWidth// wrap_content
        // Height is always the font's full top-to-bottom extent, whatever heightMeasureSpec asks
        // for.
        val finalHeight = (fontMetrics.bottom - fontMetrics.top).toInt()
        setMeasuredDimension(finalWidth, finalHeight)
    }

    /**
     * Horizontal positions scale by leftPercent; the vertical layout matches centring the text box
     * on the view's middle.
     */
    override fun onDraw(canvas: Canvas) {
        val fontMetrics = titlePaint.fontMetrics
        // 计算基线
        val baseLine = height * 0.5f + (fontMetrics.bottom - fontMetrics.top) * 0.5f - fontMetrics.bottom
        // 描画文字
        canvas.drawText(title, (width - textWidth) * leftPercent, baseLine, titlePaint)

        // 上三角形
        when (sortStatus) {
            // Only ASC highlights the upper triangle; NONE and DESC leave it grey. A status other
            // than the three constants matches no branch and keeps the previous paint color.
            SORT_NONE -> trianglePaint.color = triangleUnselectColor
            SORT_DESCENDING -> trianglePaint.color = triangleUnselectColor
            SORT_ASCENDING -> trianglePaint.color = triangleSelectColor
        }
        // The base lies on the vertical centre line, with its left end offset by
        // triangleMarginLeft.
        trianglePath.moveTo(width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft,
                height / 2f)
        trianglePath.lineTo(width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft + this.triangleEdgeLength,
                height / 2f)
        triangleVertexPoint.x = width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft + this.triangleEdgeLength * 0.5f
        // The apex sits edge·sin(60°) above the base, which makes an equilateral triangle pointing
        // up; a 12px edge gives about 10.4px of height.
        triangleVertexPoint.y = (height / 2f - this.triangleEdgeLength * Math.sin(Math.PI / 3)).toFloat()
        trianglePath.lineTo(triangleVertexPoint.x, triangleVertexPoint.y)
        trianglePath.close()
        canvas.drawPath(trianglePath, trianglePaint)

        // 下三角形
        when (sortStatus) {
            // The lower triangle follows the mirrored rule: only DESC highlights it.
            SORT_NONE -> trianglePaint.color = triangleUnselectColor
            SORT_ASCENDING -> trianglePaint.color = triangleUnselectColor
            SORT_DESCENDING -> trianglePaint.color = triangleSelectColor
        }
        trianglePath.reset()
        // The base drops triangleDividerHeight below the centre line, which leaves a gap between
        // the two triangles.
        trianglePath.moveTo(width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft,
                height / 2f + this.triangleDividerHeight)
        trianglePath.lineTo(width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft + this.triangleEdgeLength,
                height / 2f + this.triangleDividerHeight)
        triangleVertexPoint.x = width * leftPercent + this.textWidth * leftPercent + this.triangleMarginLeft + this.triangleEdgeLength * 0.5f
        // The apex lies below this base, so this triangle points down.
        triangleVertexPoint.y = (height / 2f + this.triangleDividerHeight + this.triangleEdgeLength * Math.sin(Math.PI / 3)).toFloat()
        trianglePath.lineTo(triangleVertexPoint.x, triangleVertexPoint.y)
        trianglePath.close()
        canvas.drawPath(trianglePath, trianglePaint)
    }

    // 设置标题
    fun show(title: String) {
        this.title = title
        invalidate()
    }

    // 改变三角形显示状态
    fun changeSortStatus(sortStatus: String) {
        // Sets the shown direction from code; unlike a click, it does not call onSortListener.
        this.sortStatus = sortStatus
        invalidate()
    }

    // 设置排序关键字
    fun setSrotKey(key: String) {
        // The key is only passed to onSortByKey on click and is never drawn, so no redraw follows.
        this.sortKey = key
    }
}
