/*
 * Renders one patrol scoring entry as a row of parts drawn from the bound PatrolScoreListItem: a
 * title, a pair of issue toggles, a capture or delete action, a comment box and a photo strip.
 * setPatrolItem stores the item and calls refreshView, which repaints every part from that item.
 * Taps do not change the view directly. They are passed, with the item's templateNodeId, to
 * patrolScoreItemLis, which updates the data. The comment box is the exception: its text is
 * written straight back into the current item as the user types.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.widgetInflate
import kotlinx.android.synthetic.main.patrol_score_item.view.*

class PatrolScoreItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {


    // Bound item. It is null until setPatrolItem runs, and until then taps send display mode 0 and
    // an empty id.
    var currentItem: PatrolScoreListItem? = null
    // Receiver for every tap on this row. While it is null, taps are ignored.
    var patrolScoreItemLis: PatrolScoreItemListener? = null

    // Row callbacks. The first carries a display mode, and the delete button always sends 1. The
    // second carries the chosen issue state: 1 for the negative button and 2 for the positive one,
    // the same values refreshView reads from hasProblem.
    interface PatrolScoreItemListener {
        fun onMultiuseClickListener(displayMode: Int, itemId: String)
        fun onHandleStateChanged(currentState: Int, itemId: String)
    }

    init {
        initView()
        initListener()
    }

    private fun initListener() {
        add_pic.setOnClickListener {
            // add_pic and multi_use_lay both pass the item's current displayMode, so the receiver
            // picks capture or delete from the mode, not from which button was tapped.
            patrolScoreItemLis?.onMultiuseClickListener(currentItem?.displayMode ?: 0, currentItem?.templateNodeId ?: "")
        }
        delet_lay.setOnClickListener {
            // Sends mode 1 whatever the item's own displayMode is.
            patrolScoreItemLis?.onMultiuseClickListener(1, currentItem?.templateNodeId ?: "")
        }
        negative_issue_lay.setOnClickListener {
            patrolScoreItemLis?.onHandleStateChanged(1, currentItem?.templateNodeId ?: "")
        }
        positive_issue_lay.setOnClickListener {
            patrolScoreItemLis?.onHandleStateChanged(2, currentItem?.templateNodeId ?: "")
        }

        multi_use_lay.setOnClickListener {
            patrolScoreItemLis?.onMultiuseClickListener(currentItem?.displayMode ?: 0, currentItem?.templateNodeId ?: "")
        }

        comments_edit.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Keeps the item in step with the edit box. The setText in refreshView also fires
                // this and writes back the same text.
                currentItem?.comments = s.toString()
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
    }

    private fun initView() {
        widgetInflate(R.layout.patrol_score_item)

        val mRightPadding: Int = dip2px(context, 10f)
        val mScreenWidth = MyApp.mDisplayMetrics.widthPixels
        // five items per row, separated by four gaps, inside 15dp side margins
        val itemWidth = (mScreenWidth - dip2px(context, 15f) * 2 - 4 * mRightPadding) / 5
        val layoutParams =
            LinearLayout.LayoutParams(itemWidth, itemWidth)
        val margin = dip2px(10f)
        // Only top and left margins are set, so the 10dp gap sits before the tile.
        layoutParams.setMargins(margin, margin, 0, 0)
        add_pic.layoutParams = layoutParams
    }


    // The item is held by reference, so later typing in the comment box changes this same object.
    fun setPatrolItem(ptItem: PatrolScoreListItem) {
        currentItem = ptItem

        refreshView()
    }


    fun refreshView() {
        template_score_name.text = currentItem?.patrolScoreName

        // hasProblem 0 clears both toggles, 2 highlights the positive one and 1 the negative one.
        // Any other value, or no item, leaves the styling as it was drawn for an earlier item.
        val hasProblem = currentItem?.hasProblem


        when (hasProblem) {
            0 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)

                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))
            }
            2 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_checked)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)

                positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))
            }
            1 -> {
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_checked)

                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#F4533D"))
            }
        }

        // Each button shows only when checkVisibleItem returns true for its value (1, 2, 4 or 8).
        // With no item the result is null, which getVisiblity maps to GONE.
        positive_issue_lay.visibility = getVisiblity(currentItem?.checkVisibleItem(1))
        negative_issue_lay.visibility = getVisiblity(currentItem?.checkVisibleItem(2))
        multi_use_lay.visibility = getVisiblity(currentItem?.checkVisibleItem(4))
        delet_lay.visibility = getVisiblity(currentItem?.checkVisibleItem(8))

        // This must run after the visibility block. Modes 0 and 2 override multi_use_lay to GONE
        // and apply mask 4 to add_pic instead. Mode 1 keeps multi_use_lay under mask 4 and hides
        // add_pic. Other modes leave the icon and text as they were.
        when (currentItem?.displayMode) {
            0 -> {
                multi_use_icon.setImageResource(R.mipmap.patrol_capture)
                multi_use_txt.setText(R.string.capture)
                multi_use_lay.visibility = View.GONE
                add_pic.visibility = getVisiblity(currentItem?.checkVisibleItem(4))
            }
            1 -> {
                multi_use_icon.setImageResource(R.mipmap.patrol_delet)
                multi_use_txt.setText(R.string.txt_delete)
                add_pic.visibility = View.GONE
            }
            2 -> {
                multi_use_icon.setImageResource(R.mipmap.patrol_capture)
                multi_use_txt.setText(R.string.take_photo)
                multi_use_lay.visibility = View.GONE
                add_pic.visibility = getVisiblity(currentItem?.checkVisibleItem(4))
            }
        }

        // The elvis keeps the box empty when the item has no comment.
        comments_edit.setText(currentItem?.comments ?: "")

        // currentItem must be set by this point, because the non-null assertion throws otherwise.
        hor_pic_list.setImgData(currentItem!!.captureList)
    }

    // Both false and null give GONE, which also frees the row's layout space, unlike INVISIBLE.
    private fun getVisiblity(show: Boolean?): Int {
        return if (show == true) View.VISIBLE else View.GONE
    }


}
