/*
 * Calls setGone(false) on the go-to-top and go-to-bottom image views of the constructor's
 * activity; the invoke argument is not used.
 */
package com.norbetro.online.activity.video

import android.widget.ImageView

import com.norbetro.online.R
import com.norbetro.online.util.setGone

internal class HideBtnUiCallback(
    val activity: VideoPlayActivityV4): (VideoPlayActivityV4) -> Unit {
    override fun invoke(it: VideoPlayActivityV4) {
        activity.findViewById<ImageView>(R.id.go_to_top).setGone(false)
        activity.findViewById<ImageView>(R.id.go_to_bottom).setGone(false)
    }
}
