/*
 * Turns server device records (DeviceModelNew) into the player-side objects DeviceInfo, DevInfo
 * and ChannelInfo, and flattens device lists so that each channel is listed once. The three
 * builders read the same connection keys from the record's argument map into a
 * TransferServiceInfo, then copy only the parts their target needs. The list methods first collect
 * the IPs of standalone devices. They then expand multi-channel devices into one clone per
 * channel, skipping channels whose IP already belongs to a standalone device. Finally they order
 * the result by the collation key of each item's sort key in the system locale.
 */
package com.norbetro.online.util

import android.text.TextUtils
import com.norbetro.online.minterface.MSortBase
import com.norbetro.online.player.DevInfo
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.videobase.info.TransferServiceInfo
import java.text.Collator
import java.util.Collections
import java.util.Locale

object DeviceHelper {
    /**
     * Collator for the Chinese locale, held as a reassignable shared field; the sorts below do not
     * read it and build their own collator from the system locale on every comparison.
     */
    var CHINA_COMPARE = Collator.getInstance(Locale.CHINA)

    /**
     * Builds a DeviceInfo carrying the record's identity, URLs, login key, channel and the full
     * NAT and relay addressing.
     */
    fun transformToDevice(currendDeviceModel: DeviceModelNew): DeviceInfo {
        val device = DeviceInfo()
        val map = currendDeviceModel.getArgMap()
        val transferServiceInfo = TransferServiceInfo()
        // A null map or a missing key yields "" for addresses and 0 for ports; a present but
        // non-numeric natport value throws NumberFormatException out of the method, because only
        // the relay lines sit inside the try.
        transferServiceInfo.NATServerIP1 = map?.get("natip1") ?: ""
        transferServiceInfo.NATServerPort1 =
            map?.get("natport1")?.let { Integer.parseInt(it) } ?: 0
        transferServiceInfo.NATServerIP2 = map?.get("natip2") ?: ""
        transferServiceInfo.NATServerPort2 =
            map?.get("natport2")?.let { Integer.parseInt(it) } ?: 0

        // If nvsport fails to parse, RelayServerIP has already been set and the stack trace is
        // printed; the port keeps whatever TransferServiceInfo already held, and building
        // continues.
        try {
            transferServiceInfo.RelayServerIP = map?.get("nvsip") ?: ""
            transferServiceInfo.RelayServerPort =
                map?.get("nvsport")?.let { Integer.parseInt(it) } ?: 0

        } catch (e: Exception) {
            e.printStackTrace()
        }
        device.GuId = currendDeviceModel.id
        device.mTransferServiceInfo = transferServiceInfo
        device.Name = currendDeviceModel.name
        device.SN = currendDeviceModel.sn
        device.Online = currendDeviceModel.online
        device.URI = currendDeviceModel.mUrl
        // Both URI fields get the same mUrl, so the Ethernet address always matches the main one
        // here.
        device.EthernetURI = currendDeviceModel.mUrl
        device.channelid = currendDeviceModel.currentChannel
        device.LoginKey = currendDeviceModel.mLoginKey
        device.playUrl = currendDeviceModel.playUrl
        // A null ptzControl on the record is treated as PTZ being allowed.
        device.ptzControl = currendDeviceModel.ptzControl ?: true
        return device

    }

    /**
     * Builds a DevInfo for the player from the relay address and port, serial number and current
     * channel; the NAT values parsed here are not copied into the result.
     */
    fun buildDevBeanNew(currendDeviceModel: DeviceModelNew): DevInfo {
        val devInfo = DevInfo()
        val map = currendDeviceModel.getArgMap()
        val transferServiceInfo = TransferServiceInfo()
        transferServiceInfo.NATServerIP1 = map?.get("natip1") ?: ""
        transferServiceInfo.NATServerPort1 =
            map?.get("natport1")?.let { Integer.parseInt(it) } ?: 0
        transferServiceInfo.NATServerIP2 = map?.get("natip2") ?: ""
        transferServiceInfo.NATServerPort2 =
            map?.get("natport2")?.let { Integer.parseInt(it) } ?: 0
        try {
            transferServiceInfo.RelayServerIP = map?.get("nvsip") ?: ""
            transferServiceInfo.RelayServerPort =
                map?.get("nvsport")?.let { Integer.parseInt(it) } ?: 0

        } catch (e: Exception) {
            e.printStackTrace()
        }


        devInfo.relayAddr = transferServiceInfo.RelayServerIP
        devInfo.sn = currendDeviceModel.sn

        devInfo.relayPort = transferServiceInfo.RelayServerPort
        // The user name is always the fixed value "guest", whatever login data the record carries.
        devInfo.userName = "guest"

        devInfo.channelNum = currendDeviceModel.currentChannel
        return devInfo
    }

    /**
     * Builds a ChannelInfo from the relay address, serial number, current channel and play URL,
     * with null strings replaced by "".
     */
    fun buildChannelInfo(currendDeviceModel: DeviceModelNew): ChannelInfo {
        val map = currendDeviceModel.getArgMap()
        val transferServiceInfo = TransferServiceInfo()
        transferServiceInfo.NATServerIP1 = map?.get("natip1") ?: ""
        transferServiceInfo.NATServerPort1 =
            map?.get("natport1")?.let { Integer.parseInt(it) } ?: 0
        transferServiceInfo.NATServerIP2 = map?.get("natip2") ?: ""
        transferServiceInfo.NATServerPort2 =
            map?.get("natport2")?.let { Integer.parseInt(it) } ?: 0
        try {
            transferServiceInfo.RelayServerIP = map?.get("nvsip") ?: ""
            transferServiceInfo.RelayServerPort =
                map?.get("nvsport")?.let { Integer.parseInt(it) } ?: 0

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val channelInfo = ChannelInfo(
            transferServiceInfo.RelayServerIP,
            transferServiceInfo.RelayServerPort,
            currendDeviceModel.sn ?: "",
            currendDeviceModel.currentChannel,
            currendDeviceModel.playUrl ?: ""
        )

        // Unlike buildDevBeanNew, the user name here comes from the record's loginKey.
        channelInfo.userName = currendDeviceModel.loginKey ?: ""
        channelInfo.chName = currendDeviceModel.name ?: ""
        channelInfo.onLineState = currendDeviceModel.online
        return channelInfo
    }

    /**
     * Returns a new list of deep clones in which multi-channel devices are split into one entry
     * per channel, and channels already present as standalone devices (matched by IP) are dropped;
     * the input list and its elements are not modified.
     */
    fun multiChannelFilter(deviceNewList: List<DeviceModelNew>): List<DeviceModelNew> {
        val multiChannelList = ArrayList<DeviceModelNew>()
        val singleChannelList = HashSet<String>()
        // 将多通道设备去重后放入 multiChannelList
        // 1、遍历所有设备，根据IP存储到HashSet中
        // 2、根据IP是否重复添加多通道设备
        var multiFlag = true
        // multiFlag stays true only if no device is single-channel, which includes an empty input
        // list.
        for (deviceModelNew in deviceNewList) {
            if (!deviceModelNew.isMultiChannel) {
                multiFlag = false
                if (!TextUtils.isEmpty(deviceModelNew.ip)) {
                    singleChannelList.add(deviceModelNew.ip!!)
                }
            }
        }

        // In this branch no IP filtering happens: every channel of every device becomes its own
        // single-channel clone, and a device with a null channel list contributes nothing.
        if (multiFlag) {
            // 全部为多通道设备，按通道拆分
            for (deviceModelNew in deviceNewList) {
                val list = deviceModelNew.channel ?: emptyList()
                for (l in list) {
                    // Each channel gets its own clone so the per-channel name, number and online
                    // state do not overwrite each other or the input.
                    val deviceNew = deepClone(deviceModelNew)
                    deviceNew.currentChannel = l.chnno
                    deviceNew.name = l.name
                    deviceNew.isMultiChannel = false
                    deviceNew.channel = null
                    deviceNew.online = l.isOnLine
                    multiChannelList.add(deviceNew)
                }
            }
        } else {
            for (deviceModelNew in deviceNewList) {
                val devi = deepClone(deviceModelNew)
                if (devi.isMultiChannel) {
                    val list: MutableList<DeviceModelNew.ChannelBean> = ArrayList()

                    val beans =
                        devi.channel
                            ?: emptyList()
                    for (bean in beans) {
                        // Channels without an IP cannot be matched against standalone devices, so
                        // they stay grouped under the parent device.
                        if (TextUtils.isEmpty(bean.ip)) {
                            list.add(bean)
                        } else {
                            if (!singleChannelList.contains(bean.ip)) {
                                val deviceNew = deepClone(devi)
                                deviceNew.currentChannel = bean.chnno
                                deviceNew.name = bean.name
                                deviceNew.isMultiChannel = false
                                deviceNew.channel = null
                                deviceNew.online = bean.isOnLine
                                multiChannelList.add(deviceNew)
                            }
                        }
                    }
                    // The parent is kept only while it still has IP-less channels; otherwise it is
                    // fully replaced by its per-channel clones, or vanishes if all of its channels
                    // were duplicates.
                    if (!list.isEmpty()) {
                        devi.channel = list
                        multiChannelList.add(devi)
                    }
                } else {
                    multiChannelList.add(devi)
                }
            }
        }
        Collections.sort(multiChannelList, Comparator<MSortBase> { t, t1 ->
            val c = Collator.getInstance(MultiLanguageManager.getSysLocale())
            // getCollationKey returns null for a null sortKey, so such an element sorts before
            // every element that has a key.
            val t1Key = c.getCollationKey(t?.getSortKey())
            val t2Key = c.getCollationKey(t1?.getSortKey())
            var first = 0
            // Two keys compare by collation; when exactly one is null, that side sorts first; two
            // nulls compare as equal.
            if (t1Key != null && t2Key != null)
                first = t1Key.compareTo(t2Key)
            else if (t1Key != null || t2Key != null)
                first = if (t1Key == null) -1 else 1
            first

        })
        return multiChannelList
    }

    /**
     * Sorts the given list in place, so the list passed in must actually be mutable even though it
     * is typed as a read-only List.
     */
    fun <T : MSortBase> sortDevList(data: List<T>) {
        Collections.sort(data, Comparator<MSortBase> { t, t1 ->
            val c = Collator.getInstance(MultiLanguageManager.getSysLocale())
            val t1Key = c.getCollationKey(t?.getSortKey())
            val t2Key = c.getCollationKey(t1?.getSortKey())
            var first = 0
            // A null key on either side yields 0 here, unlike in multiChannelFilter where null
            // keys sort first.
            if (t1Key != null && t2Key != null)
                first = t1Key.compareTo(t2Key)
            first

        })
    }

    /**
     * Returns a sorted list of clones of online devices, with each channel of a multi-channel
     * device listed as its own entry unless its IP belongs to a standalone device.
     */
    fun deviceRepeatV(inputList: List<DeviceModelNew>): ArrayList<DeviceModelNew> {
        val outList = ArrayList<DeviceModelNew>()
        val multiChannelList: ArrayList<DeviceModelNew> = ArrayList()
        val singleChannelList = HashSet<String>()

        // A device counts as standalone when it has no channel list and a non-empty ip.
        for (deviceModelNew in inputList) {
            if (deviceModelNew?.channel.isNullOrEmpty() && !TextUtils.isEmpty(deviceModelNew?.ip ?: "")) {
                singleChannelList.add(deviceModelNew?.ip ?: "")
            }
        }
        for (deviceModelNew in inputList) {
            // Offline parents are skipped entirely, channels included.
            if (deviceModelNew.online) {

                if (deviceModelNew.channel.isNullOrEmpty()) multiChannelList.add(FileHelper.deepClone(deviceModelNew))
                else {
                    for (l in deviceModelNew.channel!!) {
                        // A channel with a null ip is never found in the set, so it is kept.
                        if (!singleChannelList.contains(l.ip)) {
                            // The clone keeps the parent's channel list and multi-channel flag;
                            // only the channel number, name and online state are replaced.
                            val deviceNew = FileHelper.deepClone(deviceModelNew)
                            deviceNew.currentChannel = l.chnno
                            deviceNew.name = l.name
                            deviceNew.online = l.isOnLine

                            // Only channels that are themselves online are added.
                            if (deviceNew.online)
                                multiChannelList.add(deviceNew)
                        }
                    }
                }
            }
        }
        outList.addAll(multiChannelList)
        sortDevList(outList)
        return outList

    }

    /**
     * Rebuilds the store's deduplicated lists: online and offline entries are collected
     * separately, sorted each on their own, and stored with online entries first.
     */
    fun deviceRepeatV2(storeModel: StoreModel){
        // 分列在线，离线设备
        val multiChannelList: ArrayList<DeviceModelNew> = ArrayList()
        val multiChannelListOff: ArrayList<DeviceModelNew> = ArrayList()
        val singleChannelList = HashSet<String>()

        for (deviceModelNew in storeModel.deviceList) {
            if (deviceModelNew?.channel.isNullOrEmpty() && !TextUtils.isEmpty(deviceModelNew?.ip ?: "")) {
                singleChannelList.add(deviceModelNew?.ip ?: "")
            }
        }

        // Sorts storeModel.deviceList itself in place, so the store's own list order changes as a
        // side effect.
        sortDevList(storeModel.deviceList)

        //遍历子通道
        for (deviceModelNew in storeModel.deviceList) {

            //非级联设备
            if (deviceModelNew.channel.isNullOrEmpty())
            {
                val deviceNew = FileHelper.deepClone(deviceModelNew)

                if (deviceNew.online)
                    multiChannelList.add(deviceNew)
                else
                    multiChannelListOff.add(deviceNew)
            }else { //级联设备


                // Same per-channel split and IP filter as in deviceRepeatV, but offline parents
                // and channels are kept in the offline list instead of dropped.
                for (l in deviceModelNew.channel!!) {
                    if (!singleChannelList.contains(l.ip)) {
                        val deviceNew = FileHelper.deepClone(deviceModelNew)
                        deviceNew.currentChannel = l.chnno
                        deviceNew.name = l.name
                        deviceNew.online = l.isOnLine
                        if (deviceNew.online)
                        {
                            multiChannelList.add(deviceNew)
                        }
                        else
                        {
                            multiChannelListOff.add(deviceNew)
                        }
                    }
                }
            }

        }

        sortDevList(multiChannelList)
        sortDevList(multiChannelListOff)
        // devAfterRepeat is replaced by this list instance, holding only the online entries.
        storeModel.devAfterRepeat = multiChannelList

        // allDevAfterRepeat is only appended to here, so any entries it already held stay ahead of
        // the new online and offline ones.
        storeModel.allDevAfterRepeat.addAll(multiChannelList)
        storeModel.allDevAfterRepeat.addAll(multiChannelListOff)

    }
}
