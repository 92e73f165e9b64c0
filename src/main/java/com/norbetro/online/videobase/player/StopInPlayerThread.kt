/*
 * Closes playback and its local record when a playback device is stored. It closes talk, audio,
 * video and the local record when a realtime device is stored, and always releases playerMgr.
 */
package com.norbetro.online.videobase.player

import android.util.Log

/**
 * 停止回放、实时监控(playerMgr线程)
 */
internal fun VideoBaseFragmentV2.stopInPlayerThread(): Int {
    Log.e("PlayerSdkMgr", "---stopinplayerthread")
    //停止回放
    val playbackPlayerInfo = videoStatus.playBackDevInfo
    playbackPlayerInfo?.run {
        playerMgr.closePlayback(this)
        videoStatus.remotePlayIng = false
        //置为未录像状态
        videoStatus.isRecording = false
        playerMgr.stopPlaybackLocalRecord(this)
    }

    //停止实时监控
    val realtimePlayerInfo = videoStatus.realtimeDevInfo
    realtimePlayerInfo?.run {

        playerMgr.closeTalk(this)

        playerMgr.closeAudio(this)

        playerMgr.closeVideo(this)


        playerMgr.stopVideoLocalRecord(this)

    }

    playerMgr.release()
    // Returns the log call's result, not a player result code.
    return Log.e("PlayerSdkMgr", "---stopinplayerthread2")
}
