/*
 * Turns a choice in the date-type popup into a date picker, opened through PickerViewHelper on the
 * click listener's activity.
 */
package com.norbetro.online.activity.dashboard

import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.popup.PopupSelectorBuilder

internal class DateTypeItemSelectListener(
    private val clickListener: DateTypeClickListener
) : PopupSelectorBuilder.ItemSelectListener {

    override fun onItemSelected(position: Int) {
        clickListener.apply {
            val activity = activity
            // The position must be a valid index into dateTypeIndexes.
            PickerViewHelper.pickDate(activity.dateTypeIndexes[position], activity, activity)
        }
    }
}
