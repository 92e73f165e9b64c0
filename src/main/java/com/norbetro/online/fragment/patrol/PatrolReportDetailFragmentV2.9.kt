package com.norbetro.online.fragment.patrol

import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.model.patrol.PatrolScoreItemModel
import com.norbetro.online.model.patrol.ReportHelper
import com.norbetro.online.retrofit.model.patrolreportupload.MappinItem
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.AutoWrapLayout

class PatrolReportDetailFragmentV2 : BaseFragment() {
    private var mShopReportModel: PatrolReportUploadModel? = null
    private var totalScore: Float = 0.toFloat()
    private var finalScore: Float = 0.toFloat()

    private var scoreDetailItemList: ArrayList<PatrolScoreItemModel> = ArrayList()

    private var picMappingMap: HashMap<String, ArrayList<MappinItem>> = HashMap()

    /**
     * Rebuilds the itemId-to-items grouping from scratch, so calling it again does not duplicate
     * entries.
     */
    private fun preparePicData() {
        picMappingMap.clear()
        val mappingList = mShopReportModel?.detail?.mapping?.let {
            it
        } ?: emptyList()
        for (item in mappingList) {
            // Items without a key are never grouped.
            item.key ?: continue
            if (picMappingMap.containsKey(item.itemId).not()) {
                picMappingMap[item.itemId ?: ""] = ArrayList()
            }
            picMappingMap[item.itemId ?: ""]?.add(item)
        }
        val detailregulationmappingList = mShopReportModel?.detail?.detailRegulationMapping?.let {
            it
        } ?: emptyList()
        // Regulation mappings are added after the plain mappings, so within one itemId's list the
        // plain items come first.
        for (item in detailregulationmappingList) {
            item.key ?: continue
            if (picMappingMap.containsKey(item.itemId).not()) {
                picMappingMap[item.itemId ?: ""] = ArrayList()
            }
            picMappingMap[item.itemId ?: ""]?.add(item)
        }
        //添加定制报告相关的的map
        if (mShopReportModel?.customizedReport == true) {
            val mappingList = mShopReportModel?.customizedDetail?.mapping?.let {
                it
            } ?: emptyList()
            for (item in mappingList) {
                item.key ?: continue
                if (picMappingMap.containsKey(item.itemId).not()) {
                    picMappingMap[item.itemId ?: ""] = ArrayList()
                }
                picMappingMap[item.itemId ?: ""]?.add(item)
            }
        }
    }

    private var hasProblemItemCount: Int = 0
    private var notApplyItemCount: Int = 0
    private var noProblemItemCount: Int = 0

    private fun refreshHeadSummary(): Unit {
        // Binds a non-null local so the rest of the method can read the model without safe calls.
        // With no model, nothing on screen changes.
        val mShopReportModel = mShopReportModel ?: return
        val format = FormatUtils.getNumberFormatter(1)
        val totalCount = scoreDetailItemList.size
        // Customized reports show the computed finalScore. Others show the server score, or 0 when
        // it is absent.
        val scoreText = if (mShopReportModel?.customizedReport == true) {
            format?.format(finalScore)
        }else{
            format?.format(mShopReportModel?.score?:0.0f)
        }
        val realScore =
            "${getString(R.string.score_)}${String.format(getString(R.string.score), scoreText)}"
        requireView().findViewById<TextView>(R.id.tv_real_score).text = realScore
        val totalScore =
            "(${getString(R.string.patrol_total_score)}${
                String.format(getString(R.string.score), format?.format(totalScore))
            })"
        requireView().findViewById<TextView>(R.id.tv_total_score).text = totalScore
        val totalItem =
            "${getString(R.string.str_score_count)}${
                String.format(getString(R.string.fmt_score_count), format?.format(totalCount))
            }"
        requireView().findViewById<TextView>(R.id.tv_item_count).text = totalItem
        // Any markStrategy other than SCORE or DEDUCTION leaves the summary layout's visibility
        // and count texts untouched.
        when (mShopReportModel.markStrategy) {
            "SCORE" -> {
                requireView().findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility =
                    View.VISIBLE
                val hasProblemText = "${getString(
                    R.string.str_not_pass
                )}:${String.format(getString(R.string.fmt_score_count), format?.format(hasProblemItemCount))}"
                val noProblemText = "${getString(
                    R.string.str_pass
                )}:${String.format(getString(R.string.fmt_score_count), format?.format(noProblemItemCount))}"
                val notApplyText = getString(R.string.str_not_apply_count) +
                        String.format(getString(R.string.fmt_score_count), format?.format(notApplyItemCount))
                requireView().findViewById<TextView>(R.id.tv_count_hasproblem).text = hasProblemText
                requireView().findViewById<TextView>(R.id.tv_count_noproblem).text = noProblemText
                requireView().findViewById<TextView>(R.id.tv_count_notapply).text = notApplyText
            }
            "DEDUCTION" -> {
                requireView().findViewById<AutoWrapLayout>(R.id.deduct_summary_lay).visibility =
                    View.VISIBLE
                val hasProblemText = getString(
                    R.string.str_has_problem_count
                ) +
                        String.format(getString(R.string.fmt_score_count), format?.format(hasProblemItemCount))
                val noProblemText = getString(
                    R.string.str_no_problem_count
                ) +
                        String.format(getString(R.string.fmt_score_count), format?.format(noProblemItemCount))
                val notApplyText = getString(R.string.str_not_apply_count) +
                        String.format(getString(R.string.fmt_score_count), format?.format(notApplyItemCount))
                requireView().findViewById<TextView>(R.id.tv_count_hasproblem).text = hasProblemText
                requireView().findViewById<TextView>(R.id.tv_count_noproblem).text = noProblemText
                requireView().findViewById<TextView>(R.id.tv_count_notapply).text = notApplyText
            }
        }
        requireView().findViewById<TextView>(R.id.tv_calc_rule).setGone(
            mShopReportModel.detail?.calculateRule?.isNotEmpty() == true
        )
        //显示计算规则
        mShopReportModel.detail?.calculateRule?.takeIf {
            it.isNotEmpty()
        }?.let {
            val calcRuleMap = ReportHelper.getCalcRuleStrMap(requireContext());
            val stringBuilder = StringBuilder()
            // Tokens found in the helper's map are replaced by their text. Unknown tokens are kept
            // as-is but padded with spaces, so an unknown "x" becomes " x ".
            it.forEach { ruleItem ->
                if (calcRuleMap.containsKey(ruleItem)) {
                    stringBuilder.append(calcRuleMap[ruleItem])
                }else{
                    stringBuilder.append(" $ruleItem ")
                }
            }
            "${getString(R.string.str_score_calc_formula)} $stringBuilder".let { formula ->
                requireView().findViewById<TextView>(R.id.tv_calc_rule).text = formula
            }
        }
    }

}
