/*
 * Releases the player view and, when playback device info is present, calls pausePlayback with
 * false and logs the answer; both steps run in order on the player thread.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

internal class VideoBaseFragmentV2ResumePlayBack(
    private val fragment:VideoBaseFragmentV2){
    suspend fun run(){
        val glView = fragment.playerView
        withContext(fragment.playerThread){
            glView.Release()

            val pauseDevInfo = fragment.videoStatus.playBackDevInfo
            if (pauseDevInfo != null){
                val pauseAns = fragment.playerMgr.pausePlayback(pauseDevInfo, false)
                Log.e(fragment.TAG, "---resumePlayBack--- " + "pauseAns:" + pauseAns)

            }
        }
    }
}
