/*
 * Stops one slot by shrinking its view to 1x1 at once, then closing its video and logging out on
 * that slot's dispatcher.
 */
package com.norbetro.online.fragment

import android.widget.RelativeLayout
import kotlinx.coroutines.withContext

suspend fun stopVideoAt(fragment: VideoPlayFragmentFour, index: Int) {
    fragment.mVideoViews[index].layoutParams = RelativeLayout.LayoutParams(1, 1)
    withContext(fragment.threadPoolList[index]) {
        fragment.playerMg.closeVideo(fragment.channelList[index])
        fragment.playerMg.playerLogout(fragment.channelList[index])
    }
}
