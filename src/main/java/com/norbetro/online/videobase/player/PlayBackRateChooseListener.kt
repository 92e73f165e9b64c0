package com.norbetro.online.videobase.player

import com.norbetro.online.widget.CommonListChooseDialog

class PlayBackRateChooseListener(private val fastPlayList: ArrayList<Number>,private val fragment: VideoCombineFragmentV2) : CommonListChooseDialog.OnItemChooseListener{
    override fun onItemChoose(position: Int) {
        fragment.videoStatus.playBackRatePosition = position
        // position must index into fastPlayList. toInt() drops any fraction, so a rate of 0.5
        // becomes 0.
        fragment.videoStatus.playBackRate = fastPlayList[position].toInt()
        fragment.setRemotePlaybackRate()
        fragment.videoStatus.onVideoStatusChange()
        fragment.deviceChooseDialog?.dismiss()
    }
}
