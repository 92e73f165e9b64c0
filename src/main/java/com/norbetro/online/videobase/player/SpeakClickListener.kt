/*
 * Menu action for the speaker item: it calls the fragment's listenerDoSpeak, then closes the
 * more-menu popup.
 */
package com.norbetro.online.videobase.player

import android.view.View
import android.widget.PopupWindow

/** 语音对讲菜单项（[VideoCombineFragmentV2] 壳体层） */
class SpeakClickListener(
    private val fragment: VideoCombineFragmentV2,
    private val popup: PopupWindow
) : View.OnClickListener {

    override fun onClick(v: View) {
        fragment.listenerDoSpeak()
        popup.dismiss()
    }
}
