/*
 * Requests store ranking for currentDate with the same store and config filters as the trend
 * query, on the IO dispatcher. It then renders the data or toasts an error, and always ends with
 * checkRefreshComplete.
 */
package com.norbetro.online.activity.maintenance

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun OperationAlarmAnalyzeActivity.refreshStoreRankData() {
    val resp = withContext(Dispatchers.IO) {
        val param = hashMapOf<String, Any>(
            "startTime" to currentDate.startDateLong,
            "endTime" to currentDate.endDateLong
        )
        if (selectedStoreIds.isNotEmpty() && (totalStoreSize == 0 || selectedStoreIds.size < totalStoreSize)) {
            param["storeIds"] = selectedStoreIds
        }
        if (configTypeOption > 0) {
            param["configId"] = configIdOptions[configTypeOption - 1]
        }
        getStoreRankData(param)
    }
    if (resp?.isSucceed() == true) {
        refreshStoreRankView(resp.data)
    } else {
        val reason = resp?.errorDescription ?: ""
        koToast(
            if ("null" == reason || TextUtils.isEmpty(reason)) {
                getString(R.string.toast_get_data_faild)
            } else reason
        )
    }

    checkRefreshComplete()
}
