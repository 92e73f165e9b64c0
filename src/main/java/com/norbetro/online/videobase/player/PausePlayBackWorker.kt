/*
 * Calls pausePlayback with true on the playback device and logs the answer; it does nothing when
 * no playback device is set.
 */
package com.norbetro.online.videobase.player

import android.util.Log

class PausePlayBackWorker(private val lambda: PausePlayBackLambda) {
    fun invoke() {
        lambda.fragment.videoStatus.playBackDevInfo?.let {
            val pauseAns = lambda.fragment.playerMgr.pausePlayback(it, true)
            Log.e(lambda.fragment.TAG, "---pausePlayBack--- pauseAns:$pauseAns" )
        }
    }
}
