/*
 * Opens an options picker on click, filled with the activity's config labels.
 * ConfigTypeOptionsSelectListener receives the choice.
 */
package com.norbetro.online.activity.maintenance

import android.view.View
import com.norbetro.online.util.PickerViewHelper

class ConfigTypeClickListener(val activity: OperationAlarmAnalyzeActivity) : View.OnClickListener {
    override fun onClick(p0: View?) {
        val pvOptions =
            PickerViewHelper.buildPicker(activity, ConfigTypeOptionsSelectListener(this))
        pvOptions.setPicker(activity.configOptions)
        // Preselects the stored index, so the picker reopens on the last choice.
        pvOptions.setSelectOptions(activity.configTypeOption)
        pvOptions.show()
    }
}
