/*
 * Suspends the caller while logOutCurrentDevices runs within the playerThread context.
 */
package com.norbetro.online.videobase.player

import kotlinx.coroutines.withContext

internal suspend fun VideoBaseFragmentV2.logOutCurrentTask() {
    withContext(playerThread) {
        logOutCurrentDevices()
    }
}
