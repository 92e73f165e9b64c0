package com.norbetro.online.activity.newactivity

import android.view.View

/**
 * A single shared instance; a view using it takes clicks but does nothing.
 */
object InitLisenerClickListener: View.OnClickListener{
    // Clicks are deliberately ignored
    override fun onClick(view: View?) {
    }

}
