package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerCallback
import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.doPlayBackCapture(captrueType: Int, tempLateId: String) {
    showWaitDialog(false)
    // If realtimeDevInfo is null, no screenshot is requested, but the wait dialog is still
    // dismissed.
    withContext(playerThread) {
        videoStatus.realtimeDevInfo?.let {
            playerMgr.getVideoLocalScreenshot(it, PlayerCallback.LocalScreenshotCallback { type, time, info, result ->
                onCapture(info, captrueType, tempLateId, result)
            })
        }
    }
    cancleDialog()
}
