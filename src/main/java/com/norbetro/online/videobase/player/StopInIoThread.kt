/*
 * Logs out each device in channelList through playerMgr; an empty list only writes the two log
 * lines.
 */
package com.norbetro.online.videobase.player

import android.util.Log
import com.norbetro.online.videobase.info.ChannelInfo

/**
 * 停止后释放资源(IO线程)
 */
internal fun VideoBaseFragmentV2.stopInIoThread(channelList: List<ChannelInfo>) {
    Log.e("PlayerSdkMgr", "---stopinIOthread")
    //释放资源
    for (dev in channelList) {
        playerMgr.playerLogout(dev)
    }
    Log.e("PlayerSdkMgr", "---stopinIOthread2")

}
