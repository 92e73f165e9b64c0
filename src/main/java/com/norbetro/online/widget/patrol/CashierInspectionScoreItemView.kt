/*
 * Shows one inspection item as a name plus two tappable choices, and writes the choice into the
 * bound CashierInspectNode. Tapping a choice stores "NO_PROBLEM" or "HAS_PROBLEM" in
 * reportRectifyResult, then calls refreshView, which recolors both choices from that stored value.
 * setNode binds the node and paints it. setEditEnable stores the flag and reapplies visibility
 * through refreshEnableState, which does nothing while no node is bound, so call it after setNode.
 * The builder-style setters return the view for chaining.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.model.patrol.CashierInspectNode
import com.norbetro.online.util.setGone
import com.norbetro.online.util.setVisible

class CashierInspectionScoreItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Both click listeners check this flag; when it is false, taps change nothing.
     */
    var editAble = true

    var node: CashierInspectNode? = null

    init {
        // Inflates straight into this layout, so the ids looked up below exist before setListener
        // runs.
        LayoutInflater.from(context).inflate(R.layout.cashier_inspection_item, this)
        setListener()
    }

    private fun setListener() {
        findViewById<LinearLayout>(R.id.positive_issue_lay).setOnClickListener {
            if (editAble) {
                // With no node bound the assignment is skipped, but refreshView still runs and
                // paints both choices neutral.
                node?.reportRectifyResult = "NO_PROBLEM"
                refreshView()
            }

        }
        findViewById<LinearLayout>(R.id.negative_issue_lay).setOnClickListener {
            if (editAble) {
                node?.reportRectifyResult = "HAS_PROBLEM"
                refreshView()
            }

        }
    }

    fun setEditEnable(enable: Boolean): CashierInspectionScoreItemView {
        editAble = enable
        refreshEnableState()
        return this
    }


    fun setNode(node: CashierInspectNode): CashierInspectionScoreItemView {
        this.node = node
        // Writes the same view that setTitle uses, so whichever of the two runs last decides the
        // text.
        findViewById<TextView>(R.id.item_name).text = node.name
        refreshView()
        return this
    }


    fun setTitle(title: String): CashierInspectionScoreItemView {
        findViewById<TextView>(R.id.item_name).text = title
        return this
    }

    fun refreshEnableState() {
        node?.apply {
            // Each choice's condition is true while editing, or when it matches the stored answer,
            // so a locked item passes false only for the choice not taken.
            findViewById<LinearLayout>(R.id.positive_issue_lay).setGone((editAble) || reportRectifyResult == "NO_PROBLEM")
            findViewById<LinearLayout>(R.id.negative_issue_lay).setGone((editAble) || reportRectifyResult == "HAS_PROBLEM")
        }
    }

    /**
     * 显示底部间隔线
     */
    fun enableBottomDivider(show: Boolean) {
        setVisible(findViewById<View>(R.id.bottom_divider), show)
    }


    fun refreshView() {
        // Any value other than the two known strings, including a null node, falls to the neutral
        // branch.
        when (node?.reportRectifyResult) {
            "NO_PROBLEM" -> {
                findViewById<LinearLayout>(R.id.positive_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                findViewById<LinearLayout>(R.id.negative_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                findViewById<TextView>(R.id.positive_issue_txt).setTextColor(Color.parseColor("#2E89FA"))
                findViewById<TextView>(R.id.negative_issue_txt).setTextColor(Color.parseColor("#646464"))
            }
            "HAS_PROBLEM" -> {
                findViewById<LinearLayout>(R.id.positive_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                findViewById<LinearLayout>(R.id.negative_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)
                findViewById<TextView>(R.id.positive_issue_txt).setTextColor(Color.parseColor("#646464"))
                findViewById<TextView>(R.id.negative_issue_txt).setTextColor(Color.parseColor("#F4533D"))
            }
            else -> {
                findViewById<LinearLayout>(R.id.positive_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                findViewById<LinearLayout>(R.id.negative_issue_lay).setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                findViewById<TextView>(R.id.positive_issue_txt).setTextColor(Color.parseColor("#646464"))
                findViewById<TextView>(R.id.negative_issue_txt).setTextColor(Color.parseColor("#646464"))
            }
        }
    }

}
