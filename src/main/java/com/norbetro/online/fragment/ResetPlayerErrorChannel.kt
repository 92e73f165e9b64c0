/*
 * Shrinks a channel's video view to one pixel, then closes and logs out its player on that
 * channel's dispatcher.
 */
package com.norbetro.online.fragment

import android.widget.RelativeLayout
import kotlinx.coroutines.withContext

suspend fun VideoPlayFragmentFour.resetPlayerErrorChannel(index: Int) {
    mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
    withContext(threadPoolList[index]) {
        playerMg.closeVideo(channelList[index])
        playerMg.playerLogout(channelList[index])
    }
}
