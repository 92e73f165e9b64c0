/*
 * Applies a playback rate picked from a list dialog by storing the chosen index and its rate on
 * the fragment's status, pushing the rate to the player, notifying status observers and closing
 * the dialog.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.widget.CommonListChooseDialog

class PlayBackRateChooseListener(private val fastPlayList: List<Number>,private val fragment: VideoCombineFragmentV2) : CommonListChooseDialog.OnItemChooseListener{
    override fun onItemChoose(position: Int) {
        fragment.videoStatus.playBackRatePosition = position
        // position must index into fastPlayList.
        fragment.videoStatus.playBackRate = fastPlayList[position].toFloat()
        fragment.setRemotePlaybackRate()
        fragment.videoStatus.onVideoStatusChange()
        fragment.deviceChooseDialog?.dismiss()
    }
}
