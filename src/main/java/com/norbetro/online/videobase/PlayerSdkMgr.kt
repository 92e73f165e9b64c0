/*
 * Manages logins to remote devices through a player SDK and sends each per-channel request (live
 * video, audio, talk, playback, recording, screenshots, PTZ, config, alarms) to the
 * PlayerSdkChannel that holds the device's login. Static maps are shared by every instance: login
 * handle to PlayerSdkChannel, device sn to its shared login handle, a registration count per
 * ChannelInfo, and a lock per sn for devices with several registered channels. The expected order
 * is register channels, log in, open and close streams using the handles stored in ChannelInfo,
 * unregister, then log out. Per-channel operations look up their PlayerSdkChannel through
 * findSdkChannel and report results through LogContent, which also posts them to an optional
 * Handler.
 */
package com.norbetro.online.videobase

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log

import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerCallback.DeviceConfigCallback
import com.yd.PlayerSdk.Native.PlayerCallback.DeviceInfCallback
import com.yd.PlayerSdk.Native.PlayerCallback.LocalRecordingCallback
import com.yd.PlayerSdk.Native.PlayerCallback.LocalScreenshotCallback
import com.yd.PlayerSdk.Native.PlayerCallback.PlayTimeCallback
import com.yd.PlayerSdk.Native.PlayerCallback.PlaybackOverCallback
import com.yd.PlayerSdk.Native.PlayerCallback.PresetCallback
import com.yd.PlayerSdk.Native.PlayerCallback.RemoteScreenshotsCallback
import com.yd.PlayerSdk.Native.PlayerDefines
import com.yd.PlayerSdk.Native.PlayerDefines.PlaybackReqParams
import com.yd.PlayerSdk.Native.PlayerDefines.ScreenshotsInfo
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.videobase.info.ChannelInfo

import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.locks.ReentrantLock

/**
 * Implements the SDK's remote-screenshot and error callbacks. The instance holds only the local
 * channel list, the audio capture and the log handler, while login state lives in the companion
 * and is seen by every instance.
 */
class PlayerSdkMgr : PlayerCallback.RemoteScreenshotsCallback, PlayerCallback.ErrInfoCallback {

    /**
     * Created on the first openTalk and reused by later talks; release() frees it and sets it back
     * to null.
     */
    private var maudioCap: AudioCapture? = null
    /**
     * When null, LogContent writes only to Logcat.
     */
    private var mactionContentHandler: Handler? = null
    /**
     * Only AddDevChannel, RemoveChannel, GetChannelInfo and Locate3D use this list. Its duplicate
     * checks rely on ChannelInfo equality.
     */
    private val channelList: ArrayList<ChannelInfo> = arrayListOf()
    /**
     * Set by bindErrCallback; onErrInfoCB forwards SDK errors to it.
     */
    private var playerErrCb: PlayerErrCallback? = null


    companion object {
        private val TAG = PlayerSdkMgr::class.java.simpleName
        /**
         * One entry per successful login, keyed by the handle the SDK returned. The login methods
         * add entries and playerLogout removes them.
         */
        private val mSdkChannel: ConcurrentHashMap<Int, PlayerSdkChannel> = ConcurrentHashMap()
        /**
         * Must be set from outside; writeInternal returns without writing while it is null.
         */
        var mapplicationContext: Context? = null
        /**
         * Exists only for an sn with at least two registered channels. It serializes playerLoginV2
         * so that channels of one device end up sharing a single login.
         */
        private val multiChannelLockMap = ConcurrentHashMap<String, ReentrantLock>()

        /**
         * sn to handle, filled by playerLoginV2 only. An entry means the device is logged in and
         * its handle can be reused by every channel with that sn.
         */
        private val loginStatusMap = ConcurrentHashMap<String, Int>()
        /**
         * Reference count per ChannelInfo, using its equals and hashCode. Registering the same
         * channel twice stores 2, so two unregisters are needed before playerLogout will act.
         */
        private val regStatusMap = ConcurrentHashMap<ChannelInfo, Int>()

        /**
         * A missing entry starts at 1; otherwise the stored count goes up by one.
         */
        fun registerChannel(channelInfo: ChannelInfo) {
            val prev = regStatusMap[channelInfo]
            val value = if (prev != null) {
                prev + 1
            } else 1
            regStatusMap[channelInfo] = value
        }

        /**
         * An unregistered channel is ignored. The entry is deleted once the count reaches zero, so
         * the map never holds zero or negative counts.
         */
        fun unregisterChannel(channelInfo: ChannelInfo) {
            val prev = regStatusMap[channelInfo]
            if (prev != null) {
                val value = prev - 1
                regStatusMap[channelInfo] = value
                if (value <= 0) {
                    regStatusMap.remove(channelInfo)
                }
            }
        }

        /**
         * Counts go up first, so the lock check below sees the new channels together with every
         * channel registered earlier.
         */
        fun registerChannelList(infoList: ArrayList<ChannelInfo>) {
            infoList.forEach {
                registerChannel(it)
            }

            // 同一设备的第一个通道记为-1，之后每多一个通道加1，只有多通道设备才加锁
            val sn2Count: MutableMap<String, Int> = mutableMapOf()
            // Counts the distinct registered keys per sn, starting from -1. Example: keys (A,1),
            // (A,2), (B,1) give A = 0 and B = -1, so only A gets a lock.
            regStatusMap.forEach {
                sn2Count[it.key.sn] = sn2Count[it.key.sn]?.let { v -> v+1 } ?: -1
            }

            sn2Count.map {
                // An existing lock is kept rather than replaced, so a thread that already holds or
                // waits on it keeps using the same object.
                if (it.value >=0 && !multiChannelLockMap.containsKey(it.key)) {
                    Log.e("PlayerSdkMgr", "添加锁： ${it.key}")
                    multiChannelLockMap[it.key] = ReentrantLock()
                }
            }


        }

        /**
         * A lock is dropped only when no registered channel with that sn is left. A device that
         * falls back to a single channel keeps its lock.
         */
        fun unregisterChannelList(infoList: ArrayList<ChannelInfo>) {
            infoList.forEach {
                unregisterChannel(it)
            }
            val snList = mutableSetOf<String>().apply {
                regStatusMap.forEach {
                    add(it.key.sn)
                }
            }

            // Removing through the iterator is supported by ConcurrentHashMap while it is being
            // iterated.
            val iter = multiChannelLockMap.iterator()
            while (iter.hasNext()) {
                val key = iter.next().key
                if (!snList.contains(key)) {
                    Log.e("PlayerSdkMgr", "移除锁： $key")
                    iter.remove() // 使用迭代器删除元素
                }
            }
        }

        /**
         * One handler shared by every playerLoginV2 login. Its target is whichever instance called
         * bindErrCallback last.
         */
        private val playerErrHandler = PlayerErrHandler()
    }



    /**
     * Forwards each error to its current target; the error is dropped while no target is set.
     */
    class PlayerErrHandler : PlayerCallback.ErrInfoCallback {
        override fun onErrInfoCB(login_handle: Int, err_code: Int) {
            playerErrCb?.onErrInfoCB(login_handle, err_code)
        }
        var playerErrCb: PlayerCallback.ErrInfoCallback? = null
    }


    /**
     * Receiver for SDK errors that the app sets through bindErrCallback.
     */
    interface PlayerErrCallback {
        fun onErrInfoCB(login_handle: Int, err_code: Int )
    }

    /**
     * Frees only the audio capture. Logins, open streams and the static maps are left as they are.
     */
    fun release() {
        maudioCap?.let {
            it.Release()
            maudioCap = null
        }

        LogContent(0, "SDK 反始化完成")
    }

    /**
     * A non-null handler gets an initial message at once, so the receiver can tell that it is
     * wired up.
     */
    fun SetLogContentHandler(handler: Handler?) {
        mactionContentHandler = handler
        if (null != mactionContentHandler) {
            LogContent(0, "准备就绪")
        }
    }

    /**
     * Returns 0 for a channel already in the list (by equals) and 1 when it was added.
     */
    fun AddDevChannel(chinfo: ChannelInfo): Int {
        if (channelList.contains(chinfo)){
            return 0
        }

        channelList.add(chinfo)
        return 1
    }


    /**
     * Returns null for an index at or past the end of the list.
     */
    fun GetChannelInfo(idx: Int): ChannelInfo? {
        if (channelList.size <= idx) {
            return null
        }

        return channelList[idx]
    }

    fun GetChannelSize(): Int {
        return channelList.size
    }

    /**
     * Linear search that returns the first entry whose sn and channel number both match.
     */
    fun GetChannelInfo(sn: String, chnum: Int): ChannelInfo? {
        for (chinfo in channelList) {
            if (chinfo.sn == sn && chinfo.channelNum == chnum) {
                return chinfo
            }
        }

        return null
    }

    /**
     * Returns 1 when the channel was found and removed, 0 otherwise.
     */
    fun RemoveChannel(chinfo: ChannelInfo): Int {
        if (channelList.contains(chinfo)) {
            channelList.remove(chinfo)
            return 1
        } else {
            return 0
        }
    }

    /**
     * Called by playerLoginV2 when the login fails with one of the codes it checks.
     */
    interface ExpireErrorCallback {
        fun onExpireError(channelInfo: ChannelInfo)
    }

    // 新版登录
    fun playerLoginV2(channelInfo: ChannelInfo, expireCb: ExpireErrorCallback? = null): Int {

        // A handle of 0 is not taken as logged in here, so that channel goes on to the
        // shared-login check below.
        if (channelInfo.loginHandle > 0) {
            LogContent(channelInfo.toString(), "channel已经登录", channelInfo.loginHandle)
            return channelInfo.loginHandle
        }

        // The lock exists only for multi-channel devices after registerChannelList, so logins of
        // single-channel or unregistered devices run without locking.
        var lock: ReentrantLock?  = multiChannelLockMap[channelInfo.sn]

        lock?.let {
            it.lock()
        }


        // -1 stands for no shared login. A handle of 0 or more that another channel of this sn
        // already got is copied and returned without a new SDK login; for example, channel 2 of sn
        // A takes handle 5 from channel 1.
        val loginStatus = loginStatusMap[channelInfo.sn] ?: -1
        if (loginStatus >= 0) {
            channelInfo.loginHandle = loginStatus
            lock?.let {
                it.unlock()
            }
            LogContent(channelInfo.toString(),"已经登录", loginStatus)
            return loginStatus
        }

        // Each new login gets its own PlayerSdkChannel, stored under the returned handle so that
        // findSdkChannel can find it later.
        val sdkchannel: PlayerSdkChannel = PlayerSdkChannel()
        LogContent(channelInfo.toString(), "开始登录 ${channelInfo.sn}", loginStatus)
        val res = sdkchannel.PlayerLoginV2(channelInfo.playUrl, playerErrHandler)
        if (res >= 0) {
            loginStatusMap[channelInfo.sn] = res
            channelInfo.loginHandle = res
            AddSdkChannel(res, sdkchannel)
        }

        // The lock is released before the expire callback runs, so the callback can call back into
        // this class without holding it.
        lock?.let {
            it.unlock()
        }


        // For these codes the sn entry is removed and expireCb is told. Other negative codes are
        // only logged and returned.
        if (res == -25 /*过期*/ || res == -24 || res == -26 /*过期*/ || res == -22 ) {
            loginStatusMap.remove(channelInfo.sn)
            expireCb?.onExpireError(channelInfo)
        }
        LogContent(channelInfo.toString(), "登录", res)
        return res
    }

    // 旧版登录
    fun playerLogin(channelInfo: ChannelInfo, cb: PlayerCallback.ErrInfoCallback? = null): Int {

        // Legacy login without the lock or loginStatusMap, so channels of one device each make
        // their own SDK login. The caller's cb receives errors instead of the shared handler.
        if (channelInfo.loginHandle > 0) {
            return channelInfo.loginHandle
        }

        val sdkchannel: PlayerSdkChannel = PlayerSdkChannel()
        val res = sdkchannel.PlayerLogin(channelInfo.relayAddr, channelInfo.relayPort, channelInfo.sn,  channelInfo.userName, cb)
        if (res >= 0) {
            channelInfo.loginHandle = res
            AddSdkChannel(res, sdkchannel)
        }
        LogContent(channelInfo.toString(),"登录", res)
        return res
    }

    fun playerLogout(channelInfo: ChannelInfo): Int {
        // A channel that is still registered keeps its login.
        if (regStatusMap.containsKey(channelInfo)) {
            LogContent(channelInfo.toString(), "仍在使用，暂不登出", 0)
            return 0
        }
        // While another channel of the same device is registered, the shared login stays; only
        // this channel lets go of its handle, and a later login reuses the shared one.
        if (regStatusMap.keys.any { it.sn == channelInfo.sn }) {
            channelInfo.loginHandle = -1
            LogContent(channelInfo.toString(), "仍在使用，暂不登出", 0)
            return 0
        }
        // Removing by sn ends the shared login of this device, which no registered channel uses
        // any more.
        val handle = loginStatusMap.remove(channelInfo.sn) ?: channelInfo.loginHandle.takeIf { it >= 0 }
        // Null means there is neither a shared entry nor a handle of 0 or more on the channel, so
        // there is nothing to log out.
        if (handle == null) {
            channelInfo.loginHandle = -1
            LogContent(channelInfo.toString(),"已经登出", 0)
            return 0
        }
        // The sn entry was just removed, so findSdkChannel falls back to the handle found above.
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(handle, channelInfo)
        if (sdkchannel == null) {
            channelInfo.loginHandle = -1
            LogContent(channelInfo.toString(),"无需登出 sdkchannel:${mSdkChannel.size} ${loginStatusMap.size}", 0);
            return 0
        }
        LogContent(channelInfo.toString(),"将要登出 sdkchannel:${mSdkChannel.size}  ${loginStatusMap.size}", 0);
        var res: Int
        // An exception from the SDK counts as -1, and the map entry is still removed afterwards.
        try {
            res = sdkchannel.PlayerLogout(handle)
        } catch (e: Exception) {
            Log.e("PlayerSdkMgr", "logout exception")
            res = -1
        }
        RemoveSdkChannel(handle)
        channelInfo.loginHandle = -1
        LogContent(channelInfo.toString(),"登出 sdkchannel:${mSdkChannel.size}  ${loginStatusMap.size}", res)
        return res
    }

    fun openVideo(
        info: ChannelInfo,
        streamType: Int,
        glview: GLTextureView?,
        cb: PlayerCallback.PlayerStatusCallback? = null,
        err_cb: PlayerCallback.PlayerErrorCallback? = null
    ): Int {
        // A stream that is already open is closed first, so a ChannelInfo never keeps two live
        // handles. Returns -1 when the device has no login.
        if (info.videoHandle >= 0) {
            closeVideo(info)
        }
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // On success the result is the video handle. Callbacks are attached only to a stream
            // that opened.
            val res: Int = sdkchannel.OpenVideo(info.channelNum, streamType, glview)
            if (res >= 0) {
                info.videoHandle = res
                cb?.let {
                    sdkchannel.setVideoPlayStatusCallback(info.videoHandle, cb)
                }

                err_cb?.let {
                    sdkchannel.setPlayerErrorCallback(info.videoHandle, err_cb)
                }
            }
            LogContent(info.toString(), "打开实时视频", res)
            return res
        }
        return -1
    }

    fun closeVideo(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Returns -1 when nothing is open. The handle is cleared only after a successful
            // close, so a failed close can be retried.
            if (info.videoHandle == -1) {
                return -1
            }
            val res: Int = sdkchannel.CloseVideo(info.videoHandle)
            if (res >= 0) {
                info.videoHandle = -1
            }
            LogContent(info.toString(), "关闭实时视频", res)
            return res
        }
        return -1
    }

    fun openAudio(info: ChannelInfo): Int {
        if (info.audioHandle >= 0) {
            closeAudio(info)
        }
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Audio uses the open video stream: videoHandle goes to the SDK, and on success
            // audioHandle is set to that same value. Video must therefore be opened first.
            val res: Int = sdkchannel.OpenAudio(info.videoHandle, info.channelNum)
            if (res >= 0) {
                info.audioHandle = info.videoHandle
            }
            LogContent(info.toString(), "打开实时音频", res)
            return res
        }
        return -1
    }

    fun closeAudio(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            if (info.audioHandle == -1) {
                return -1
            }
            // As with video, audioHandle is reset only when the SDK reports success.
            val res: Int = sdkchannel.CloseAudio(info.audioHandle)
            if (res >= 0) {
                info.audioHandle = -1
            }
            LogContent(info.toString(), "关闭实时音频", res)
            return res
        }
        return -1
    }

    fun getDeviceInfo(info: ChannelInfo, cb: DeviceInfCallback): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Passes the channel's own loginHandle to the SDK rather than the handle that was
            // resolved by sn.
            val res: Int = sdkchannel.GetDeviceInfo(info.loginHandle, cb)
            LogContent(info.toString(), "获取设备信息", res)
            return res
        }
        return -1
    }


    fun setConfig(channelInfo: ChannelInfo,
                  cfg: String
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(channelInfo.loginHandle, channelInfo)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return -1
        }

        // The config string goes to the SDK unchanged; its format is defined by the SDK.
        val res = sdkchannel.setConfig(cfg)
        LogContent(channelInfo.toString(),"获取预置位", res)
        return res
    }

    fun getConfig(channelInfo: ChannelInfo,
                  cfg: String,
                  cb: DeviceConfigCallback?): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(channelInfo.loginHandle, channelInfo)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return -1
        }

        val res = sdkchannel.getConfig(cfg, cb)
        LogContent(channelInfo.toString(),"获取预置位", res)
        return res
    }

    fun getPreset(chinfo: ChannelInfo, cb: PresetCallback?): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(chinfo.loginHandle, chinfo)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return -1
        }

        // Presets are requested per channel number and delivered through cb.
        val res: Int = sdkchannel.GetPreset(chinfo.channelNum, cb)
        LogContent(chinfo.toString(), "获取预置位", res)
        return res
    }

    fun ptzCtrl(info: ChannelInfo, cmd: Int, value: Int, name: String): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return  -1
        }

            // cmd, value and name go to the SDK unchanged, together with this channel's number.
            val res: Int = sdkchannel.PtzCtrl(cmd, info.channelNum, value, name)
            LogContent(info.toString(),"云台控制", res)
            return res
    }

    fun setPlaybackPlayTimeCallback(
        info: ChannelInfo,
        cb: PlayTimeCallback?
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Applies to the stream in videoHandle, so playback must already be open.
            val res: Int = sdkchannel.setPlaybackPlayTimeCallback(info.videoHandle, cb)
            LogContent(info.toString(), "设置录像播放时间回调", res)
            return res
        }
        return -1
    }

    /**
     * Selects the channel by index in this instance's list rather than by ChannelInfo, and returns
     * -1 when the index is out of range.
     */
    fun Locate3D(idx: Int, info: PlayerDefines.Location3DInfo?): Int {
        val chinfo = GetChannelInfo(idx)
        if (null == chinfo) {
            LogContent(0, "info == null")
            return -1
        }

        val sdkchannel: PlayerSdkChannel? = findSdkChannel(chinfo.loginHandle, chinfo)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return -1
        }

        return sdkchannel.Locate3D(info, chinfo.channelNum)
    }

    fun openTalk(info: ChannelInfo): Int {
        if (info.talkHandle >= 0) {
            closeTalk(info)
        }
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null == sdkchannel) {
            LogContent(0, "sdkchannel == null")
            return -1
        }

        // Talk is opened on the current video handle. Any negative result is turned into -1
        // instead of being passed back.
        val res: Int = sdkchannel.OpenTalk(info.videoHandle, info.channelNum)
        if (res < 0) {
            LogContent(0, "OpenTalk res:$res")
            return -1
        }

        // The capture is created and initialised only once, then started on every talk.
        if (null == maudioCap) {
            maudioCap = AudioCapture()
            maudioCap?.InitAudio(8000, 1)
        }
        maudioCap?.Start()
        // The cast needs PlayerSdkChannel to implement RecordStreamListener; captured audio is
        // then fed to this channel.
        maudioCap?.AddStreamListener(sdkchannel as RecordStreamListener)
        // talkHandle reuses the video handle, the same way openAudio sets audioHandle.
        info.talkHandle = info.videoHandle
        LogContent(info.toString(), "打开语音对讲", res)
        return res
    }

    fun closeTalk(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // The listener is removed only on success. The capture itself keeps running until
            // release().
            val res: Int = sdkchannel.CloseTalk(info.talkHandle)
            if (res >= 0) {
                maudioCap?.RemoveStreamListener(sdkchannel as RecordStreamListener)
                info.talkHandle = -1
            }
            LogContent(info.toString(), "关闭语音对讲", res)
            return res
        }
        return -1
    }

    fun queryRecord(info: ChannelInfo, starttime: String?, endtime: String?, cb: PlayerCallback.RecordQueryCallback?): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Every field except the times and channel number is fixed, so callers can only choose
            // the time range.
            val params: PlayerDefines.RecordQueryParams = PlayerDefines.RecordQueryParams()
            params.startTime = starttime
            params.endTime = endtime
            params.recordType = 7
            params.queryMode = 1
            params.channel = info.channelNum
            params.waitTime = 30000
            val res: Int = sdkchannel.QueryRecord(params, cb)
            LogContent(info.toString(), "录像查询", res)
            return res
        }
        return -1
    }

    fun openPlayBack(
        info: ChannelInfo,
        strfileName: String?,
        playTime: Int,
        glview: GLTextureView?,
        cb: PlayerCallback.PlayerStatusCallback? = null,
        err_cb: PlayerCallback.PlayerErrorCallback? = null
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Playback writes its handle into videoHandle, the same field live video uses, so a
            // ChannelInfo tracks one live or playback stream at a time.
            val params: PlaybackReqParams = PlaybackReqParams()
            params.channel = info.channelNum
            params.fileName = strfileName
            params.playTime = playTime
            params.frameType = 0
            params.speed = 0
            params.codecType = 1
            val res: Int = sdkchannel.OpenPlayback(params, glview)
            if (res >= 0) {
                info.videoHandle = res
                cb?.let {
                    sdkchannel.setPlaybackPlayStatusCallback(info.videoHandle, cb)
                }

                err_cb?.let {
                    sdkchannel.setPlayerErrorCallback(info.videoHandle, err_cb)
                }
            }
            LogContent(info.toString(), "录像回放", res)
            return res
        }
        return -1
    }

    fun closePlayback(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // With no open stream this returns -1 and still logs the attempt.
            if (info.videoHandle == -1) {
                LogContent(info.toString(), "停止录像回放-1", 0)
                return -1
            }
            val res: Int = sdkchannel.ClosePlayback(info.videoHandle)
            if (res >= 0) {
                info.videoHandle = -1
            }
            LogContent(info.toString(), "停止录像回放", res)
            return res
        }
        return -1
    }

    fun setPlaybackSpeed(info: ChannelInfo, speed: Float): Int {
        // Stays at -1 when there is no login or no stream. A log line is written only when a login
        // was found.
        var res = -1
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            if (info.videoHandle != -1) {
                res = sdkchannel.SetPlaybackSpeed(info.videoHandle, speed)
            }
            LogContent(info.toString(), "倍速回放", res)
        }
        return res
    }

    fun pausePlayback(info: ChannelInfo, pause: Boolean): Int {
        var res = -1
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            if (info.videoHandle >= 0) {
                // Both pause and resume go through PausePlayabck, with the flag choosing which.
                res = sdkchannel.PausePlayabck(info.videoHandle, pause)
            }
            LogContent(info.toString(), if (pause) "暂停" else "恢复", res)
        }
        return res
    }

    fun getPlaybackLocalScreenshot(info: ChannelInfo, cb: LocalScreenshotCallback?): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // The image is delivered through cb; the returned value is only the SDK status.
            val res: Int = sdkchannel.getPlaybackLocalScreenshot(info.videoHandle, cb)
            LogContent(info.toString(), "本地回放抓图", res)
            return res
        }
        return -1
    }

    fun getVideoLocalScreenshot(info: ChannelInfo, cb: LocalScreenshotCallback?): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Takes the image from the live stream in videoHandle.
            val res = sdkchannel.getVideoLocalScreenshot(info.videoHandle, cb)
            LogContent(info.toString(), "本地实时抓图", res)
            return res
        }
        return -1
    }

    fun startVideoLocalRecord(
        info: ChannelInfo,
        localFileName: String,
        cb: LocalRecordingCallback?
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Records the stream in videoHandle to localFileName until stopVideoLocalRecord is
            // called.
            val res = sdkchannel.startVideoLocalRecord(info.videoHandle, localFileName, cb)
            LogContent(info.toString(), "开启实时视频本地录像", res)
            return res
        }
        return -1
    }

    fun stopVideoLocalRecord(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            val res = sdkchannel.stopVideoLocalRecord(info.videoHandle)
            LogContent(info.toString(), "关闭实时视频本地录像", res)
            return res
        }
        return -1
    }

    fun startPlaybackLocalRecord(
        info: ChannelInfo,
        localFileName: String,
        cb: LocalRecordingCallback?
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Same as the live version, but applied to a playback stream.
            val res = sdkchannel.startPlaybackLocalRecord(info.videoHandle, localFileName, cb)
            LogContent(info.toString(), "开启录像回放本地录像", res)
            return res
        }
        return -1
    }

    fun stopPlaybackLocalRecord(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            val res = sdkchannel.stopPlaybackLocalRecord(info.videoHandle)
            LogContent(info.toString(), "关闭录像回放本地录像", res)
            return res
        }
        return -1
    }

    fun reemoteScreenshots(
        info: ChannelInfo
    ): Int {
        // Uses this instance as the callback; its onRemoteScreenshotsCB only writes a debug log.
        return reemoteScreenshots(info, this)
    }

    fun reemoteScreenshots(
        info: ChannelInfo,
        cb: RemoteScreenshotsCallback? = this
    ): Int {
            val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
            if (null != sdkchannel) {
                // The request uses the login held by the PlayerSdkChannel, not a per-channel
                // stream handle.
                val res = sdkchannel.RemoteScreenshots(cb)
                LogContent(info.toString(), "远程抓取图", res)
                return res
            }
            return -1
    }

    /**
     * Receives remote screenshots requested with this instance as callback and only logs that they
     * arrived.
     */
    override fun onRemoteScreenshotsCB(login_handle: Int, info: ScreenshotsInfo, err_code: Int) {
        Log.d(PlayerSdkChannel::class.java.simpleName, "数据")
    }

    fun setPlaybackOverCB(
        info: ChannelInfo,
        cb: PlaybackOverCallback?
    ): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Bound to the current videoHandle, so playback must already be open.
            val res: Int = sdkchannel.setPlaybackOverCB(info.videoHandle, cb)
            LogContent(info.toString(), "设置录像回放结束状态回调", res)
            return res
        }
        return -1
    }

    fun enableDefence(info: ChannelInfo, enable: Boolean): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // Applies to the whole login rather than to one channel number.
            val res = sdkchannel.enableDefence(enable)
            val str = if (enable) "布防" else "撤防"
            LogContent(info.toString(), "设置$str", res)
            return res
        }
        return -1
    }

    fun getDefenceState(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            val res = sdkchannel.getDefenceState()
            // The log labels 1 and 0 as the two states and any other result as unsupported; the
            // raw value is what gets returned.
            val str = if (res == 1) "布防" else if (res == 0) "撤防" else "不支持"
            LogContent(info.toString(), "获取布撤防状态:$str", res)
            return res
        }
        return -1
    }

    fun openAlarm(info: ChannelInfo, cb: PlayerCallback.AlarmInfoCallback): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            // On success the result is stored as alarmHandle, which closeAlarm passes back to the
            // SDK.
            val res = sdkchannel.openAlarm(cb)
            if (res >= 0) {
                info.alarmHandle = res
            }
            LogContent(info.toString(), "开启报警", res)
            return res
        }
        return -1
    }

    fun closeAlarm(info: ChannelInfo): Int {
        val sdkchannel: PlayerSdkChannel? = findSdkChannel(info.loginHandle, info)
        if (null != sdkchannel) {
            val res = sdkchannel.closeAlarm(info.alarmHandle)
            // alarmHandle is reset only after the SDK confirms the close.
            if (res >= 0) {
                info.alarmHandle = -1
            }
            LogContent(info.toString(), "关闭报警", res)
            return res
        }
        return -1
    }

    private fun writeInternal(filename: String, info: ScreenshotsInfo) {
        if (mapplicationContext == null) return
        // The file is written into the app cache directory, overwriting any earlier file with the
        // same name.
        val cachePath: String = mapplicationContext!!.cacheDir.absolutePath + File.separator + filename
        Log.d(PlayerSdkChannel::class.java.simpleName, "文件路径:${cachePath}")
        var outputStream = FileOutputStream(cachePath)
        outputStream.write(info.fileData)
        outputStream.close()
    }
    /**
     * When a handle is already mapped, the first PlayerSdkChannel is kept and the new one is not
     * stored. The result is always true.
     */
    private fun AddSdkChannel(loginhandle: Int, sdkchannel: PlayerSdkChannel): Boolean {
        synchronized(this) {
            if (!mSdkChannel.containsKey(loginhandle)) {
                mSdkChannel[loginhandle] = sdkchannel
            }
        }
        return true
    }

    private fun ExistSdkChannel(loginHandle: Int): Boolean {
        synchronized(this) {
            return mSdkChannel.containsKey(loginHandle)
        }
    }

    private fun findSdkChannel(loginHandle: Int, channelInfo: ChannelInfo): PlayerSdkChannel? {
        // The sn's shared handle takes priority over the argument. While sn A maps to 5, a channel
        // whose loginHandle is -1 still resolves to 5.
        val loginHandle2 = loginStatusMap[channelInfo.sn] ?: loginHandle
        LogContent(channelInfo.toString(),"查找登录信息 ${mSdkChannel.containsKey(loginHandle2)} ${mSdkChannel.size}  ${loginStatusMap.size}",loginHandle2);
        return mSdkChannel[loginHandle2]
    }

    /**
     * Only the handle-to-channel entry is removed; playerLogout handles the sn entry itself.
     */
    private fun RemoveSdkChannel(loginhandle: Int) {
        LogContent("RemoveSdkChannel", "移除sdkchannel", loginhandle)
        mSdkChannel.remove(loginhandle)
    }

    private fun CheckPlayerRes(strFun: String, nRes: Int): Boolean {
        LogContent(0, "执行:Player SDK:$strFun  Res:$nRes")
        return nRes >= 0
    }

    /**
     * Points the static handler at this instance, so errors from every playerLoginV2 login reach
     * this instance's callback, even logins made through other instances.
     */
    fun bindErrCallback(cb: PlayerErrCallback) {
        playerErrCb = cb
        playerErrHandler.playerErrCb = this
    }

    /**
     * Clears the shared target whichever instance set it, so errors stop for every instance.
     */
    fun unbindErrCallback() {
        playerErrCb = null
        playerErrHandler.playerErrCb = null
    }

    override fun onErrInfoCB(login_handle: Int, err_code: Int ) {
        playerErrCb?.let {
            it.onErrInfoCB(login_handle, err_code)
        }
    }

    /**
     * Builds a new Message for each call with the text under the key "0" and nType as what. The
     * Logcat line includes the thread id because callers may run on different threads.
     */
    fun LogContent(nType: Int, strContent: String) {
        val bd = Bundle()
        val msg = Message()
        bd.putString("0", strContent)
        msg.what = nType
        msg.data = bd
        mactionContentHandler?.let {
            it.sendMessage(msg)
        }
        Log.d(TAG, "ThreadId:${Thread.currentThread().id}  Type:$nType $strContent")

    }

    fun LogContent(strContent: String) {
        val type = 0
        LogContent(type, strContent)
    }

    /**
     * A result of 0 or more is logged as completed with its value; a negative result is logged as
     * an error with its code.
     */
    fun LogContent(strDevInfo: String, strContent: String, nRes: Int) {
        LogContent(0, "设备[$strDevInfo]$strContent${if (nRes >= 0) "完成 res$nRes" else "出错:code [ $nRes ]"}")
    }
}
