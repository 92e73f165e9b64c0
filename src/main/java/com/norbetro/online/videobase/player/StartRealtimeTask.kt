/*
 * Releases the view, then opens live video on the player thread. Back on the caller's context it
 * records the start time, resets channel capacity, refreshes device, defence and alarm state, and
 * reports mode 0 only when a device is stored.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

/**
 * 打开实时监控任务
 */
internal suspend fun VideoBaseFragmentV2.startRealtimeTask() {
    val renderView = playerView
    renderView.Release()
    var playRes = -1
    withContext(playerThread) {
        playRes = startRealtimeOnPlayerThread(renderView)
    }
    switched = false
    videoBaseVm.stayStartTime = System.currentTimeMillis()

    //清空通道能力
    videoStatus.resetChannelCapacity()
    videoStatus.onVideoStatusChange()
    //更新设备信息
    getDeviceInfo()
    getDefenceState()
    //打开报警相关
    openAlarm()
    if (videoStatus.realtimeDevInfo != null) {
        // 0: 实时监控模式
        onVideoModeChanged(0, playRes >= 0, playRes)
    }
}
