/*
 * Most methods copy their arguments into the SDK's parameter objects, or pass them straight
 * through, and return the SDK's integer code unchanged. The one piece of state kept here is
 * talkHandle. OpenTalk sets it on success and CloseTalk clears it on success. onRecordStream
 * forwards microphone buffers only while it holds a handle, so the channel can stay registered
 * with AudioCapture and sends audio only while a talk is open.
 */
package com.norbetro.online.videobase

import android.content.Context
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerDefines
import com.yd.PlayerSdk.PlayerSdk
import com.yd.PlayerSdk.view.GLTextureView

/**
 * One device login through the SDK (one PlayerSdk) and the streams opened on it. As a
 * RecordStreamListener it sends the microphone's audio to the talk session open on it.
 * A context, when given, initialises the SDK first (screens reached without MainActivity).
 */
class PlayerSdkChannel(context: Context? = null) : RecordStreamListener {
    private val sdk = PlayerSdk()
    /**
     * It is volatile because onRecordStream runs on AudioCapture's reader thread while OpenTalk
     * and CloseTalk run on the caller's thread. The value -1 means no talk is open.
     */
    @Volatile
    private var talkHandle = -1

    init {
        // The application context outlives any screen, so init receives it whenever one is
        // available.
        context?.let { PlayerSdk.init(it.applicationContext ?: it) }
    }

    fun PlayerLogin(relayAddr: String?, relayPort: Int, sn: String?, userName: String?,
                    cb: PlayerCallback.ErrInfoCallback? = null): Int {
        val info = PlayerDefines.LoginInfo()
        info.relayAddr = relayAddr
        info.relayPort = relayPort
        info.sn = sn
        info.userName = userName
        return sdk.login(info, cb)
    }

    fun PlayerLoginV2(url: String?, cb: PlayerCallback.ErrInfoCallback?): Int {
        val info = PlayerDefines.LoginInfoV2()
        info.url = url
        return sdk.loginV2(info, cb)
    }

    fun PlayerLogout(loginHandle: Int): Int = sdk.logout()

    fun GetDeviceInfo(loginHandle: Int, cb: PlayerCallback.DeviceInfCallback?): Int = sdk.getDeviceInfo(cb)

    /**
     * Both config calls pass a fixed 0 as the SDK's first argument, so callers cannot choose it.
     */
    fun setConfig(cfg: String?): Int = sdk.setConfig(0, cfg)

    fun getConfig(cfg: String?, cb: PlayerCallback.DeviceConfigCallback?): Int = sdk.getConfig(0, cfg, cb)

    fun OpenVideo(channel: Int, streamType: Int, glview: GLTextureView?): Int {
        val params = PlayerDefines.PreviewVideoParams()
        params.channel = channel
        params.streamType = streamType
        // codecType is fixed at 1 for every preview, so callers choose only the channel, the
        // stream type and the view.
        params.codecType = 1
        return sdk.openVideo(params, glview)
    }

    fun CloseVideo(videoHandle: Int): Int = sdk.closeVideo(videoHandle)

    fun setVideoPlayStatusCallback(videoHandle: Int, cb: PlayerCallback.PlayerStatusCallback?) =
        sdk.setVideoPlayStatusCallback(videoHandle, cb)

    fun setPlayerErrorCallback(handle: Int, cb: PlayerCallback.PlayerErrorCallback?) =
        sdk.setPlayerErrorCallback(handle, cb)

    fun OpenAudio(videoHandle: Int, channel: Int): Int = sdk.openAudio(videoHandle, channel)

    fun CloseAudio(audioHandle: Int): Int = sdk.closeAudio(audioHandle)

    fun GetPreset(channel: Int, cb: PlayerCallback.PresetCallback?): Int = sdk.getPreset(channel, cb)

    /**
     * The argument order differs: this method takes cmd before channel, while the SDK call takes
     * channel before cmd.
     */
    fun PtzCtrl(cmd: Int, channel: Int, value: Int, name: String?): Int = sdk.ptzCtrl(channel, cmd, value, name)

    fun Locate3D(info: PlayerDefines.Location3DInfo?, channel: Int): Int = sdk.locate3D(info, channel)

    fun OpenTalk(videoHandle: Int, channel: Int): Int {
        val res = sdk.openTalk(videoHandle, channel)
        // The stored handle is the video handle, not the SDK's return value, so sendTalk addresses
        // the talk by the video it was opened on.
        if (res >= 0) {
            talkHandle = videoHandle
        }
        return res
    }

    fun CloseTalk(handle: Int): Int {
        val res = sdk.closeTalk(handle)
        // On success talkHandle returns to -1, which stops onRecordStream from sending. A failed
        // close leaves it set, so buffers keep flowing.
        if (res >= 0) {
            talkHandle = -1
        }
        return res
    }

    override fun onRecordStream(data: ByteArray, len: Int) {
        // The handle is read once into a local so a concurrent CloseTalk cannot change it between
        // the check and the send.
        val handle = talkHandle
        if (handle >= 0) {
            sdk.sendTalk(handle, data, len)
        }
    }

    fun QueryRecord(params: PlayerDefines.RecordQueryParams?, cb: PlayerCallback.RecordQueryCallback?): Int =
        sdk.queryRecord(params, cb)

    fun OpenPlayback(params: PlayerDefines.PlaybackReqParams?, glview: GLTextureView?): Int =
        sdk.openPlayback(params, glview)

    fun ClosePlayback(handle: Int): Int = sdk.closePlayback(handle)

    fun setPlaybackPlayStatusCallback(handle: Int, cb: PlayerCallback.PlayerStatusCallback?) =
        sdk.setPlaybackPlayStatusCallback(handle, cb)

    fun setPlaybackPlayTimeCallback(handle: Int, cb: PlayerCallback.PlayTimeCallback?): Int =
        sdk.setPlaybackPlayTimeCallback(handle, cb)

    fun setPlaybackOverCB(handle: Int, cb: PlayerCallback.PlaybackOverCallback?): Int =
        sdk.setPlaybackOverCB(handle, cb)

    fun SetPlaybackSpeed(handle: Int, speed: Float): Int = sdk.setPlaybackSpeed(handle, speed)

    fun PausePlayabck(handle: Int, pause: Boolean): Int = sdk.pausePlayabck(handle, pause)

    fun getPlaybackLocalScreenshot(handle: Int, cb: PlayerCallback.LocalScreenshotCallback?): Int =
        sdk.getPlaybackLocalScreenshot(handle, cb)

    fun getVideoLocalScreenshot(handle: Int, cb: PlayerCallback.LocalScreenshotCallback?): Int =
        sdk.getVideoLocalScreenshot(handle, cb)

    fun startVideoLocalRecord(handle: Int, path: String?, cb: PlayerCallback.LocalRecordingCallback?): Int =
        sdk.startVideoLocalRecord(handle, path, cb)

    fun stopVideoLocalRecord(handle: Int): Int = sdk.stopVideoLocalRecord(handle)

    fun startPlaybackLocalRecord(handle: Int, path: String?, cb: PlayerCallback.LocalRecordingCallback?): Int =
        sdk.startPlaybackLocalRecord(handle, path, cb)

    fun stopPlaybackLocalRecord(handle: Int): Int = sdk.stopPlaybackLocalRecord(handle)

    fun RemoteScreenshots(cb: PlayerCallback.RemoteScreenshotsCallback?): Int = sdk.remoteScreenshots(cb)

    fun enableDefence(enable: Boolean): Int = sdk.enableDefence(enable)

    fun getDefenceState(): Int = sdk.getDefenceState()

    fun openAlarm(cb: PlayerCallback.AlarmInfoCallback?): Int = sdk.openAlarm(cb)

    fun closeAlarm(alarmHandle: Int): Int = sdk.closeAlarm(alarmHandle)
}
