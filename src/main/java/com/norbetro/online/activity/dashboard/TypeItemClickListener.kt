/*
 * Clicking a new type item switches the activity's index type and refreshes its views while a wait
 * dialog is shown.
 */
package com.norbetro.online.activity.dashboard

import android.view.View
import com.norbetro.online.model.dashboard.TypeShowModel

internal class TypeItemClickListener(
    private val activity: AccFlowOverviewActivity,
    private val item: TypeShowModel?
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // A null item, a null type or the current type is ignored.
        if (item?.type == null || activity.indexType == item.type) {
            return
        }
        activity.indexType = item.type!!
        activity.refreshCount = 2
        activity.showWaitDialog()
        activity.refreshIndexView()
        // With no group selected, checkRefreshComplete takes the place of the store-rank refresh.
        if (activity.selectedGroupId == null) {
            activity.checkRefreshComplete()
        } else {
            activity.refreshStoreRank()
        }
        if (activity.selectedStoreId != null) {
            activity.refreshInStoreAreaRankView()
        }
        // Disabled items show an empty chart instead of loading data.
        if (item.enable) {
            activity.refreshChartData(activity.indexType)
        } else {
            activity.refreshChartView(emptyList(), null)
            activity.checkRefreshComplete()
        }
    }
}
