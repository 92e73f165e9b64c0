/*
 * Sets showVerPtzWidget in videoStatus, then calls onVideoStatusChange so the change is announced
 * after the flag is set. Finally it closes the more-menu popup.
 */
package com.norbetro.online.videobase.player

import android.view.View
import android.widget.PopupWindow

/** 云台菜单项（[VideoCombineFragmentV2] 壳体层） */
class PtzClickListener(
    private val fragment: VideoCombineFragmentV2,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.videoStatus.showVerPtzWidget = true
        fragment.videoStatus.onVideoStatusChange()
        popup.dismiss()
    }
}
