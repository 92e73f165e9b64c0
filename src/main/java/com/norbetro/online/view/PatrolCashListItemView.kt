/*
 * Displays one patrol score row: an item's name, its problem state as a pair of toggles, an
 * editable comment and a read-only picture strip. Tapping a toggle does not restyle the row
 * itself. Instead it reports state 1 or 2 with the item's templateNodeId to patrolScoreItemLis,
 * and PatrolCashList then updates the item and rebinds it through setPatrolItem. Comment edits are
 * written straight into currentItem as the user types.
 */
package com.norbetro.online.view

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.patrol_cashlist_item.view.*

class PatrolCashListItemView : LinearLayout {
    var currentItem: PatrolScoreListItem? = null
    var patrolScoreItemLis: PatrolScoreItemListener? = null

    constructor(context: Context?) : this(context, null)

    // The init block runs inside whichever constructor calls super, so the layout and listeners
    // exist before either constructor returns.
    init {
        initView()
        initListener()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    private fun initView() {
        widgetInflate(R.layout.patrol_cashlist_item)
    }

    private fun initListener() {
        // Negative taps report state 1 and positive taps report state 2. The row restyles only
        // after the listener changes hasProblem and the list rebinds it.
        negative_issue_lay.setOnClickListener {
            patrolScoreItemLis?.onHandleStateChanged(1, currentItem?.templateNodeId ?: "")
        }
        positive_issue_lay.setOnClickListener {
            patrolScoreItemLis?.onHandleStateChanged(2, currentItem?.templateNodeId ?: "")
        }


        comments_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // This fires when the user types and also when refreshView calls setText, so
                // binding writes the shown text back into the item.
                currentItem?.comments = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })

    }

    fun setPatrolItem(ptItem: PatrolScoreListItem) {
        // currentItem must be replaced before refreshView runs; otherwise the setText in
        // refreshView would write this item's comments into the previously bound item.
        currentItem = ptItem
        refreshView()
    }

    fun refreshView() {
        template_score_name.text = currentItem?.patrolScoreName
        // State 1 highlights the negative widgets, 2 the positive ones, and 0 neither. Any other
        // value, null included, matches no branch and keeps whatever styling a recycled row last
        // had.
        when (currentItem?.hasProblem) {
            1 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)
                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_checked)
                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#F4533D"))
            }
            2 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                positive_issue_icon.setImageResource(R.mipmap.positive_issue_checked)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)
                positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))

            }
            0 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)
                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))
            }
        }
        // A null comment shows as no text, and the watcher then stores the shown text back, so
        // comments is no longer null after binding.
        comments_edit.setText(currentItem?.comments)
        hor_pic_list.editAble = false
        hor_pic_list.deletable = false
        // A missing capture list falls back to an empty one, and setGone below uses its emptiness
        // to decide the strip's visibility.
        val data = currentItem?.captureList ?: ArrayList()
        hor_pic_list.setImgData(data)
        hor_pic_list.setGone(!data.isEmpty())
    }

    private fun getVisiblity(show: Boolean?): Int {
        return if (show == true) View.VISIBLE else View.GONE
    }


    interface PatrolScoreItemListener {
        fun onHandleStateChanged(currentState: Int, itemId: String)
        fun onMultiuseClickListener(displayMode: Int, itemId: String)

    }
}
