/*
 * Hands successful store-statistics content to the fragment's dealIssueData. Failures and a null
 * response change nothing.
 */
package com.norbetro.online.fragment.homefragment

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.ShopStatisticsStoreModel

class ShopStatisticsUiUpdate(
    private val loader: ShopStatisticsLoader,
    private val commonResp: CommonResp<PageListContainer<ShopStatisticsStoreModel>>?) : (NewHomeFragment) -> Unit {

    override fun invoke(it: NewHomeFragment) {
        val fragment = loader.fragment
        if (!fragment.isActivityAlive()) {
            return
        }

        if (commonResp?.isSucceed == true) {
            // Null data or content is passed on as an empty list, so dealIssueData is still called
            // on success.
            val shopStatisticsModelList = commonResp.data?.content ?: emptyList()
            fragment.dealIssueData(shopStatisticsModelList)
        }
    }
}
