/*
 * Opens playback of a recorded file for the stored playback device on the player thread. It
 * returns the player result code, where a negative value means failure. It logs in, then opens the
 * file at startDate into renderView. Only while the code stays non-negative does it apply the
 * speed, clear the pause flag, reopen audio and register the progress and end callbacks that write
 * into videoStatus.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.view.GLTextureView

/**
 * 打开回放操作(playerMgr线程)
 */
internal fun VideoBaseFragmentV2.startPlayBackOnPlayerThread(
    renderView: GLTextureView,
    strfileName: String,
    startDate: Int
): Int {
    // Stays -1 when playBackDevInfo is null, so a missing device counts as a failed start.
    var startAns = -1
    val playBackPlayerInfo = videoStatus.playBackDevInfo
    playBackPlayerInfo?.run {
        startAns = playerMgr.playerLoginV2(this, this@startPlayBackOnPlayerThread)
        if (startAns >= 0) {
            startAns = playerMgr.openPlayBack(
                this, strfileName, startDate, renderView,
                this@startPlayBackOnPlayerThread,
                this@startPlayBackOnPlayerThread
            )
        }
        // The speed is set only when it is not 1.0, and its result is ignored, so a failed speed
        // change does not fail the start.
        if (startAns >= 0 && videoStatus.playBackRate != 1.0f) {
            //回放倍率
            playerMgr.setPlaybackSpeed(this, videoStatus.playBackRate)
        }

        if (startAns >= 0) {
            videoStatus.pasused = false
            if (videoStatus.isListening) {
                val openAudio = playerMgr.openAudio(this)
                // If audio fails to open, listening is cleared so the flag matches the real audio
                // state.
                videoStatus.isListening = openAudio >= 0
            }
            //设置回放进度、录像结束监听
            val pbStampAns =
                playerMgr.setPlaybackPlayTimeCallback(this,
                    object : PlayerCallback.PlayTimeCallback {
                        override fun onPlayTimeCB(replayHandle: Int, timeStamp: Int) {
                            videoStatus.playbackFileTimeStamp = timeStamp.toLong()
                        }
                    })
            val pbOverAns =
                playerMgr.setPlaybackOverCB(this,
                    object : PlayerCallback.PlaybackOverCallback {
                        override fun onPlaybackOverCB(replayHandle: Int, channel: Int) {
                            //回放结束，仅标记结束状态
                            videoStatus.playBackOver = true
                            Log.e(TAG, "---onPlaybackOverCB--- replay_handle:$replayHandle   channel：$channel ")
                        }
                    })
            //如果进入回放将暂停状态进行透传
            if (isManualPause) {
                // Applies the user's earlier pause to the newly opened stream.
                pauseVideo()
            }
            Log.e(TAG, "---startPlayBack--- pbStampAns:$pbStampAns   pbOverAns：$pbOverAns ")
        }
    }
    return startAns
}
