/*
 * Loads index data on the IO dispatcher for the current date range, time type, group and store. On
 * success it stores the data in indexData and redraws the index view. On failure it shows a toast.
 * In every case it ends by calling checkRefreshComplete.
 */
package com.norbetro.online.activity.dashboard

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 刷新指标数据。
 */
suspend fun AccFlowOverviewActivity.refreshIndexDataTask() {
    val resp = withContext(Dispatchers.IO) {
        // The three business codes go to the API as one comma-joined string argument.
        CusFlowApi.getIndexData(
            this@refreshIndexDataTask.currentDate.startDateLong,
            this@refreshIndexDataTask.currentDate.endDateLong,
            this@refreshIndexDataTask.currentDate.timeType,
            selectedGroupId,
            selectedStoreId,
            "BM00019S002,BM00019S025,BM00019S102"
        )
    }
    if (resp != null && resp.isSucceed) {
        indexData = resp.data
        refreshIndexView()
    } else {
        val errorDescription = resp?.errorDescription
        // The literal text "null" counts as an empty description and falls back to the generic
        // failure string.
        val errorToast = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription))
            getString(R.string.toast_get_data_faild)
        else errorDescription
        koToast(errorToast.toString())
    }
    // Called on both paths, so this task always reports back.
    checkRefreshComplete()
}
