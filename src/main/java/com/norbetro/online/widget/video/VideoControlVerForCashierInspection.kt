/*
 * Vertical controls with the action row and listen divider hidden.
 */
package com.norbetro.online.widget.video

import android.content.Context
import android.util.AttributeSet
import android.view.View

import kotlinx.android.synthetic.main.video_control_ver.view.*

class VideoControlVerForCashierInspection @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : VideoControlVer(context, attrs, defStyleAttr) {
    // Runs after the parent constructor, so the inflated views exist.
    init {
        video_action_lay.visibility = View.GONE
        divider_listen.visibility = View.GONE
    }
}
