/*
 * Resets the end flag and progress, then opens the file on the player thread. Afterwards it
 * records the start time and sets the playing flags and playback mode 1 from a non-negative
 * result.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

/**
 * 启动回放任务
 */
internal suspend fun VideoBaseFragmentV2.startPlayBackTask(
    strfileName: String,
    startDate: Int
) {
    videoStatus.playBackOver = false//重置回放播放结束标志
    var startAns = -1
    videoStatus.playbackFileTimeStamp = 0//重新登录录像、启动回放时进度重置为0，不管是否从之前录像进度播放
    val renderView = playerView
    withContext(playerThread) {
        startAns = startPlayBackOnPlayerThread(renderView, strfileName, startDate)
    }
    switched = false
    videoBaseVm.stayStartTime = System.currentTimeMillis()
    videoStatus.playStatus = startAns >= 0
    videoStatus.remotePlayIng = (startAns >= 0)

    // 1: 回放模式
    onVideoModeChanged(1, startAns >= 0, startAns)
}
