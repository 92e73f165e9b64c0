/*
 * Shows one selectable problem-state choice, worded as "no problem" or "has problem", whose label,
 * icon, background and text colour follow the mode and checked fields. setMode and setCheckState
 * each store their value and then call refreshView, which reapplies the whole look from both
 * fields, so the setters may be called in either order. The layout is inflated during
 * construction, before any setter can run.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import kotlinx.android.synthetic.main.patrol_problem_state.view.*

class ProblemStateWidget @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * 正向
         */
        const val MODE_POSITIVE = 0

        /**
         * 负向
         */
        const val MODE_NEGATIVE = 1
    }

    // Starts at 0, the same value as MODE_POSITIVE, but nothing is drawn until a setter calls
    // refreshView.
    private var mode: Int = 0
    private var checked: Boolean = false

    init {
        initView()
    }

    private fun initView() {
        // Passing this as the root attaches the layout's children to the widget, which the
        // synthetic positive_issue_* references used by refreshView depend on.
        LayoutInflater.from(context).inflate(R.layout.patrol_problem_state, this)
    }

    fun setMode(mode: Int) {
        this.mode = mode
        refreshView()
    }

    fun setCheckState(checkeState: Boolean) {
        this.checked = checkeState
        refreshView()
    }

    // Both modes write to the same positive_issue_* views. Unchecked states share the common
    // background and one text colour and differ only in icon and label. A mode value other than
    // the two constants leaves the views unchanged.
    private fun refreshView() {
        when (mode) {
            MODE_POSITIVE -> {
                positive_issue_txt.setText(R.string.no_problem)

                if (checked) {
                    positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                    positive_issue_icon.setImageResource(R.mipmap.positive_issue_checked)
                    positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
                } else {
                    positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                    positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                    positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                }
            }
            MODE_NEGATIVE -> {
                positive_issue_txt.setText(R.string.has_problem)

                if (checked) {
                    positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)
                    positive_issue_icon.setImageResource(R.mipmap.negative_issue_checked)
                    positive_issue_txt.setTextColor(Color.parseColor("#F4533D"))
                } else {
                    positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                    positive_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)
                    positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                }
            }
        }
    }
}
