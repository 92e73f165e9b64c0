/*
 * Shows a wait dialog, requests a local screenshot of the realtime stream on the player thread,
 * forwards info and result to onCapture, then cancels the dialog.
 */
package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerCallback
import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.doRealtimeCaptureTask(captrueType: Int, tempLateId: String) {
    showWaitDialog(false)
    withContext(playerThread) {
        videoStatus.realtimeDevInfo?.let {
            playerMgr.getVideoLocalScreenshot(it, PlayerCallback.LocalScreenshotCallback { type, time, info, result ->
                onCapture(info, captrueType, tempLateId, result)
            })
        }
    }
    cancleDialog()
}
