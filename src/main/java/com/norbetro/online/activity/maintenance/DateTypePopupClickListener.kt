/*
 * On click, shows a drop-down of the activity's date option strings under filter_lay_1 with no
 * offset. DateTypeItemSelectListener receives the pick.
 */
package com.norbetro.online.activity.maintenance

import android.view.View
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.widget.popup.PopupSelectorBuilder

class DateTypePopupClickListener(val activity: OperationAlarmAnalyzeActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        PopupSelectorBuilder().buildWithStr(activity, activity.dateOptions, DateTypeItemSelectListener(this))
            .showAsDropDown(activity.findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
    }
}
