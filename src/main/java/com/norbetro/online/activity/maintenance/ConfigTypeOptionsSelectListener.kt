/*
 * Applies a picked config type. It stores the index on the activity, shows that option's label in
 * the type filter, then reloads the alarm type data.
 */
package com.norbetro.online.activity.maintenance

import android.view.View
import android.widget.TextView
import com.bigkoo.pickerview.OptionsPickerView
import com.norbetro.online.R

class ConfigTypeOptionsSelectListener(private val listener: ConfigTypeClickListener) : OptionsPickerView.OnOptionsSelectListener {
        override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
            // Only the first column is used; option2 and options3 are ignored.
            listener.activity.configTypeOption = options1
            listener.activity.findViewById<TextView>(R.id.tv_type_filter).text = listener.activity.configOptions[listener.activity.configTypeOption]
            listener.activity.refreshAlarmTypeData()
        }
    }
