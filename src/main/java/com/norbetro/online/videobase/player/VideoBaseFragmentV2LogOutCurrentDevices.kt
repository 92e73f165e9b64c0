/*
 * Logs out the realtime and playback devices, skipping null ones and any whose loginHandle is -1.
 */
package com.norbetro.online.videobase.player

internal fun VideoBaseFragmentV2.logOutCurrentDevices() {
    videoStatus.realtimeDevInfo?.let {
        if(it.loginHandle != -1){
            playerMgr.playerLogout(it)
        }
    }
    videoStatus.playBackDevInfo?.let {
        if(it.loginHandle != -1){
            playerMgr.playerLogout(it)

        }
    }
}
