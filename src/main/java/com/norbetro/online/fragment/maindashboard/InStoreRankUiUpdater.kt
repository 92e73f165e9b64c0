/*
 * Runs on the UI thread with a finished in-store rank response. It sorts the items by the
 * fragment's inStoreRankDesc flag, refreshes the rank list, and switches between the no-content
 * view and the data layout. Nothing happens once the activity is gone.
 */
package com.norbetro.online.fragment.maindashboard

import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.cusflow.InstoreRankModel
import com.norbetro.online.util.setGone
import com.norbetro.online.widget.NoContentLoadView

class InStoreRankUiUpdater(
    private val fragment: CusFlowAreaDashboardFragment,
    private val commonResp: CommonResp<InstoreRankModel>
) : Function1<CusFlowAreaDashboardFragment, Unit> {

    override fun invoke(view: CusFlowAreaDashboardFragment) {
        if (!fragment.isActivityAlive()) {
            return
        }
        // A null data or null items yields an empty copy, so a failed load ends in the no-content
        // state.
        val instoreAreaList = ArrayList(commonResp.data?.items.orEmpty())
        fragment.sortData(instoreAreaList, fragment.inStoreRankDesc)
        fragment.refreshInStoreRankList(instoreAreaList)
        fragment.view!!
            .findViewById<NoContentLoadView>(R.id.in_store_rank_no_content)
            .setGone(instoreAreaList.isEmpty())
        fragment.view!!
            .findViewById<LinearLayout>(R.id.instore_area_data_lay)
            .setGone(instoreAreaList.isNotEmpty())
    }
}
