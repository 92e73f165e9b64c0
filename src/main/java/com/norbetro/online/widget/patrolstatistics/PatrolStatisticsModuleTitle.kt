/*
 * Builds a section header row entirely in code: a narrow coloured bar at the left, a title right
 * of it, an optional tip icon after the title, and a "details" text with a right arrow pinned to
 * the right edge. The init block reads three XML attributes, creates the children, gives each a
 * generated id and adds them. It then applies one ConstraintSet in which the bar is the vertical
 * anchor the other children center on. Clicks on the icon and on the details text go to two
 * optional listener interfaces, which are read only when the click happens, so they can be set any
 * time after construction.
 */
package com.norbetro.online.widget.patrolstatistics

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.RIGHT
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.constraintlayout.widget.ConstraintSet.WRAP_CONTENT
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import org.jetbrains.anko.displayMetrics

class PatrolStatisticsModuleTitle @JvmOverloads constructor
(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {

    // Created in init, so it is set once construction ends; it stays GONE unless the tip attribute
    // is true.
    lateinit var ivTip: ImageView;
    // Only called when the tip attribute is true, since the icon gets its click handler only in
    // that branch.
    var onClickTipListener: OnClickTipListener? = null

    init {
        // styleable indices: 2 = title, 0 = show detail, 1 = show tip
        val array = context.obtainStyledAttributes(attrs, R.styleable.PatrolStatisticsModuleTitle)
        // Returns null when the attribute is missing, which leaves the title empty.
        val title = array.getString(2)
        val isShowDetail = array.getBoolean(0, true)
        val hasTip = array.getBoolean(1, false)
        // The TypedArray must not be used after recycle, so every value is copied into a local
        // first.
        array.recycle()

        // dp values are multiplied by the screen density and truncated by toInt; e.g. at density
        // 1.5, 12dp gives 18px. Bottom padding is zero, so only the top has a gap.
        val ph = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12f, context.displayMetrics).toInt()
        val pt = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16f, context.displayMetrics).toInt()
        setPadding(ph, pt, ph, 0)

        val titleHint = View(context).apply {
            // ConstraintSet finds children by id, so each child needs a unique id. Children are
            // built without attrs, so none has an id of its own.
            id = View.generateViewId()
            setBackgroundColor(Color.parseColor("#2E89FA"))
        }
        val titleView = TextView(context).apply {
            id = View.generateViewId()
            setTextColor(Color.parseColor("#333333"))
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f)
            text = title
        }
        ivTip = ImageView(context).apply {
            id = View.generateViewId()
            setImageResource(R.drawable.icon_tip)
            scaleType = ImageView.ScaleType.FIT_XY
        }



        val detailView = TextView(context).apply {
            id = View.generateViewId()
            setTextColor(Color.parseColor("#999999"))
            text = context.getString(R.string.details_xml)
            gravity = Gravity.CENTER_VERTICAL
            setCompoundDrawablesWithIntrinsicBounds(null, null,
                ContextCompat.getDrawable(context, R.mipmap.arrow_right_icon), null)
            compoundDrawablePadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt()
        }
        // Children must be added before applyTo, since the set only changes views already in this
        // layout whose ids it holds.
        addView(titleHint)
        addView(titleView)
        addView(detailView)
        addView(ivTip)


        // Starts from an empty set, so any constraint not stated here is absent; applyTo writes
        // these constraints into the children's layout params.
        ConstraintSet().also { cons ->
            cons.connect(titleHint.id, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT)
            cons.connect(titleHint.id, ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP)
            cons.connect(titleHint.id, ConstraintSet.BOTTOM, ConstraintSet.PARENT_ID, ConstraintSet.BOTTOM)
            // The bar has a fixed 3.5dp by 14dp size and is tied to the parent's top and bottom,
            // so it is centered vertically; e.g. 3.5dp at density 1.5 is 5.25, truncated to 5px.
            cons.constrainWidth(titleHint.id, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.5f, context.displayMetrics).toInt())
            cons.constrainHeight(titleHint.id, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())

            // Tying both the title's top and bottom to the bar's centers the title on the bar, 8dp
            // right of it.
            cons.connect(titleView.id,ConstraintSet.TOP,titleHint.id,TOP)
            cons.connect(titleView.id,ConstraintSet.BOTTOM,titleHint.id, BOTTOM)
            cons.connect(titleView.id,ConstraintSet.LEFT,titleHint.id, RIGHT,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt())
            cons.constrainWidth(titleView.id,WRAP_CONTENT)
            cons.constrainHeight(titleView.id,WRAP_CONTENT)

            // With the tip on, the icon is a 14dp square 8dp right of the title, centered on the
            // bar; with it off, the icon gets no constraints or click handler and is made GONE.
            if(hasTip){
                cons.connect(ivTip.id,ConstraintSet.LEFT,titleView.id, RIGHT,TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, context.displayMetrics).toInt())
                cons.connect(ivTip.id,ConstraintSet.TOP,titleHint.id,TOP)
                cons.connect(ivTip.id,ConstraintSet.BOTTOM,titleHint.id,BOTTOM)
                cons.constrainWidth(ivTip.id, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())
                cons.constrainHeight(ivTip.id, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.displayMetrics).toInt())
                ivTip.setOnClickListener { onClickTipListener?.onClickTip() }
            }else{
                ivTip.visibility =  View.GONE;
            }




            // Centered on the bar like the title, but anchored to the right edge instead of to the
            // other children.
            cons.connect(detailView.id,ConstraintSet.TOP,titleHint.id,TOP)
            cons.connect(detailView.id,ConstraintSet.BOTTOM,titleHint.id, BOTTOM)
            cons.connect(detailView.id,ConstraintSet.RIGHT,PARENT_ID, RIGHT)
            cons.constrainWidth(detailView.id,WRAP_CONTENT)
            cons.constrainHeight(detailView.id,WRAP_CONTENT)

            cons.applyTo(this)

        }

        // INVISIBLE rather than GONE keeps the details text's space in the layout, so the row's
        // size does not change.
        if(!isShowDetail) detailView.visibility = View.INVISIBLE

        // The lambda reads onClickDetailListener when the click happens, so a listener set after
        // construction is used.
        detailView.setOnClickListener { onClickDetailListener?.onClickDetail() }

    }

    // Declared after init; this works because init only refers to it inside the click lambda,
    // which runs later.
    var onClickDetailListener:OnClickDetailListener ?= null

    interface OnClickDetailListener{
        fun onClickDetail()
    }

    interface OnClickTipListener{
        fun onClickTip()
    }


}
