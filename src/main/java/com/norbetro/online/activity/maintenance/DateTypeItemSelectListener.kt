/*
 * When a popup item is picked, opens a date picker for that date type, bound to the activity and
 * limited to the activity's limitDate range.
 */
package com.norbetro.online.activity.maintenance

import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.popup.PopupSelectorBuilder

class DateTypeItemSelectListener(private val listener: DateTypePopupClickListener) : PopupSelectorBuilder.ItemSelectListener {
        override fun onItemSelected(position: Int) {
            // The position indexes dateTypes, so that list must line up with the dateOptions the
            // popup shows.
            PickerViewHelper.pickDate(
                listener.activity.dateTypes[position],
                listener.activity,
                listener.activity,
                listener.activity.limitDate.startDateLong..(listener.activity.limitDate.endDateLong - 5),
            )
        }
    }
