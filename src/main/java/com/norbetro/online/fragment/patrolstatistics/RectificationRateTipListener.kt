/*
 * Shows the rectification rate explanation in a tip popup when a tip icon is tapped. It follows
 * the monthly trend listener's sequence: build the popup against the monthly trend title, then
 * show it so its content is measured. A posted task then drops it down centered under the main
 * result title's tip icon.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class RectificationRateTipListener(private val fragment: PatrolResultStatisticsFragment) :
    PatrolStatisticsModuleTitle.OnClickTipListener {
    override fun onClickTip() {
        fragment.context!!.let {
            val title = fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.month_patrol_result_distribution_trend_title)
            val tipPopupWindow = TipPopupWindow(it, title)
            // The elvis operator binds looser than +, so a non-null fragment.infoStr is shown
            // unchanged, and the rectification rate info string appears only when infoStr is null.
            val infoStr = fragment.infoStr ?: "" + fragment.getString(R.string.rectification_rate_info);
            tipPopupWindow.show(infoStr)
            title.post {
                // Center the popup horizontally under the tip icon once its size is known
                val width = tipPopupWindow.contentView.measuredWidth
                val offset = -width * 0.5f + fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.main_result_title).ivTip!!.width * 0.5f
                tipPopupWindow.showAsDropDown(fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.main_result_title).ivTip, offset.toInt(), 0)
            }
        }
    }
}
