/*
 * Toggles audio listening on the active stream: the live device when currentPlayMode is 0,
 * otherwise the playback device. The work runs on playerThread, then the dialog closes and
 * onVideoStatusChange() reports the new flags.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

suspend fun VideoBaseFragmentV2.doListenTask() {
    showWaitDialog()
    withContext(playerThread) {
        if (videoStatus.currentPlayMode == 0) {//监听实时画面
            val realDev = videoStatus.realtimeDevInfo
            if (realDev != null) {
                if (videoStatus.isSpeaking) {
                    //切换监听前先关闭对讲
                    playerMgr.closeTalk(realDev)
                    videoStatus.isSpeaking = false
                }
                if (videoStatus.isListening) {
                    val ans = playerMgr.closeAudio(
                        realDev
                    )
                    // A negative closeAudio result leaves isListening true, so the flag still
                    // matches the stream; for example, ans -1 keeps it listening.
                    videoStatus.isListening = ans < 0
                } else {
                    val ans = playerMgr.openAudio(
                        realDev
                    )
                    videoStatus.isListening = ans >= 0
                }
            }
        } else {//监听回放
            val playBackDev = videoStatus.playBackDevInfo
            if (playBackDev != null) {
                if (videoStatus.isListening) {
                    val ans = playerMgr.closeAudio(
                        playBackDev
                    )
                    videoStatus.isListening = ans < 0
                } else {
                    val ans = playerMgr.openAudio(
                        playBackDev
                    )
                    videoStatus.isListening = ans >= 0
                }
            }
        }
        // Unit makes the withContext block return Unit rather than the value of the last if
        // branch.
        Unit
    }
    cancleDialog()
    videoStatus.onVideoStatusChange()
}
