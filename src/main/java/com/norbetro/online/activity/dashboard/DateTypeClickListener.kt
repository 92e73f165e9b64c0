/*
 * On a click, shows a popup list of the activity's date options just below the clicked view, and
 * DateTypeItemSelectListener handles the chosen entry.
 */
package com.norbetro.online.activity.dashboard

import android.view.View
import com.norbetro.online.widget.popup.PopupSelectorBuilder

internal class DateTypeClickListener(val activity: AccFlowOverviewActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        val builder = PopupSelectorBuilder()
        builder
                .buildWithStr(activity, activity.dateOptions, DateTypeItemSelectListener(this))
                .showAsDropDown(v, 0, 0)
    }
}
