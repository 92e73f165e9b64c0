package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerDefines

/**
 * Yields null and takes no screenshot when there is no playback device.
 */
fun VideoBaseFragmentV2.doPlayBackCapture(captureType: Int, tempLateId: String) = videoStatus.playBackDevInfo?.let {
    playerMgr.getPlaybackLocalScreenshot(it, object : PlayerCallback.LocalScreenshotCallback {
        override fun onLocalScreenshotCB(
            channel: Int,
            time: Long,
            screenshotsInfo: PlayerDefines.ScreenshotsInfo,
            ans: Int
        ) {
            // captureType and tempLateId are passed through unchanged, along with the screenshot
            // result code.
            onCapture(screenshotsInfo, captureType, tempLateId, ans)
        }
    })
}
