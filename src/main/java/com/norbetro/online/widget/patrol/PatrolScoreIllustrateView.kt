/*
 * A popup window that lists score breakdown rows as label/value pairs and shows the formula behind
 * a final score. Construction builds a map from score-type names to localized titles, then
 * inflates the layout and binds its views. A caller then fills the popup through either setData or
 * setScoreDetails. setData shows a fixed template calculation, and setScoreDetails builds rows and
 * the formula from a details model plus a list of rule tokens. Both clear the shared row list and
 * attach a fresh RecAdapter to it, and showAsDropUp then sizes and shows the window.
 */
package com.norbetro.online.widget.patrol

import android.content.Context
import android.content.res.ColorStateList
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.PatrolTemplateNode
import com.norbetro.online.retrofit.model.patrolreportupload.CalcScoreType
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolScoreDetailsModel
import com.norbetro.online.util.FormatUtils
import org.jetbrains.anko.textColor
import java.text.NumberFormat

/**
 * Width fills the parent and height wraps content until showAsDropUp replaces the height with the
 * anchor's top coordinate.
 */
class PatrolScoreIllustrateView(context: Context) : PopupWindow(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.WRAP_CONTENT
) {
    /**
     * Kept as a property because initData, initView, both setters and the inner adapter all read
     * it.
     */
    var context: Context = context
    /**
     * Shared row list of label/value pairs; each setter clears and refills it, and the new
     * RecAdapter is built on this same list.
     */
    private val scoreDetailList = ArrayList<Pair<String, String>>()
    private var emptyView: View? = null
    private lateinit var scoreDetailsRv: RecyclerView
    private lateinit var adapter: RecAdapter
    private var totalScoreTv: TextView? = null
    private var noProblemLabelTv: TextView? = null
    private var noProblemScoreTv: TextView? = null
    private var notApplyScoreTv: TextView? = null
    private var customizedScoreLay: ViewGroup? = null
    private var customizedScoreTv: TextView? = null
    private var closeBtn: ImageView? = null
    private var finalScoreTv: TextView? = null
    private var formulaTv: TextView? = null
    /**
     * Keys are CalcScoreType names and values are localized titles; it translates rule tokens into
     * titles and decides which rows keep their normal colour.
     */
    private lateinit var scoreTitleMap: Map<String, String>
    private lateinit var deductTitleMap: Map<String, String>

    /**
     * The title map must exist before any row binds, and the content view must be inflated before
     * either setter runs, since the lateinit RecyclerView is set only in initView.
     */
    init {
        //设置contentView
        this.initData()
        this.initView()
    }

    private fun initData() {
        // Only these eight types get titles; any other key from the model is shown as "--" and
        // drawn red by the adapter.
        scoreTitleMap = mapOf<String, String>(
                CalcScoreType.TOTAL_SCORE.name to context.getString(R.string.str_report_final_score),
                CalcScoreType.TOTAL_GET_SCORE.name to context.getString(R.string.str_normal_total_score),
                CalcScoreType.TOTAL_DEDUCTION_SCORE.name to context.getString(R.string.str_total_deduct_score),
                CalcScoreType.INAPPLICABLE_ITEM_SCORE.name to context.getString(R.string.str_not_apply_total_score),
                CalcScoreType.RP_SCORE.name to context.getString(R.string.str_liable_person_total_score),
                CalcScoreType.RP_DEDUCTION_SCORE.name to context.getString(R.string.str_liable_person_deduct_score),
                CalcScoreType.ITEM_COUNT.name to context.getString(R.string.str_total_score_item_count),
                CalcScoreType.RESPONSIBLE_PERSONS.name to context.getString(R.string.str_responsible_persons_count)
                )
    }

    private fun initView() {
        isFocusable = true//二、设置PopupWindow的获焦
        this.contentView = View.inflate(context, R.layout.view_patrolscoreillustrate, null)
        // The close button and the empty area both dismiss the popup.
        closeBtn = contentView.findViewById(com.kunteng.eye.R.id.btn_close)
        finalScoreTv = contentView.findViewById(R.id.tv_score_formula)
        formulaTv = contentView.findViewById(R.id.tv_formula_details)
        emptyView = contentView.findViewById(com.kunteng.eye.R.id.empty_view)
        closeBtn?.setOnClickListener {
            dismiss()
        }
        emptyView?.setOnClickListener {
            dismiss()
        }
        scoreDetailsRv = contentView.findViewById<View>(R.id.rv_score_details) as RecyclerView
    }

    /**
     * Fills the popup with four fixed rows, or three when customizedConfig is false, plus a
     * computed score and its formula text.
     */
    fun setData(totalScore: Float, noProblemScore: Float, notApplyScore: Float, customizedScore: Float, customizedConfig: Boolean, markStrategy: String) {
        // Two fraction digits here, against one in setScoreDetails.
        val nf: NumberFormat = FormatUtils.getNumberFormatter(2)
        val totalScoreStr = nf.format(totalScore)
        val noProblemScoreStr = nf.format(noProblemScore)
        val notApplyScoreStr = nf.format(notApplyScore)
        val customizedScoreStr = nf.format(customizedScore)
        // Scales the no-problem score to the applicable part of the total. With noProblem 40,
        // total 100 and notApply 20, this is 40/80×100 = 50, or 45 with a customized score of 5.
        val originNoProblemScoreStr = nf.format(((noProblemScore / (totalScore - notApplyScore)) * totalScore).let { if (customizedConfig) it - customizedScore else it })
        // Only the exact strategy "SCORE" selects the qualified-score label.
        val noProblemLabel = if (markStrategy == "SCORE") context.resources.getString(R.string.str_qualified_score) else context.resources.getString(R.string.str_no_problem_score)

        scoreDetailList.clear()

        // Each value gets the txt_garade unit string appended.
        scoreDetailList.add(Pair(context.getString(R.string.str_template_score_total), "$totalScoreStr${context.resources.getString(R.string.txt_garade)}"))
        scoreDetailList.add(Pair("$noProblemLabel" + ":", "$noProblemScoreStr${context.resources.getString(R.string.txt_garade)}"))
        scoreDetailList.add(Pair(context.getString(R.string.str_not_apply_score), "$notApplyScoreStr${context.resources.getString(R.string.txt_garade)}"))
        if (customizedConfig)
            scoreDetailList.add(Pair(context.getString(R.string.str_customized_score), "$customizedScoreStr${context.resources.getString(R.string.txt_garade)}"))

        // A new layout manager and adapter are attached on every call rather than notifying an
        // existing adapter.
        scoreDetailsRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = RecAdapter(scoreDetailList)
        scoreDetailsRv.adapter = adapter
        if (customizedConfig){
            // The displayed text repeats the arithmetic of originNoProblemScoreStr so the visible
            // formula matches its result.
            finalScoreTv?.text = "${noProblemScoreStr}/(${totalScoreStr} - ${notApplyScoreStr}) × ${totalScoreStr} - $customizedScoreStr=${originNoProblemScoreStr}${context.resources.getString(R.string.txt_garade)}"
        }else{
            finalScoreTv?.text = "${noProblemScoreStr}/(${totalScoreStr} - ${notApplyScoreStr}) x ${totalScoreStr}=${originNoProblemScoreStr}${context.resources.getString(R.string.txt_garade)}"
        }
        if (customizedConfig)
            formulaTv?.text = "${noProblemLabel} ${context.resources.getString(R.string.str_formula_customized_score)}"
        else
            formulaTv?.text = "${noProblemLabel} ${context.resources.getString(R.string.str_formula_template_score)}"

    }

    /**
     * A null model returns at once, leaving the rows and texts from any earlier call in place.
     */
    fun setScoreDetails(model: PatrolScoreDetailsModel?, calcRule: List<String>, currentNodeList:List<PatrolTemplateNode>? = null) {
        if (model == null) return
        scoreDetailList.clear()
        val nf: NumberFormat = FormatUtils.getNumberFormatter(1)
        val scoreMap = HashMap<String, String>()
        var finalScore = 0f
        model.calculatedItemScore?.let {
            for (entry in it) {
                // Count-type entries are shown as whole numbers without a unit; toInt truncates
                // toward zero, so 3.7 shows as 3.
                if (entry.key == CalcScoreType.ITEM_COUNT.name || entry.key == CalcScoreType.RESPONSIBLE_PERSONS.name) {
                    scoreMap[entry.key ?: ""] = "${entry.value.toInt()}"
                    scoreDetailList.add(Pair(scoreTitleMap[entry.key ?: ""] ?: "--", "${entry.value.toInt()}"))

                } else {
                    // TOTAL_SCORE seeds the final score, which stays 0 if that entry is absent and
                    // the model's total is not usable.
                    if (entry.key == CalcScoreType.TOTAL_SCORE.name) finalScore = entry.value
                    // A null key is stored under the empty string and gets the "--" title.
                    scoreMap[entry.key ?: ""] = "${nf.format(entry.value)}${context.resources.getString(R.string.txt_garade)}"
                    scoreDetailList.add(Pair(scoreTitleMap[entry.key ?: ""] ?: "--", "${nf.format(entry.value)}${context.resources.getString(R.string.txt_garade)}"))
                }

            }
        }
        val unApplyScoreList = mutableListOf<String>()
        // Every node whose id appears in applyClassificationId adds a zero-score row named after
        // the node, so it is listed among the rows.
        currentNodeList?.forEach {node->
            if (model.applyClassificationId?.contains(node.id) == true){
                unApplyScoreList.add(node.context?.name ?: "")
            }
        }
        unApplyScoreList.forEach {
            scoreDetailList.add(Pair(it, "0${context.resources.getString(R.string.txt_garade)}"))
        }
        // A true applyPatrolReport adds one more zero-score row for the current patrol.
        if (model.applyPatrolReport == true)  scoreDetailList.add(Pair(context.getString(R.string.str_current_patrol), "0${context.resources.getString(R.string.txt_garade)}"))
        val context = context
        scoreDetailsRv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        adapter = RecAdapter(scoreDetailList)
        scoreDetailsRv.adapter = adapter

        val formula = StringBuilder()
        val formulaDict = StringBuilder()

        // Each token that names a mapped score type becomes its formatted value in formula and its
        // title in formulaDict, and every other token, such as an operator, is copied to both with
        // spaces around it. For example, ["TOTAL_GET_SCORE", "-", "TOTAL_DEDUCTION_SCORE"] gives
        // "90<unit> - 10<unit>" when those values are 90 and 10.
        calcRule.forEach {
            if (scoreTitleMap.containsKey(it)) {
                formula.append(scoreMap[it] ?: "--")
                formulaDict.append(scoreTitleMap[it])
            } else {
                formula.append(" " + it + " ")
                formulaDict.append(" " + it + " ")
            }
        }
        // The reported total score replaces the calculated one unless it is missing, not numeric or "NaN"
        if (model.totalScore != "NaN") model.totalScore?.toFloatOrNull()?.let { finalScore = it }
        // Appends "=" and the final score, in the same one-digit format and unit, after the
        // assembled formula.
        val finalStr = StringBuilder(formula).append(" =${nf.format(finalScore)}${context.resources.getString(R.string.txt_garade)}").toString()
        finalScoreTv?.text = finalStr
        formulaTv?.text = StringBuilder(formulaDict).toString()
    }

    /**
     * Limits the popup height to the anchor's top coordinate and places it at the window origin,
     * so it covers the space above that coordinate.
     */
    fun showAsDropUp(anchor: View) {
        height = anchor.top
        showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0)
    }

    /**
     * An inner class, so binding can read scoreTitleMap and the popup's context.
     */
    inner class RecAdapter(data: List<Pair<String, String>>) : BaseQuickAdapter<Pair<String, String>, BaseViewHolder>(R.layout.item_key_value, data) {
        override fun convert(helper: BaseViewHolder?, item: Pair<String, String>?) {
            helper?.getView<TextView>(R.id.tv_key)?.text = item?.first?:""
            helper?.getView<TextView>(R.id.tv_value)?.text = item?.second?:""
            // Restore the layout's own text colour before the red styling below is applied.
            listOf(R.id.tv_key, R.id.tv_value).forEach { id ->
                helper?.getView<TextView>(id)?.let { tv ->
                    if (tv.tag == null) tv.tag = tv.textColors
                    (tv.tag as? ColorStateList)?.let { tv.setTextColor(it) }
                }
            }
            // Rows whose label is not one of the mapped titles are drawn red. These include the
            // zero-score rows, "--" rows and any setData label missing from the map.
            if (scoreTitleMap.containsValue((item?.first)?:"").not()){
                helper?.getView<TextView>(R.id.tv_key)?.textColor = ContextCompat.getColor(context, R.color.red)
                helper?.getView<TextView>(R.id.tv_value)?.textColor = ContextCompat.getColor(context, R.color.red)
            }
        }
    }

}
