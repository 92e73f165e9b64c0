/*
 * Fetches the day average flow on the IO dispatcher for the current date range, the group and an
 * optional single store. It refreshes the average view with the data, or with null, and then calls
 * checkRefreshComplete.
 */
package com.norbetro.online.fragment.maindashboard

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccFlowLiveDashboardFragment.fetchAndRefreshAvgData() {
    val avgRes = withContext(Dispatchers.IO) {
        getAccFlowDayAvg(
            currentDate.startDateLong,
            currentDate.endDateLong,
            currentDate.timeType,
            selectedGroupId,
            if (selectedStoreId != null) listOf(selectedStoreId!!) else null
        )
    }

    if (avgRes?.isSucceed == true) {
        refreshAvgView(avgRes.data)
    } else {
        // The toast falls back to the generic failure string when the description is null, empty
        // or the literal text null.
        refreshAvgView(null)
        //avgRes可能为空
        koToast(
            (if ("null" == avgRes?.errorDescription || TextUtils.isEmpty(
                    avgRes?.errorDescription
                )
            )
                getString(R.string.toast_get_data_faild)
            else (avgRes?.errorDescription))
                .toString()
        )
    }

    checkRefreshComplete()
}
