/*
 * Draws a ring chart. Each value in data becomes a stroked arc of value*360 degrees, running
 * clockwise from the top, and an optional title and subtitle are centered in the hole.
 * onSizeChanged sizes the ring from the view bounds, show stores the values and colors and
 * requests a redraw, and onDraw reads what both have set. Values are fractions of the whole, and
 * show pads them up to 1 with a filler slice.
 */
package com.norbetro.online.widget.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.norbetro.online.R
import org.jetbrains.anko.displayMetrics

class PieChartWithTitle : View{
    private var mRadius=0f
    private val mCenterPoint= PointF()
    private val drawRect= RectF()
    private val circlePaint= Paint()
    private val titlePaint= Paint()
    private val subtitlePaint= Paint()
    private var data= ArrayList<Float>()
    private var colors= ArrayList<Int>()
    private var title=""
    private var subtitle=""
    constructor(context: Context) : this(context,null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context,attributeSet,0)

    constructor(
        context: Context,
        attributeSet: AttributeSet?,
        defStyle: Int
    ) : super(context, attributeSet, defStyle){
        // Index 0 of the styleable is read as the subtitle and index 1 as the title; missing
        // attributes keep the empty defaults.
        val ta=context.obtainStyledAttributes(attributeSet,R.styleable.PieChartWithTitle)
        val subt=ta.getString(0)
        val tte=ta.getString(1)
        ta.recycle()

        circlePaint.isAntiAlias=true
        circlePaint.style= Paint.Style.STROKE

        subtitlePaint.isAntiAlias=true
        subtitlePaint.color=context.resources.getColor(R.color.black_666666)
        subtitlePaint.textSize=
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,12f,context.displayMetrics)

        titlePaint.isAntiAlias=true
        titlePaint.color=context.resources.getColor(R.color.black_333333)
        titlePaint.textSize=
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,14f,context.displayMetrics)

        if(null!=subt){
            subtitle=subt
        }
        if(null!=tte){
            title=tte
        }
    }



    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Example: a 200x300 view gives radius 100, center (100,150) and stroke 30. Insetting by
        // half the stroke gives the rect (15,65)-(185,235), so the outer edge of the stroke
        // touches the shorter sides of the view.
        mRadius=Math.min(w, h)/2f
        mCenterPoint.set(w*0.5f,h*0.5f)
        val stokeWidth=mRadius*0.3f
        circlePaint.strokeWidth=stokeWidth
        drawRect.set(mCenterPoint.x-mRadius+stokeWidth*0.5f, mCenterPoint.y-mRadius+stokeWidth*0.5f,
            mCenterPoint.x+mRadius-stokeWidth*0.5f, mCenterPoint.y+mRadius-stokeWidth*0.5f)
    }

    override fun onDraw(canvas: Canvas) {
        // -90 degrees is 12 o'clock, and each arc starts where the previous one ended.
        var startAngle=-90f
        val dataSize=data.size
        for(i in 0 until dataSize step 1){
            val tempAngle=data[i]*360
            // colors needs at least as many entries as data, or this index throws.
            circlePaint.color=colors[i]
            canvas.drawArc(drawRect,startAngle,tempAngle,false,circlePaint)
            startAngle+=tempAngle
        }
        // With both texts, the title baseline moves up and the subtitle baseline moves down by
        // half of each one's text height from the centered position, so the title sits above the
        // subtitle around the center.
        if(!TextUtils.isEmpty(title)&&!TextUtils.isEmpty(subtitle)){
            var textWidth=subtitlePaint.measureText(subtitle)
            var fontMetrics=subtitlePaint.fontMetrics
            val baseLineX=(width- textWidth)/2
            val baseLineY=height*0.5f+(fontMetrics.bottom-fontMetrics.top)*0.5f-fontMetrics.bottom+(fontMetrics.bottom-fontMetrics.top)*0.5f
            canvas.drawText(subtitle,baseLineX,baseLineY,subtitlePaint)

            textWidth=titlePaint.measureText(title)
            fontMetrics=titlePaint.fontMetrics
            val baseLineX2=(width- textWidth)/2
            val baseLineY2=height*0.5f+(fontMetrics.bottom-fontMetrics.top)*0.5f-fontMetrics.bottom-(fontMetrics.bottom-fontMetrics.top)/2
            canvas.drawText(title,baseLineX2,baseLineY2,titlePaint)
        }
        else{
            if(!TextUtils.isEmpty(title)){
                val grow=titlePaint
                val textWidth=grow.measureText(title)
                val fontMetrics=grow.fontMetrics
                val baseLineX=(width- textWidth)/2
                // Puts the middle of the text box, from fontMetrics.top to bottom, at half the
                // view height.
                val baseLineY=height*0.5f+(fontMetrics.bottom-fontMetrics.top)*0.5f-fontMetrics.bottom
                canvas.drawText(title,baseLineX,baseLineY,grow)
                return
            }
            if(!TextUtils.isEmpty(subtitle)){
                val grow=subtitlePaint
                val textWidth=grow.measureText(subtitle)
                val fontMetrics=grow.fontMetrics
                val baseLineX=(width- textWidth)/2
                val baseLineY=height*0.5f+(fontMetrics.bottom-fontMetrics.top)*0.5f-fontMetrics.bottom
                canvas.drawText(subtitle,baseLineX,baseLineY,grow)
                return
            }
        }

    }

    /**
     * The passed lists are extended and kept, not copied. title and subtitle default to empty, so
     * a call without them hides text set from XML.
     */
    fun show(data: ArrayList<Float>, colors: ArrayList<Int>, title:String="", subtitle:String=""){
        this.title=title
        this.subtitle=subtitle
        var sum=0f
        for(value in data){
            sum+=value
        }
        // Example: data [0.3, 0.2] sums to 0.5, so a 0.5 filler slice is added. A sum of 1 or more
        // gets no filler and is not scaled.
        if(sum<1f){
            data.add(1-sum)
            colors.add(Color.parseColor("#E8EBF0"))
        }
        this.data=data
        this.colors=colors
        invalidate()
    }
}
