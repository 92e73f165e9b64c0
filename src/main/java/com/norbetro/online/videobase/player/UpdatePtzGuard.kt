/*
 * Writes a PTZ guard configuration to the realtime device on the player thread and, if that write
 * returns a non-negative result, reads the guard configuration back on the same thread, all
 * between showWaitDialog and cancleDialog.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.norbetro.online.widget.PtzGuardItem
import kotlinx.coroutines.withContext

suspend fun VideoBaseFragmentV2.updatePtzGuardTask(guardList: List<PtzGuardItem>?) {
    showWaitDialog(false)

    // Stays -1 when PTZ is unsupported, no device is set or no config is built, which skips the
    // read-back.
    var ans = -1
    withContext(playerThread) {
        if (!ptzSupportFlag) return@withContext

        videoStatus.realtimeDevInfo?.apply devInfo@{
            PlayerHelper.buildPtzGuardCfg(this.channelNum, guardList)?.let {
                ans = playerMgr.setConfig(this@devInfo, it)
                Log.e(TAG, "---getPreset--- ans:${ans}")
            }
        }
    }

    // 设置成功后重新读取守望配置
    if (ans >= 0) {
        withContext(playerThread) {
            if (!ptzSupportFlag) return@withContext

            videoStatus.realtimeDevInfo?.apply devInfo@{
                PlayerHelper.buildPtzGuardCfg(this.channelNum, null)?.let {
                    ans = playerMgr.getConfig(this@devInfo, it, this@updatePtzGuardTask)
                    Log.e(TAG, "---getPreset--- ans:${ans}")
                }
            }
        }
    }

    cancleDialog()
}
