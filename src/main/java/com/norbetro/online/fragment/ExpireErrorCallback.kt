/*
 * Runnable that resets one channel only while the fragment has an activity that is not finishing.
 * In mainScope it shrinks the channel's video view and closes and logs out its player on that
 * channel's dispatcher, then asks the fragment to retry playing it.
 */
package com.norbetro.online.fragment

import android.widget.RelativeLayout
import com.norbetro.online.videobase.info.ChannelInfo
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class ExpireErrorCallback(val four: VideoPlayFragmentFour,val channelInfo: ChannelInfo) :Runnable{
    override fun run() {
        four.activity?.let {
            if(it.isFinishing.not()){
                four.mainScope.launch {
                    val index = four.channelList.indexOf(channelInfo)
                    four.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
                    withContext(four.threadPoolList[index]) {
                        four.playerMg.closeVideo(four.channelList[index])
                        four.playerMg.playerLogout(four.channelList[index])
                    }
                    // Runs only after close and logout have returned.
                    four.retryPlay(channelInfo)
                }
            }
        }
    }


}
