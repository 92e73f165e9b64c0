/*
 * Opens an options picker of the fragment's cycle rule labels, preselects the row for the stored
 * cycle type, and on selection saves the chosen rule's enum name, updates the cycle label, then
 * resets and redraws the cycle date view.
 */
package com.norbetro.online.fragment

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R
import com.norbetro.online.constant.TaskCycleRule
import com.norbetro.online.util.PickerViewHelper

internal class CycleRuleClickListener(private val fragment: CreateSelfCheckTaskFragment) :
    View.OnClickListener {

    /**
     * 循环规则选项面板
     *
     * @param v
     */
    override fun onClick(v: View) {
        val pvOptions = PickerViewHelper.buildPicker(
            fragment.requireContext(),
            OptionsPickerView.OnOptionsSelectListener { options1, _, _, _ ->
                //返回的分别是三个级别的选中位置
                fragment.executeRule.cycleType = TaskCycleRule.values()[options1].name
                val tv_task_cycle =
                    fragment.requireView().findViewById<TextView>(R.id.tv_task_cycle)
                tv_task_cycle.text = fragment.cycleRuleOptions[options1]
                fragment.resetCycleDate()
                fragment.setCycleDateView()
            })

        pvOptions.setPicker(fragment.cycleRuleOptions.asList())
        fragment.executeRule.cycleType?.let {
            // valueOf throws for a name that is not a TaskCycleRule constant; a null cycle type
            // skips preselection.
            var selectOptions = TaskCycleRule.values().indexOf(TaskCycleRule.valueOf(it))
            pvOptions.setSelectOptions(selectOptions)
        }
        //显示出来
        pvOptions.show()
    }
}
