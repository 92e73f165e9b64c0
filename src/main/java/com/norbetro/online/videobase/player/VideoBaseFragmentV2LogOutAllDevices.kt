/*
 * Logs out both the realtime and playback device infos, skipping whichever is null.
 */
package com.norbetro.online.videobase.player

internal fun VideoBaseFragmentV2.logOutAllDevices() {
    videoStatus.realtimeDevInfo?.let {
        playerMgr.playerLogout(it)
    }
    videoStatus.playBackDevInfo?.let {
        playerMgr.playerLogout(it)
    }
}
