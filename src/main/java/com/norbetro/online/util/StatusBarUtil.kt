package com.norbetro.online.util

import android.app.Activity
import android.view.WindowManager

/**
 * 状态栏: paints the status bar of an activity in one colour.
 */
object StatusBarUtil {
    @JvmStatic
    fun setColor(activity: Activity, color: Int) {
        val window = activity.window
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = color
    }
}
