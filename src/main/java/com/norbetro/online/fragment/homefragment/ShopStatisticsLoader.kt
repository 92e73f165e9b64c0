/*
 * Fetches store statistics for the fragment's strs off the UI thread. It passes the response, or
 * null after any exception, to ShopStatisticsUiUpdate on the UI thread.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.ShopStatisticsStoreModel
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

class ShopStatisticsLoader(val fragment: NewHomeFragment) : (AnkoAsyncContext<NewHomeFragment>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<NewHomeFragment>) {
        // The call sends the fixed arguments 0 and 5 and the key ISSUE_COUNT, and leaves the five
        // middle arguments null.
        val shopStatisticsStoreList = RetrofitManager.getRetrofitService().getShopStatisticsStoreList(
            0, 5, fragment.strs, null, null, null, null, null, "ISSUE_COUNT")
        var commonResp: CommonResp<PageListContainer<ShopStatisticsStoreModel>>? = null
        try {
            val response = shopStatisticsStoreList.execute()
            commonResp = RetrofitManager.transFormer(response)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        context.uiThread(ShopStatisticsUiUpdate(this, commonResp))
    }

}
