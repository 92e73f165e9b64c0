/*
 * Makes a touched view take focus in touch mode and returns false, so the touch is not consumed.
 */
package com.norbetro.online.activity

import android.view.MotionEvent
import android.view.View

object FocusOnTouchListener : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        v.requestFocusFromTouch()
        return false
    }
}
