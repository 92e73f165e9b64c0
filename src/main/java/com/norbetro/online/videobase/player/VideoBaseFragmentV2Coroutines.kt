/*
 * Suspend extensions on VideoBaseFragmentV2 that run player SDK requests on playerThread.
 * runGetDeviceInfo requests device information, and its callback moves onto mainScope to store the
 * channel's PTZ, audio and talk support and notify videoStatus. runGetPreset reads ptzSupportFlag,
 * which that callback writes, to decide whether to request presets and the guard config.
 * runGotoMyPreset turns a list position into a preset record and sends a PTZ command for it.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerDefines
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 协程版 getDeviceInfo
 */
suspend fun VideoBaseFragmentV2.runGetDeviceInfo() {
    withContext(playerThread) {
        // Without real-time device info nothing is requested. This return leaves only the
        // withContext block, so getPreset and the status notice below still run.
        val devInfo = videoStatus.realtimeDevInfo ?: return@withContext
        val callback = object : PlayerCallback.DeviceInfCallback {
            override fun onDeviceInfoCB(code: Int, information: PlayerDefines.DeviceInformation?) {
                // The SDK answer is moved onto mainScope before any fragment field or status
                // listener is touched.
                mainScope.launch {
                    Log.e(TAG, "---getDeviceInfo--- onDeviceInfoCB")
                    if (information != null) {
                        information.channelCapacity?.let { arr ->
                            if (arr.isNotEmpty() && devInfo.channelNum >= 0 && devInfo.channelNum < arr.size) {
                                // channelNum selects this channel's entry, and the check above
                                // keeps it in range. For example, channelNum 2 with four entries
                                // reads the third capacity.
                                val capacity = information.channelCapacity[devInfo.channelNum]
                                currentVideoCapacity = capacity
                                // The value is read back into a local so the null check can
                                // smart-cast. A null entry skips every update below.
                                val current = currentVideoCapacity
                                if (current != null) {
                                    ptzSupportFlag = current.ptzSupport
                                    audioSupport = current.audioSupport
                                    talkSupport = current.talkSupport
                                    videoStatus.setChannelCapacity(current.ptzSupport, current.talkSupport,  current.audioSupport)
                                    Log.e(TAG, "---getDeviceInfo--- ptz:" + ptzSupportFlag + " audio:" + audioSupport + "  talk:" + talkSupport)
                                    // The answer may come after the notice below (the device answers late):
                                    // the controls are told of the channel's support here.
                                    videoStatus.onVideoStatusChange()
                                }
                            }
                        }
                    }
                }
            }
        }
        // The returned code is only logged. Capacity data arrives later through the callback
        // above.
        val getInfoAns = playerMgr.getDeviceInfo(devInfo, callback)
        Log.e(TAG, "---getDeviceInfo--- getInfoAns:$getInfoAns")
    }
    // 获取预置位
    getPreset()
    // This runs once the request has been sent, possibly before the callback has set the support
    // flags.
    videoStatus.onVideoStatusChange()
}

/**
 * 协程版 getPreset + getConfig(GUARD)
 */
suspend fun VideoBaseFragmentV2.runGetPreset() {
    withContext(playerThread) {
        // While ptzSupportFlag is false, neither presets nor the guard config are requested.
        if (!ptzSupportFlag) return@withContext
        val devInfo = videoStatus.realtimeDevInfo
        if (devInfo != null) {
            val presetCb = PresetCbk()
            val searchPresetAns = playerMgr.getPreset(devInfo, presetCb)
            Log.e(TAG, "---getPreset--- ans:$searchPresetAns")
        }
        // 获取守望位配置
        val devInfo2 = videoStatus.realtimeDevInfo
        if (devInfo2 != null) {
            // A null command skips the config request.
            val cmdGuardSet = PlayerHelper.buildPtzGuardCfg(devInfo2.channelNum, null)
            if (cmdGuardSet != null) {
                // The fragment itself is the config callback, so the answer returns to its own
                // handler.
                val expectGetAns = playerMgr.getConfig(devInfo2, cmdGuardSet, this@runGetPreset)
                Log.e(TAG, "---getConfig--- ans:$expectGetAns")
            }
        }
    }
}

/**
 * 协程版 gotoMyPreset
 */
suspend fun VideoBaseFragmentV2.runGotoMyPreset(position: Int) {
    // Positions past the end of the list are ignored.
    if (position >= presetShowList.size) return
    // The record is read on the caller's thread before switching to playerThread.
    val presetRecord = presetShowList[position]
    withContext(playerThread) {
        val nowDevInfo = videoStatus.realtimeDevInfo
        // The record's index is sent, not the list position, so the list order need not match the
        // device's preset numbers.
        if (nowDevInfo != null) {
            // 15: 转到预置位
            val ans = playerMgr.ptzCtrl(
                nowDevInfo,
                15,
                presetRecord.index,
                ""
            )
            Log.e(TAG, "---gotoMyPreset--- ans:$ans")
        }
    }
}
