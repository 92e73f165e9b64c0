/*
 * Flips the device's defence state by passing the negation of getMyDefenceState() to enableDefence
 * on playerThread; if there is no live device or the state is unknown, nothing is sent.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

suspend fun VideoBaseFragmentV2.defenceOrNotFunTask() {
    showWaitDialog(false)
    withContext(playerThread) {
        val current = videoStatus.realtimeDevInfo
        if (current != null) {
            val curState = videoStatus.getMyDefenceState()
            if (curState != null) {
                val ans = playerMgr.enableDefence(
                    current,
                    !curState
                )
                Log.e(TAG, "---clrPreset--- ans:$ans")
            }
        }
    }
    cancleDialog()
}
