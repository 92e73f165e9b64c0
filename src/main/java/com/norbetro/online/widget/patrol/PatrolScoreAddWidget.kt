/*
 * Edits one score entry as a LinearLayout. Text typed into score_add_et is parsed into the bound
 * PatrolScoreListItem's realScore, a ScoreChangeEvent is posted on the default EventBus, and the
 * parent PatrolScoreItemV2 is asked to refresh its title. Tapping the deficiency area toggles
 * hasProblem between 3 and other values, disabling or enabling the input and restyling the area.
 * setScoreItem binds an item, restores its deficiency state, limits input to totalScore and
 * backfills the text. negativeMode and allowExceedLimit are read only inside setScoreItem, so they
 * must be set before binding.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.event.ScoreChangeEvent
import com.norbetro.online.model.PatrolScoreListItem
import com.norbetro.online.util.EditTextInputFilter
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.setGone

import java.text.NumberFormat

import kotlinx.android.synthetic.main.patrol_score_add_widget.view.*

import org.greenrobot.eventbus.EventBus

class PatrolScoreAddWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Parent row whose title is refreshed after each edit or toggle; stays null until
     * setParentView is called.
     */
    var scoreItem: PatrolScoreItemV2? = null
    var currentItem: PatrolScoreListItem? = null
    /**
     * When true at bind time, setScoreItem hides total_score_tv; nothing here shows it again.
     */
    var negativeMode: Boolean = false
    var allowExceedLimit: Boolean = false // 是否可超过满分

    init {
        LayoutInflater.from(context).inflate(R.layout.patrol_score_add_widget, this)

        initListener()
    }

    /**
     * 设置是否展示实时减分状态
     */
    fun setNegativeScore(negative: Boolean) {
        negativeMode = negative
        if (negative) {
            tv_negative.visibility = View.VISIBLE
        } else {
            tv_negative.visibility = View.GONE
        }
    }

    /**
     * 设置是否展示癖好分
     */
    fun setScoreHabit(isDeduct: Boolean) {
        tv_score_habit.setGone(isDeduct)
    }

    /**
     * Assigned in init through initListener, so it exists before setScoreItem removes or adds it.
     */
    private lateinit var editTextWatcher: TextWatcher

    private fun initListener() {
        editTextWatcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    // Text that is not a number throws here; the trace is printed and realScore
                    // keeps its previous value, unless the text is empty.
                    val realScore = s.toString().toFloat()
                    currentItem?.realScore = realScore
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // -10086F marks an empty (not yet entered) score
                if (TextUtils.isEmpty(s.toString())) {
                    currentItem?.realScore = -10086F
                }
                // Posted on every text change, including ones whose parse failed.
                EventBus.getDefault().post(ScoreChangeEvent())
                scoreItem?.refreshTitleView()
            }

            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
        deficiency_issue_lay.setOnClickListener {
            // Only 3 counts as checked; any other value, such as 0, becomes 3 on tap. With no item
            // bound the else branch still disables the input and shows the checked style.
            if (currentItem?.hasProblem == 3) {
                currentItem?.hasProblem = 0
                score_add_et.isEnabled = true
                uncheckDeficiency()

                EventBus.getDefault().post(ScoreChangeEvent())
            } else {
                currentItem?.hasProblem = 3
                // Disabling leaves the current text and realScore unchanged.
                score_add_et.isEnabled = false
                checkDeficiency()

                EventBus.getDefault().post(ScoreChangeEvent())
            }

            scoreItem?.refreshTitleView()
        }
    }

    private fun checkDeficiency() {
        deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_deficiency)
        deficiency_issue_icon.setImageResource(R.mipmap.deficiency_checked)
        deficiency_issue_txt.setTextColor(
            ContextCompat.getColor(
                context,
                R.color.color_FF9F07
            )
        )
    }

    private fun uncheckDeficiency() {
        deficiency_issue_lay.setBackgroundResource(R.drawable.rectangle_patrol_issue_common)
        deficiency_issue_icon.setImageResource(R.mipmap.deficiency_uncheck)
        deficiency_issue_txt.setTextColor(Color.parseColor("#646464"))
    }

    fun refreshView() {

    }

    fun setParentView(scoreItem: PatrolScoreItemV2) {
        this.scoreItem = scoreItem
    }

    /**
     * Only an explicit false hides the deficiency area; null behaves like true.
     */
    fun setScoreItem(item: PatrolScoreListItem, deficiencyEnabled: Boolean? = true) {
        val formatDecimal: NumberFormat = FormatUtils.getNumberFormatter(1)
        this.currentItem = item
        deficiency_issue_lay.visibility = if (deficiencyEnabled == false) View.GONE else View.VISIBLE

        // 缺陷
        if (currentItem?.hasProblem == 3) {
            score_add_et.isEnabled = false
            checkDeficiency()
        } else {
            score_add_et.isEnabled = true
            uncheckDeficiency()
        }

        // No total gives 0, which skips the input cap and shows a total of 0.
        var totalPoint = currentItem?.totalScore ?: 0F

        // 设置最大可加分上限
        if (!allowExceedLimit) {
            // For example, a totalScore of 10 installs EditTextInputFilter(0F, 10F). A total of 0
            // or less installs nothing and leaves any filters set by an earlier bind in place.
            if (totalPoint > 0) {
                score_add_et.filters =
                    arrayOf<InputFilter>(EditTextInputFilter(0F, totalPoint))
            }
        }

        score_add_et.removeTextChangedListener(editTextWatcher)
        // 回填分数
        currentItem?.let {
            // A realScore of, say, 7.5 is written back through the same formatter used for the
            // total.
            if (it.realScore != -10086F) {
                score_add_et.setText(formatDecimal.format(it.realScore))
            } else {
                score_add_et.setText("")
            }
        }

        val format: String =
            context.getString(R.string.str_points_and_total)
        // The formatted total is inserted into the str_points_and_total template.
        val text = String.format(format, formatDecimal.format(totalPoint))
        total_score_tv.text = text

        if (negativeMode) {
            total_score_tv.visibility = View.GONE
        }

        // The watcher was removed before the backfill above, so repeated setScoreItem calls do not
        // stack watchers. Attaching after that setText means the backfill posts no event and does
        // not overwrite realScore.
        score_add_et.addTextChangedListener(editTextWatcher)
    }
}
