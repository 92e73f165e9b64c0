/*
 * Shows one entry of a list of counted problems: a small circled index at the left, a description
 * that takes the free width, and a count at the right edge. The init block builds the three text
 * views in code, gives them generated ids and lays them out with a single ConstraintSet. show then
 * fills the texts and picks the index background, and can be called again to refill the same row.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import org.jetbrains.anko.displayMetrics
import org.jetbrains.anko.textColor

/**
 *
 * 巡课统计-学生状态列表统计条目
 */
class PatrolStatisticsProblemItem @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :ConstraintLayout(context,attrs,defStyleAttr){
    
    private var tvIndex:TextView            //序号
    private var tvTitle:TextView            //描述，比如：缺勤
    private var tvCount:TextView            //数量,比如：3人

    init {

        // Default params give full parent width and content height; a parent that adds this view
        // with its own params replaces them.
        layoutParams = ConstraintLayout.LayoutParams(MATCH_PARENT,WRAP_CONTENT)

        // At density 2.0 this gives 20px left and right and 12px top and bottom.
        val ph = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.displayMetrics).toInt()
        val pv = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6f, context.displayMetrics).toInt()
        setPadding(ph, pv, ph, pv)

        // White 10dp text that sits on the circle drawable set in show; the view has no background
        // until show is called.
        tvIndex = TextView(context).apply {
            id = View.generateViewId()
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10f)
            textColor = ContextCompat.getColor(context,R.color.white)
        }

        tvTitle = TextView(context).apply {
            id = View.generateViewId()
            setTextColor(ContextCompat.getColor(context,R.color.black_333333))
        }
        tvCount = TextView(context).apply {
            id = View.generateViewId()
            setTextColor(ContextCompat.getColor(context,R.color.black_666666))
        }

        addView(tvIndex)
        addView(tvTitle)
        addView(tvCount)

        ConstraintSet().also { cons ->

            val pd_start = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, context.displayMetrics).toInt()
            cons.connect(tvIndex.id, ConstraintSet.LEFT, PARENT_ID, ConstraintSet.LEFT)
            // Moves the index 4dp down from the row's top, while the title and count start right
            // at the top.
            cons.connect(tvIndex.id, ConstraintSet.TOP, PARENT_ID, ConstraintSet.TOP,pd_start)
            cons.constrainWidth(tvIndex.id, WRAP_CONTENT)
            cons.constrainHeight(tvIndex.id, WRAP_CONTENT)

            val pd_center_1 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 9f, context.displayMetrics).toInt()
            val pd_center_2 = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30f, context.displayMetrics).toInt()
            cons.connect(tvTitle.id, ConstraintSet.LEFT, tvIndex.id, ConstraintSet.RIGHT,pd_center_1)
            cons.connect(tvTitle.id, ConstraintSet.RIGHT, tvCount.id, ConstraintSet.LEFT,pd_center_2)
            cons.connect(tvTitle.id, ConstraintSet.TOP, PARENT_ID, ConstraintSet.TOP)
            // Width 0 means match constraints: the title stretches from 9dp after the index to
            // 30dp before the count, so long text wraps instead of pushing the count off the row.
            cons.constrainWidth(tvTitle.id, 0)
            cons.constrainHeight(tvTitle.id, WRAP_CONTENT)

            // tvTitle and tvCount point at each other, forming a horizontal chain from the index
            // to the parent's right edge; the title takes all free width, so the count ends flush
            // with the right padding.
            cons.connect(tvCount.id, ConstraintSet.LEFT, tvTitle.id, ConstraintSet.RIGHT)
            cons.connect(tvCount.id, ConstraintSet.RIGHT, PARENT_ID, ConstraintSet.RIGHT)
            cons.connect(tvCount.id, ConstraintSet.TOP, PARENT_ID, ConstraintSet.TOP)
            cons.constrainWidth(tvCount.id, WRAP_CONTENT)
            cons.constrainHeight(tvCount.id, WRAP_CONTENT)

            cons.applyTo(this)

        }

    }


    /**
     * @param index 序号
     * @param title 描述，比如：缺勤
     * @param count 数量,比如：3人
     * @param isEmphasize 序号背景是否高亮
     */
    fun show(index:String,title:String?,count:String,isEmphasize:Boolean ) {
        // True gives the blue circle and false the grey one; the drawable is set on every call, so
        // a refilled row keeps no old state.
        if(isEmphasize){
            tvIndex.background = ContextCompat.getDrawable(context,R.drawable.circle_blue_small)
        }else{
            tvIndex.background = ContextCompat.getDrawable(context,R.drawable.circle_gray_small)
        }
        tvIndex.text = index
        // A null title leaves the description empty.
        tvTitle.text = title
        tvCount.text = count
    }


}
