package com.norbetro.online.view

import android.view.View
import com.norbetro.online.util.ClickHelper

/**
 * Click listener that passes a click on to onViewClick only when the same view was not clicked
 * within the last second, so a double tap does not run the action twice.
 */
abstract class ViewClickListener : View.OnClickListener {

    abstract fun onViewClick(v: View)

    override fun onClick(v: View) {
        if (ClickHelper.isFastClick(v, 1000L)) {
            onViewClick(v)
        }
    }
}
