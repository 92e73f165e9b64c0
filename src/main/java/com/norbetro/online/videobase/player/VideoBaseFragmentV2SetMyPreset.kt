/*
 * Stores a named preset in the first empty slot through a PTZ call on the player thread, then
 * reloads the presets.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import kotlinx.coroutines.withContext

internal class VideoBaseFragmentV2SetMyPreset(
    private val fragment:VideoBaseFragmentV2){
    suspend fun run(name:String){
        val position = fragment.getFirstEmptyPresetIndex()
        // A negative index means no free slot, so nothing is sent or reloaded.
        if (position < 0){
            return
        }
        // The device call uses the model's index, not this list position.
        val preModel = fragment.configList[position]
        withContext(fragment.playerThread){
            val realtimeDevInfo = fragment.videoStatus.realtimeDevInfo
            if (realtimeDevInfo != null){
                // 16: set preset position
                val ans = fragment.playerMgr.ptzCtrl(realtimeDevInfo, 16, preModel.index, name)
                Log.e(fragment.TAG, "---setMyPreset--- " + "ans:" + ans)
            }
        }
        fragment.getPreset()
    }
}
