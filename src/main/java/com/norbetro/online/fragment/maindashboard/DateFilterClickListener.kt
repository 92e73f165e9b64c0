/*
 * Opens a dropdown of the fragment's date options below filter_lay_1 when the date filter is
 * clicked. Picking an option stores its index on the fragment and opens a date picker for the
 * matching date type.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.popup.PopupSelectorBuilder

internal class DateFilterClickListener(
    private val fragment: AccFlowLiveDashboardFragment
) : View.OnClickListener {

    override fun onClick(v: View?) {
        PopupSelectorBuilder().run {
            buildWithStr(fragment.requireContext(), fragment.dateOptions, object :
                PopupSelectorBuilder.ItemSelectListener {
                override fun onItemSelected(index: Int) {
                    // Option index 2 is refused with a toast unless the fragment is a chain, and
                    // selectDateIndex then stays unchanged.
                    if (index == 2 && !fragment.isChain) {
                        val content=fragment.resources.getString(R.string.str_wow_not_support)
                        fragment.koToast(content)
                    } else {
                        // This is saved before the picker opens. dateTypeIndexes needs an entry at
                        // every index that dateOptions can yield.
                        fragment.selectDateIndex = index

                        PickerViewHelper.pickDate(
                            fragment.dateTypeIndexes[index],
                            fragment.requireActivity(), fragment
                        )
                    }
                }
            })
        }
            .showAsDropDown(fragment.requireView().findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
    }
}
