/*
 * Runs the playback-pause worker on the fragment's player dispatcher and suspends until it
 * returns.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

class PausePlayBackLambda(val fragment: VideoBaseFragmentV2) {
    suspend operator fun invoke(){
        withContext(fragment.playerThread) { PausePlayBackWorker(this@PausePlayBackLambda).invoke() }
    }
}
