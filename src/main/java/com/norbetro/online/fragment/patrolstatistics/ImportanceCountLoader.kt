/*
 * Fetches per-importance item counts off the main thread, then fills the red-condition container
 * with either an empty-state view or a two-ring pie chart. The inner ring has one slice per
 * importance, sized by its item total. The outer ring splits each importance into a passed slice
 * and a failed slice, each labelled with its count and percentage. The chart view is stored on the
 * fragment and reused across loads, and the summed total becomes the chart title.
 */
package com.norbetro.online.fragment.patrolstatistics

import android.view.ViewGroup
import com.norbetro.online.retrofit.model.patrolstatistic.PatrolScoreImportanceModel
import android.widget.FrameLayout
import com.norbetro.online.R
import com.norbetro.online.aachartcore.AAChartConfiger.AAChartView
import com.norbetro.online.aachartcore.AAChartConfiger.AAOptionsConstructor
import com.norbetro.online.aachartcore.AAOptionsModel.AAStyle
import com.norbetro.online.aachartcore.local.AAChartTools
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.widget.NoContentLoadView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the importance-count double layer pie chart. */
internal class ImportanceCountLoader(private val fragment: PatrolResultStatisticsFragment) {
  /**
   * Must run while the fragment's view exists, since requireView and requireContext throw
   * otherwise; only the API call moves to the IO dispatcher.
   */
  suspend fun load() {
    val resp = withContext(Dispatchers.IO) {
      fragment.statApi.getPatrolStatImportanceCount(fragment.mainIndicatorsParams)
    }
    // A failed or null response leaves the previous chart or empty view untouched.
    if (resp?.isSucceed() == true) {
      fragment.requireView().findViewById<FrameLayout>(R.id.red_condition_patrol_lay).removeAllViews()
      val dataArray = arrayListOf<List<Any>>()
      val dataArrayChild = arrayListOf<List<Any>>()
      var sum = 0
      if (resp.data?.isEmpty() == true || resp.data == null) {
        // Dropping the reference means the next non-empty load builds a fresh chart view.
        fragment.importanceChartView = null
        fragment.requireView().findViewById<FrameLayout>(R.id.red_condition_patrol_lay).addView(NoContentLoadView(fragment.requireContext()).apply { this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); initNocentView() })
      } else {
        if (fragment.importanceChartView == null) {
          fragment.importanceChartView = AAChartView(fragment.requireContext())
        }
        // The container was emptied above, so the chart view goes back in on every load.
        fragment.requireView().findViewById<FrameLayout>(R.id.red_condition_patrol_lay).addView(fragment.importanceChartView)
        // Sorting first keeps the inner and outer slices in the same importance order, so each
        // outer pair lines up with its inner slice.
        resp.data?.sortedWith(ImportanceComparator<PatrolScoreImportanceModel>())?.forEach {
          sum += it.itemTotal ?: 0
          val percentageFormatter = FormatUtils.getNumberFormatter(2)
          val importanceStr = fragment.getImportanceStr(it.importance ?: "")
          dataArray.add(arrayListOf(importanceStr, it.itemTotal ?: 0))
          // Percent is count times 100 over itemTotal, e.g. 3 passed of 4 gives 75 before
          // formatting; a null normalItem, problemItem or itemTotal throws here through the
          // not-null assertions.
          dataArrayChild.addAll(arrayOf(
            arrayListOf("$importanceStr-${fragment.getString(R.string.str_pass)} ${it.normalItem ?: 0}${fragment.getString(R.string.to_store_next)} ${percentageFormatter.format(it.normalItem!!.toFloat() * 100 / it.itemTotal!!)}%", it.normalItem
              ?: 0),
            arrayListOf("$importanceStr-${fragment.getString(R.string.str_not_pass)} ${it.problemItem ?: 0}${fragment.getString(R.string.to_store_next)} ${percentageFormatter.format(it.problemItem!! * 100f / it.itemTotal!!)}%", it.problemItem ?: 0)
          ))
        }
        val element = AAChartTools.makeLayerPieElement(dataArray, 100.0f, "55%", false, listOf("#FF7585", "#FED243", "#88CF8E"))

        // The outer element gets six colours against the inner element's three, one colour per
        // pass or fail slice.
        val elementChild = AAChartTools.makeLayerPieElement(dataArrayChild, 150.0f, "65%", true, listOf("#FF455A", "#DB2D41", "#FDC201", "#F29A02", "#5EBE67", "#37A241"))
        val aaOptions = AAOptionsConstructor.configureChartOptions(AAChartTools.doubleLayerPieChart(listOf(element, elementChild), false))
        // Only the Chinese locale shifts the title and shows a vertical legend on the right.
        if (MultiLanguageManager.isChinese(fragment.requireContext())) {
          aaOptions.title.text("${fragment.getString(R.string.total_items)}:$sum").x(30.0f).style(AAStyle().fontSize(dip2px(5.0f)).color("#333333").fontWeight("bold"))
          aaOptions.legend.enabled(true).verticalAlign("middle").layout("vertical").align("right").itemMarginTop(dip2px(4.0f))
        } else {
          aaOptions.title.text("${fragment.getString(R.string.total_items)}:$sum").style(AAStyle().fontSize(dip2px(5.0f)).color("#333333").fontWeight("bold"))
        }
        fragment.importanceChartView?.aa_drawChartWithChartOptions(aaOptions)
      }
    }
  }
}
