/*
 * Opens a dropdown of describe-list strings anchored under filter_lay_1 at zero offset, and
 * PopupItemSelectListener receives the pick for the same fragment.
 */
package com.norbetro.online.fragment.maindashboard

import android.view.View
import android.widget.RelativeLayout

import com.norbetro.online.R
import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.popup.PopupSelectorBuilder

/**
 * 区域dashboard分析中,点击筛选器时弹出选择框.
 */
internal class AreaFilterClickListener(val fragment: CusFlowUnitAreaDashboardFragment) :
    View.OnClickListener {
    override fun onClick(v: View?) {
        // requireContext and requireView throw when the fragment is detached or has no view.
        PopupSelectorBuilder().buildWithStr(
            fragment.requireContext(),
            PickerViewHelper.getDescribeList(fragment.requireContext()),
            PopupItemSelectListener(fragment)
        ).showAsDropDown(fragment.requireView().findViewById<RelativeLayout>(R.id.filter_lay_1), 0, 0)
    }
}
