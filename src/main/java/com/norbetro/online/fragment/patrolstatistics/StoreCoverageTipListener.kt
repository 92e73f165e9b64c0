/*
 * Shows the store-coverage tip popup when the title's tip icon is tapped, using text from a string
 * resource; StoreCoverageTipRunnable then places the popup under the icon.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class StoreCoverageTipListener(val fragment:PatrolBehaviorStatisticsFragment):PatrolStatisticsModuleTitle.OnClickTipListener {
    override fun onClickTip() {
        var tipWindow = TipPopupWindow(fragment.context!!, fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.store_coverage_status_title))
        tipWindow.show(fragment.resources.getString(R.string.str_patrol_cover_info))
        // Posting to the title view delays placement until after show() has returned.
        fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.store_coverage_status_title).post(StoreCoverageTipRunnable(this, tipWindow))
    }
}
