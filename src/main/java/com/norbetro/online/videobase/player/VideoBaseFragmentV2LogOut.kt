/*
 * Suspends the caller while logOutAllDevices runs within the playerThread context.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.logOutTask() {
    withContext(playerThread) {
        logOutAllDevices()
    }
}
