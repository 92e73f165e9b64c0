/*
 * Shows a patrol score summary in three plain lists: the overall totals, per-node item scores, and
 * per-template scores. setData is the entry point; it formats the three totals, flattens the
 * template tree into a display list with getShowTemplateNodeList, and gives each list to its own
 * PlainAdapter inner class. The adapters are inner classes so they can share the outer view's
 * formatter fields. Root non-item nodes leave the flattening with a patrolScore of -1 unless they
 * have item children, and ScoreItemsAdapter draws such -1 rows as plain titles.
 */
package com.norbetro.online.view.patrol

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.deepClone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.view.PlainListView

import java.text.NumberFormat
import java.util.LinkedList

import kotlinx.android.synthetic.main.view_scoresummary.view.*
import org.jetbrains.anko.bottomPadding

class ScoreSummaryView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Formats every score value in all three lists.
     */
    val formatter: NumberFormat = FormatUtils.getNumberFormatter(2)
    /**
     * Used only for the score rate percentage in ScoreItemsAdapter.
     */
    val formatter2: NumberFormat = FormatUtils.getCustomNumberFormatter(2, 2)

    init {
        initView()
    }

    private fun initView() {
        // Inflates the layout that holds lv_score_statistics, lv_item_score and lv_template_score,
        // so setData can only work after init has run.
        widgetInflate(R.layout.view_scoresummary)
    }

    /**
     * Replaces the adapters of all three lists on every call, so calling it again redraws
     * everything from the new data.
     */
    fun setData(totalScore: Float, realScore: Float, finalScore: Float,
            templateNodeList: List<PatrolTemplateNode>,
            templateScoreList: List<Pair<String, Float>>) {
        val scoreStatistics = mutableListOf<Pair<String, String>>()
        scoreStatistics.add(resources.getString(R.string.str_total_score) to formatter.format(totalScore))
        scoreStatistics.add(resources.getString(R.string.str_real_score) to formatter.format(realScore))
        scoreStatistics.add(resources.getString(R.string.str_final_score) to formatter.format(finalScore))
        lv_score_statistics.setPlainAdapter(ScoreStatisticsAdapter(context, scoreStatistics))

        val scoreItems = getShowTemplateNodeList(templateNodeList)
        lv_item_score.setPlainAdapter(ScoreItemsAdapter(context, scoreItems))

        lv_template_score.setPlainAdapter(ScoreTemplatesAdapter(context, lv_template_score, templateScoreList))

        refreshView()
    }

    private fun getShowTemplateNodeList(templateNodeList: List<PatrolTemplateNode>): ArrayList<PatrolTemplateNode> {
        val stack = LinkedList<PatrolTemplateNode>()
        val copyList = ArrayList<PatrolTemplateNode>();
        // addAll appends in list order and pop takes from the head, so the top-level nodes are
        // visited in their given order; the nodes that get mutated below are the ones returned by
        // deepClone.
        stack.addAll(templateNodeList.deepClone())
        while (!stack.isEmpty()) {
            val node = stack.pop()
            //如果是根节点并且不是避免节点，则直接添加到返回列表
            if (TextUtils.isEmpty(node.parentId) && node.context?.isItem != true) {
                // Marks the root as a title row for ScoreItemsAdapter; if the root also has item
                // children, this value is overwritten by their sum below.
                node.context?.patrolScore = -1f
                copyList.add(node)
            }
            var isChildItem = false
            var score = 0f
            var patrolScore = 0f
            val children = node.children
            // Children are pushed in reverse so the first child ends up on top of the stack, which
            // keeps the output in depth-first, top-to-bottom order with each parent before its
            // descendants.
            children?.reversed()?.forEach {
                // item children are summed into their parent, other children are visited later
                if (it.context?.isItem == true) {
                    // NOT_APPLY items still make the parent a summary row but add nothing to
                    // either sum; e.g. items scored 5/4, 3/3 and a NOT_APPLY 2/0 give score 8 and
                    // patrolScore 7.
                    if (it.context?.reportRectifyResult != "NOT_APPLY") {
                        patrolScore += it.context?.patrolScore ?: 0f
                        score += it.context?.score?.toFloat() ?: 0f
                    }
                    isChildItem = true
                } else {
                    stack.push(it)
                }
            }
            if (isChildItem) {
                // A sum that is zero or negative is stored as 0.0, which makes the adapter show
                // "--" for the rate.
                node.context?.score = if (score > 0) score.toDouble() else 0.0
                node.context?.patrolScore = patrolScore
                // A root is never added here because it was already added as a title row. A
                // non-root node that has no item children is never added at all.
                if (!TextUtils.isEmpty(node.parentId)) {
                    copyList.add(node)
                }
            }
        }
        return copyList
    }

    private fun refreshView() {
    }

    inner class ScoreStatisticsAdapter constructor(
            var context: Context?,
            var scoreStatistics: List<Pair<String, String>>) : PlainListView.PlainAdapter() {
        override fun getCount(): Int {
            return scoreStatistics.size
        }

        override fun getItem(position: Int): Pair<String, String> {
            return scoreStatistics[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // A new row is inflated on every call and convertView is ignored; inflating with a
            // null parent means the row's root layout params are not applied.
            val view = View.inflate(context, R.layout.view_lr_text, null)
            val lr_content = view.findViewById<ViewGroup>(com.kunteng.eye.R.id.lr_content)
            val left_txt = view.findViewById<TextView>(com.kunteng.eye.R.id.left_txt)
            val right_txt = view.findViewById<TextView>(com.kunteng.eye.R.id.right_txt)

            val scoreStatistic = getItem(position)
            context?.also { context ->
                lr_content.bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                left_txt.setTextColor(ContextCompat.getColor(context, R.color.text_explain_color))
                right_txt.setTextColor(ContextCompat.getColor(context, R.color.black_333333))
            }
            left_txt.text = scoreStatistic?.first
            right_txt.text = scoreStatistic?.second
            return view
        }
    }

    inner class ScoreItemsAdapter constructor(var context: Context?, var scoreItems: List<PatrolTemplateNode>) : PlainListView.PlainAdapter() {
        override fun getCount(): Int {
            return scoreItems.size
        }

        override fun getItem(position: Int): PatrolTemplateNode {
            return scoreItems[position]
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = View.inflate(context, R.layout.view_scoreitemsummary, null)
            val ll_content = view.findViewById<ViewGroup>(R.id.ll_content)
            val left_txt = view.findViewById<TextView>(com.kunteng.eye.R.id.left_txt)
            val tv_total_score = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_total_score)
            val tv_real_score = view.findViewById<TextView>(com.kunteng.eye.R.id.tv_real_score)
            val tv_score_rate = view.findViewById<TextView>(R.id.tv_score_rate)
            val lay_score_item_summary = view.findViewById<View>(R.id.lay_score_item_summary)

            val scoreItem = getItem(position)
            context?.also { context ->
                ll_content.bottomPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, context.resources.displayMetrics).toInt()
                tv_total_score.setTextColor(ContextCompat.getColor(context, R.color.text_explain_color))
                tv_real_score.setTextColor(ContextCompat.getColor(context, R.color.text_explain_color))
                tv_score_rate.setTextColor(ContextCompat.getColor(context, R.color.text_explain_color))
            }
            left_txt.text = scoreItem?.context?.name
            // This matches only roots still carrying the -1 from getShowTemplateNodeList, so they
            // show just the name in the darker colour with the score block hidden.
            if (TextUtils.isEmpty(scoreItem?.parentId) && (scoreItem?.context?.patrolScore ?: 0f) < 0) {
                lay_score_item_summary.visibility = View.GONE
                context?.also { left_txt.setTextColor(ContextCompat.getColor(it, R.color.black_333333)) }
            } else {
                val totalScore = scoreItem?.context?.score?.toFloat() ?: 0f
                var realScore = scoreItem?.context?.patrolScore ?: 0f
                var scoreRate = 100f
                if (totalScore > 0) {
                    // Earned points as a percentage of possible points, e.g. patrolScore 7 of
                    // score 8 gives 87.5.
                    scoreRate = realScore * 100 / totalScore
                }
                context?.also { left_txt.setTextColor(ContextCompat.getColor(it, R.color.text_explain_color)) }
                // The prefixes label the possible and the actual score.
                tv_total_score.text = "可(${formatter.format(totalScore)})"
                tv_real_score.text = "实(${formatter.format(realScore)})"
                // With no possible points the rate would divide by zero, so a dash is shown
                // instead.
                tv_score_rate.text = if (totalScore > 0) "${formatter2.format(scoreRate)}%" else "--"
            }
            return view
        }
    }

    inner class ScoreTemplatesAdapter constructor(var context: Context?,
            var root: ViewGroup,
            var templateScoreList: List<Pair<String, Float>>
    ) : PlainListView.PlainAdapter() {
        override fun getCount(): Int {
            return templateScoreList.size
        }

        override fun getItem(position: Int): Pair<String, Float> {
            return templateScoreList.get(position)
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Inflating against root without attaching lets the row take layout params from the
            // list, unlike the other two adapters.
            val view = LayoutInflater.from(context).inflate(R.layout.view_lr_text, root, false)
            val left_txt = view.findViewById<TextView>(com.kunteng.eye.R.id.left_txt)
            val right_txt = view.findViewById<TextView>(com.kunteng.eye.R.id.right_txt)

            val scoreStatistic = getItem(position)
            context?.also { context ->
                left_txt.setTextColor(ContextCompat.getColor(context, R.color.text_explain_color))
                right_txt.setTextColor(ContextCompat.getColor(context, R.color.black_333333))
            }
            left_txt.text = scoreStatistic?.first ?: ""
            // Template scores are formatted here from the raw Float, whereas the statistics rows
            // arrive as strings that were already formatted in setData.
            right_txt.text = formatter.format(scoreStatistic?.second)
            return view
        }
    }

}
