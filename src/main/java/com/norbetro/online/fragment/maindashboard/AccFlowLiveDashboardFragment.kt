package com.norbetro.online.fragment.maindashboard

import android.text.TextUtils
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.retrofit.api.CusFlowApi
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.util.koToast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AccFlowLiveDashboardFragment:LiveAreaDashboardFragment() {

    /**
     * 请求获取门店排名数据
     */
    override fun refreshStoreRankData() {
        lifecycleScope.launch {
            // Fetched on IO; the rest resumes on the main thread to update views.
            val resp = withContext(Dispatchers.IO) {
                CusFlowApi.getIndexRankDetails(
                    currentDate.startDateLong.toString(), currentDate.endDateLong.toString(), currentDate.timeType,
                    indexType, -1, null, selectedGroupId, 1, 10
                )
            }
            if (resp != null && resp.isSucceed) {
                val container = resp.data as PageListContainer<StoreRank>?
                refreshStoreRank2View(container?.content)
            } else {
                // A missing, empty or literal "null" description falls back to the generic failure
                // toast.
                val errorDescription = resp?.errorDescription
                koToast(
                    (if (("null" == errorDescription || TextUtils.isEmpty(errorDescription))
                    ) getString(R.string.toast_get_data_faild) else errorDescription).toString()
                )
            }
            // Reached on success and failure alike, so refresh completion is always checked.
            checkRefreshComplete()
        }
    }
}
