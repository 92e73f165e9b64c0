/*
 * Fetches the comment count for the current report and writes it into tv_comment_count, capping
 * the display at 99+ (150 shows 99+, 42 shows 42).
 */
package com.norbetro.online.activity.newactivity

import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.request
import kotlinx.coroutines.CoroutineScope

fun NewShopReportDetailsActivity.getCommentCount(scope: CoroutineScope) {
    scope.request<HashMap<String, Int>> {
        loader { RetrofitManager.retrofitServiceKt.getCommentCount(reportId ?: "") }
        onSuccess {
            // A response without a count key leaves the label unchanged.
            it["count"]?.run {
                findViewById<TextView>(R.id.tv_comment_count).text = if (this > 99) "99+" else toString()
            }
        }
    }
}
