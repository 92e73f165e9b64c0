/*
 * Fetches the page with a blocking Retrofit call on a background thread, then updates the
 * fragment's shared state on the UI thread: mOnceReportListModel, checkSet and currentTotal. The
 * UI step is skipped if the activity is gone. Otherwise refreshViewWhenDataLoaded runs after both
 * success and failure, so the view is refreshed either way.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Loads one page (20 reports) of the patrol report list with the fragment's filter. Page 0
 * replaces the loaded reports, later pages are appended; with select-all on, newly loaded
 * deletable reports are selected too.
 */
internal class LoadReportsTask(private val fragment: OnceShopReportFragment, private val page: Int) :
    (AnkoAsyncContext<OnceShopReportFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<OnceShopReportFragment>) {
        var resp: CommonResp<PageListContainer<PatrolReportUploadModel>>? = null
        try {
            val call = RetrofitManager.getRetrofitService().getPatrolReportList(page, 20, fragment.filterModel.packRequestParams())
            resp = RetrofitManager.transFormer(call.execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {
            if (!fragment.isActivityAlive()) return@uiThread
            if (resp?.isSucceed == true) {
                // The list is cleared only after a successful response, so a failed refresh leaves
                // the old reports on screen.
                if (page == 0) fragment.mOnceReportListModel.clear()
                val data = resp?.data?.content ?: emptyList()
                if (fragment.flagSelectAll) {
                    // Reports not flagged deletable are never selected, and a null id is added as
                    // an empty string.
                    data.forEach { if (it.canBeDeleted == true) fragment.checkSet.add(it.id ?: "") }
                }
                fragment.mOnceReportListModel.addAll(data)
                // This is the server's total, not the number loaded, so it can be compared with
                // the list size to see whether more pages remain. Missing metadata gives 0.
                fragment.currentTotal = resp?.data?.metadata?.totalElements ?: 0
            } else {
                fragment.koToast(ErrorHelper.getErrDescrib(resp))
            }
            fragment.refreshViewWhenDataLoaded()
        }
    }
}
