package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.util.ErrorHelper
import com.norbetro.online.util.koToast
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

/**
 * Deletes the checked reports on the server; on success they leave the loaded list and the
 * selection is cleared, on failure the server's error is shown and the selection kept.
 */
internal class DeleteSelectedReportsTask(private val fragment: OnceShopReportFragment) :
    (AnkoAsyncContext<OnceShopReportFragment>) -> Unit {
    override fun invoke(context: AnkoAsyncContext<OnceShopReportFragment>) {
        var resp: CommonResp<String>? = null
        try {
            resp = RetrofitManager.transFormer(RetrofitManager.getRetrofitService().deleteReports(fragment.checkSet.toList()).execute())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        context.uiThread {
            if (!fragment.isActivityAlive()) return@uiThread
            fragment.cancleDialog()
            if (resp?.isSucceed == true) {
                fragment.deleteDataInCache()
                fragment.checkSet.clear()
                fragment.refreshNoContentView()
                fragment.recAdapter?.notifyDataSetChanged()
            } else {
                fragment.koToast(ErrorHelper.getErrDescrib(resp))
            }
        }
    }
}
