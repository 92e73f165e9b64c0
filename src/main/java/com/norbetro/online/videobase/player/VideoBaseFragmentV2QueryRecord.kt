/*
 * Queries recordings for one date: an offline playback device finishes at once, otherwise the
 * fragment's lists are cleared and the blocking query runs on the player thread.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.videobase.PlayerSdkMgr
import kotlinx.coroutines.withContext

internal class VideoBaseFragmentV2QueryRecord(
    private val fragment:VideoBaseFragmentV2,
    private val dateLong:Long,
    private val expireErrorCallback: PlayerSdkMgr.ExpireErrorCallback?) {
    suspend fun run(){
        // Null device info or a null state does not count as offline, so the query still runs.
        if (fragment.videoStatus.playBackDevInfo?.onLineState == false){
            fragment.onQueryFinish()
            return
        }
        var queryAns = -1
        fragment.remoteFileList.clear()
        fragment.currentHighLightList.clear()
        withContext(fragment.playerThread){
            queryAns = fragment.queryRecordBlock(dateLong, expireErrorCallback)
        }
        // Only negative results call onQueryFinish from here.
        if (queryAns < 0){
            fragment.onQueryFinish(queryAns)
        }
    }
}
