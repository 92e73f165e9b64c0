/*
 * Fetches patrol score details on the IO dispatcher and, only when a response exists, succeeded
 * and carries data, stores the model, rebuilds scoreDetailsMap with formatted item scores and
 * shows the current and full scores in the activity's text views.
 */
package com.norbetro.online.activity.newactivity

import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NewSpotShopActivity.refreshTemplateScore() {
    val resp = withContext(Dispatchers.IO) {
        PatrolScoreDetailsFetch(this@refreshTemplateScore).fetch()
    } ?: return
    if (!resp.isSucceed()) return
    val model = resp.data ?: return
    scoreDetailsModel = model
    scoreDetailsMap.clear()
    model.calculatedItemScore?.let { calculated ->
        calculated.forEach { (key, value) ->
            scoreDetailsMap[key] = formatter.format(value)
        }
    }
    // A totalScore of "NaN" or null is shown as 0, while a value such as "85.5" becomes 85.5f
    // before formatting.
    reportScore = if (model.totalScore == "NaN") {
        0f
    } else {
        model.totalScore?.toFloat() ?: 0f
    }
    findViewById<TextView>(R.id.tv_score_label).text = getString(R.string.score_)
    findViewById<TextView>(R.id.full_score_txt).visibility = View.VISIBLE
    findViewById<TextView>(R.id.current_score).text = String.format(getString(R.string.score), formatter.format(reportScore))
    findViewById<TextView>(R.id.full_score_txt).text = String.format(getString(R.string.total_score), formatter.format(patrolDetailsVm.totalScore))
}
