/*
 * Wraps an inflated row layout holding a label and a switch, and keeps the caller's checked-change
 * listener so the switch can also be set from code without triggering it.
 */
package com.norbetro.online.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CompoundButton
import android.widget.LinearLayout

import com.norbetro.online.R
import kotlinx.android.synthetic.main.setting_switch_view.view.*

class SettingSwitchView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    // Holds the last listener passed in, so checkSwitchManual can reattach it after a silent
    // update.
    private var listener: CompoundButton.OnCheckedChangeListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.setting_switch_view, this)
    }

    fun setDescribe(des: String) {
        settings_name.text = des
    }

    // Sets the switch state without notifying the listener
    fun checkSwitchManual(check: Boolean){
        settings_state_switch.setOnCheckedChangeListener(null)
        settings_state_switch.isChecked = check
        // Reattaching the listener here means later user toggles still reach it.
        settings_state_switch.setOnCheckedChangeListener(listener)
    }

    fun setOnSwitchStateChangeListener(li: CompoundButton.OnCheckedChangeListener) {
        listener = li
        settings_state_switch.setOnCheckedChangeListener(listener)
    }
}
