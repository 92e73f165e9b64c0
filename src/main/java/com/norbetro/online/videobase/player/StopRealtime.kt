/*
 * Stops live viewing: on the player thread it shuts down talk, audio, video, alarm and local
 * recording for the realtime device, if one is set, then reports the change after leaving that
 * thread.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

/**
 * 停止播放实时视频
 */
suspend fun VideoBaseFragmentV2.stopRealtimeTask() {
    withContext(playerThread) {
        videoStatus.realtimeDevInfo?.let {
            //关闭对讲
            playerMgr.closeTalk(it)
            //关闭声音
            playerMgr.closeAudio(it)
            //关闭视频
            playerMgr.closeVideo(it)
            //关闭报警
            playerMgr.closeAlarm(it)
            //停止录制
            playerMgr.stopVideoLocalRecord(it)
        }
        // These resets run even when no realtime device is set.
        videoStatus.playStatus = false
        videoStatus.isSpeaking = false
        videoStatus.isRecording = false
        videoStatus.defenceState = null
    }
    videoStatus.onVideoStatusChange()
}
