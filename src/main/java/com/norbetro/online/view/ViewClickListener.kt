package com.norbetro.online.view

import android.view.View

/**
 * A click listener for submit buttons: a second tap within a second of the first is dropped, so a
 * form is not sent twice.
 */
abstract class ViewClickListener : View.OnClickListener {

    private var lastClickTime = 0L

    abstract fun onViewClick(v: View)

    override fun onClick(v: View) {
        val now = System.currentTimeMillis()
        if (now - lastClickTime >= 1000) {
            lastClickTime = now
            onViewClick(v)
        }
    }
}
