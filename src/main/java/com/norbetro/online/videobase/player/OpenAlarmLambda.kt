/*
 * Runs the alarm-open worker on the fragment's player dispatcher and suspends until it returns.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

class OpenAlarmLambda(val fragment: VideoBaseFragmentV2) {
    suspend operator fun invoke(){
        withContext(fragment.playerThread) { OpenAlarmWorker(this@OpenAlarmLambda).invoke() }
    }
}
