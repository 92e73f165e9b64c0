/*
 * Shows a wait dialog, requests a local screenshot of the playback stream on the player thread,
 * and cancels the dialog afterwards. The SAM callback passes the screenshot info and result code
 * to onCapture, along with the caller's captureType and tempLateId.
 */
package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerDefines
import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.doPlayBackCaptureTask(captureType: Int, tempLateId: String) {
    showWaitDialog(false)
    // If playBackDevInfo is null, no screenshot is requested, but the wait dialog is still
    // dismissed.
    withContext(playerThread) {
        videoStatus.playBackDevInfo?.let {
            playerMgr.getPlaybackLocalScreenshot(it, object : PlayerCallback.LocalScreenshotCallback {
                override fun onLocalScreenshotCB(
                    channel: Int,
                    time: Long,
                    screenshotsInfo: PlayerDefines.ScreenshotsInfo,
                    ans: Int
                ) {
                    onCapture(screenshotsInfo, captureType, tempLateId, ans)
                }
            })
        }
    }
    // Nothing here waits for onLocalScreenshotCB, so the dialog is cancelled as soon as
    // getPlaybackLocalScreenshot returns.
    cancleDialog()
}
