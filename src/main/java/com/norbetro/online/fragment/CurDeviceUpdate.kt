/*
 * Updates a channel's device through the DataManager singleton, looked up by its sn.
 */
package com.norbetro.online.fragment

import com.norbetro.online.data.DataManager
import com.norbetro.online.videobase.info.ChannelInfo

suspend fun curDeviceUpdate(channelInfo: ChannelInfo) =
    DataManager.getInstance().updateDeviceBySN(channelInfo.sn)
