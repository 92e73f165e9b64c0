/*
 * Toggles talk with the realtime device on the player thread, closing any active listening first.
 * It then toasts whether the open or close succeeded and signals a status change.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.R
import com.norbetro.online.util.koToast
import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.doTalkTask() {
    showWaitDialog(false)
    // null means the corresponding action was not attempted
    var openTalk: Boolean? = null
    var closeTalk: Boolean? = null
    withContext(playerThread) {
        videoStatus.realtimeDevInfo?.let {
            if (videoStatus.isListening) {
                playerMgr.closeAudio(it)
                videoStatus.isListening = false
            }
            if (videoStatus.isSpeaking) {
                val retCode = playerMgr.closeTalk(it)
                closeTalk = retCode >= 0
                // A failed close (negative code) leaves isSpeaking true, so the next call retries
                // the close rather than opening.
                videoStatus.isSpeaking = retCode < 0
            } else {
                val retCode = playerMgr.openTalk(it)
                openTalk = retCode >= 0
                videoStatus.isSpeaking = retCode >= 0
            }
        }
    }
    // Only one of openTalk and closeTalk is ever set. With no realtimeDevInfo, both stay null and
    // koToast gets openString unchanged from its initial value.
    var openString = ""
    if (openTalk != null) {
        openString = if (openTalk == true) {
            resources.getString(R.string.open_speaker)
        } else {
            resources.getString(R.string.open_speaker_fail)
        }
    }
    if (closeTalk != null) {
        openString = if (closeTalk == true) {
            resources.getString(R.string.close_speaker)
        } else {
            resources.getString(R.string.close_speaker_fail)
        }
    }

    cancleDialog()
    koToast(openString)
    videoStatus.onVideoStatusChange()
}
