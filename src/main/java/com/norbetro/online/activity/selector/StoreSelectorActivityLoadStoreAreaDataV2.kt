/*
 * Runs the general store and area refresh on the IO dispatcher while the wait dialog is shown.
 */
package com.norbetro.online.activity.selector

import com.norbetro.online.data.NativeTreeRequestParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 在IO线程刷新门店和区域信息，完成后通知页面
 * @param param NativeTreeRequestParam
 */
internal suspend fun StoreSelectorActivity.loadStoreAreaDataV2(param: NativeTreeRequestParam) {
    showWaitDialog()
    withContext(Dispatchers.IO) {
        refreshStoreAreaDataV2(param)
    }
    cancleDialog()
    // Fires only after the dialog closes.
    onDataLoadFinish()
}
