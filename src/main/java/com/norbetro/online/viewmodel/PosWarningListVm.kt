/*
 * Loads pages of POS warning entries on one background thread and publishes each result through
 * posListData. Every call is queued on singleThreadPool, so changes to currentPage and the
 * blocking requests run one at a time in order. A refresh restarts at page 0, any other call moves
 * to the next page, and a request that throws undoes that move. onCleared shuts the pool down,
 * after which it accepts no new work.
 */
package com.norbetro.online.viewmodel

import androidx.lifecycle.MutableLiveData
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.viewmodel.base.BaseViewModel
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.jetbrains.anko.doAsync

class PosWarningListVm : BaseViewModel() {
    var singleThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    var posListData = MutableLiveData<PageListContainer<CashierPollModel>?>()
    /**
     * Zero-based page index, read and written only on the pool's single thread.
     */
    var currentPage = 0

    /**
     * 查询POS机预警列表
     * refresh 为 true 时从第 0 页重新加载，否则加载下一页
     */
    fun getPosWarningList(
           paramMap:  HashMap<String, Any>,
        size: Int,
        refresh: Boolean = true
    ) {
        doAsync(null, singleThreadPool) {
            if (refresh) {
                currentPage = 0
            } else {
                // Example: after a refresh loads page 0, the next non-refresh call requests page
                // 1.
                ++currentPage
            }
            val posListNew =
                RetrofitManager.retrofitService.getPosListNew(paramMap,currentPage, size)

            var resultData: CommonResp<*>?
            var pageResult: PageListContainer<CashierPollModel>? = null
            try {
                val execute = posListNew.execute()
                resultData = RetrofitManager.transFormer(execute)
            } catch (e: Exception) {
                resultData = null
                // Moves the page back so that a retry asks for the same page again; a refresh
                // needs no undo because it is already 0.
                if (!refresh) {
                    --currentPage
                }
                e.printStackTrace()
            }
            resultData?.let {
                val result = resultData.data
                @Suppress("UNCHECKED_CAST")
                (result as PageListContainer<CashierPollModel>?)?.let {
                    pageResult = it
                }
            }
            // Posts null when the request threw or returned no page data, so observers see a
            // failure as null; postValue is used because this runs off the main thread.
            posListData.postValue(pageResult)
        }
    }

    override fun onCleared() {
        super.onCleared()
        singleThreadPool.shutdown()
    }

}
