/*
 * Shows a full-width, three-step guide overlay in a popup whose height comes from an anchor view,
 * with a top and a bottom picture for each step and buttons to move on or close. show() sets the
 * popup's height, reads the saved step (1 if none is stored) and draws it through updateStep.
 * updateStep splits that height between the two images in proportion to their native heights and
 * changes which buttons are passed to setGone. onClick moves from step 1 to 2 to 3, and any skip
 * or finish button saves -1 as the step and dismisses the window.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.BitmapFactory
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.setGone

class OperationGuideWindow(var context: Context) : PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT), View.OnClickListener {

    private lateinit var next1Btn: Button
    private lateinit var next2Btn: Button
    private lateinit var skip1Btn: Button
    private lateinit var skip2Btn: Button
    private lateinit var finishBtn: Button
    private lateinit var topIv: ImageView
    private lateinit var bottomIv: ImageView


    companion object {
        const val EXTRA_OPERATION_STEP = "EXTRA_OPERATION_STEP"//步骤
        const val EXTRA_OPERATION_VERSION = "EXTRA_OPERATION_VERSION"//需要操作指南的版本
        /**
         * Depends only on the app's version code, not on the saved step, so it keeps giving the
         * same answer after the guide has been skipped or finished.
         */
        fun isShowOperationStep(): Boolean {
            if (MyApp.mContext.versionCode == 151) {
                return true
            } else {
                return false
            }
        }
    }

    init {
        initView()
    }


    private fun initView() {
        val view = View.inflate(context, R.layout.view_operationguide, null)
        contentView = view
        // With clipping off, the popup placed at 0,0 may extend past the screen edges instead of
        // being clipped or shifted inside them.
        isClippingEnabled = false
        next1Btn = view.findViewById<Button>(R.id.btn_1_next)
        next1Btn.setOnClickListener(this)
        skip1Btn = view.findViewById<Button>(R.id.btn_1_skip)
        skip1Btn.setOnClickListener(this)
        next2Btn = view.findViewById<Button>(R.id.btn_2_next)
        next2Btn.setOnClickListener(this)
        skip2Btn = view.findViewById<Button>(R.id.btn_2_skip)
        skip2Btn.setOnClickListener(this)
        finishBtn = view.findViewById<Button>(R.id.btn_3_finish)
        finishBtn.setOnClickListener(this)

        topIv = view.findViewById<ImageView>(R.id.iv_top)
        bottomIv = view.findViewById<ImageView>(R.id.iv_bottom)
    }

    fun show(anchor: View) {
        // The height must be set before updateStep, which reads it to size the two images; with
        // the popup drawn at 0,0, it reaches down as far as the anchor's bottom coordinate.
        var height = anchor.bottom
        // 高度
        this.height = height
        // The default of 1 shows the first step when nothing is saved; a saved -1, or any value
        // outside 1 to 3, matches no branch in updateStep, so the views keep their current images
        // and layout. This class writes only -1 to this key.
        updateStep(SPHelper.getIntValue(EXTRA_OPERATION_STEP,1))
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
    }

    override fun onClick(v: View) {
        // The next buttons change only the displayed step and do not save it, so a later show()
        // starts again from the stored value.
        when (v.id) {
            R.id.btn_1_next -> updateStep(2)
            R.id.btn_2_next -> updateStep(3)
            R.id.btn_1_skip, R.id.btn_2_skip, R.id.btn_3_finish -> {
                SPHelper.putIntValue(EXTRA_OPERATION_STEP,-1)
                dismiss()
            }
        }
    }

    /**
     * Each branch does the same sizing with its own pair of pictures, then passes true to setGone
     * only for the buttons named for that step and false for the rest.
     */
    private fun updateStep(step: Int) {
        when (step) {
            1 -> {
                val optsTop = BitmapFactory.Options()
                // inJustDecodeBounds fills in the picture's dimensions without allocating its
                // pixels; only the ratio of the two heights is used.
                optsTop.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_1_top, optsTop)

                val optsBottom = BitmapFactory.Options()
                optsBottom.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_1_bottom, optsBottom)

                // Example: a top of 300 and a bottom of 500 with a popup height of 1600 give
                // 300*1600/800 = 600 and 500*1600/800 = 1000. Because rint rounds each part
                // separately, the two can add up to one pixel more or less than the height.
                val allHeight = optsTop.outHeight+optsBottom.outHeight
                val topHeight =Math.rint((optsTop.outHeight*height.toDouble())/ allHeight).toInt()
                val bottomHeight = Math.rint((optsBottom.outHeight*height.toDouble())/ allHeight).toInt()
                topIv.layoutParams.height = topHeight
                bottomIv.layoutParams.height = bottomHeight
                topIv.setImageResource(R.mipmap.pic_1_top)
                bottomIv.setImageResource(R.mipmap.pic_1_bottom)
                next1Btn.setGone(true)
                skip1Btn.setGone(true)
                next2Btn.setGone(false)
                skip2Btn.setGone(false)
                finishBtn.setGone(false)
            }
            2 -> {

                val optsTop = BitmapFactory.Options()
                optsTop.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_2_top, optsTop)

                val optsBottom = BitmapFactory.Options()
                optsBottom.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_2_bottom, optsBottom)

                val allHeight = optsTop.outHeight+optsBottom.outHeight
                val topHeight =Math.rint((optsTop.outHeight*height.toDouble())/ allHeight).toInt()
                val bottomHeight = Math.rint((optsBottom.outHeight*height.toDouble())/ allHeight).toInt()
                topIv.layoutParams.height = topHeight
                bottomIv.layoutParams.height = bottomHeight
                topIv.setImageResource(R.mipmap.pic_2_top)
                bottomIv.setImageResource(R.mipmap.pic_2_bottom)
                next1Btn.setGone(false)
                skip1Btn.setGone(false)
                next2Btn.setGone(true)
                skip2Btn.setGone(true)
                finishBtn.setGone(false)
            }
            // Step 3 is the last one: only finishBtn gets true here, and onClick has no case that
            // moves past it.
            3 -> {
                val optsTop = BitmapFactory.Options()
                optsTop.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_3_top, optsTop)

                val optsBottom = BitmapFactory.Options()
                optsBottom.inJustDecodeBounds = true
                BitmapFactory.decodeResource(context.getResources(), R.mipmap.pic_3_bottom, optsBottom)

                val allHeight = optsTop.outHeight+optsBottom.outHeight
                val topHeight =Math.rint((optsTop.outHeight*height.toDouble())/ allHeight).toInt()
                val bottomHeight = Math.rint((optsBottom.outHeight*height.toDouble())/ allHeight).toInt()
                topIv.layoutParams.height = topHeight
                bottomIv.layoutParams.height = bottomHeight
                topIv.setImageResource(R.mipmap.pic_3_top)
                bottomIv.setImageResource(R.mipmap.pic_3_bottom)
                next1Btn.setGone(false)
                skip1Btn.setGone(false)
                next2Btn.setGone(false)
                skip2Btn.setGone(false)
                finishBtn.setGone(true)
            }
        }
    }
}
