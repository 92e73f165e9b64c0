/*
 * Loads the POS summary for nDay days, writes the total and abnormal ticket counts into
 * posSummaryLast7Map, and then pushes that map to cashier_summary_7. Failures show an error toast,
 * and checkRefreshComplete runs on both paths.
 */
package com.norbetro.online.fragment.storeSummary

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.StatisticsListView
import com.norbetro.online.util.koToast

/**
 * POS 7 天小结 —— UI 应用
 */
internal suspend fun StoreStatisticsFragment.loadPosSummary(nDay: Int) {
    val resp = fetchPosSummary(nDay)
    if (resp != null && resp.isSucceed()) {
        resp.data?.let { data ->
            data.total?.let { posSummaryLast7Map.put(getString(R.string.str_ticket_total_count), it.toString()) }
            data.abnormal?.let { posSummaryLast7Map.put(getString(R.string.str_ticket_abnormal_count), it.toString()) }
            view!!.findViewById<StatisticsListView>(R.id.cashier_summary_7).setData(posSummaryLast7Map)
        }
    } else {
        // This uses the same fallback as the patrol-time loader: a missing, empty or "null"
        // description shows the generic request-error text.
        var errorDes = resp?.errorDescription
        if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
            errorDes = resources.getString(R.string.str_request_error)
        }
        koToast(errorDes.toString())
    }
    checkRefreshComplete()
}
