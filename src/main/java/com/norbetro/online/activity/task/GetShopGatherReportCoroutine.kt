/*
 * Fetches the shop report on the IO dispatcher, then returns to the caller's context to call
 * checkRefreshComplete.
 */
package com.norbetro.online.activity.task

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

//获取报告
class GetShopGatherReportCoroutine(private val activity: TaskDetailsActivity) {
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            activity.getShopReportRemote()
        }
        activity.checkRefreshComplete()
    }
}
