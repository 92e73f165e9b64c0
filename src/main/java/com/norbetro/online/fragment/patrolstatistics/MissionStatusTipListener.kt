/*
 * Shows the mission-status tip popup when the title's tip icon is tapped, then hands the popup to
 * MissionStatusTipRunnable to place it under the icon.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class MissionStatusTipListener(val fragment:PatrolBehaviorStatisticsFragment):PatrolStatisticsModuleTitle.OnClickTipListener {
    override fun onClickTip() {
        var tipWindow = TipPopupWindow(fragment.context!!, fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.mission_status_title))
        tipWindow.show("全时段、全区域/门店、与我相关的所有任务，包括我创建的和我处理的")
        // Posting to the title view runs the placement later from the view's message queue, after
        // show() has returned.
        fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.mission_status_title).post(MissionStatusTipRunnable(this, tipWindow))
    }
}
