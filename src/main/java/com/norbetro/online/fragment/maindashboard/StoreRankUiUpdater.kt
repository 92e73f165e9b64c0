/*
 * On the UI thread, hands the loaded rank data, possibly null, to the fragment, unless its
 * activity is gone.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.AreaStoreRankModel

class StoreRankUiUpdater(
    private val fragment: CusFlowAreaDashboardFragment,
    private val commonResp: CommonResp<AreaStoreRankModel>
) : Function1<CusFlowAreaDashboardFragment, Unit> {

    override fun invoke(view: CusFlowAreaDashboardFragment) {
        if (!fragment.isActivityAlive()) {
            return
        }
        fragment.refreshRankView(commonResp.data)
    }
}
