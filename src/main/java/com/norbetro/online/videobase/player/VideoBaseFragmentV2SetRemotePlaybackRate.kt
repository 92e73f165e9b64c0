/*
 * Sends the stored playback rate to the playback device on the player thread and logs the answer,
 * then calls cancleDialog.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

internal class VideoBaseFragmentV2SetRemotePlaybackRate(
    private val fragment:VideoBaseFragmentV2
) {
    suspend fun run(){
        withContext(fragment.playerThread){
            val playBackDevInfo = fragment.videoStatus.playBackDevInfo
            if (playBackDevInfo != null){
                val speedAns = fragment.playerMgr.setPlaybackSpeed(playBackDevInfo, fragment.videoStatus.playBackRate)
                Log.e(fragment.TAG, ("---setRemotePlaybackRate---" + "sppedAns: " + speedAns + " " + Thread.currentThread().id))
            }
        }
        // Also reached when no playback device info exists.
        fragment.cancleDialog()
    }
}
