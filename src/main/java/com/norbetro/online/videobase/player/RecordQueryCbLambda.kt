/*
 * Runs the record-query worker on the player dispatcher, then, back in the caller's context,
 * updates canPlayback and notifies listeners and the fragment.
 */
package com.norbetro.online.videobase.player

import android.util.Log

import com.yd.PlayerSdk.Native.PlayerDefines

import kotlinx.coroutines.withContext

//为便于管理，实际操作在Worker中完成，降低Lambda复杂度
//playerThread线程切回ui
class RecordQueryCbLambda(val fragment: VideoBaseFragmentV2, val infos: Array<out PlayerDefines.RecordInfo>?) {
    suspend operator fun invoke(){
        withContext(fragment.playerThread) { RecordQueryCbWorker(this@RecordQueryCbLambda).invoke() }
        // This runs only after withContext returns, so it sees the list as the worker left it.
        fragment.videoStatus.canPlayback = fragment.currentHighLightList.isNotEmpty()
        fragment.videoStatus.onVideoStatusChange()
        fragment.onQueryFinish()
        Log.e(fragment.TAG, "---onRecordQueryCB---mainScope ${Thread.currentThread().id}" + "  videosize" + fragment.currentHighLightList.size)
    }
}
