/*
 * Saves a screenshot within playerThread, then reports the outcome: a non-negative err_code shows
 * a success toast and passes the file name to vpfCaptureLis, and any other code shows a failure
 * toast.
 */
package com.norbetro.online.videobase.player

import com.yd.PlayerSdk.Native.PlayerDefines
import com.norbetro.online.R
import com.norbetro.online.util.koToast

import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.onCaptureTask(
    bmpinfo: PlayerDefines.ScreenshotsInfo?,
    err_code: Int,
    captrueType: Int,
    tempLateId: String
) {
    val filename = buildCaptureFileName()

    // The save runs before err_code is checked, so it is attempted either way.
    withContext(playerThread) {
        saveCapturedBitmap(bmpinfo, filename)
    }

    if (err_code >= 0) {
        koToast(resources.getString(R.string.capture_succeed))
        vpfCaptureLis?.onPicCaptured(filename, captrueType, tempLateId)
    } else {
        koToast(resources.getString(R.string.capture_failure))
    }
}
