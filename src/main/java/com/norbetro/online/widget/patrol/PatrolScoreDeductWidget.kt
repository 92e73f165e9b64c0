/*
 * A three-choice scoring row for one patrol checklist item: tapping positive, negative or
 * deficiency writes a hasProblem code and a realScore into the bound PatrolScoreListItem, redraws,
 * posts a ScoreChangeEvent on the default EventBus and asks the parent PatrolScoreItemV2 to
 * refresh its title. setScoreItem binds the item and decides whether the deficiency option is
 * shown, while refreshView turns the item's code into the checked styling and the deduction label.
 * The item is changed in place, so whoever holds the same object sees the new score.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.FormatUtils

import kotlinx.android.synthetic.main.patrol_score_deduct_widget.view.*

import org.greenrobot.eventbus.EventBus

class PatrolScoreDeductWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Null until setScoreItem runs; taps then change no data but still redraw, post the event and
     * notify the parent.
     */
    var currentItem: PatrolScoreListItem? = null
    /**
     * Only an explicit true changes anything: it hides the deduction label for code 1 while the
     * deficiency option is visible.
     */
    var editMode: Boolean? = false
    /**
     * Set through setParentView; each tap calls its refreshTitleView after the event is posted.
     */
    var scoreItem: PatrolScoreItemV2? = null

    /**
     * Inflating into this must come first, because the synthetic view fields are looked up among
     * this view's children; the first refreshView has no item and draws every option unchecked.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.patrol_score_deduct_widget, this)

        initListener()
        refreshView()
    }

    private fun initListener() {
        // Positive is code 2 and keeps the full score, e.g. totalScore 5 gives realScore 5, or 0
        // when totalScore is null.
        positive_issue_lay.setOnClickListener {
            currentItem?.hasProblem = 2
            currentItem?.realScore = currentItem?.totalScore ?: 0f
            refreshView()
            EventBus.getDefault().post(ScoreChangeEvent())
            scoreItem?.refreshTitleView()
        }
        // Negative is code 1 and scores zero.
        negative_issue_lay.setOnClickListener {
            currentItem?.hasProblem = 1
            currentItem?.realScore = 0f
            refreshView()
            EventBus.getDefault().post(ScoreChangeEvent())
            scoreItem?.refreshTitleView()
        }

        // Deficiency is code 3 and also scores zero; it differs from negative only in its code and
        // styling.
        deficiency_issue_lay.setOnClickListener {
            currentItem?.hasProblem = 3
            currentItem?.realScore = 0f
            refreshView()
            EventBus.getDefault().post(ScoreChangeEvent())
            scoreItem?.refreshTitleView()
        }
    }

    fun setParentView(scoreItem: PatrolScoreItemV2) {
        this.scoreItem = scoreItem
    }

    /**
     * 包含“欠缺”选项时，editMode true为编辑
     */
    fun setScoreItem(item: PatrolScoreListItem, deficiencyEnabled: Boolean? = true, editMode: Boolean? = false) {
        this.currentItem = item
        this.editMode = editMode
        // Only false hides the option, so null and true both show it; this is set before
        // refreshView because that method reads this visibility.
        deficiency_issue_lay.visibility = if (deficiencyEnabled == false) View.GONE else View.VISIBLE
        refreshView()
    }

    fun refreshView() {
        // Built on every redraw but used only by the code 1 branch.
        var formatter = FormatUtils.getNumberFormatter(1)
        // Every branch styles all three options, so nothing from the previous state survives a
        // redraw.
        when(currentItem?.hasProblem) {
            1 -> {
                // The label is hidden only when the deficiency option is visible and editMode is
                // true; in every other case it is shown.
                if (deficiency_issue_lay.visibility == View.VISIBLE) {
                    if (editMode == true) score_tv.visibility = View.GONE
                    else score_tv.visibility = View.VISIBLE
                } else score_tv.visibility = View.VISIBLE
                // The total, not realScore, is shown as a deduction: "-" plus the formatted
                // totalScore is put into the score string, e.g. a total of 5 shows the formatted 5
                // after a minus sign.
                score_tv.text = String.format(context.getString(R.string.score), "-"+formatter.format(currentItem?.totalScore ?: 0f))
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_negative)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_checked)

                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#F4533D"))

                deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                deficiency_issue_icon.setImageResource(R.mipmap.deficiency_uncheck)
                deficiency_issue_txt.setTextColor(Color.parseColor("#646464"))
            }
            2 -> {
                score_tv.visibility = View.GONE
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_positive)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_checked)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)

                positive_issue_txt.setTextColor(Color.parseColor("#2E89FA"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))

                deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                deficiency_issue_icon.setImageResource(R.mipmap.deficiency_uncheck)
                deficiency_issue_txt.setTextColor(Color.parseColor("#646464"))
            }

            3 -> {
                score_tv.visibility = View.GONE
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)

                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))

                deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_deficiency)
                deficiency_issue_icon.setImageResource(R.mipmap.deficiency_checked)
                deficiency_issue_txt.setTextColor(ContextCompat.getColor(context, R.color.color_FF9F07))
            }
            else -> {
                score_tv.visibility = View.GONE
                positive_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                negative_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)

                positive_issue_icon.setImageResource(R.mipmap.positive_issue_uncheck)
                negative_issue_icon.setImageResource(R.mipmap.negative_issue_uncheck)

                positive_issue_txt.setTextColor(Color.parseColor("#646464"))
                negative_issue_txt.setTextColor(Color.parseColor("#646464"))

                deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
                deficiency_issue_icon.setImageResource(R.mipmap.deficiency_uncheck)
                deficiency_issue_txt.setTextColor(Color.parseColor("#646464"))
            }
        }
    }
}
