/*
 * Runs the heat-data refresh on the IO dispatcher, between showing and closing the wait dialog.
 */
package com.norbetro.online.activity.selector

import com.norbetro.online.data.NativeTreeRequestParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在IO线程刷新客流热力数据的门店和区域信息，完成后通知页面
 * @param param NativeTreeRequestParam
 */
internal suspend fun StoreSelectorActivity.loadAccFlowHeatStoreAreaData(param: NativeTreeRequestParam) {
    showWaitDialog()
    withContext(Dispatchers.IO) {
        refreshAccFlowHeatStoreAreaData(param)
    }
    cancleDialog()
    // Notifies the page once the refreshed lists are in place.
    onDataLoadFinish()
}
