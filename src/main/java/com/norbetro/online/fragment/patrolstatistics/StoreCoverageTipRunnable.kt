/*
 * Places the store-coverage popup centred under the title's tip icon; the x offset is half the
 * icon's width minus half the measured width of the popup's content.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class StoreCoverageTipRunnable(val listener: StoreCoverageTipListener, val tipWindow:TipPopupWindow):Runnable {
    override fun run() {
        // A 300 px popup and a 48 px icon give -150 + 24 = -126.
        val offSetX = (-tipWindow.contentView.measuredWidth * 1.0f * 0.5f + listener.fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.store_coverage_status_title).ivTip.width * 1.0f *0.5f).toInt()
        tipWindow.showAsDropDown(listener.fragment.view!!.findViewById<PatrolStatisticsModuleTitle>(R.id.store_coverage_status_title).ivTip, offSetX, 0)
    }
}
