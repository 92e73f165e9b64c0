/*
 * Requests the first page of store rankings for the current range and group on the IO dispatcher.
 * The response content goes to refreshStoreRankView. Failures show a toast. Either way it ends by
 * calling checkRefreshComplete.
 */
package com.norbetro.online.activity.dashboard

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 刷新门店排行数据。
 */
suspend fun AccFlowOverviewActivity.refreshStoreRankTask() {
    val resp = withContext(Dispatchers.IO) {
        // sortType is the entry of indexFieldList at the position of indexType in typeShowList.
        // This assumes indexType is present, because indexOf returns -1 otherwise. isDesc sends -1
        // for descending order and 1 for ascending.
        CusFlowApi.getIndexRankDetails(
            startTime = this@refreshStoreRankTask.currentDate.startDateLong.toString(),
            endTime = this@refreshStoreRankTask.currentDate.endDateLong.toString(),
            timeType = this@refreshStoreRankTask.currentDate.timeType,
            sortType = indexFieldList[typeShowList.indexOf(indexType)],
            isDesc = if (this@refreshStoreRankTask.isStoreRankDesc) -1 else 1,
            storeIds = listOf(),
            groupId = selectedGroupId,
            page = 1,
            businessType = "BM00019S002"
        )
    }
    if (resp != null && resp.isSucceed) {
        // Receives null when the data or its content is missing.
        refreshStoreRankView(resp.data?.content)
    } else {
        val errorDescription = resp?.errorDescription
        val errorToast = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription))
            getString(R.string.toast_get_data_faild)
        else errorDescription
        koToast(errorToast.toString())
    }
    checkRefreshComplete()
}
