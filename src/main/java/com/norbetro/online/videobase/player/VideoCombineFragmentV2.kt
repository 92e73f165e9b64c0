/*
 * Shows one store's cameras in a single player that switches between live video and recorded
 * playback, chosen by where a day-long time ruler points. On view creation, intent extras and the
 * store's device list are read and turned into four lists built in the same order, which all share
 * one index, currentPosi. After that, a device is picked and switched to. Scrolling the ruler,
 * picking a date or stepping forward or back ends in onAns or loadData. Both add the ruler offset
 * to the chosen day's midnight and compare the result with the current time. Anything within a
 * minute of now plays live. Anything older plays from recordings, after a record query whose
 * result arrives in onQueryFinish. Control bars, the PTZ widget, status-bar visibility and
 * orientation layout are toggled through flags kept on the fragment and on the shared videoStatus
 * object.
 */
package com.norbetro.online.videobase.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.bigkoo.pickerview.TimePickerView
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.TaskCreateActivity
import com.norbetro.online.activity.video.FourScreenVideoActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.model.RemoteRecodeFile
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.videobase.GLTextureViewLocal
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.videobase.utils.VideoRecordHelper
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.PTZWidgetView
import com.norbetro.online.widget.TimeComponentUtils
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import com.norbetro.online.widget.timeruler.OnScaleListener
import com.norbetro.online.widget.timeruler.TimeRulerViewV2
import com.norbetro.online.widget.timeruler.TimeRulerViewV3
import com.norbetro.online.widget.video.PlayBackCalendarView
import com.norbetro.online.widget.video.VideoControlHor
import com.norbetro.online.widget.video.VideoControlVer

import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.HashSet

import kotlin.math.abs

import kotlinx.coroutines.launch

/**
 * Serves as the listener for the ruler, the calendar's date and scale pickers, the time picker and
 * videoStatus changes. All of these write the same ruler position and date fields before playback
 * is recomputed.
 */
class VideoCombineFragmentV2 : VideoBaseFragmentV2(), OnScaleListener, PlayBackCalendarView.DateSelectListener, PlayBackCalendarView.ScaleSelectListener, VideoPlayStatus.VideoStatusChangeListener, TimeComponentUtils.TimeSelectListener {
    /**
     * The chosen day in milliseconds. onAns, loadData and getCurrentTime use only its date part,
     * because they clear hour, minute and second before adding the ruler offset.
     */
    var currentChoosenDateLong: Long = 0
    /**
     * Index of the selected device. It addresses realtimeDeviceList, playBackDeviceList and the
     * two ChannelInfo lists at once, because initDeviceList fills all four in the same order.
     */
    var currentPosi = 0
    var loadType = 0
    /**
     * Set to 0 when the ruler time resolves to live video and to 1 for recorded playback.
     * onQueryFinish only resumes playback when this is 1.
     */
    var currentPlayMode = 0
    private var storeId: String? = null
    private var showHorPtz: Boolean = false
    private var showVerPtz: Boolean = false
    private var hasPlayBackAuthority: Boolean = false
    private var showVideoControlLayVer: Boolean = false
    private var showVideoControlLayHor: Boolean = false
    private var showTimerRulerLayVer: Boolean = false
    /**
     * Lets the first onResume skip restartVideo, because onViewCreated has already started
     * playback through switchDevice(true).
     */
    private var firstIn: Boolean = false
    private var currentDeviceId: String? = null
    private var currentDeviceChannel: Int = 0
    /**
     * Holds -1 when no orientation was requested. refreshVideoData applies any other value to the
     * activity.
     */
    private var mOrientation: Int = 0
    private var activityContext: Context? = null

    var deviceChooseDialog: CommonListChooseDialog? = null
    /**
     * Live-view device entries, one per deviceNewModeList element, in the same order as the other
     * three lists.
     */
    var realtimeDeviceList: ArrayList<DeviceInfo> = ArrayList()
    /**
     * Playback device entries at the same indexes. initDeviceList may replace an entry with one
     * built from a multi-channel device's channel that has the same ip.
     */
    var playBackDeviceList: ArrayList<DeviceInfo> = ArrayList()
    var realtimeDevInfoList: ArrayList<ChannelInfo> = ArrayList()
    var playBackDevInfoList: ArrayList<ChannelInfo> = ArrayList()
    var deviceNewModeList: ArrayList<DeviceModelNew> = ArrayList()

    /**
     * Created on the first tap of tv_cur_time and reused afterwards, with only its date reset on
     * later taps.
     */
    private var pvTime: TimePickerView? = null

    private var currentChoosenTimeLong: Long = 0

    private val requesetFourScreen = 1000

    private val mRemoteRecrodFileList = ArrayList<RemoteRecodeFile>()

    /**
     * The control bars and the vertical ruler start out shown. Their flags are flipped rather than
     * set by taps, so the first tap hides them.
     */
    init {
        showVideoControlLayVer = true
        showVideoControlLayHor = true
        showTimerRulerLayVer = true

        firstIn = true

        mOrientation = -1
    }

    /**
     * Hides the floating current-time box. onAns re-posts it with a 10-second delay, and
     * onDestroyView removes it.
     */
    private val hideCurTimeTvRunnable = object : Runnable {
        override fun run() {
            val layout = view?.findViewById<LinearLayout>(R.id.cur_time_lay)
            layout?.visibility = View.GONE
        }
    }

    /**
     * Posted on the window's decor view to auto-hide the portrait control bar. It also flips
     * showVideoControlLayVer, so the next tap brings the bar back instead of hiding it again. It
     * does nothing once the activity is finishing or the fragment is not visible.
     */
    private var hideVideoControlTask: Runnable = object : Runnable {
        override fun run() {
            Log.i("---", "---hideVideoControlTask")
            if (null == activity || activity!!.isFinishing || !isVisible)
                return
            val resources = resources
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                if (requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility == View.VISIBLE) {
                    requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility = View.GONE
                    showVideoControlLayVer = !showVideoControlLayVer

                }
            }
        }
    }


    /**
     * Runs only when ClickHelper.isFastClick(300L) returns true. It reloads the chosen day without
     * a new record query, passing action 1 so that setCurrentPositionAfterAction moves the ruler
     * before the play time is computed.
     */
    override fun listenerDoVideoForward() {
        if (!ClickHelper.isFastClick(300L))
            return

        // The label before the call only marks the expression. The call is the same plain loadData
        // used by listenerDoVideoFallback, but with action 1.
        VideoCombineFragmentV2@ loadData(currentChoosenDateLong, false, 1)
    }

    /**
     * Same as the forward step, but passes action 0 to setCurrentPositionAfterAction.
     */
    override fun listenerDoVideoFallback() {
        if (!ClickHelper.isFastClick(300L)) return
        loadData(currentChoosenDateLong, false, 0)
    }


    /**
     * Called when the ruler settles on a position, and also through goToNextVideo. It turns the
     * position into an absolute time on the chosen day. On today's date, a time within 60 seconds
     * of now plays live, and a later time snaps the ruler back to now without playing anything.
     * Any other time stops live video and starts recorded playback from that time on the current
     * playback device, or shows the offline status if the device is offline.
     */
    override fun onAns(percent: Float, posi: Int) {
        // When the network check fails and the user has not allowed playing on this network,
        // nothing changes, not even the ruler-driven state.
        if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO)
            return

        requireView().findViewById<GLTextureViewLocal>(R.id.player_gl_view).resetGLTransformMatrix()
        // Scrolling stays enabled only while the position is below 1, meaning it has not reached
        // the end of the day.
        videoStatus.scrollAble = percent < 1
        currentScrollPosition = percent
        requireView().findViewById<TextView>(R.id.time_box).visibility = View.GONE
        val curTimeView = requireView().findViewById<LinearLayout>(R.id.cur_time_lay)
        // The 10-second hide timer restarts only when the time box is already showing, so
        // scrolling keeps it open without reopening a hidden one.
        if (null != curTimeView && curTimeView.visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.removeCallbacks(hideCurTimeTvRunnable)
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.postDelayed(hideCurTimeTvRunnable, 10 * 1000L)
        }

        // Only hour, minute and second are cleared, so any millisecond part of
        // currentChoosenDateLong carries into currentMilles. The ruler's offset from
        // TimeRulerViewV3.getMilesOfPercent is then added to that day start.
        val percentMilles = TimeRulerViewV3.getMilesOfPercent(percent)
        val sTime = Calendar.getInstance().apply { timeInMillis = currentChoosenDateLong }
        sTime[Calendar.HOUR_OF_DAY] = 0
        sTime[Calendar.MINUTE] = 0
        sTime[Calendar.SECOND] = 0
        val sTimeMilles = sTime.timeInMillis

        val currentMilles = sTimeMilles + percentMilles

        if (CalendarTool.isOneDay(currentChoosenDateLong, System.currentTimeMillis())) {
            //切到实时视频
            val offset = (currentMilles - System.currentTimeMillis()) / 1000
            Log.e("******", "****** Offset = $offset")
            if (offset > 60) {
                currentPlayMode = 0 // 实时视频
                // The ruler is pulled back to the present, and setTimeRulerState animates it
                // there. No stream is started in this branch.
                this.currentScrollPosition = TimeRulerViewV3.getPercentOfday(System.currentTimeMillis())
                setTimeRulerState()
                return
            } else if (offset >= -60 && offset <= 60) {
                currentPlayMode = 0
                startRealtime()
                return
            }
        }

        //以实时状态得到的播放结果为准
        stopRealtime()
        currentPlayMode = 1
        // Checking the index against the list size means a stale index leads to the offline branch
        // instead of an out-of-range exception.
        val curDevice = if (currentPosi < playBackDeviceList.size) playBackDeviceList[currentPosi] else null
        if (null != curDevice && curDevice.Online) {
            prepareRemotePlay(currentMilles, posi)
        } else {
            // Status -102 is the offline indicator used throughout this class whenever the
            // selected device is not online.
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)?.changeStatus(-102)
            val message = getString(R.string.device_offline_play_fail)
            koToast(message)
        }
    }

    /**
     * @return 返回播放状态 -1：实时视频，其他：时间戳
     */
    fun getCurrentTime(): Long {
        val percent = currentScrollPosition
        val percentMilles = TimeRulerViewV3.getMilesOfPercent(percent)

        val sTime = Calendar.getInstance().apply { timeInMillis = currentChoosenDateLong }
        sTime[Calendar.HOUR_OF_DAY] = 0
        sTime[Calendar.MINUTE] = 0
        sTime[Calendar.SECOND] = 0
        val sTimeMilles = sTime.timeInMillis

        val currentMilles = sTimeMilles + percentMilles

        val offset = (currentMilles - System.currentTimeMillis()) / 1000
        return if (offset >= -60) -1 else currentMilles
    }

    /**
     * Runs after a record query finishes, or directly from loadData when no query is made. It
     * redraws the ruler with the current highlight list. In playback mode with an online device
     * and a non-negative errCode, it marks the status 200 and calls onAns again with posi -1, so
     * playback starts at the ruler position. A negative errCode leaves the status unchanged.
     */
    override fun onQueryFinish(errCode: Int) {
        refreshTimerRulerView()
        if (currentPlayMode == 1) {
            val curDevice = videoStatus.playBackDevInfo
            if (null != curDevice && curDevice.onLineState) {
                if (errCode >= 0) {
                    requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(200)
                    onAns(currentScrollPosition, -1)
                }
            } else {
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-102)
            }
        }
    }

    /**
     * One callback instance, tied to this fragment, is passed to every queryRecord call that
     * loadData makes.
     */
    private val queryExpireCallback = ExpireErrorCallbackImpl(this)

    /**
     * Reloads the chosen day. It applies the step action, hides the time box, resets play status
     * and assumes playback mode. It then decides, as onAns does, whether today's ruler position
     * means live video. dateLong is used only for the record query; the play time is computed from
     * currentChoosenDateLong. Live video on today's date still queries records, so the ruler can
     * show recorded ranges.
     */
    internal fun loadData(dateLong: Long, needQuery: Boolean = true, action: Int = -1) {

        setCurrentPositionAfterAction(action)

        //得到当前应该播放的时间
        val percent = currentScrollPosition
        val percentMilles = TimeRulerViewV3.getMilesOfPercent(percent)

        val sTime = Calendar.getInstance().apply { timeInMillis = currentChoosenDateLong }
        sTime[Calendar.HOUR_OF_DAY] = 0
        sTime[Calendar.MINUTE] = 0
        sTime[Calendar.SECOND] = 0
        val sTimeMilles = sTime.timeInMillis

        val currentMilles = sTimeMilles + percentMilles

        requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.visibility = View.GONE

        resetPlayStatus()
        // Defaults to playback, so earlier days and today's positions more than 60 seconds old end
        // in onQueryFinish, which calls onAns.
        currentPlayMode = 1
        if (CalendarTool.isOneDay(currentChoosenDateLong, System.currentTimeMillis())) {
            //切到实时视频
            val offset = (currentMilles - System.currentTimeMillis()) / 1000
            Log.e("******", "****** Offset = $offset")
            // A future position snaps the ruler to now. Because any offset above 60 is also at
            // least -60, the live branch below runs as well. For example, an offset of 300 both
            // snaps the ruler and starts live video.
            if (offset > 60) {
                currentScrollPosition = TimeRulerViewV3.getPercentOfday(System.currentTimeMillis())
            }

            if (offset >= -60) {
                currentPlayMode = 0
                val curRtDev = videoStatus.realtimeDevInfo
                if (null != curRtDev && curRtDev.onLineState) {
                    startRealtime()
                } else {
                    requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-102)
                }
            }

            // Without playback authority, or when needQuery is false, the query is skipped and the
            // ruler is redrawn from the highlight list already held.
            if (needQuery && hasPlayBackAuthority) {
                queryRecord(dateLong, queryExpireCallback)
            } else {
                onQueryFinish()
            }
        } else { //历史视频
            if (needQuery && hasPlayBackAuthority) {
                queryRecord(dateLong, queryExpireCallback)
            } else {
                onQueryFinish()
            }
        }
    }

    /**
     * Pushes the highlight list to the ruler for the current orientation and animates it to
     * currentScrollPosition. The landscape ruler sits inside the landscape control bar.
     */
    private fun setTimeRulerState() {
        val resources = resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.setHighLightListV2(currentHighLightList)
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.smoothScrollToValueF(currentScrollPosition)
        } else {
            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.setHighLightListV2(currentHighLightList)
            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.smoothScrollToValueF(currentScrollPosition)

        }
    }

    /**
     * Like setTimeRulerState, but jumps without animation. The jump is posted 100 ms later on the
     * ruler view, and the lambda looks the ruler up again when it runs.
     */
    private fun refreshTimerRulerView() {

        val resources = resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.setHighLightListV2(currentHighLightList)

            requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.postDelayed({
                requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.scrollToValueF(currentScrollPosition)
            }, 100L)
        } else {
            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.setHighLightListV2(currentHighLightList)

            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.postDelayed({
                requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.scrollToValueF(currentScrollPosition)
            }, 100L)

        }
    }

    /**
     * Landscape-only version, used by horMode whatever the current configuration reports.
     */
    private fun refreshHorTimerRulerView() {
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.setHighLightListV2(currentHighLightList)

        requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.postDelayed({
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor)?.findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.scrollToValueF(currentScrollPosition)
        }, 100L)
    }

    /**
     * Portrait-only version, used by verMode.
     */
    private fun refreshVerTimerRulerView() {
        requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.setHighLightListV2(currentHighLightList)

        requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.postDelayed({
            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.scrollToValueF(currentScrollPosition)
        }, 100L)
    }

    /**
     * Order matters: play status is reset and every stream stopped before the title changes and
     * the base class's runSwitchDevice coroutine starts on mainScope. firstIn is true only for the
     * call made from initData.
     */
    internal fun switchDevice(firstIn: Boolean = false) {
        resetPlayStatus()
        stopAll()
        refreshTitle()
        mainScope.launch { runSwitchDevice(firstIn) }
    }

    /**
     * Uses currentPosi against realtimeDeviceList. The only guard is that the list is not empty.
     */
    private fun refreshTitle() {
        if (realtimeDeviceList.size > 0) {
            requireView().findViewById<TextView>(R.id.video_title)?.text = realtimeDeviceList[currentPosi].Name ?: ""
        }
    }

    fun refreshLoadType(type: Int) {
        loadType = type
    }


    /**
     * Flattens the store's devices into one entry per viewable camera. First, every channel of a
     * multi-channel device is cloned into a single-channel model and indexed by the channel's ip,
     * with a later channel of the same ip overwriting an earlier one. Next, the ips of standalone
     * devices are collected. Then channels that share an ip with a standalone device are skipped,
     * so each camera appears once. Finally, standalone entries whose ip matches a channel get that
     * channel's playback entries.
     */
    private fun initDeviceList() {
        val channeledIpList = HashSet<String>()
        val channelInfoTable = HashMap<String, DeviceInfo>()
        val playBackChannelInfoTable = HashMap<String, ChannelInfo>()

        //过滤掉已经开启的通道对应的ipc
        currentStore?.deviceList?.forEach { deviceModel ->
            val deviceOnline = deviceModel.online
            if (deviceModel.isMultiChannel) {
                // A device flagged as multi-channel must have a non-null channel list, or the !!
                // throws.
                for (channel in deviceModel.channel!!) {
                    val newDevice = FileHelper.deepClone(deviceModel)
                    newDevice.currentChannel = channel.chnno
                    newDevice.name = channel.name
                    newDevice.online = channel.isOnLine
                    newDevice.ptzControl = channel.ptzControl
                    val channelOnline = newDevice.online
                    // A channel with a null ip is stored under the empty-string key, so such
                    // channels overwrite each other in both tables.
                    playBackChannelInfoTable[channel.ip ?: ""] = DeviceHelper.buildChannelInfo(newDevice)
                    channelInfoTable[channel.ip ?: ""] = DeviceHelper.transformToDevice(newDevice)
                }
            }
        }
        // Only single-channel devices with a non-empty ip are collected here.
        currentStore?.deviceList?.forEach { deviceModel ->
            if (!deviceModel.isMultiChannel && !TextUtils.isEmpty(deviceModel.ip)) {
                channeledIpList.add(deviceModel.ip!!)
            }
        }

        currentStore?.deviceList?.forEach { deviceModel ->
            val deviceOnline = deviceModel.online
            // rootName is set on the original model before it is cloned below, so each per-channel
            // clone carries the parent's name while its own name becomes the channel name.
            deviceModel.rootName = deviceModel.name
            if (deviceModel.isMultiChannel) {
                deviceModel.channel!!.forEach { channel ->

                    if (!channeledIpList.contains(channel.ip)) {
                        val newDevice = FileHelper.deepClone(deviceModel)
                        newDevice.currentChannel = channel.chnno
                        newDevice.name = channel.name
                        newDevice.online = channel.isOnLine
                        newDevice.ptzControl = channel.ptzControl
                        val channelOnline = newDevice.online
                        deviceNewModeList.add(newDevice)
                    }
                }
            } else {
                deviceNewModeList.add(deviceModel)
            }
        }

        // Entries are added only while the fragment has an activity. When one is added, all four
        // lists grow together, keeping a shared index.
        for (deviceModel in deviceNewModeList) {
            if (null != activity) {
                realtimeDeviceList.add(DeviceHelper.transformToDevice(deviceModel))
                playBackDeviceList.add(DeviceHelper.transformToDevice(deviceModel))

                realtimeDevInfoList.add(DeviceHelper.buildChannelInfo(deviceModel))
                playBackDevInfoList.add(DeviceHelper.buildChannelInfo(deviceModel))
            }
        }

        // For an entry with no channel list, a match by ip swaps in the multi-channel device's
        // channel for playback only. For example, a standalone camera with ip A and a recorder
        // channel with ip A give one entry that plays live from the camera and plays back through
        // the recorder channel.
        for (i in deviceNewModeList.indices) {
            val curDeviceModel = deviceNewModeList[i]
            val channelList = curDeviceModel.channel
            if (null == channelList || channelList.isEmpty()) {
                if (channelInfoTable.containsKey(curDeviceModel.ip)) {
                    playBackDeviceList[i] = channelInfoTable[curDeviceModel.ip]!!
                }

                if (playBackChannelInfoTable.containsKey(curDeviceModel.ip)) {
                    playBackChannelInfoTable[curDeviceModel.ip]?.let {
                        playBackDevInfoList[i] = it
                    }
                }
            }
        }

        // Both lists are registered with PlayerSdkMgr here, and onDestroy unregisters the same two
        // lists.
        PlayerSdkMgr.registerChannelList(realtimeDevInfoList)
        PlayerSdkMgr.registerChannelList(playBackDevInfoList)
        firstSelectDevice()

    }

    /**
     * With no requested device id, it picks the first online device. The playback loop runs second
     * and wins, so realtime online at index 2 and playback online at index 1 gives 1. If nothing
     * is online, currentPosi stays as it was. With an id, it matches GuId and channel id in the
     * same way, and again a playback match overrides a realtime one.
     */
    private fun firstSelectDevice() {
        if (TextUtils.isEmpty(currentDeviceId)) {
            for (i in realtimeDeviceList.indices) {
                if (realtimeDeviceList[i].Online) {
                    currentPosi = i
                    break
                }
            }
            for (i in playBackDeviceList.indices) {
                if (playBackDeviceList[i].Online) {
                    currentPosi = i
                    break
                }
            }
        } else {
            for (i in realtimeDeviceList.indices) {
                val curDevice = realtimeDeviceList[i]
                if (curDevice.GuId == currentDeviceId && curDevice.channelid == currentDeviceChannel) {
                    currentPosi = i
                    break
                }
            }
            for (i in playBackDeviceList.indices) {
                val curDevice = playBackDeviceList[i]
                if (curDevice.GuId == currentDeviceId && curDevice.channelid == currentDeviceChannel) {
                    currentPosi = i
                    break
                }
            }
        }
        Log.i("NorbeTro", "VideoCombineFragmentV2-firstSelectDevice: $currentDeviceId  $currentDeviceChannel")
    }

    /**
     * Skips the first resume. Afterwards, video restarts only when the network check passes or the
     * user has allowed playing anyway.
     */
    override fun onResume() {
        super.onResume()
        if (firstIn) {
            firstIn = false
        } else if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
            Log.e("---", "----no wifi")
        } else {
            restartVideo()
        }
    }

    override fun onDestroyView() {
        Log.e("------", "-----------onDestroyView")
        Log.e("------", "----------- play_back_render  onPause")
        // The time-box hide callback is removed while the view still exists, using view? because
        // it is looked up by id at this point.
        view?.findViewById<LinearLayout>(R.id.cur_time_lay)?.removeCallbacks(hideCurTimeTvRunnable)
        super.onDestroyView()
    }

    /**
     * Cancels the pending control auto-hide, unregisters both channel lists and stops every
     * channel, playback list first, before the base class is destroyed.
     */
    override fun onDestroy() {
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)
        PlayerSdkMgr.unregisterChannelList(realtimeDevInfoList)
        PlayerSdkMgr.unregisterChannelList(playBackDevInfoList)
        val allChannelList = ArrayList<ChannelInfo>()
        allChannelList.addAll(playBackDevInfoList)
        allChannelList.addAll(realtimeDevInfoList)
        stopAndExitAll(allChannelList)
        super.onDestroy()
    }

    /**
     * Called when a date is picked in the calendar view. It ignores the call once the activity is
     * finishing or the fragment is hidden, resets the player's GL transform and stores the date.
     * On a network that fails the video check, an overlay appears first. Tapping its play text
     * sets NetWorkHelper.NONE_WIFI_PLAY_VIDEO to true, so later checks in onAns and onResume pass,
     * and then loads the date.
     */
    override fun onDateChoosen(selectedDateLong: Long) {

        if (null == activity || activity!!.isFinishing || !isVisible)
            return

        requireView().findViewById<GLTextureViewLocal>(R.id.player_gl_view).resetGLTransformMatrix()

        currentChoosenDateLong = selectedDateLong
        if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {//非wifi环境 弹出提示框
            requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay).visibility = View.VISIBLE

            requireView().findViewById<TextView>(R.id.click_to_play).setOnClickListener { view ->
                requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay).visibility = View.GONE

                NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                loadData(currentChoosenDateLong)
            }
            // A click listener on the overlay itself makes it consume taps, so they do not reach
            // the views behind it.
            requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay).setOnClickListener(NoOpClickListener)
        } else {
            loadData(currentChoosenDateLong)
        }
    }

    /**
     * Both rulers get the new degree spacing, but only the ruler for the current orientation is
     * redrawn and rescrolled.
     */
    override fun onScaleChoosen(timeOfFirstDegree: Int, timeOfSecondDegree: Int) {
        requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver)?.setTimeOfDegree(timeOfFirstDegree, timeOfSecondDegree)
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor)?.setTimeOfDegree(timeOfFirstDegree, timeOfSecondDegree)
        refreshTimerRulerView()
    }

    /**
     * Times in the future are rejected with a toast. Otherwise, the ruler moves to that time of
     * day, and the calendar view is set to the start of that day.
     */
    override fun onTimeSelect(date: Date) {
        currentChoosenTimeLong = date.time
        if (currentChoosenTimeLong > System.currentTimeMillis()) {
            ToastUtils.show(activity, getString(R.string.str_select_time_err))
            return
        }
        currentScrollPosition = TimeRulerViewV3.getPercentOfday(currentChoosenTimeLong)
        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(date.time))
    }

    /**
     * Called while the ruler moves. SECOND is set to the full number of seconds since midnight,
     * and the lenient Calendar rolls the extra seconds into minutes and hours. For example, 45,296
     * seconds formats as 12:34:56. The floating time box is shown only in portrait, and
     * videoStatus is marked as scrolling.
     */
    override fun onPercent(percent: Float) {

        val seconds = TimeRulerViewV3.getSecondsOfPercent(percent).toInt()

        val ca = Calendar.getInstance()
        ca[Calendar.HOUR_OF_DAY] = 0
        ca[Calendar.MINUTE] = 0
        ca[Calendar.SECOND] = seconds
        val timeStr = DateUtils.longToString(ca.timeInMillis, "HH:mm:ss")
        requireView().findViewById<TextView>(R.id.time_box)?.text = timeStr
        requireView().findViewById<TextView>(R.id.time_box)?.visibility = View.VISIBLE

        if (null != requireView().findViewById<LinearLayout>(R.id.cur_time_lay) && requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.visibility == View.GONE && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.visibility = View.VISIBLE
        }

        requireView().findViewById<TextView>(R.id.tv_cur_time)?.text = timeStr

        videoStatus.setScrolling(true)
    }

    override fun startTimer(time: Int) {
        refreshRecordTimeView()

        checkStorageSpace()
    }

    /**
     * Updates the recording clock every 500 ms by posting itself again while recording continues
     * and the activity is alive. It stops on the first tick after recording ends.
     */
    private fun refreshRecordTimeView() {
        requireView().findViewById<LinearLayout>(R.id.record_timer_lay).postDelayed({
            if (isActivityAlive()) {
                calculateTime()
            }

            if (videoStatus.isRecording && isActivityAlive()) {
                refreshRecordTimeView()
            }
        }, 500)
    }

    private fun calculateTime() {
        val tsTxt = longToString(VideoRecordHelper.getTimeStamp(), "mm:ss")
        requireView().findViewById<TextView>(R.id.record_timer_)?.text = tsTxt
    }


    /**
     * Reuses the expand button's click handler, so the flag toggle and layout refresh stay in one
     * place.
     */
    fun hideTimeRulerView() {

        if (showTimerRulerLayVer) {
            requireView().findViewById<ImageView>(R.id.expand_btn).performClick()
        }
    }

    /**
     * The flag is set on videoStatus first, and listeners are notified afterwards so they read the
     * new value.
     */
    fun setCaptureEnabled(enabled: Boolean) {
        super.videoStatus.captureEnable = enabled
        videoStatus.onVideoStatusChange()
    }

    private fun initListener() {

        requireView().findViewById<TextView>(R.id.tv_cur_time).setOnClickListener(View.OnClickListener {

            // Unlike onAns, the ruler offset is added to currentChoosenDateLong without first
            // reducing it to midnight.
            val curTimestamp = currentChoosenDateLong + TimeRulerViewV3.getMilesOfPercent(currentScrollPosition)
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = curTimestamp
            if (pvTime == null) {
                activity?.apply {
                    val startDate = Calendar.getInstance()
                    // Calendar months start at 0, so the month argument 1 here selects the second
                    // month of the year, as the earliest date the picker allows.
                    startDate.set(2015, 1, 1)
                    // The fragment is passed as the picker's listener, so the chosen time comes
                    // back through onTimeSelect.
                    pvTime = TimeComponentUtils.getDefaultTimePicker(this, startDate, this@VideoCombineFragmentV2)
                    pvTime?.setDate(calendar)
                    pvTime?.show()
                }
            } else {
                pvTime?.setDate(calendar)
                pvTime?.show()
            }
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay)?.visibility = View.GONE
        })

        requireView().findViewById<ImageView>(R.id.video_back).setOnClickListener(View.OnClickListener { activity?.finish() })

        // Jumps the ruler to the current time and sets the calendar view to today.
        requireView().findViewById<TextView>(R.id.realtime_btn).setOnClickListener(View.OnClickListener {
            currentScrollPosition = TimeRulerViewV3.getPercentOfday(System.currentTimeMillis())
            requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(System.currentTimeMillis()))
        })

        // Registered during onViewCreated, before the fragment is started, which
        // registerForActivityResult requires. A result without the extra gives startTime 0.
        val selectTimeActivityRL = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                val data = result.data
                val startTime = data?.getLongExtra("startTime", 0L) ?: 0L
                requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(startTime)
            }
        }

        requireView().findViewById<LinearLayout>(R.id.calendar_btn).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val currentTimeModel = DateToolModel.getDay(0)
                val intent = Intent(activity, SelectTimeActivity::class.java).apply {
                    putExtra("startTime", currentTimeModel.startDateLong)
                    putExtra("endTime", currentTimeModel.samedayEndlLongDate)
                    putExtra("selectionMode", 0)
                    putExtra(SelectTimeActivity.TIME_TYPE, 65282)
                }
                selectTimeActivityRL.launch(intent)
            }
        })

        // Only clears the flag. onVideoStatusChange then hides the PTZ widget.
        requireView().findViewById<ImageView>(R.id.exit_ptz_mode).setOnClickListener {
            videoStatus.showVerPtzWidget = false
            videoStatus.onVideoStatusChange()
        }

        requireView().findViewById<ImageView>(R.id.expand_btn).setOnClickListener {
            showTimerRulerLayVer = !showTimerRulerLayVer
            refreshTimerRulerLay()
        }

        requireView().findViewById<LinearLayout>(R.id.shop_device_lay).setOnClickListener(DeviceChooseClickListener(this))

        requireView().findViewById<ImageView>(R.id.call_shop_director)?.setOnClickListener(View.OnClickListener { callShopDirector() })

        requireView().findViewById<ImageView>(R.id.control_more)?.setOnClickListener(MoreMenuClickListener(this))

        // A single tap flips the control-bar flag for the current orientation and reapplies
        // visibility with the default 30-second auto-hide. A fling goes to onSwip.
        requireView().findViewById<GLTextureViewLocal>(R.id.player_gl_view).setEventListener(object : GLTextureViewLocal.EventListener {

            override fun onSingleTapUp(view: View?, event: MotionEvent?): Boolean {
                if (null != activity && !activity!!.isFinishing && isVisible) {
                    refreshVideoControlShowTag()
                    refreshVideoControlViewVisibility()
                }
                return true
            }

            override fun onFling(view: View?, e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
                onSwip(e1, e2)
                return true
            }

            override fun onPtz(ptzMode: Int) {
            }
        })

    }

    /**
     * When the landscape control bar is showing in PTZ mode, a fling moves the camera. Otherwise,
     * a horizontal fling of more than 150 px switches devices: to the right goes back one, to the
     * left goes forward one, wrapping at both ends. For example, with 5 devices, index 4 moves to
     * 0 and index 0 moves to 4. An empty list leaves the index at 0.
     */
    private fun onSwip(start: MotionEvent?, end: MotionEvent?) {
        Log.e("------", "------ p0x   ${start?.x}   p1x  ${end?.x}")
        if (requireView().findViewById<VideoControlHor>(R.id.video_control_hor).getShowPtz() && requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility == View.VISIBLE) {
            motionEvent(start, end)
            return
        }

        if (start != null && end != null) {
            val offset = end.x - start.x
            if (offset > 150 || offset < -150) {
                if (offset > 150) {
                    currentPosi--
                }
                if (offset < -150) {
                    currentPosi++
                }

                if (currentPosi >= realtimeDeviceList.size) {
                    currentPosi = 0
                }
                if (currentPosi <= -1) {
                    currentPosi = realtimeDeviceList.size - 1
                    if (currentPosi <= -1) {
                        currentPosi = 0
                    }
                }
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-103)
                switchDevice()
            }
        }
    }

    /**
     * The axis with the larger movement wins, so a diagonal fling becomes a single vertical (1) or
     * horizontal (0) move.
     */
    private fun motionEvent(start: MotionEvent?, end: MotionEvent?) {
        if (start != null && end != null) {
            val offsetY = end.y - start.y
            val offsetX = end.x - start.x
            if (abs(offsetY) > abs(offsetX)) {
                movePtz(offsetY, 1)
            } else {
                movePtz(offsetX, 0)
            }
        }

    }

    /**
     * offsetY holds the offset of whichever axis was chosen. Downward gives code 1 and upward 3;
     * rightward gives 2 and leftward 4. Vertical distance is divided by widthPixels and horizontal
     * distance by heightPixels before calculateStep.
     */
    private fun movePtz(offsetY: Float, direction: Int) {
        when (direction) {
            1 -> if (offsetY > 0) {
                requireView().findViewById<VideoControlHor>(R.id.video_control_hor).showAnima(1)
                ptzMove(1, calculateStep(abs(offsetY), MyApp.mDisplayMetrics.widthPixels.toFloat()))
            } else {
                requireView().findViewById<VideoControlHor>(R.id.video_control_hor).showAnima(3)
                ptzMove(3, calculateStep(abs(offsetY), MyApp.mDisplayMetrics.widthPixels.toFloat()))
            }
            0 ->
                if (offsetY > 0) {
                    requireView().findViewById<VideoControlHor>(R.id.video_control_hor).showAnima(2)
                    ptzMove(2, calculateStep(abs(offsetY), MyApp.mDisplayMetrics.heightPixels.toFloat()))
                } else {
                    requireView().findViewById<VideoControlHor>(R.id.video_control_hor).showAnima(4)

                    ptzMove(4, calculateStep(abs(offsetY), MyApp.mDisplayMetrics.heightPixels.toFloat()))

                }
        }
    }

    /**
     * Opens task creation as a realtime patrol task for this store.
     */
    override fun createTask() {
        val intent = Intent(activity, TaskCreateActivity::class.java)
        intent.putExtra("EXTRA_TASK_SUB_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
        intent.putExtra("EXTRA_STORE", storeId)
        startActivity(intent)
    }

    /**
     * Ignored once the activity is gone. The PTZ widget shows only when both the flag is set and
     * the device supports PTZ, and presets are enabled only for users with the preset authority.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        if (!isActivityAlive()) {
            return
        }

        if (videoStatus.isRecording) {
            requireView().findViewById<LinearLayout>(R.id.record_timer_lay).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.record_timer_lay).visibility = View.GONE
        }
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).visibility = if (videoStatus.showVerPtzWidget && videoStatus.supportPtz()) View.VISIBLE else View.GONE
        if (videoStatus.showVerPtzWidget && videoStatus.supportPtz()) {
            requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).enablePreset(AuthorityHelper.checkAuthority(AuthorityTypes.yuntai_preset_position))
        }
    }

    /**
     * Collapsing the ruler also hides the floating time box, which would otherwise stay on screen
     * with no ruler under it.
     */
    private fun refreshTimerRulerLay() {
        requireView().findViewById<ImageView>(R.id.expand_btn).setImageResource(if (showTimerRulerLayVer) R.mipmap.un_expand_icon else R.mipmap.expand_icon)

        requireView().findViewById<RelativeLayout>(R.id.timer_ruler_lay).visibility = if (showTimerRulerLayVer) View.VISIBLE else View.GONE
        if (!showTimerRulerLayVer && requireView().findViewById<LinearLayout>(R.id.cur_time_lay).visibility == View.VISIBLE) {
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay).visibility = View.GONE
        }
    }

    override fun setScrollPosition(percent: Float) {
        currentScrollPosition = percent
    }

    override fun refreshTimeRulerByTimeStamp() {
        refreshTimerRulerView()
    }

    /**
     * Continuing to the next video goes through the same live-or-playback decision as a manual
     * scroll.
     */
    override fun goToNextVideo(percent: Float, posi: Int) {
        onAns(percent, posi)
    }

    /**
     * May be called off the main thread, so the work is posted to the UI thread. The activity is
     * checked again there, because it may finish in between. All streams stop, play status is
     * cleared, and the retry runs in lifecycleScope, which is cancelled when the fragment is
     * destroyed.
     */
    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError ${channelInfo.sn}")
        if (activity != null && !activity!!.isFinishing) {
            activity?.runOnUiThread {
                if (null != activity && !activity!!.isFinishing) {
                    stopAll()
                    videoStatus.playStatus = false
                    retryPlay()
                }
            }
        }
    }

    private fun retryPlay() {
        lifecycleScope.launch { retryPlayTask() }
    }

    /**
     * Copies playUrl to every entry with a matching SN, including a null playUrl.
     */
    fun updateDevice(deviceList: ArrayList<DeviceInfo>, curDevice: DeviceModelNew) {
        deviceList.forEach {
            if (curDevice.sn == it.SN) {
                it.playUrl = curDevice.playUrl
            }
        }
    }

    /**
     * Unlike updateDevice, this copies playUrl only when it is not null, so an existing URL is
     * never cleared.
     */
    fun updateChannelInfo(cnInfoList: ArrayList<ChannelInfo>, curDevice: DeviceModelNew) {
        cnInfoList.forEach {
            if (curDevice.sn == it.sn && curDevice.playUrl != null) {
                it.playUrl = curDevice.playUrl ?: ""
            }
        }
    }


    /**
     * Stays null until the four-screen activity returns RESULT_OK. After that,
     * startFourScreenVideoActivity launches it for a result instead of finishing this activity.
     */
    private var fromVideoFragment: Boolean? = null

    /**
     * Registered as a field initializer, so it exists before the fragment is created. A returned
     * intent reselects the device through refreshVideoData.
     */
    internal val fourScreenLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultCallback<ActivityResult> { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            fromVideoFragment = true
            refreshVideoData(result.data)
        }
    })

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.video_combine_fragmentv2, container, false)
    }

    /**
     * Order matters: initData reads the intent and authority, builds the device lists and starts
     * the first switch. initView depends on hasPlayBackAuthority set there, and listeners are
     * attached after the views are configured. The first control bar hides after 5 seconds instead
     * of 30.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        observeData()
        initNewWork()
        refreshVideoControlViewVisibility(5 * 1000L)

        refreshPlaybackRes()
    }

    /**
     * Without playback authority, every ruler, time box and expand control is hidden, and only
     * live video remains. The portrait player is sized at 5/8 of the screen width, so 1080 px wide
     * gives 675 px. The fragment and both control bars register for status changes. The ruler
     * starts at now and the calendar at today.
     */
    private fun initView() {
        if (!hasPlayBackAuthority) {
            requireView().findViewById<RelativeLayout>(R.id.timer_ruler_lay).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.expand_lay).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.cur_time_lay).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_divider).visibility = View.GONE
        }

        videoStatus.registForVideoStatus(this)

        val paramsPlay = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApp.mDisplayMetrics.widthPixels * 5 / 8)
        requireView().findViewById<RelativeLayout>(R.id.video_play_container).layoutParams = paramsPlay

        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPieButtons(arrayListOf(R.drawable.ptz_m_dot_bg, R.drawable.ptz_m_dot_bg, R.drawable.ptz_m_dot_bg, R.drawable.ptz_m_dot_bg))
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPtzLis(this)
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).jumpTo(0)
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).setPtzLis(this)
        requireView().findViewById<VideoControlVer>(R.id.video_control_ver).setPtzLis(this)
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).setPlayBackAuthority(hasPlayBackAuthority)

        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).setVideoStatus(videoStatus)
        requireView().findViewById<VideoControlVer>(R.id.video_control_ver).setVideoStatus(videoStatus)
        videoStatus.registForVideoStatus(requireView().findViewById<VideoControlVer>(R.id.video_control_ver))
        videoStatus.registForVideoStatus(requireView().findViewById<VideoControlHor>(R.id.video_control_hor))


        requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver).setOnScaleListener(this)
        if (hasPlayBackAuthority) {
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor).setOnScaleListener(this)
        } else {
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TimeRulerViewV2>(R.id.time_ruler_view_hor).visibility = View.GONE
        }

        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).enableScaleSelect(true)
        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).scaleSelectListener = this
        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).dateSelectListener = this

        currentScrollPosition = TimeRulerViewV3.getPercentOfday(System.currentTimeMillis())
        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(System.currentTimeMillis()))

        requireView().findViewById<TextView>(R.id.store_name).text = currentStore?.name

    }

    /**
     * A config that parses to null turns PTZ guard support off and clears its data.
     */
    private fun observeData() {
        videoBaseVm.cfgResult.observe(viewLifecycleOwner, Observer {
            val guardCfg = PlayerHelper.parsePtzGuardCfg(it)
            requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setGuardSupport(guardCfg != null)
            requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setGuardData(guardCfg ?: emptyList())
        })
    }

    /**
     * Extras are read inside try, so a bad extra leaves the defaults. A missing device id becomes
     * the empty string, which makes firstSelectDevice choose by online state. Building the device
     * list must come before switchDevice(true), which uses currentPosi.
     */
    private fun initData() {
        hasPlayBackAuthority = AuthorityHelper.checkAuthority(AuthorityTypes.videotape_manager)
        try {
            videoStatus.startSource = (activity?.intent?.getIntExtra("KEY_START_SOURCE", 0)
                    ?: 0)
            loadType = activity?.intent?.getIntExtra("load_type", 0) ?: 0
            currentDeviceChannel = activity?.intent?.getIntExtra("KEY_CHANNEL_ID", 0) ?: 0
            currentDeviceId = activity?.intent?.getStringExtra("KEY_DEVICE_ID") ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (activity != null) {
            storeId = activity!!.intent.getStringExtra("KEY_STORE_ID")
            currentStore = DataManager.getInstance().findStoreById(storeId ?: "")
        }

        initDeviceList()
        switchDevice(true)
    }

    /**
     * Applies the intent returned by the four-screen activity. A missing channel keeps the current
     * channel, and a missing device id keeps the current id. Orientation is applied unless it is
     * -1. Only a result carrying KEY_DEVICE_ID reselects the device, flags every playback channel
     * to reset its playback time, and switches.
     */
    private fun refreshVideoData(intent: Intent?) {
        try {
            videoStatus.startSource = intent?.getIntExtra("KEY_START_SOURCE", 0) ?: 0
            intent?.let {
                currentDeviceChannel = it.getIntExtra("KEY_CHANNEL_ID", currentDeviceChannel)
            }

            intent?.let {
                it.getStringExtra("KEY_DEVICE_ID")?.let { deviceId ->
                    currentDeviceId = deviceId
                }
            }
            mOrientation = intent?.getIntExtra("KEY_SCREEN_ORENTATION", -1) ?: -1
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (mOrientation != -1) {
            activity?.requestedOrientation = mOrientation
        }

        if (intent != null && intent.hasExtra("KEY_DEVICE_ID")) {
            firstSelectDevice()
            for (deviceInfo in playBackDevInfoList) {
                deviceInfo.resetPlaybackTiime = true
            }
            switchDevice()
        }
    }


    /**
     * Flips only the flag for the current orientation, so landscape and portrait remember their
     * own shown or hidden state.
     */
    private fun refreshVideoControlShowTag() {
        if (null != activity && !activity!!.isFinishing && isVisible) {
            val resources = resources
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                showVideoControlLayHor = !showVideoControlLayHor
            } else {
                showVideoControlLayVer = !showVideoControlLayVer
            }
        }
    }


    /**
     * Cancels any pending auto-hide before reapplying flags. The landscape bar shows only when its
     * flag is set and the screen is landscape. In portrait, the status bar returns, and a visible
     * portrait bar is hidden again after timeDelay. In landscape, the window goes fullscreen.
     */
    private fun refreshVideoControlViewVisibility(timeDelay: Long = 30 * 1000L) {
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)


        if (showVideoControlLayHor) {
            val resources = resources
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility = View.VISIBLE
            } else {
                requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility = View.GONE
            }
        } else {
            requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility = View.GONE
        }

        val resources = resources
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility = if (showVideoControlLayVer) View.VISIBLE else View.GONE
            showTopStatus(true)
            if (requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility == View.VISIBLE) {
                activity?.window?.decorView?.postDelayed(hideVideoControlTask, timeDelay)
            }
        } else {
            requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility = View.GONE
            showTopStatus(false)
        }
    }

    private fun showHorVideoControlView() {
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility = View.VISIBLE
        requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility = View.GONE
        showTopStatus(false)
    }

    /**
     * Like the portrait part of refreshVideoControlViewVisibility, but always schedules the
     * auto-hide after 5 seconds.
     */
    private fun showVerVideoControlView() {
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).visibility = View.GONE
        requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility = if (showVideoControlLayVer) View.VISIBLE else View.GONE
        showTopStatus(true)

        if (requireView().findViewById<VideoControlVer>(R.id.video_control_ver).visibility == View.VISIBLE) {
            activity?.window?.decorView?.postDelayed(hideVideoControlTask, 5 * 1000L)
        }
    }

    /**
     * The window attributes are assigned back after the flags change, because editing the returned
     * object alone does not apply the change to the window.
     */
    private fun showTopStatus(isShow: Boolean) {
        if (null != activity) {
            if (isShow) {
                val attr = activity!!.window.attributes
                attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
                activity!!.window.attributes = attr
            } else {
                val attr = activity!!.window.attributes
                attr.flags = attr.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
                activity!!.window.attributes = attr
            }
        }
    }

    /**
     * Called when switching to landscape. It forces the landscape bar on, hides the portrait-only
     * layout and sizes the player with the metrics' height as width and width as height. It also
     * switches to high definition when videoStatus says automatic switching applies.
     */
    fun horMode() {
        showVideoControlLayHor = true
        showHorVideoControlView()
        requireView().findViewById<RelativeLayout>(R.id.other_lay_ver).visibility = View.GONE
        val paramsPlay = LinearLayout.LayoutParams(MyApp.mDisplayMetrics.heightPixels, MyApp.mDisplayMetrics.widthPixels)
        requireView().findViewById<RelativeLayout>(R.id.video_play_container).layoutParams = paramsPlay
        refreshHorTimerRulerView()

        //横屏 分辨率切换至高清
        if (videoStatus.autoSwitchToHdStatus()) {
            switchHDSD(1)
        }
    }

    /**
     * Restores the portrait layout: the bar flag is forced on, and the player returns to full
     * width with a 5/8 height.
     */
    fun verMode() {
        showVideoControlLayVer = true
        showVerVideoControlView()
        requireView().findViewById<RelativeLayout>(R.id.other_lay_ver).visibility = View.VISIBLE
        val paramsPlay = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MyApp.mDisplayMetrics.widthPixels * 5 / 8)
        requireView().findViewById<RelativeLayout>(R.id.video_play_container).layoutParams = paramsPlay
        refreshVerTimerRulerView()
    }

    /**
     * @param current 当前方向运动位置
     * @param total 最大可移动方向距离
     */
    private fun calculateStep(current: Float, total: Float): Int {
        val percent = current / total
        var percentStep = 8
        when {
            percent <= 0.1 -> percentStep = 1
            percent > 0.1 && percent <= 0.2 -> percentStep = 2
            percent > 0.2 && percent <= 0.3 -> percentStep = 3
            percent > 0.3 && percent <= 0.4 -> percentStep = 4
            percent > 0.4 && percent <= 0.5 -> percentStep = 6
        }
        return percentStep * 200
    }


    /**
     * Playback state is refreshed every 5 seconds.
     */
    override fun getPlaybackRefreshRate() = 5 * 1000L
    override fun onScaleChanged(scale: Int) {
    }

    /**
     * Looked up from the fragment view on each access, so it is valid only while that view exists.
     */
    override val playerView: GLTextureView get() = requireView().findViewById<GLTextureViewLocal>(R.id.player_gl_view)

    override fun onConfigGet(nameList: List<String>, prePointList: List<PrepointModel>) {
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPeresetNameList(nameList)
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPresetList(prePointList)
    }

    override fun watchLimitSupport() = true

    override fun showVideoControlAnima(show: Boolean, animaType: Int) {
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).showAnima(show, animaType)
    }

    override fun refreshNetSpeedView(speed: String) {
        requireView().findViewById<VideoControlVer>(R.id.video_control_ver).findViewById<TextView>(R.id.speed_txt_ver)?.text = speed
        requireView().findViewById<VideoControlHor>(R.id.video_control_hor).findViewById<TextView>(R.id.speed_txt_hor)?.text = speed
    }

    /**
     * One dialog is created and reused, and a second call while it is showing does nothing. Rates
     * 1, 2, 4, 8 and 16 appear as labels such as 16.0X. The listener receives the same list, so a
     * chosen index maps back to its numeric rate.
     */
    override fun selectPlayBackRate() {
        activity?.apply {
            if (deviceChooseDialog == null) {
                deviceChooseDialog = CommonListChooseDialog(this)
            }
            if (deviceChooseDialog != null && deviceChooseDialog!!.isShowing) {
                return
            }
            val rateList = ArrayList<String>()
            val showList = arrayListOf<Int>(1, 2, 4, 8, 16)
            for (item in showList) {
                rateList.add("$item.0X")
            }

            deviceChooseDialog?.setTitleTxt(getString(R.string.fast_play))
            deviceChooseDialog?.setContentList(rateList)
            deviceChooseDialog?.currentSelection = videoStatus.playBackRatePosition

            deviceChooseDialog?.setLis(PlayBackRateChooseListener(showList, this@VideoCombineFragmentV2))
            deviceChooseDialog?.show()
        }
    }

    private fun refreshVideoRenderVisibility() {
        val currentMode = videoStatus.currentPlayMode
    }


    /**
     * The new mode is stored and broadcast before the indicator changes. On failure, errCode -24,
     * -25 and -26 leave the indicator as it is.
     */
    override fun onVideoModeChanged(videoMode: Int, succeed: Boolean, errCode: Int) {
        videoStatus.currentPlayMode = videoMode
        videoStatus.onVideoStatusChange()
        if (succeed) {
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(200)
        } else if (errCode != -24 && errCode != -25 && errCode != -26) {
            showVideoErrInfo(videoMode, errCode)
        }
    }

    /**
     * The offline status takes priority over the generic error -101, which is shown with errCode
     * only when the device for the failed mode is online.
     */
    private fun showVideoErrInfo(videoMode: Int, errCode: Int = 0) {
        if (videoMode == 0) {
            val curDevice = videoStatus.realtimeDevInfo
            if (null == curDevice || !curDevice.onLineState) {
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-102)
                return
            }
        }

        if (videoMode == 1) {
            val curDevice = videoStatus.playBackDevInfo
            if (null == curDevice || !curDevice.onLineState) {
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-102)
                return
            }
        }

        requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-101, errCode)

    }

    /**
     * The else branch restores only the calendar and hides the PTZ widget. The vertical ruler
     * keeps whatever visibility it had.
     */
    private fun refreshPtzVisibility() {
        if (showVerPtz) {
            requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).visibility = View.VISIBLE
            requireView().findViewById<TimeRulerViewV3>(R.id.timer_ruler_view_ver).visibility = View.GONE
            requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).visibility = View.GONE
        } else {
            requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).visibility = View.GONE
            requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).visibility = View.VISIBLE
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in and does not place the call itself. A
     * null number shows a toast instead.
     */
    private fun callShopDirector() {
        if (currentStore?.storeManagerMobile != null) {

            val intent = Intent()
            intent.action = Intent.ACTION_DIAL
            intent.data = Uri.parse("tel:" + currentStore?.storeManagerMobile)
            startActivity(intent)

        } else {
            val message = resources.getString(R.string.no_phone_number)

            koToast(message)
        }
    }

    /**
     * Passes the store, device and channel of the current live device. Once a four-screen result
     * has come back, it launches the activity for a result and keeps this fragment. Otherwise it
     * starts the activity and finishes this one, and the VIDEO_FRAGMENT_FINISHED extra tells the
     * new activity which case applies.
     */
    override fun startFourScreenVideoActivity() {

        val intent = Intent(activity, FourScreenVideoActivity::class.java)
        intent.putExtra("CURRENT_SHOP_ID", currentStore?.id ?: "")
        intent.putExtra("KEY_DEVICE_ID", videoStatus.realtimeDevice?.GuId
                ?: "")
        intent.putExtra("KEY_CHANNEL_ID", videoStatus.realtimeDevice?.channelid ?: 0)
        if (fromVideoFragment == true) {
            intent.putExtra("VIDEO_FRAGMENT_FINISHED", false)
            fourScreenLauncher.launch(intent)
        } else {
            intent.putExtra("VIDEO_FRAGMENT_FINISHED", true)
            activity?.startActivity(intent)
            activity?.finish()
        }
    }
}
