/*
 * Closes and logs out one channel's player on that channel's own dispatcher, then closes that
 * dispatcher.
 */
package com.norbetro.online.fragment

import kotlinx.coroutines.withContext

suspend fun VideoPlayFragmentFour.closeExitedChannel(index: Int) {
    withContext(threadPoolList[index]) {
        this@closeExitedChannel.printStr("onExit $index")
        playerMg.closeVideo(channelList[index])
        playerMg.playerLogout(channelList[index])
    }
    threadPoolList[index].close()
}
