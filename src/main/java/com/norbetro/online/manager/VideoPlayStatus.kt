/*
 * Holds the changeable playback state of one video view, such as live or playback mode, pause,
 * stream type, channel capabilities and remote playback range, and works out from it which
 * controls are available. Callers write the public fields directly and then call
 * onVideoStatusChange to pass the whole object to listeners in the order they registered. Writing
 * a field on its own notifies nobody.
 */
package com.norbetro.online.manager

import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.videobase.info.HMDefines

open class VideoPlayStatus {

    var remotePlayIng: Boolean = false
    var isListening: Boolean = false
    var isSpeaking: Boolean = false
    var isRecording: Boolean = false
    /**
     * Starts true, so every check that needs an unpaused player returns false until playback
     * clears it.
     */
    var pasused: Boolean = true      //是否暂停
    var startSource: Int = 0
    var playBackRate: Float = 1.0f
    /**
     * Toggled between 1 and 2 by switchrealTimeVideoStreamType. The value 2 also makes
     * autoSwitchToHdStatus true in live mode.
     */
    var realTimeVideoStreamType: Int = 2
    var currentPlayPosition: Int = 0
    var playStatus: Boolean = false
    var canPlayback: Boolean = false //回看是否可用

    var scrollAble: Boolean = false
    var playbackFileTimeStamp: Long = 0
    /**
     * 0 is live and 1 is playback, per isLive and isPlayback. Any other value turns off every
     * check that tests the mode.
     */
    var currentPlayMode: Int = 0
    var playBackRatePosition: Int = 0
    var defenceState: Boolean? = null
    var playBackOver: Boolean = false  //回看结束

    private var isTimeRulerScrolling: Boolean = false
    var currentPlaybackFileStartTime: String? = null
    /**
     * All flags start false, so ptz, talk and listen stay unsupported until setChannelCapacity
     * runs.
     */
    protected var channelCapacity = ChannelCap()
    var switchStreamState: Int = -1
    var captureEnable: Boolean = true //是否允许截屏
    var showVerPtzWidget: Boolean = false //是否显示垂直模式的ptz控制器
    var showControlMain: Boolean = false //是否显示ptz，fastmove


    var realtimeDevice: DeviceInfo? = null
    var realtimeDevInfo: ChannelInfo? = null

    var playBackDevice: DeviceInfo? = null
    var playBackDevInfo: ChannelInfo? = null
    var remoteStartTime: Long = 0
    var remoteEndTime: Long = 0
    var remotePlayIndex = -1
    var remoteReady: Boolean = false

    var remotePlaybackFile: HMDefines.RemoteFileInfo? = null

    fun getMyDefenceState() = defenceState

    /**
     * Puts the range, index and ready flag back to their initial values. remotePlaybackFile and
     * remotePlayIng are left as they are.
     */
    fun resetRemoteParam() {
        remoteStartTime = 0
        remoteEndTime = 0
        remotePlayIndex = -1
        remoteReady = false

    }

    fun setChannelCapacity(ptzSupport: Boolean, talkSupport: Boolean, audioSupport: Boolean) {
        channelCapacity.ptzSupport = ptzSupport
        channelCapacity.talkSupport = talkSupport
        channelCapacity.audioSupport = audioSupport
    }

    fun resetChannelCapacity() {
        channelCapacity.ptzSupport = false
        channelCapacity.talkSupport = false
        channelCapacity.audioSupport = false
    }

    /**
     * x%2+1 maps 2 to 1 and 1 to 2. Any other start also lands on 1 or 2, for example 0 becomes 1
     * and 3 becomes 2.
     */
    fun switchrealTimeVideoStreamType() {
        realTimeVideoStreamType = (realTimeVideoStreamType%2+1)
    }


    fun supportSwitchRealtimeStream(): Boolean {
        return currentPlayMode == 0 && !pasused
    }

    fun supportFastPlay(): Boolean {
        return currentPlayMode == 1 && !pasused
    }


    /**
     * A null device or a null ptzControl counts as allowed, but the yuntai_operation authority
     * check must still pass.
     */
    fun supportPtz(): Boolean {
        return channelCapacity.ptzSupport && currentPlayMode == 0 && !pasused && playStatus && (realtimeDevice?.ptzControl?:  true) &&AuthorityHelper.checkAuthority(AuthorityTypes.yuntai_operation)
    }

    fun supportSpeak(): Boolean {
        return  channelCapacity.talkSupport && currentPlayMode == 0 && !pasused && playStatus
    }


   open fun supportListen(): Boolean {
        return channelCapacity.audioSupport && currentPlayMode == 0 && !pasused && playStatus
    }


    fun supportCapture(): Boolean {
        return !pasused && captureEnable && playStatus
    }

    fun supportRecord(): Boolean {
        return  !pasused && playStatus
    }


    /**
     * Unlike supportFastPlay, this ignores pause and needs only playback mode.
     */
    fun supportFastMoveTime(): Boolean {
        return  currentPlayMode == 1
    }

    fun moveTimeEnabled(): Boolean {
        return !pasused && playStatus
    }

    /**
     * The set blocks duplicate registration, while the list keeps the order in which listeners are
     * notified.
     */
    fun registForVideoStatus(lis: VideoStatusChangeListener): Unit {
        if (vsSet.contains(lis)) {
            return
        }

        vsSet.add(lis)
        listenerList.add(lis)
    }

    fun onVideoStatusChange() {
        listenerList.forEach { it.onVideoStatusChange(this) }
    }

    fun isPlayback()= currentPlayMode == 1

    fun isLive() = currentPlayMode == 0

    private val listenerList: ArrayList<VideoStatusChangeListener> = arrayListOf()
    private val vsSet: HashSet<VideoStatusChangeListener> = hashSetOf()

    inner class ChannelCap {
        var ptzSupport: Boolean = false
        var audioSupport: Boolean = false
        var talkSupport: Boolean = false
    }

    fun setScrolling(isScrolling: Boolean) {
        isTimeRulerScrolling = isScrolling
    }

    fun isPlayBackScrolling(): Boolean {
        return isTimeRulerScrolling
    }

    /**
     * True only in live mode while the stream type is 2, which is its initial value.
     */
    fun autoSwitchToHdStatus() = (currentPlayMode == 0 && realTimeVideoStreamType == 2)

    interface VideoStatusChangeListener {
        fun onVideoStatusChange(vs: VideoPlayStatus)
    }

}
