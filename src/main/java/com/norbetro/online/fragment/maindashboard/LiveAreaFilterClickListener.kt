/*
 * Shows a drop-down of period choices anchored under the first filter bar and, when one is picked,
 * switches the fragment to that period. It sets the date type, time type and selected date from
 * arrays indexed by position, chooses the comparison date, then refreshes the mode and filter
 * views and reloads the data.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.popup.PopupSelectorBuilder

/**
 * 时间段选择
 */
class LiveAreaFilterClickListener(
    val fragment: LiveAreaDashboardFragment,
    val contentList: List<String>
) : View.OnClickListener {
    override fun onClick(v: View) {
        PopupSelectorBuilder().buildWithStr(
            fragment.requireContext(),
            contentList,
            object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(position: Int) {
                    try {
                        // Position 2 is refused while the compare type is TONG, so a toast appears
                        // and no fragment state changes.
                        if (position == 2
                            && fragment.currentCompareType == "TONG"
                        ) {
                            fragment.koToast(
                                fragment.resources.getString(R.string.str_wow_not_support)
                            )
                            return
                        }
                        // The position indexes timeTypeSA and dateAr directly, so both need an
                        // entry for every item in contentList.
                        fragment.currentDateType = position
                        fragment.currentTimeType = fragment.timeTypeSA[position]
                        fragment.currentSelectedDate = fragment.dateAr[position]

                        // HUAN takes dateHuan, and any other compare type, including TONG, takes
                        // dateTong.
                        fragment.lastPeriodDate =
                            if (fragment.currentCompareType == "HUAN") {
                                fragment.currentSelectedDate.dateHuan
                            } else {
                                fragment.currentSelectedDate.dateTong
                            }
                        fragment.lastWeekThisDay = fragment.currentSelectedDate.lastWeekThisDay
                        fragment.refreshModeView()
                        fragment.refreshFilterView()
                        fragment.loadData()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).showAsDropDown(fragment.requireView().findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
    }
}
