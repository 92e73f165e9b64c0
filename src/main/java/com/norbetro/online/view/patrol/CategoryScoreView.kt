/*
 * Shows one scoring category as a row with the template name on the left and its score on the
 * right. It keeps the bound TemplatePatrolScoreModel so refreshView can recompute and redraw after
 * the model changes. setData asks the model to refresh its score before reading it. A negative
 * score gets one color and zero or above gets another. Construction applies optional styled text,
 * a white background and 10dp side padding.
 */
package com.norbetro.online.view.patrol

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.norbetro.online.R
import com.norbetro.online.model.patrol.TemplatePatrolScoreModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.adapterInflate
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.rightPadding

/**
 * 评分模版下分类
 */
class CategoryScoreView : LinearLayout {

    var scoreModel: TemplatePatrolScoreModel? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(attrs)
    }

    private fun initView(attrs: AttributeSet?) {
        adapterInflate(R.layout.view_lr_text, this, true)

        val ta = context.obtainStyledAttributes(attrs, R.styleable.PreferenceTxt)
        val leftTxt = ta.getString(1)
        // Indices follow PreferenceTxt, and -1 defaults mean unset, so refreshTxt leaves the
        // layout's size or color alone.
        val leftTxtSize = ta.getDimension(3, -1f)
        val leftTxtColor = ta.getColor(2, -1)
        val rightTxt = ta.getString(5)
        val rightTxtSize = ta.getDimension(7, -1f)
        val rightTxtColor = ta.getColor(6, -1)
        ta.recycle()

        refreshTxt(findViewById<TextView>(R.id.left_txt), leftTxt, leftTxtSize, leftTxtColor)
        refreshTxt(findViewById<TextView>(R.id.right_txt), rightTxt, rightTxtSize, rightTxtColor)

        // Background and padding are set after the styled text, so they apply whatever the XML
        // attributes contain.
        findViewById<LinearLayout>(R.id.lr_content).setBackgroundColor(ContextCompat.getColor(context, R.color.white))
        findViewById<LinearLayout>(R.id.lr_content).leftPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
        findViewById<LinearLayout>(R.id.lr_content).rightPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
    }

    fun setData(scoreModel: TemplatePatrolScoreModel?) {
        this.scoreModel = scoreModel
        scoreModel?.also {
            // refreshScore runs first so currentScore reflects the model's latest state before it
            // is formatted.
            it.refreshScore()
            val currentScore = it.currentScore
            val formatter = FormatUtils.getNumberFormatter(1)

            // String interpolation turns a null template or name into the text null instead of an
            // empty label.
            findViewById<TextView>(R.id.left_txt).text = "${it.currentTemplate?.name}".trim()
            findViewById<TextView>(R.id.right_txt).text = context.resources.getString(R.string.fm_score, formatter.format(currentScore))

            // Zero counts as non-negative and takes the second color; only scores below zero take
            // the first.
            if (currentScore < 0) {
                findViewById<TextView>(R.id.right_txt).setTextColor(ContextCompat.getColor(context, R.color.color_F4533D))
            } else {
                findViewById<TextView>(R.id.right_txt).setTextColor(ContextCompat.getColor(context, R.color.txt_color_2E89FA))
            }
        }
    }

    fun refreshView() {
        // Rebinds the stored model so a recomputed score shows. A null model leaves the text
        // unchanged.
        setData(scoreModel)
    }

    private fun refreshTxt(txtView: TextView, content: String?, size: Float, color: Int) {
        txtView.text = content
        // Size is in pixels, as returned by getDimension, so it is applied with COMPLEX_UNIT_PX to
        // avoid scaling twice.
        if (size > 0) {
            txtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
        }
        if (color != -1) {
            txtView.setTextColor(color)
        }
    }

    fun setLeftText(content: String?) {
        refreshTxt(findViewById<TextView>(R.id.left_txt), content, -1f, -1)
    }

    fun setRightText(content: String?) {
        refreshTxt(findViewById<TextView>(R.id.right_txt), content, -1f, -1)
    }
}
