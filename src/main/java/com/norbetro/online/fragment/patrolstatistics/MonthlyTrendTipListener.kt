/*
 * Shows an explanation of the monthly inspection trend in a tip popup when the tip icon on the
 * monthly trend title is tapped. The popup is shown first so that its content view gets measured.
 * A task posted to the title then moves it to a drop-down position centered under the title's tip
 * icon.
 */
package com.norbetro.online.fragment.patrolstatistics

import com.norbetro.online.R
import com.norbetro.online.widget.patrolstatistics.PatrolStatisticsModuleTitle
import com.norbetro.online.widget.popup.TipPopupWindow

class MonthlyTrendTipListener(private val fragment: PatrolResultStatisticsFragment) : PatrolStatisticsModuleTitle.OnClickTipListener{
    override fun onClickTip() {
        // Throws if the fragment has no context when the tip is tapped, for example after it is
        // detached.
        fragment.context!!.let {
            val title = fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.month_patrol_result_distribution_trend_title)
            val tipPopupWindow = TipPopupWindow(it, title)
            val infoStr = fragment.getString(R.string.monthly_inpection_trend_title_info)
            tipPopupWindow.show(infoStr)
            title.post {
                // Center the popup horizontally under the tip icon once its size is known
                val width = tipPopupWindow.contentView.measuredWidth
                // With a 300 px wide popup and a 40 px icon, the offset is -150 + 20 = -130, so
                // the popup's center sits over the icon's center.
                val offset = -width * 0.5f + fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.month_patrol_result_distribution_trend_title).ivTip!!.width * 0.5f
                tipPopupWindow.showAsDropDown(fragment.requireView().findViewById<PatrolStatisticsModuleTitle>(R.id.month_patrol_result_distribution_trend_title).ivTip, offset.toInt(), 0)
            }
        }
    }

}
