package com.norbetro.online.videobase.player

import com.norbetro.online.videobase.utils.VideoRecordHelper
import kotlinx.coroutines.withContext

/**
 *  停止回放
 */
suspend fun VideoBaseFragmentV2.stopPlayPlayBackTask() {
    // Cleared on the caller's context, before the player thread work starts.
    videoStatus.remotePlayIng = false
    withContext(playerThread) {

        videoStatus.playBackDevInfo?.let {
            //关闭视频回放
            playerMgr.closePlayback(it)
            //停止录制
            videoStatus.isRecording = false
            playerMgr.stopPlaybackLocalRecord(it)
        }
        // This reset happens even when no playback device is set. It runs on the player thread, in
        // order with a start that stopAll's caller queues next (which sets playStatus there too).
        videoStatus.playStatus = false
    }

    //清除播放状态
    VideoRecordHelper.setTimeStamp(0L)
    videoStatus.onVideoStatusChange()


}
