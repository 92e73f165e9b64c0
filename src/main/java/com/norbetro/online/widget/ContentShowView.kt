/*
 * A horizontal label and value pair whose text sizes, colors, text and value weight come from the
 * ContentShowView XML attributes. Init reads all the attributes, recycles the TypedArray, builds
 * both TextViews through initTxtParams, and adds them left then right. The later setters change
 * these same two views. Note that setLeftParam and setRightParam take sizes in dp, while sizes
 * from XML are applied in pixels.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.findColorByColorId

class ContentShowView @JvmOverloads constructor(context: Context,attrs:AttributeSet?=null,defStyle:Int = 0):LinearLayout(context, attrs, defStyle) {
    private var leftTxt :TextView
    private var rightTxt :TextView
    init {

        // When the view is created in code, attrs can be null, and each getter then returns its
        // default.
        val array = context.obtainStyledAttributes(attrs, R.styleable.ContentShowView)
        // getDimension returns pixels, so the 14 dp default is converted to pixels here. For
        // example, at density 2 it becomes 28 px.
        var leftSize =  array.getDimension(R.styleable.ContentShowView_leftTxtSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.resources.displayMetrics))
        var leftContent =  array.getString(R.styleable.ContentShowView_leftTxtContent)
        var leftcolor =  array.getColor(R.styleable.ContentShowView_leftTxtColor, findColorByColorId(R.color.color_999999))

        val rightColor =  array.getColor(R.styleable.ContentShowView_rightTxtColor, findColorByColorId(R.color.theme_color))
        val righContent =  array.getString(R.styleable.ContentShowView_rightTxtContent)
        val rightSize =  array.getDimension(R.styleable.ContentShowView_rightTxtSize, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, context.resources.displayMetrics))
        // With the default weight of 1, the right text takes whatever width is left after the left
        // text takes its wrap size.
        val weight =  array.getFloat(R.styleable.ContentShowView_itemWeight, 1f)

        // All attribute reads must happen before recycling, because the TypedArray cannot be used
        // afterwards.
        array.recycle()

        orientation = LinearLayout.HORIZONTAL

        leftTxt = TextView(context)
        initTxtParams(leftTxt,leftSize,leftContent,leftcolor, LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT))

         // END gravity aligns the value to the far edge of the width its weight gives it.
         rightTxt = TextView(context).apply { setGravity(Gravity.END)  }
         var rightParam = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT)
        rightParam.weight = weight
        initTxtParams(rightTxt,rightSize,righContent,rightColor, rightParam)
        addView(leftTxt)
        addView(rightTxt)
    }

    /**
     * The size is applied as PX because both callers pass values from getDimension, which are
     * already in pixels. Treating them as dp would scale them a second time.
     */
    private fun  initTxtParams( text:TextView,textSize:Float,textContent:String?,textColor:Int,lp:ViewGroup.LayoutParams){
        text.layoutParams = lp
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
        text.text = textContent
        text.setTextColor(textColor)
        text.includeFontPadding = false
    }

    /**
     * Sizes here are in dp, unlike in the XML path. Leaving out content clears the text, because
     * it defaults to "".
     */
    fun setLeftParam(size:Float,color:Int,content:String = "") {
        leftTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        leftTxt.setTextColor(color)
        leftTxt.text = content
    }

    fun setRightParam(size:Float,color:Int,content:String = "") {
        rightTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size)
        rightTxt.setTextColor(color)
        rightTxt.text = content
    }

    /**
     * This returns the TextView's current CharSequence as it is, without converting it to a
     * String.
     */
    fun getRightText(): CharSequence = rightTxt.text

    fun setRightText(str:String?){
        rightTxt.text = str
    }

    fun setLeftText(str:String){
        leftTxt.text = str
    }


    // Property form of getRightText, as the cashier detail reads it.
    val rightText: CharSequence
        @JvmName("rightTextValue") get() = getRightText()
}
