/*
 * Carries a PTZ direction and duration into a worker that runs on the fragment's player
 * dispatcher.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

class PtzMoveLambda(val fragment: VideoBaseFragmentV2, val direction: Int, val duration: Int ) {
    suspend operator fun invoke(){
        withContext(fragment.playerThread) { PtzMoveWorker(this@PtzMoveLambda).invoke() }
    }
}
