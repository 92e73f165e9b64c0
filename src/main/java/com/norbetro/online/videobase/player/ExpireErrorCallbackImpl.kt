/*
 * Handles an expired-auth error from the player SDK. It calls DataManager.updateDeviceBySN with
 * the playback device's sn on the IO dispatcher. Back on the main thread, it copies the returned
 * play URL into the fragment's device and channel lists. If the playback device still has that sn
 * and the new URL is non-null, it requeries records for the chosen date. Nothing runs if the
 * fragment has no activity or it is finishing.
 */
package com.norbetro.online.videobase.player

import androidx.lifecycle.lifecycleScope
import com.norbetro.online.data.DataManager
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** 鉴权过期回调（[VideoCombineFragmentV2] 实现层） */
class ExpireErrorCallbackImpl(
    private val fragment: VideoCombineFragmentV2
) : PlayerSdkMgr.ExpireErrorCallback {

    override fun onExpireError(channelInfo: ChannelInfo) {
        val activity = fragment.activity
        if (activity == null || activity.isFinishing) return
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            // Yields null when there is no playback device or the lookup returns null, and then
            // every update below is skipped.
            val modelNew = withContext(Dispatchers.IO) {
                val playBackDevInfo = fragment.videoStatus.playBackDevInfo
                playBackDevInfo?.let { DataManager.getInstance().updateDeviceBySN(it.sn) }
            }
            if (modelNew != null) {
                for (item in fragment.deviceNewModeList) {
                    if (modelNew.sn == item.sn) item.playUrl = modelNew.playUrl
                }
                fragment.updateDevice(fragment.realtimeDeviceList, modelNew)
                fragment.updateDevice(fragment.playBackDeviceList, modelNew)
                fragment.updateChannelInfo(fragment.playBackDevInfoList, modelNew)
                if (fragment.videoStatus.playBackDevInfo?.sn == modelNew.sn) {
                    if (modelNew.playUrl != null) {
                        fragment.videoStatus.playBackDevInfo?.playUrl = modelNew.playUrl ?: ""
                        fragment.queryRecord(fragment.currentChoosenDateLong)
                    }
                }
            }
        }
    }
}
