/*
 * Fetches the liable-person score ranking off the main thread and rebuilds the rank layout, either
 * as numbered rows or as an empty-state view when the response has no content.
 */
package com.norbetro.online.fragment.patrolstatistics

import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.util.FormatUtils
import com.norbetro.online.widget.NoContentLoadView
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsProblemItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Loads the liable-person score ranking list. */
internal class LiablePersonLoader(private val fragment: PatrolResultStatisticsFragment) {
  suspend fun load() {
    val resp = withContext(Dispatchers.IO) {
      fragment.statApi.getPatrolStatLiablePerson(fragment.mainIndicatorsParams, 0, 5)
    }
    // A failed or null response leaves the existing rows in place.
    if (resp?.isSucceed() == true) {
      val numberFormat = FormatUtils.getNumberFormatter(1)
      fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).removeAllViews()
      if (resp.data?.content.isNullOrEmpty()) {
        fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).removeAllViews()
        fragment.importanceChartView = null
        fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).addView(NoContentLoadView(fragment.requireContext()).apply { this.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT); initNocentView() })
      } else {
        resp.data?.content?.let {
          val layoutParams = fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).layoutParams
          // Height is switched to wrap content so the layout grows with the added rows; the empty
          // branch keeps the current height.
          layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
          fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).layoutParams = layoutParams
          for (i in 0 until it.size) {
            // The break fires only past index 5, so up to six rows are shown, numbered from 1.
            if (i > 5) break
            val item = it[i]
            val problemItem = PatrolStatisticsProblemItem(fragment.requireContext())
            // A missing name shows as "--" and a missing average as 0.0, passed through the
            // formatter built with 1.
            problemItem.show("${i + 1}", item.liablePersonName ?: "--", numberFormat.format(item.avgScore ?: 0.0), true)
            fragment.requireView().findViewById<LinearLayout>(R.id.person_liable_rank_layout).addView(problemItem)
          }
        }
      }
    }
  }
}
