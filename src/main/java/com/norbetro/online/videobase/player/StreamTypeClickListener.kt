/*
 * Menu action for the stream-type item: it calls the fragment's switchHDSD, then closes the
 * more-menu popup that holds it.
 */
package com.norbetro.online.videobase.player

import android.view.View
import android.widget.PopupWindow

/** 切换清晰度菜单项（[VideoCombineFragmentV2] 壳体层） */
class StreamTypeClickListener(
    private val fragment: VideoCombineFragmentV2,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.switchHDSD()
        popup.dismiss()
    }
}
