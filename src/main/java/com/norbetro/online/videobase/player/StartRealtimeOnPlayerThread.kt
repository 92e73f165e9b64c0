/*
 * Opens live video for the stored realtime device on the player thread and returns the player
 * result code, or -1 when no device is stored. After a successful login it opens the configured
 * stream type into glView. It then sets the pause and play flags from that result and reopens
 * audio when listening was on.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.yd.PlayerSdk.view.GLTextureView

/**
 * 打开实时监控操作(playerMgr线程)
 */
internal fun VideoBaseFragmentV2.startRealtimeOnPlayerThread(glView: GLTextureView): Int {
    var playRes = -1
    val realtimePlayerInfo = videoStatus.realtimeDevInfo
    realtimePlayerInfo?.run {
        Log.e("jq", "jq--- realtime start")
        playRes = playerMgr.playerLoginV2(this, this@startRealtimeOnPlayerThread)
        if (playRes >= 0) {
            //实时监控-根据配置的码流类型来显示
            playRes = playerMgr.openVideo(
                this, videoStatus.realTimeVideoStreamType,
                glView,
                this@startRealtimeOnPlayerThread,
                this@startRealtimeOnPlayerThread
            )

            videoStatus.pasused = (playRes < 0)
            if (videoStatus.isListening) {
                val openAudio = playerMgr.openAudio(this)
                videoStatus.isListening = openAudio >= 0
            }
            videoStatus.playStatus = playRes >= 0

        }

    }
    return playRes
}
