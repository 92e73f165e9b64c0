/*
 * Queries the realtime device's defence state on the player thread, stores it in videoStatus, then
 * signals a status change back on the calling context.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.getDefenceStateTask() {
    withContext(playerThread) {
        videoStatus.realtimeDevInfo?.let {
            val code = playerMgr.getDefenceState(it)
            Log.e(TAG, "---getDefenceState--- ans:${code}")
            // Codes other than 1 or 0 leave defenceState unchanged.
            if (code == 1) {
                videoStatus.defenceState = true
            } else if (code == 0) {
                videoStatus.defenceState = false
            }
        }
    }
    videoStatus.onVideoStatusChange()
}
