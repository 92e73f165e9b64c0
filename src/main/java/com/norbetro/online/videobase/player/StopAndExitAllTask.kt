/*
 * Stops every stream on the player thread first, and only then logs out each channel on the IO
 * dispatcher.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.videobase.info.ChannelInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 停止并且退出所有的操作，需要在协程内执行
 *
 */
internal suspend fun VideoBaseFragmentV2.stopAndExitAllTask(channelList: List<ChannelInfo>) {
    withContext(playerThread) {
        stopInPlayerThread()
    }
    // 释放iot资源
    withContext(Dispatchers.IO) {
        stopInIoThread(channelList)
    }
}
