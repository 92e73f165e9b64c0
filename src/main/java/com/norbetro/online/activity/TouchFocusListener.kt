/*
 * Requests focus on each touched view; returning false lets normal touch handling continue.
 */
package com.norbetro.online.activity

import android.view.MotionEvent
import android.view.View

internal object TouchFocusListener : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.requestFocusFromTouch()
        return false
    }
}
