/*
 * Looks up the playing device again through DataManager.updateDeviceBySN: the realtime device when
 * currentPlayMode is 0, otherwise the playback device. Returns null if that device is unset.
 */
package com.norbetro.online.videobase.player

import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew

internal fun retryPlayCurrentDevice(fragment: VideoCombineFragmentV2): DeviceModelNew? {
    return if (fragment.currentPlayMode == 0) {
        fragment.videoStatus.realtimeDevInfo?.let {
            DataManager.getInstance().updateDeviceBySN(it.sn)
        }
    } else {
        fragment.videoStatus.playBackDevInfo?.let {
            DataManager.getInstance().updateDeviceBySN(it.sn)
        }
    }
}
