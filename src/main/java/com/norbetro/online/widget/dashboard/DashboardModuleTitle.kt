/*
 * Builds a dashboard section header in code: a small coloured bar, a title, an optional tip icon
 * after the title, and a right-aligned detail label with an arrow. The constructor reads four
 * styled attributes, creates each child with a generated id and adds it, then builds one
 * ConstraintSet that places the added children and applies it. Taps on the tip icon and the detail
 * label go to the two listener fields. Those fields are read at tap time, so they can be set or
 * changed after construction.
 */
package com.norbetro.online.widget.dashboard

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat

import com.norbetro.online.R

import org.jetbrains.anko.displayMetrics

class DashboardModuleTitle : ConstraintLayout {

    /**
     * Read when tvDetail is tapped, so a null value makes the tap do nothing.
     */
    var onClickDetailListener: OnClickDetailListener? = null

    /**
     * Only invoked if showTip was true at construction, because otherwise ivTip never gets a click
     * listener.
     */
    var onClickTipListener: OnClickTipListener? = null

    private lateinit var ivTip: ImageView

    constructor(context: Context) :
            this(context, null)

    constructor(context: Context, attrs: AttributeSet?) :
            this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
            super(context, attrs, defStyleAttr) {

        // Values are read by position in the styleable array, not by attribute name. Reordering
        // the DashboardModuleTitle declaration would change which value each index returns, and
        // recycle must come after the last read.
        val a = context.obtainStyledAttributes(attrs, R.styleable.DashboardModuleTitle)
        val title = a.getString(3)
        val subTitle = a.getString(2)
        // By default the detail label shows and the tip icon stays hidden.
        val showContent = a.getBoolean(0, true)
        val showTip = a.getBoolean(1, false)
        a.recycle()

        val ivShowHint = View(context, attrs)
        // Each child needs a generated id because ConstraintSet refers to views only by id.
        ivShowHint.id = View.generateViewId()
        ivShowHint.setBackgroundColor(Color.parseColor("#2E89FA"))

        val tvTitle = TextView(context, attrs)
        tvTitle.id = View.generateViewId()
        tvTitle.setTextColor(Color.parseColor("#333333"))
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f)
        tvTitle.text = title

        val tvSubTitle = TextView(context, attrs)
        tvSubTitle.id = View.generateViewId()
        tvSubTitle.setTextColor(Color.parseColor("#999999"))
        tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
        tvSubTitle.text = subTitle

        ivTip = ImageView(context)
        ivTip.id = View.generateViewId()
        ivTip.setImageResource(R.drawable.icon_tip)
        ivTip.scaleType = ImageView.ScaleType.FIT_XY

        val tvDetail = TextView(context, attrs)
        tvDetail.id = View.generateViewId()
        tvDetail.setTextColor(Color.parseColor("#999999"))
        tvDetail.text = "详情"
        tvDetail.gravity = Gravity.CENTER_VERTICAL
        val drawable = ContextCompat.getDrawable(context, R.mipmap.arrow_right_icon)
        tvDetail.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
        // 8dp is converted with the screen density and truncated; for example, density 1.5 gives
        // 12px between the text and the arrow.
        tvDetail.compoundDrawablePadding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt()

        // Children must be added before cs.applyTo(this), because the set only constrains views
        // that are already in this layout.
        addView(ivShowHint)
        addView(tvTitle)
        addView(tvDetail)
        addView(ivTip)

        val cs = ConstraintSet()
        // ivShowHint
        // horizontal
        cs.connect(ivShowHint.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
        // vertical
        cs.connect(ivShowHint.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        // Pinning both top and bottom to the parent centres the bar vertically, and every child
        // uses the same pattern.
        cs.connect(ivShowHint.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // size
        cs.constrainWidth(ivShowHint.id, TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 3.5f, context.displayMetrics).toInt())
        // For example, at density 1.5 the bar is 3.5dp = 5.25, truncated to 5px wide, and 14dp =
        // 21px high.
        cs.constrainHeight(ivShowHint.id, TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())

        // tvTitle
        // horizontal
        // left -> ivShowHint
        cs.connect(tvTitle.id, ConstraintSet.LEFT, ivShowHint.id, ConstraintSet.RIGHT, TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt())
        // vertical
        cs.connect(tvTitle.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(tvTitle.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // size
        cs.constrainWidth(tvTitle.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        cs.constrainHeight(tvTitle.id, ViewGroup.LayoutParams.WRAP_CONTENT)

        // ivTip
        if (showTip) {
            // horizontal
            // left -> tvTitle
            cs.connect(ivTip.id, ConstraintSet.LEFT, tvTitle.id, ConstraintSet.RIGHT, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt())
            // vertical
            cs.connect(ivTip.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            // The icon hangs off tvTitle's right edge plus 8dp, so it moves with the width of the
            // title text.
            cs.connect(ivTip.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // size
            cs.constrainWidth(ivTip.id, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())
            cs.constrainHeight(ivTip.id, TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())
            // 点击事件
            ivTip.setOnClickListener {
                onClickTipListener?.onClickTip()
            }
        } else {
            // When hidden, the icon gets no constraints and no click listener, and GONE removes it
            // from layout.
            ivTip.visibility = View.GONE
        }

        // tvDetail
        // horizontal
        // right -> parent
        cs.connect(tvDetail.id, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT)
        // vertical
        cs.connect(tvDetail.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
        cs.connect(tvDetail.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
        // size
        cs.constrainWidth(tvDetail.id, ViewGroup.LayoutParams.WRAP_CONTENT)
        cs.constrainHeight(tvDetail.id, ViewGroup.LayoutParams.WRAP_CONTENT)

        // Applies every connection and size at once; a child not described in the set keeps its
        // default layout params.
        cs.applyTo(this)

        if (!showContent) {
            // INVISIBLE, unlike the GONE used for ivTip, keeps the label's space; it is set after
            // applyTo and does not change the constraints.
            tvDetail.visibility = View.INVISIBLE
        }

        // Attached whatever showContent was.
        tvDetail.setOnClickListener {
            onClickDetailListener?.onClickDetail()
        }
    }

    /**
     * Callback for taps on the detail label.
     */
    interface OnClickDetailListener {
        fun onClickDetail()
    }

    interface OnClickTipListener {
        fun onClickTip()
    }

}
