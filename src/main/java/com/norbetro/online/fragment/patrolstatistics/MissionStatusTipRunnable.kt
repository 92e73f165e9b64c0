/*
 * Places the mission-status tip popup as a drop-down centred under the title's tip icon; it runs
 * after MissionStatusTipListener has shown the popup.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class MissionStatusTipRunnable(val listener: MissionStatusTipListener, val tipWindow:TipPopupWindow):Runnable {
    override fun run() {
        // The popup's content is 200 px wide and the icon 40 px, so -100 + 20 = -80.
        val offSetX = (-tipWindow.contentView.measuredWidth * 1.0f * 0.5f + listener.fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.mission_status_title).ivTip.width * 1.0f *0.5f).toInt()
        tipWindow.showAsDropDown(listener.fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.mission_status_title).ivTip, offSetX, 0)
    }
}
