/*
 * Fetches score details for the current report on an IO thread and caches them in the activity.
 * Unless loadType is 8, it also shows the report score and the summed full score.
 */
package com.norbetro.online.activity.video

import android.widget.TextView

import com.norbetro.online.R
import com.norbetro.online.retrofit.api.PatrolReportApi

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun VideoPlayActivityV4.refreshTemplateScoreTask() {

    // Only the network call runs off the main thread. The state and view updates below run on the
    // caller's context.
    val resp = withContext(Dispatchers.IO) {
        PatrolReportApi.getPatrolScoreDetails(buildCalcReport())
    }
    if (null != resp && resp.isSucceed) {
        resp.data?.also {
            scoreDetailsModel = it
            scoreDetailsMap.clear()
            // Null values are stored as a formatted 0. The map is cleared first, so keys missing
            // from the new response do not linger.
            it.calculatedItemScore?.forEach { k, v ->
                scoreDetailsMap[k] = formatter.format(v ?: 0f)
            }

            if (loadType != 8) {
                totalScore = 0f
                for (item in patrolScoreList) {
                    totalScore += item.totalScore
                }
                reportScore = if (it.totalScore != "NaN") {
                    it.totalScore?.toFloat() ?: 0f
                } else {
                    0f
                }
                findViewById<TextView>(R.id.current_score).text = String.format(
                    getString(R.string.score),
                    formatter.format(reportScore)
                )
                findViewById<TextView>(R.id.full_score_txt).text = String.format(
                    getString(R.string.total_score),
                    formatter.format(totalScore)
                )
            }
        }
    }
}
