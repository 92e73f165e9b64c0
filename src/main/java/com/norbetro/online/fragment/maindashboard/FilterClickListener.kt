/*
 * Handles a filter click by showing a dropdown popup of PickerViewHelper's descriptions, anchored
 * to the filter layout. Picking an entry opens the matching picker view for the fragment.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.popup.PopupSelectorBuilder

internal class FilterClickListener(private val fragment: CusFlowAreaDashboardFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val popupSelectorBuilder = PopupSelectorBuilder()
        val build = popupSelectorBuilder.buildWithStr(
            fragment.requireContext(),
            PickerViewHelper.getDescribeList(fragment.requireContext()),
            object : PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(pos: Int) {
                    // The selected position is passed straight through, so popup order must match
                    // PickerViewHelper's own indexing.
                    PickerViewHelper.showPickerView(pos, fragment.activity!!, fragment)
                }
            })
        val filter = fragment.requireView().findViewById<RelativeLayout>(R.id.filter_lay_1)
        // The zero offsets place the popup directly under the filter layout.
        build.showAsDropDown(filter, 0, 0)
    }
}
