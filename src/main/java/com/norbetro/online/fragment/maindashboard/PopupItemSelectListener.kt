/*
 * Handles a pick in the date-type popup by recording the position as the fragment's
 * currentDateType and passing the same position to the date picker helper.
 */
package com.norbetro.online.fragment.maindashboard

import com.norbetro.online.util.PickerViewHelper
import com.norbetro.online.widget.popup.PopupSelectorBuilder

class PopupItemSelectListener(private val fragment : CusFlowUnitAreaDashboardFragment) : PopupSelectorBuilder.ItemSelectListener{

    override fun onItemSelected(position: Int) {

        fragment.currentDateType = position
        //显示时间选择器
        PickerViewHelper.showPickerView(position,fragment.activity!!,fragment)
    }
}
