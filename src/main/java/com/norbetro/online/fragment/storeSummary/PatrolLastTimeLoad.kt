/*
 * Loads the latest patrol time and shows it in tv_last_patrol_time as a formatted date, or shows
 * an error toast on failure. checkRefreshComplete runs afterwards on either path.
 */
package com.norbetro.online.fragment.storeSummary

import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.koToast

/**
 * 最新巡店时间 —— UI 应用
 */
internal suspend fun StoreStatisticsFragment.loadPatrolLastTime() {
    val resp = fetchPatrolLastTime()
    if (resp != null && resp.isSucceed()) {
        // If the data map or its lastTime key is missing, the text view is not updated and no
        // toast is shown.
        resp.data?.get("lastTime")?.let { lastTime ->
            val sb = StringBuilder()
            // JSON 数字解析为 Double，需转换为毫秒 Long
            sb.append(getString(R.string.str_last_patrol_time))
                .append(" ")
                .append(DateUtils.longToString((lastTime as Double).toLong(), "yyyy-MM-dd HH:mm:ss"))
            view!!.findViewById<TextView>(R.id.tv_last_patrol_time)?.text = sb.toString()
        }
    } else {
        var errorDes = resp?.errorDescription
        // A null or empty description, or one that is the literal text "null", falls back to the
        // generic request-error string.
        if ("null" == errorDes || TextUtils.isEmpty(errorDes)) {
            errorDes = resources.getString(R.string.str_request_error)
        }
        koToast(errorDes.toString())
    }
    checkRefreshComplete()
}
