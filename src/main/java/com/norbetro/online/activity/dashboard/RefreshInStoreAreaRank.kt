/*
 * Fetches the in-store area ranking off the main thread. On success it rebuilds the activity's
 * type list, item list and radio button labels, then redraws the ranking. On failure it shows a
 * toast instead. In every case it ends by calling checkRefreshComplete.
 */
package com.norbetro.online.activity.dashboard

import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.retrofit.model.cusflow.CusFlowIndexUtil
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.dashboard.InStoreAreaRadioGroup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 刷新进店区域排行数据。
 */
suspend fun AccFlowOverviewActivity.refreshInStoreAreaRankTask() {
    // The load runs on the IO dispatcher, and the rest of the function resumes in the caller's
    // context.
    val resp = withContext(Dispatchers.IO) { loadInStoreAreaRankResp() }
    if (resp != null && resp.isSucceed) {
        // A successful response without data leaves the current ranking untouched
        resp.data?.let { list ->
            inStoreTypeList.clear()
            inStoreList.clear()
            val rbStrs = mutableListOf<String>()
            val inStoreNameMap = CusFlowIndexUtil.getInStoreName(this@refreshInStoreAreaRankTask)
            list.forEach { inStore ->
                inStoreTypeList.add(inStore.type ?: "")
                inStoreList.add(inStore.list ?: emptyList())
                // A label is added only when the map has a name for the type. For example, three
                // items with one unnamed type fill both lists with three entries but give two
                // buttons.
                inStoreNameMap[inStore.type]?.let { name -> rbStrs.add(name) }
            }
            findViewById<InStoreAreaRadioGroup>(R.id.in_store_radio_wt).setRbs(rbStrs)
            refreshInStoreAreaRankView()
        }
    } else {
        val errorDescription = resp?.errorDescription
        // The literal text "null" counts as an empty description and falls back to the generic
        // failure string.
        val errorToast = if ("null" == errorDescription || TextUtils.isEmpty(errorDescription))
            getString(R.string.toast_get_data_faild)
        else errorDescription
        koToast(errorToast.toString())
    }
    // Runs after success and failure alike, so the overall refresh can finish even when this
    // request fails.
    checkRefreshComplete()
}
