/*
 * Refetches the current device's record off the main thread, copies its new play URL into every
 * cached device and channel list, and reloads the video only when the channel on screen has the
 * same sn and the new URL is not null.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.retrofit.model.DeviceModelNew
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun VideoCombineFragmentV2.retryPlayTask() {
    val dmn: DeviceModelNew? = withContext(Dispatchers.IO) {
        retryPlayCurrentDevice(this@retryPlayTask)
    }
    dmn?.run{
        // The lambda always returns true, so all never stops early and acts as a loop over every
        // entry, updating those with a matching sn.
        deviceNewModeList.all{
            if(sn == it.sn) {
                it.playUrl = dmn.playUrl
            }
            true
        }
        updateDevice(realtimeDeviceList, dmn)
        updateDevice(playBackDeviceList, dmn)
        updateChannelInfo(realtimeDevInfoList, dmn)
        updateChannelInfo(playBackDevInfoList, dmn)

        // Mode 0 checks the realtime channel; any other mode checks the playback channel.
        when (currentPlayMode) {
            0 -> if (videoStatus.realtimeDevInfo?.sn == sn && playUrl != null) {
                videoStatus.realtimeDevInfo?.playUrl = playUrl ?: ""
                loadData(currentChoosenDateLong, false)
            }
            else -> if (videoStatus.playBackDevInfo?.sn == sn && playUrl != null) {
                videoStatus.playBackDevInfo?.playUrl = playUrl ?: ""
                loadData(currentChoosenDateLong, false)
            }
        }
    }

}
