/*
 * Lists draft patrol reports page by page and deletes the selected ones, reusing the report list
 * screen it extends. getData loads a page in a lifecycle coroutine, adding the search key as a
 * keyword when one is set. A page-0 result replaces the shared list and later pages are appended,
 * then the view is refreshed. deleteSelectedReports sends all selected ids in one blocking call on
 * a background thread. Back on the UI thread, the cached rows and the selection are cleared only
 * when the response reports success.
 */
package com.norbetro.online.fragment.homefragment

import android.view.View
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.patrolreportupload.PatrolReportUploadModel
import com.norbetro.online.retrofit.request
import com.norbetro.online.util.koToast
import kotlinx.coroutines.launch
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DraftListFragment : OnceShopReportFragment() {
    lateinit var searchKey:String
    /**
     * This map is reused for every request, so a keyword once set stays in it for later pages;
     * size 20 matches the page size passed to getDraftList.
     */
    val params = hashMapOf<String,Any>("size" to 20)
    override fun initView() {
        // Set before super.initView() so the inherited setup already runs with the draft flag on.
        isCheckDraft = true
        super.initView()
        view!!.findViewById<TextView>(R.id.manage_tv).visibility = View.GONE
    }

    override fun getData(page: Int) {
        lifecycleScope.launch {
            request<PageListContainer<PatrolReportUploadModel>> {
                loader {
                    // searchKey is lateinit, so it is read only after this check; until it is
                    // assigned, no keyword is added.
                    if (::searchKey.isInitialized)
                        params["keyword"] = searchKey
                    RetrofitManager.getRetrofitServiceKt().getDraftList(page, 20, params)
                }
                onSuccess {
                    if (activity == null) return@onSuccess
                    // Page 0 is a fresh load: old rows are dropped and the page counter is reset
                    // before the new rows are appended.
                    if (page == 0) {
                        mOnceReportListModel.clear()
                        pageNum = 0
                    }
                    val data = it.content ?: listOf()
                    // in select-all mode, newly loaded deletable drafts are selected as well
                    if (flagSelectAll) {
                        data.forEach {
                            if (it.canBeDeleted == true) checkSet += it.id ?: ""
                        }
                    }
                    if (data.isEmpty()) {
                        koToast(getString(R.string.no_more_data))
                    }
                    mOnceReportListModel.addAll(data)
                    // A response without metadata sets the total to 0.
                    currentTotal = it.metadata?.totalElements ?: 0
                    refreshViewWhenDataLoaded()
                }
                onComplete {
                }
            }
        }
    }

    override fun deleteSelectedReports() {
        showWaitDialog()
        doAsync {
            // Stays null if the call throws; the dialog then closes with the error shown and the
            // selection is kept.
            var resp: CommonResp<*>? = null
            var failMsg: String? = null
            // The selection is copied into a list for the request body; the set itself is cleared
            // only after a successful delete.
            val draftIds = mutableListOf<String>()
            checkSet.forEach {
                draftIds += it
            }
            val call = RetrofitManager.getRetrofitService().deleteDraftList(draftIds)
            try {
                resp = RetrofitManager.transFormer(call.execute())
            } catch (e: java.lang.Exception) {
                e.printStackTrace()
                failMsg = e.localizedMessage ?: e.toString()
            }
            uiThread {
                if (activity == null) return@uiThread
                cancleDialog()
                // A null resp means the call threw, so the exception text is shown; a non-null
                // failed response shows its own message through toastWhenFail.
                if (resp == null) failMsg?.let { koToast(it) }
                resp?.run {
                    if (isSucceed()) {
                        deleteDataInCache()
                        checkSet.clear()
                        recAdapter?.notifyDataSetChanged()
                    } else resp?.toastWhenFail()
                }
            }
        }
    }

}
