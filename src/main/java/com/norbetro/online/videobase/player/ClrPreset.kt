/*
 * Sends ptzCtrl with code 17 and the chosen preset's index on playerThread, then closes the wait
 * dialog and calls getPreset() to reload the presets.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

suspend fun VideoBaseFragmentV2.clrPresetTask(position: Int) {
    // Positions past the end of the list return before any dialog is shown.
    if (position >= presetShowList.size) {
        return
    }
    val model = presetShowList[position]
    showWaitDialog()
    withContext(playerThread) {
        val current = videoStatus.realtimeDevInfo
        if (current != null) {
            val ans = playerMgr.ptzCtrl(
                current,
                17,
                model.index,
                ""
            )
            Log.e(TAG, "---clrPreset--- ans:$ans")
        }
    }
    cancleDialog()
    getPreset()
}
