/*
 * Shows a task state as a colored label with white text. Both constructors call initView, which
 * starts in the pending state and sets padding and centering. setState maps a state constant to a
 * string resource and a background color.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.verticalPadding

/**
 * 状态
 */

class StateTextView : AppCompatTextView {
    constructor(context: Context) : super(context) {
        initView()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        setState(STATE_PENDING)
        // Padding is given in dp and converted to pixels for the screen density.
        horizontalPadding = context.dip(5)
        verticalPadding = context.dip(3)
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, R.color.white))
    }

    fun setState(state: Int) {
        // Each branch sets the text and yields the color resource id. Any value other than 1, 2 or
        // 3, including STATE_PENDING, falls to the else branch and shows the pending text and
        // color.
        val bgColor = when (state) {
            STATE_IN_PROGRESS -> {
                text = context.getString(R.string.underway_xml)
                R.color.theme_color
            }
            STATE_COMPLETED -> {
                text = context.getString(R.string.str_completed)
                R.color.color_26AE69
            }
            STATE_MAIN_TASK -> {
                text = context.getString(R.string.str_main_task)
                R.color.color_A4ADC2
            }
            else -> {
                text = context.getString(R.string.pending_xml)
                R.color.color_FBB327
            }
        }

        setBackgroundColor(ContextCompat.getColor(context, bgColor))
    }


    companion object {
        const val STATE_PENDING = 0//待办
        const val STATE_IN_PROGRESS = 1//进行中
        const val STATE_COMPLETED = 2//已完成
        const val STATE_MAIN_TASK = 3//主任务
    }
}
