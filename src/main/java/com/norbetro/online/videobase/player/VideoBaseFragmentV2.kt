/*
 * Drives a video player SDK for one device channel in two modes, live (PLAY_REALTIME) and recorded
 * playback (PLAY_BACK). It routes the UI controls for pause, record, capture, listen, talk, PTZ
 * and presets to that player. Most public entry points launch a coroutine on mainScope that calls
 * a ...Task function or a helper object, while native record calls go through the single-thread
 * playerThread so they run one at a time. Most SDK callbacks are moved onto mainScope or the UI
 * thread before they touch views or videoStatus. Shared state lives in videoStatus, which holds
 * the mode, device handles, pause and recording flags, playback index and times. Capability flags
 * and preset lists sit beside it, and resetState clears them before each live start; subclasses
 * supply the player surface and the reactions to mode changes, timers and ruler updates.
 */
package com.norbetro.online.videobase.player

import android.Manifest
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.Native.PlayerDefines
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.dialog.ModifyRecordNameDialog
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.greendaohelper.GreenDaoSQLUtils
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.IntentDeliver
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.network.NetSpeed
import com.norbetro.online.util.network.NetSpeedTimer
import com.norbetro.online.util.sameDate
import com.norbetro.online.util.stringToLong
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.VideoPlayStatusV2
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.HMDefines
import com.norbetro.online.videobase.utils.VideoRecordHelper
import com.norbetro.online.viewmodel.VideoBaseVm
import com.norbetro.online.widget.KotSetPrepointDialog
import com.norbetro.online.widget.PtzGuardItem
import com.norbetro.online.widget.SetPrepointDialogHorMode
import com.norbetro.online.widget.timeruler.HighLightModel
import com.norbetro.online.widget.timeruler.TimeRulerViewV3
import java.io.File
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

/**
 * Implements the SDK callback interfaces itself, so one instance is the listener for errors,
 * record queries, player status, alarms and config results. playerMgr.bindErrCallback(this) runs
 * in onViewCreated and in each onResume, and onPause removes it again.
 */
abstract class VideoBaseFragmentV2 : BaseFragment(), PtzInterFace, PlayerCallback.RecordQueryCallback,
    PlayerSdkMgr.PlayerErrCallback,
    PlayerCallback.AlarmInfoCallback, PlayerCallback.PlayerStatusCallback, PlayerCallback.PlayerErrorCallback,
    PlayerSdkMgr.ExpireErrorCallback,
    PlayerCallback.DeviceConfigCallback {
    internal val TAG = "VideoBaseFragmentV2"

    protected var videoPlayThreadPool: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * Only resetPlayStatus sets this, and nothing in this class clears it. While it is true,
     * onPlayerStatusCB ignores every status report.
     */
    internal var switched = false
    /**
     * Set by pauseOrResume when the user pauses. While set, resumeVideo and the live branch of
     * restartVideo refuse to restart, and onStop leaves a manually paused live stream running.
     */
    internal var isManualPause = false
    private var playError = false
    internal var currentQueryDateLong = 0L
    internal lateinit var videoBaseVm: VideoBaseVm

    var screenChangeCbk: ChangeScreenOrientationCbk? = null

    var vpfCaptureLis: CaptureListener? = null

    /**
     * Reports a saved screenshot path together with a capture type, such as TYPE_BY_SCORE or
     * TYPE_BY_VIDEO, and a template id.
     */
    interface CaptureListener {
        companion object {
            const val TYPE_BY_SCORE = 0
            const val TYPE_BY_VIDEO = 1
        }

        fun onPicCaptured(capturePath: String, captureType: Int, tempLateId: String)
    }

    companion object {
        /**
         * Values of videoStatus.currentPlayMode. Record, capture and restart branch only on these
         * two, so any other mode makes them do nothing.
         */
        const val PLAY_REALTIME = 0
        const val PLAY_BACK = 1
        /**
         * 86400 equals 24 × 3600. MOVE_TIME over it, 15 / 86400, is the 0.00017361112 step that
         * setCurrentPositionAfterAction uses.
         */
        const val TOTAL_DURATION = 86400
        const val MOVE_TIME = 15
        /**
         * Arguments to setCurrentPositionAfterAction. Any other value, including its default -1,
         * leaves the position unchanged.
         */
        const val ACTION_FALLBACK = 0
        const val ACTION_FORWARD = 1
        const val SOURCE_NORMAL = 0
        const val SOURCE_FOUR_SCREEN = 1
        const val REQUEST_FOR_DATE = 0xff01
        const val STREAM_HD = 1
        const val STREAM_SD = 2
    }

    /**
     * Subclass hook for the outcome of a mode. This class calls it with succeed false and errCode
     * -702 when the watch limit stops playback, -601 when no file covers the requested time, and
     * the SDK code from onErrInfoCB.
     */
    abstract fun onVideoModeChanged(videoMode: Int, succeed: Boolean, errCode: Int = 0)

    /**
     * Called with the default 0 right after a local recording starts successfully, in both live
     * and playback mode.
     */
    abstract fun startTimer(time: Int = 0)

    /**
     * Created and started only by initNewWork and stopped in onDestroy. It stays null if
     * initNewWork is never called.
     */
    protected var mNetSpeedTimer: NetSpeedTimer? = null
    protected var videoStreamType = STREAM_HD

    // 云台
    internal var ptzSupportFlag = false
    /**
     * seekbarPtzMove keeps ptzDuration at 200 × ptzStepSize. The defaults, 10 and 2000, already
     * fit that rule.
     */
    internal var ptzDuration = 2000
    internal var ptzStepSize = 10

    // 回放
    internal var remoteFileList = arrayListOf<PlayerDefines.RecordInfo>()

    protected var audioHandle = -1

    //视频存储
    protected var remoteRecordHandle = -1


    // 当前设备
    internal var currentStore: StoreModel? = null

    //设备能力集
    internal var currentVideoCapacity: PlayerDefines.ChannelCapacityValue? = null

    /**
     * Preset slots of the current device. getFirstEmptyPresetIndex searches here for the first
     * unnamed slot, and resetState clears this list and presetShowList before every live start.
     */
    internal var configList = arrayListOf<PrepointModel>()

    internal var presetShowList = arrayListOf<PrepointModel>()

    //是否支持音频
    internal var audioSupport = false

    //是否支持语音对讲
    internal var talkSupport = false

    /**
     * Built through the no-argument Handler constructor, so it runs on the looper of the thread
     * that constructs the fragment. Messages with any other what value are ignored, and obj must
     * be a String or the cast throws.
     */
    inner class NetSpeedHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == 101010) {
                // Speed samples that arrive while isActivityAlive() is false are dropped, so no
                // view is touched after the activity is gone.
                if (!isActivityAlive()) return
                val netSpeed: String = msg.obj as String
                refreshNetSpeedView(netSpeed)
            }
        }
    }

    abstract fun refreshNetSpeedView(netSpeed: String)

    private var networkHandler = NetSpeedHandler()
    /**
     * Exposes the same videoStatus object under the VideoPlayStatus type. This is the value
     * VideoRecordHelper.resetRecorder receives when a recording starts.
     */
    val myVideoStatus: VideoPlayStatus get() {
        return videoStatus
    }

    /**
     * Every method here reads and writes this state: mode, device infos, pause and recording
     * flags, playback index and times. Only this class and its subclasses may replace it.
     */
    var videoStatus: VideoPlayStatusV2 = VideoPlayStatusV2()
        protected set

    /**
     * Every native player call in this class goes through this manager, and stopAfterExit releases
     * it.
     */
    internal var playerMgr: PlayerSdkMgr = PlayerSdkMgr()
    abstract val playerView: GLTextureView

    internal var currentScrollPosition = -1f

    internal var currentHighLightList = arrayListOf<HighLightModel>()

    open fun refreshRecordTimerView(time: Int) {}

    /**
     * Delay in milliseconds that refreshPlaybackRes waits before each pass. Subclasses may
     * override it.
     */
    open fun getPlaybackRefreshRate(): Long {
        return 500L
    }

    /**
     * Each pass waits getPlaybackRefreshRate() ms, checks the watch limit, moves the time ruler,
     * and jumps to the next video when the file is over. It then calls itself again, so one call
     * keeps polling while mainScope runs it, and each extra call starts a second loop.
     */
    fun refreshPlaybackRes() {
        mainScope.launch {
            delay(getPlaybackRefreshRate())
            if (watchLimitSupport()) {
                checkWatchLimit()
            }
            try {
                // The absolute position is the start of the play window plus the SDK offset into
                // the file. For example, remoteStartTime T with playbackFileTimeStamp 5000 gives T
                // + 5000.
                val videoStartTimeStamp = videoStatus.remoteStartTime
                val videoCurrentTimstammp = videoStatus.playbackFileTimeStamp + videoStartTimeStamp
                val scrollPercent = TimeRulerViewV3.getPercentOfday(videoCurrentTimstammp)
                val compareZero = sameDate(videoStartTimeStamp - 100, videoCurrentTimstammp)
                // Nothing moves while the user drags the ruler, while playback is not running,
                // while scrolling is disabled, or when sameDate rejects the two values.
                if (!videoStatus.isPlayBackScrolling() && videoStatus.remotePlayIng
                    && videoStatus.scrollAble && compareZero
                ) {
                    // getPercentOfday results of exactly 0 or 1 are skipped, so the ruler only
                    // moves for positions strictly inside the day.
                    if (videoStatus.isPlayback() && scrollPercent > 0 && scrollPercent < 1) {
                        setScrollPosition(scrollPercent)
                        refreshTimeRulerByTimeStamp()
                    }

                    // 播放结束
                    if (videoStatus.remoteReady && videoStatus.remotePlayIng && videoStatus.playBackOver) {
                        // remotePlayIndex - 1 must be a valid entry of remoteFileList. An index of
                        // 0, or one beyond the list, does nothing; with index 3 and 5 files, entry
                        // 2's start time becomes the percent passed to goToNextVideo.
                        val currentPosi = videoStatus.remotePlayIndex - 1
                        val totalPosi = remoteFileList.size
                        if (currentPosi in 0 until totalPosi) {
                            val trimedStr = remoteFileList[currentPosi].startTime
                            val videoFirstEndTimeStamp =
                                stringToLong(trimedStr, "yyyy-MM-dd HH:mm:ss")
                            // A local recording that is still running is saved to the database
                            // before the file changes, using the recorder's current entry.
                            if (videoStatus.isRecording) {
                                val vr = VideoRecordHelper.getCurrentRecorder()
                                GreenDaoSQLUtils.getInstance().insertVideoRecord(vr)
                            }
                            // Passes -1 as posi. In prepareRemotePlay that value means choose the
                            // file by time and start at the computed offset.
                            goToNextVideo(TimeRulerViewV3.getPercentOfday(videoFirstEndTimeStamp), -1)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            refreshPlaybackRes()
        }
    }

    /**
     * Watching time counts only while the status indicator shows -103 or 200. When
     * availableDuration is positive and more than availableDuration × 1000 ms have passed since
     * stayStartTime, it posts isStopPlaying, which observeData turns into stopVideo. For example,
     * 600 stops playback 600000 ms after the view was created; 0 or less never stops it.
     */
    private fun checkWatchLimit() {
        var validStatus = false
        val videoStatusView =
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
        if (videoStatusView != null && videoStatusView.currentStatus == -103) {
            validStatus = true
        } else {
            val statusView =
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            validStatus = statusView != null && statusView.currentStatus == 200
        }

        if (DataManager.getInstance().availableDuration > 0 && validStatus) {
            val currentTime = System.currentTimeMillis()
            if (currentTime - videoBaseVm.stayStartTime > DataManager.getInstance()
                    .availableDuration * 1000
            ) {
                Log.e("jq", "jq---checkWatchLimit")
                videoBaseVm.isStopPlaying.postValue(true)
            }
        }
    }

    /**
     * Off by default, so refreshPlaybackRes only enforces the watch limit when a subclass returns
     * true.
     */
    open fun watchLimitSupport(): Boolean {
        return false
    }

    open fun setScrollPosition(percent: Float) {

    }

    /**
     * A single worker thread named Player. withContext(playerThread) makes the native record calls
     * run one after another, and after onExit closes it nothing may be dispatched to it.
     */
    internal var playerThread: ExecutorCoroutineDispatcher = newSingleThreadContext("Player")


    /**
     * Starts network speed sampling with delay 1000 and period 2000, in the units NetSpeedTimer
     * uses. Samples go to networkHandler and from there to refreshNetSpeedView.
     */
    protected fun initNewWork() {
        val speedTimer = NetSpeed()
        mNetSpeedTimer = NetSpeedTimer(context, speedTimer, networkHandler).setDelayTime(1000)
            .setPeriodTime(2000)
        mNetSpeedTimer?.startSpeedTimer()
    }

    /**
     * observeData needs viewLifecycleOwner, so it must run here and not earlier in the lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        playerMgr.bindErrCallback(this)
        observeData()
    }

    /**
     * Re-binds the error callback that onPause removed.
     */
    override fun onResume() {
        super.onResume()
        playerMgr.bindErrCallback(this)
    }

    override fun onPause() {
        super.onPause()
        playerMgr.unbindErrCallback()
    }

    /**
     * The ViewModel comes from the activity's store, so fragments in the same activity share
     * stayStartTime and isStopPlaying. Every view creation restarts the watch clock. A true value
     * stops the current mode and reports failure with -702; false is ignored.
     */
    private fun observeData() {
        videoBaseVm = ViewModelProvider(requireActivity()).get(VideoBaseVm::class.java)
        videoBaseVm.stayStartTime = System.currentTimeMillis()
        videoBaseVm.isStopPlaying.observe(viewLifecycleOwner, Observer {
            if (it) {
                stopVideo()
                onVideoModeChanged(videoStatus.currentPlayMode, false, -702)
            }
        })
    }

    /**
     * Stops playback in every case except a live stream the user paused by hand. That one is left
     * as it is.
     */
    override fun onStop() {
        super.onStop()
        if (!isManualPause || videoStatus.currentPlayMode != PLAY_REALTIME) {
            stopVideo()
        }
    }

    /**
     * The speed timer stops first. onExit only schedules the player shutdown and returns at once,
     * so the shutdown finishes later on GlobalScope.
     */
    override fun onDestroy() {
        mNetSpeedTimer?.stopSpeedTimer()
        onExit()
        super.onDestroy()
    }

    /**
     * logPlayerClosing runs on playerThread, behind any native call already queued there, and only
     * then is the thread closed. GlobalScope lets this finish after the fragment is gone.
     */
    private fun onExit() {
        GlobalScope.launch {
            withContext(playerThread) {
                logPlayerClosing()
            }
            playerThread.close()
        }
    }

    /**
     * Does nothing when there is no live device info or the device is offline.
     */
    protected fun startRealtime() {
        val realtimeDev = videoStatus.realtimeDevInfo ?: return
        if (!realtimeDev.onLineState) {
            return
        }
        // stopAll only launches the stop and logout coroutines and does not wait for them.
        // resetState then clears the old capability and preset data before startRealtimeTask is
        // launched.
        stopAll()
        resetState()
        mainScope.launch {
            startRealtimeTask()
        }
    }

    /**
     * Sets switched so onPlayerStatusCB ignores later reports, then forces the indicator to -103
     * unless it already shows it. The view is left alone when there is no indicator.
     */
    fun resetPlayStatus() {
        switched = true
        if (requireView().findViewById<VideoStatusView>(R.id.video_status_indicator) != null) {
            val videoStatusView =
                requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            if (videoStatusView == null || videoStatusView.currentStatus != -103) {
                val statusView =
                    requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                statusView?.changeStatus(-103)
            }
        }


    }

    /**
     * Forgets the previous device's capabilities and presets. The ptz, audio and talk support
     * flags read false until something sets them again.
     */
    private fun resetState() {
        configList.clear()
        presetShowList.clear()
        currentVideoCapacity = null
        ptzSupportFlag = false
        audioSupport = false
        talkSupport = false
    }

    protected fun logOut() {
        mainScope.launch {
            logOutTask()
        }
    }

    /**
     * Silently does nothing for a missing or offline live device, the same guard startRealtime
     * uses.
     */
    protected fun stopRealtime() {
        val realtimeDev = videoStatus.realtimeDevInfo ?: return
        if (!realtimeDev.onLineState) {
            return
        }
        mainScope.launch {
            stopRealtimeTask()
        }

    }

    /**
     * Runs the query helper on mainScope. expireErrorCallback is optional and is handed to it as
     * given.
     */
    internal fun queryRecord(
        dateLong: Long,
        expireErrorCallback: PlayerSdkMgr.ExpireErrorCallback? = null
    ) {
        mainScope.launch {
            VideoBaseFragmentV2QueryRecord(this@VideoBaseFragmentV2, dateLong, expireErrorCallback).run()
        }
    }

    open fun refreshTimeRulerByTimeStamp() {
    }

    override fun onchannelPacityGet(ans: HMDefines.ChannelCapacity?) {

    }

    /**
     * Logs the calling thread id, then handles the record array on mainScope. loginHandle, channel
     * and errCode are not passed on.
     */
    override fun onRecordQueryCB(
        loginHandle: Int,
        channel: Int,
        info: Array<out PlayerDefines.RecordInfo>?,
        errCode: Int
    ) {
        Log.e(TAG, "---onRecordQueryCB--- " + Thread.currentThread().id)
        mainScope.launch {
            RecordQueryCbLambda(this@VideoBaseFragmentV2, info)()
        }
    }

    open fun onQueryFinish(errCode: Int = 0) {
    }

    /**
     * Codes -24, -25 and -26 are ignored. Any other code, on the UI thread, stops both modes and
     * logs out, clears playStatus and reports failure for the current mode with that code. Nothing
     * happens if the activity is null or finishing.
     */
    override fun onErrInfoCB(loginHandle: Int, errCode: Int) {
        Log.e(
            TAG,
            "onErrInfoCB:" + loginHandle + " err: " + errCode + " " + videoStatus.realtimeDevInfo?.loginHandle
        )
        if (errCode == -24 || errCode == -25 || errCode == -26) {
            return
        }
        activity?.runOnUiThread {
            val currentActivity = activity
            if (currentActivity == null || currentActivity.isFinishing) {
                return@runOnUiThread
            }
            stopAll()
            videoStatus.playStatus = false
            onVideoModeChanged(videoStatus.currentPlayMode, false, errCode)
        }
    }

    /**
     * A code of 0 is dropped. Any other code goes through onErrInfoCB, including its ignored
     * codes.
     */
    override fun onPlayerErrorCB(loginHandle: Int, errCode: Int) {
        if (errCode == 0) {
            return
        }
        Log.e(TAG, "onPlayerErrorCB:" + loginHandle + " err: " + errCode)
        onErrInfoCB(loginHandle, errCode)
    }

    /**
     * st 1 or 3 sets the indicator to -103 unless it already shows it. Any other st turns -103
     * into 200 and leaves every other state alone. Reports are dropped once switched is set, or
     * when the activity is null, finishing or not alive.
     */
    override fun onPlayerStatusCB(handle: Int, st: Int) {
        if (switched) {
            return
        }
        val activity = activity ?: return
        if (activity.isFinishing) {
            return
        }

        if (!isActivityAlive()) return

        if (st == 1 || st == 3) {
            activity.runOnUiThread {
                if (requireView().findViewById<VideoStatusView>(R.id.video_status_indicator) != null) {
                    val videoStatusView =
                        requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                    if (videoStatusView == null || videoStatusView.currentStatus != -103) {
                        val statusView =
                            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                        statusView?.changeStatus(-103)
                    }
                }

            }
        } else {
            activity.runOnUiThread {
                val videoStatusView =
                    requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                if (videoStatusView != null && videoStatusView.currentStatus == -103) {
                    val statusView =
                        requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                    statusView?.changeStatus(200)
                }

            }
        }
    }

    override fun onptzSupport(support: Boolean) {
    }

    /**
     * Sorts in place with VideoBaseFragmentV2SortVideos. Collections.sort is stable, so entries
     * that compare equal keep their order.
     */
    internal fun sortVideos(records: ArrayList<PlayerDefines.RecordInfo>) {
        Collections.sort(records, VideoBaseFragmentV2SortVideos())
    }

    /**
     * The wait dialog is shown before the rate change runs on mainScope.
     */
    fun setRemotePlaybackRate() {
        showWaitDialog(false)
        mainScope.launch {
            VideoBaseFragmentV2SetRemotePlaybackRate(this@VideoBaseFragmentV2).run()
        }
    }

    /**
     * Performs one pass of the ruler and next-file logic from refreshPlaybackRes. It does not
     * require remotePlayIng or playBackOver, and it checks remotePlayIndex itself rather than
     * index - 1. When remoteReady and the index is valid, it saves any recording and calls
     * goToNextVideo with the current position's percent.
     */
    protected fun continuePlayback() {
        try {
            val videoStartTimeStamp = videoStatus.remoteStartTime
            val videoCurrentTimstammp = videoStatus.playbackFileTimeStamp + videoStartTimeStamp
            val scrollPercent = TimeRulerViewV3.getPercentOfday(videoCurrentTimstammp)
            val compareZero = sameDate(videoStartTimeStamp - 100, videoCurrentTimstammp)
            Log.i(
                "---",
                "---continuePlayback " + videoCurrentTimstammp + " " + scrollPercent + " " + compareZero + " " + videoStatus.isPlayBackScrolling()
                        + " " + videoStatus.remotePlayIng + " " + videoStatus.scrollAble
            )
            if (!videoStatus.isPlayBackScrolling() && videoStatus.scrollAble && compareZero) {
                if (videoStatus.isPlayback() && scrollPercent > 0 && scrollPercent < 1) {
                    setScrollPosition(scrollPercent)
                    refreshTimeRulerByTimeStamp()
                }
                // 播放结束
                if (videoStatus.remoteReady) {

                    //当前索引
                    val currentPosi = videoStatus.remotePlayIndex

                    Log.i("---", "---continuePlayback2 " + currentPosi)
                    val totalPosi = remoteFileList.size
                    if (currentPosi in 0 until totalPosi) {
                        if (videoStatus.isRecording) {
                            val vr = VideoRecordHelper.getCurrentRecorder()
                            GreenDaoSQLUtils.getInstance().insertVideoRecord(vr)
                        }
                        Log.i("---", "---goToNextVideo " + currentPosi)
                        goToNextVideo(scrollPercent, -1)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    open fun goToNextVideo(percent: Float, posi: Int) {
    }

    /**
     * Starts the first file whose start..end range contains tansformedLong, or whose position
     * equals posi. With posi -1 the start offset is (tansformedLong - start) / 1000, so values
     * 300000 apart give 300; any other posi starts at 0. A match by posi sets remoteStartTime to
     * the file's own start. If no file matches, playback stops and -601 is reported; otherwise
     * remoteReady becomes true.
     */
    protected fun prepareRemotePlay(tansformedLong: Long, posi: Int) {
        val totalFile = remoteFileList.size
        var runFlag = false
        for (i in 0 until totalFile) {
            val files = remoteFileList[i]
            val name = files.fileName
            val videoFirstStartTimeStamp =
                stringToLong(files.startTime, "yyyy-MM-dd HH:mm:ss")
            val videoFristEndTimeStamp =
                stringToLong(files.endTime, "yyyy-MM-dd HH:mm:ss")
            // Files are tested in list order, so an earlier file that covers tansformedLong wins
            // over the file at posi.
            if (videoFirstStartTimeStamp <= tansformedLong && videoFristEndTimeStamp >= tansformedLong || posi == i) {
                val startDate = ((tansformedLong - videoFirstStartTimeStamp) / 1000).toInt()
                startPlayBack(name, if (posi != -1) 0 else startDate)
                videoStatus.currentPlaybackFileStartTime = files.startTime
                if (posi == i) {
                    videoStatus.remoteStartTime = videoFirstStartTimeStamp
                } else {
                    videoStatus.remoteStartTime = tansformedLong
                }
                videoStatus.remoteEndTime = videoFristEndTimeStamp
                videoStatus.remotePlayIndex = i
                runFlag = true
                break
            }
        }
        // Scrolling is cleared whether or not a file was found, so the ruler accepts drags again.
        videoStatus.setScrolling(false)
        if (!runFlag) {
            stopPlayPlayBack()
            onVideoModeChanged(PLAY_BACK, false, -601)
        } else {
            videoStatus.remoteReady = true
        }
    }

    /**
     * stopAll runs first, so live, playback and login sessions are told to close before the new
     * playback task launches. startDate is the offset handed to startPlayBackTask.
     */
    protected fun startPlayBack(
        fileName: String,
        startDate: Int,
    ) {
        stopAll()
        mainScope.launch {
            startPlayBackTask(fileName, startDate)
        }
    }

    protected fun stopPlayPlayBack() {
        mainScope.launch {
            stopPlayPlayBackTask()
        }
    }

    protected fun pausePlayBack() {
        mainScope.launch {
            PausePlayBackLambda(this@VideoBaseFragmentV2)()
        }
    }

    protected fun resumePlayBack() {
        mainScope.launch {
            VideoBaseFragmentV2ResumePlayBack(this@VideoBaseFragmentV2).run()
        }
    }

    /**
     * pasused is set before the device check, so it reads true even when nothing could be paused.
     * A live stream cannot pause and is stopped; playback is paused and can be resumed later.
     */
    internal fun pauseVideo() {
        videoStatus.pasused = true
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                val realtimeDev = videoStatus.realtimeDevInfo ?: return
                if (!realtimeDev.onLineState) {
                    return
                }
                stopRealtime()
            }

            PLAY_BACK -> {
                val playBackDev = videoStatus.playBackDevInfo ?: return
                if (!playBackDev.onLineState) {
                    return
                }
                pausePlayBack()
            }
        }
    }

    /**
     * Same guards as pauseVideo, but playback is stopped rather than paused.
     */
    protected fun stopVideo() {
        videoStatus.pasused = true
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                val realtimeDev = videoStatus.realtimeDevInfo ?: return
                if (!realtimeDev.onLineState) {
                    return
                }
                stopRealtime()
            }

            PLAY_BACK -> {
                val playBackDev = videoStatus.playBackDevInfo ?: return
                if (!playBackDev.onLineState) {
                    return
                }
                stopPlayPlayBack()
            }
        }
    }

    /**
     * isManualPause blocks only the live branch here. Playback goes through continuePlayback,
     * which may move on to the next file, rather than resumePlayBack. A missing or offline device
     * leaves pasused true.
     */
    protected fun restartVideo() {
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                if (isManualPause) {
                    return
                }
                val realtimeDev = videoStatus.realtimeDevInfo
                if (realtimeDev == null || !realtimeDev.onLineState) {
                    videoStatus.pasused = true
                    return
                }
                videoStatus.pasused = false
                startRealtime()
            }

            PLAY_BACK -> {
                val playBackDev = videoStatus.playBackDevInfo
                if (playBackDev == null || !playBackDev.onLineState) {
                    videoStatus.pasused = true
                    return
                }
                videoStatus.pasused = false
                continuePlayback()
            }
        }
    }

    /**
     * A manual pause blocks both modes. Playback resumes in place through resumePlayBack.
     */
    protected fun resumeVideo() {
        if (isManualPause) {
            return
        }
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                val realtimeDev = videoStatus.realtimeDevInfo
                if (realtimeDev == null || !realtimeDev.onLineState) {
                    videoStatus.pasused = true
                    return
                }
                videoStatus.pasused = false
                startRealtime()
            }

            PLAY_BACK -> {
                val playBackDev = videoStatus.playBackDevInfo
                if (playBackDev == null || !playBackDev.onLineState) {
                    videoStatus.pasused = true
                    return
                }
                videoStatus.pasused = false
                resumePlayBack()
            }
        }
    }

    /**
     * Only live mode checks audioSupport; in playback the listen task always runs.
     */
    fun doListen() {
        if (!audioSupport && videoStatus.currentPlayMode == PLAY_REALTIME) {
            val txt = resources.getString(R.string.device_not_supported)
            koToast(txt)
            return
        }
        mainScope.launch {
            doListenTask()
        }
    }

    fun doTalk() {
        mainScope.launch {
            doTalkTask()
        }
    }

    fun doRecord() {
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                doRealtimeRecode()
            }

            PLAY_BACK -> doPlayBackRecord()
        }
    }

    /**
     * Returns -1 when the current mode has no device info, when nothing is being recorded, or for
     * any other mode; otherwise it returns the SDK stop result. The status change is published
     * whenever the device info exists.
     */
    suspend fun stopRecordForce(): Int {
        var result = -1
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                val realtimeDev = videoStatus.realtimeDevInfo ?: return result
                if (videoStatus.isRecording) {
                    result = stopRealtimeRecord(realtimeDev)
                }
                videoStatus.onVideoStatusChange()
            }

            PLAY_BACK -> {
                val playBackDev = videoStatus.playBackDevInfo ?: return result
                if (videoStatus.isRecording) {
                    result = stopPlayBackRecord(playBackDev)
                }
                videoStatus.onVideoStatusChange()
            }
        }
        return result
    }

    /**
     * Moves the position by 0.00017361112, equal to MOVE_TIME / TOTAL_DURATION, and clamps it to
     * 0..1. For example, a fallback from 0.5 gives about 0.4998264, and a fallback from 0.0001
     * clamps to 0.
     */
    protected fun setCurrentPositionAfterAction(action: Int = -1) {
        when (action) {
            ACTION_FALLBACK -> {
                currentScrollPosition = currentScrollPosition - 0.00017361112f

                if (currentScrollPosition < 0) {
                    currentScrollPosition = 0f
                }
            }

            ACTION_FORWARD -> {
                currentScrollPosition = currentScrollPosition + 0.00017361112f
                if (currentScrollPosition > 1) {
                    currentScrollPosition = 1f
                }
            }
        }

    }

    /**
     * checkRecordStorage suspends while recording goes on with enough space. Once it returns, a
     * recording that is still on with space not above ERR_RECORD_STORAGE is force-stopped and the
     * error dialog appears. A recording that ended normally leads to nothing, and lifecycleScope
     * cancels the wait when the lifecycle is destroyed.
     */
    fun checkStorageSpace() {
        lifecycleScope.launch {
            checkRecordStorage()
            if (videoStatus.isRecording && isActivityAlive() && !FileHelper.checkStorageGT(
                    FileHelper.ERR_RECORD_STORAGE
                )
            ) {
                Log.e("---", "--- checkStorageSpace---storage space not enough")
                val result = stopRecordForce()
                // result >= 0 means the stop succeeded, so the dialog may offer to name the file.
                showRecordErrDialog(result >= 0)
            }
        }
    }

    // Polls every 5 seconds while recording and storage is still sufficient
    internal suspend fun checkRecordStorage() {
        // Each round waits and then rechecks both conditions. It returns as soon as recording
        // stops or space is no longer above ERR_RECORD_STORAGE.
        withContext(Dispatchers.IO) {
            Log.i("---", "---checkRecordStorage")
            delay(5000)
            if (videoStatus.isRecording && FileHelper.checkStorageGT(FileHelper.ERR_RECORD_STORAGE)) {
                checkRecordStorage()
            }
        }
    }

    /**
     * The confirm button opens the naming dialog only when the forced stop succeeded. The other
     * button opens the storage settings.
     */
    fun showRecordErrDialog(recordSuccess: Boolean = false) {
        val dialog = MyDialog.comfirm(
            requireActivity(),
            getString(R.string.str_storage_error),
            getString(R.string.str_clear_storage_continue),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    if (tag == MyDialog.LEFT) {
                        if (recordSuccess) {
                            showVideoRecordNameDialog()
                        }
                    } else {
                        activity?.apply {
                            IntentDeliver.deliverStorageSetting(this)
                        }
                    }
                }

            })
        dialog?.setTitleIcon(R.mipmap.iv_error)
        dialog?.setLeftTxt(getString(R.string.btn_confirm))
        dialog?.setRightTxt(getString(R.string.str_clear_storage))
    }

    /**
     * The left button runs continueCallback, so recording starts despite low storage. The other
     * button opens the storage settings.
     */
    private fun showStorageFullDialog(continueCallback: () -> Unit) {
        val dialog = MyDialog.comfirm(
            requireActivity(),
            getString(R.string.str_storage_not_enough),
            getString(R.string.str_clear_storage_continue),
            object : MyDialog.SureCallback {
                override fun onClick(tag: Int) {
                    if (tag == MyDialog.LEFT) {
                        continueCallback.invoke()
                    } else {
                        activity?.apply {
                            IntentDeliver.deliverStorageSetting(this)
                        }
                    }
                }

            })
        dialog?.setTitleIcon(R.mipmap.iv_warnning)
        dialog?.setLeftTxt(getString(R.string.str_close))
        dialog?.setRightTxt(getString(R.string.str_clear_storage))
    }

    /**
     * MIN_RECORD_STORAGE is checked only when starting, so a running recording can always be
     * stopped.
     */
    fun doRealtimeRecode() {
        if (!videoStatus.isRecording && !FileHelper.checkStorageGT(FileHelper.MIN_RECORD_STORAGE)) {
            showStorageFullDialog { doRealtimeRecordInternal() }
        } else {
            doRealtimeRecordInternal()
        }
    }

    /**
     * resetRecorder must run first, so that videoPath belongs to a fresh recorder entry for
     * currentStore. isRecording follows the SDK result, where 0 or more means started.
     */
    internal suspend fun startRealtimeRecord(realtimeDev: ChannelInfo): Int {
        VideoRecordHelper.resetRecorder(myVideoStatus, currentStore)
        val result = withContext(playerThread) {
            val file = VideoRecordHelper.getCurrentRecorder().videoPath
            playerMgr.startVideoLocalRecord(realtimeDev, file, RecordCbk())
        }
        videoStatus.isRecording = result >= 0
        return result
    }

    /**
     * isRecording and the recorder timestamp are cleared even if the SDK stop fails. The result is
     * still returned, so callers can skip the naming dialog.
     */
    internal suspend fun stopRealtimeRecord(realtimeDev: ChannelInfo): Int {
        val result = withContext(playerThread) {
            playerMgr.stopVideoLocalRecord(realtimeDev)
        }
        VideoRecordHelper.setTimeStamp(0)
        videoStatus.isRecording = false
        return result
    }

    /**
     * Toggles live recording under a wait dialog that is cancelled on every path. A running
     * recording is stopped and offered for naming when the stop succeeds. Otherwise a new one
     * starts, the subclass timer starts, and a toast reports success or failure.
     */
    private fun doRealtimeRecordInternal() {
        mainScope.launch {
            showWaitDialog(false)
            val realtimeDev = videoStatus.realtimeDevInfo ?: run {
                cancleDialog()
                return@launch
            }
            if (videoStatus.isRecording) {
                val result = stopRealtimeRecord(realtimeDev)

                if (result >= 0) {
                    showVideoRecordNameDialog()
                }
                videoStatus.onVideoStatusChange()
                cancleDialog()
                return@launch
            }

            val result = startRealtimeRecord(realtimeDev)
            if (result >= 0) {
                startTimer()
                koToast(resources.getString(R.string.start_record) + "! ")
                videoStatus.onVideoStatusChange()
                cancleDialog()
            } else {
                koToast(resources.getString(R.string.start_record_fail) + "! ")
                videoStatus.onVideoStatusChange()
                cancleDialog()
            }
        }
    }

    fun doPlayBackRecord() {
        if (!videoStatus.isRecording && !FileHelper.checkStorageGT(FileHelper.MIN_RECORD_STORAGE)) {
            showStorageFullDialog { doPlayBackRecordInternal() }
        } else {
            doPlayBackRecordInternal()
        }
    }

    internal suspend fun startPlayBackRecord(playBackDev: ChannelInfo): Int {
        VideoRecordHelper.resetRecorder(myVideoStatus, currentStore)
        val result = withContext(playerThread) {
            val file = VideoRecordHelper.getCurrentRecorder().videoPath
            playerMgr.startPlaybackLocalRecord(playBackDev, file, this@VideoBaseFragmentV2.RecordCbk())
        }
        videoStatus.isRecording = result >= 0
        return result
    }

    /**
     * The flags are cleared before the SDK call here, unlike stopRealtimeRecord, which clears them
     * after.
     */
    internal suspend fun stopPlayBackRecord(playBackDev: ChannelInfo): Int {
        videoStatus.isRecording = false
        VideoRecordHelper.setTimeStamp(0)
        return withContext(playerThread) {
            playerMgr.stopPlaybackLocalRecord(playBackDev)
        }
    }


    /**
     * Progress timestamps from the SDK are handled on playerThread through mainScope.launch, not
     * on the main thread.
     */
    inner class RecordCbk : PlayerCallback.LocalRecordingCallback {
        override fun onLocalRecordingCB(loginHandle: Int, playerHandle: Int, timeStamp: Long) {
            mainScope.launch(playerThread) {
                recordCbkOnLocalRecordingCB(timeStamp)
            }
        }
    }

    /**
     * Only the preset array is passed on, on mainScope. loginHandle, channel and errCode are
     * dropped.
     */
    inner class PresetCbk : PlayerCallback.PresetCallback {
        override fun onPresetCB(
            loginHandle: Int,
            channel: Int,
            presets: Array<out PlayerDefines.PresetInfo>?,
            errCode: Int
        ) {
            mainScope.launch {
                presetCbkOnPresetCB(presets)
            }
        }
    }

    /**
     * Playback counterpart of doRealtimeRecordInternal, using playBackDevInfo and the playback
     * record calls.
     */
    fun doPlayBackRecordInternal() {
        mainScope.launch {
            showWaitDialog(false)
            val playBackDev = videoStatus.playBackDevInfo ?: run {
                cancleDialog()
                return@launch
            }
            if (videoStatus.isRecording) {
                val result = stopPlayBackRecord(playBackDev)
                if (result >= 0) {
                    showVideoRecordNameDialog()
                }
                videoStatus.onVideoStatusChange()
                cancleDialog()
                return@launch
            }

            val result = startPlayBackRecord(playBackDev)
            if (result >= 0) {
                startTimer()
                koToast(resources.getString(R.string.start_record) + "! ")
                videoStatus.onVideoStatusChange()
                cancleDialog()
            } else {
                koToast(resources.getString(R.string.start_record_fail) + "! ")
                videoStatus.onVideoStatusChange()
                cancleDialog()
            }
        }
    }

    /**
     * Created on first use and then reused. showVideoRecordNameDialog replaces its listeners each
     * time it runs.
     */
    private val dialog by lazy { ModifyRecordNameDialog(requireContext()) }

    /**
     * Works on the recorder's current entry; save and cancel are handled by RecordNameSubmit and
     * RecordFileDelete. Saving to the phone renames the entry when a name is given, so name "a"
     * gives videoName "a.mp4". It then stores the entry in the database and copies the file to the
     * album under a new GUID name, not the entered one.
     */
    private fun showVideoRecordNameDialog() {
        val vr = VideoRecordHelper.getCurrentRecorder()
        dialog.setVideoname(vr.deviceName)
        dialog.setSaveRecordClickListener(RecordNameSubmit(vr))
        dialog.setCancelClickListener(RecordFileDelete(vr))
        dialog.setSaveAsPhoneClickListener { name ->
            if (name.isNotEmpty()) {
                vr.deviceName = name
                vr.videoName = name + ".mp4"
            }
            GreenDaoSQLUtils.getInstance().insertVideoRecord(vr)
            val path = MediaHelper.saveVideoToAlbum(
                requireContext(), File(vr.videoPath),
                GuidHelper.getGuid() + ".mp4"
            )
            if (!TextUtils.isEmpty(path)) {
                koToast(getString(R.string.str_video_save_to) + " " + path)
            }

        }


        dialog.show()
    }

    /**
     * Asks for both storage permissions first. The capture runs only in onPermissionGranted, and
     * nothing happens when there is no activity.
     */
    open fun doCapture(captureType: Int, tempLateId: String) {
        activity?.let {
            PermissionManager.with(it).permission(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ).callback(object : PermissionManager.PermissionCallback() {
                override fun onPermissionGranted() {
                    doCaptureInternal(captureType, tempLateId)
                }
            }).request()
        }
    }

    private fun doCaptureInternal(captureType: Int, tempLateId: String) {
        when (videoStatus.currentPlayMode) {
            PLAY_REALTIME -> {
                doRealtimeCapture(captureType, tempLateId)
            }

            PLAY_BACK -> doPlayBackCapture(captureType, tempLateId)
        }
    }

    /**
     * Open so subclasses can choose where screenshots go. By default it is getImgCacheDir for a
     * fresh GUID plus ".jpg".
     */
    open fun buildCaptureFileName(): String {
        return FileHelper.getImgCacheDir(GuidHelper.getGuid() + ".jpg")
    }

    /**
     * Moves the SDK screenshot result onto mainScope. Note that onCaptureTask takes errCode
     * second, before captureType and tempLateId.
     */
    internal fun onCapture(
        bmpinfo: PlayerDefines.ScreenshotsInfo?,
        captureType: Int,
        tempLateId: String,
        errCode: Int
    ) {
        mainScope.launch {
            onCaptureTask(bmpinfo, errCode, captureType, tempLateId)
        }
    }

    fun doRealtimeCapture(captureType: Int, tempLateId: String) {
        mainScope.launch {
            doRealtimeCaptureTask(captureType, tempLateId)
        }
    }

    fun doPlayBackCapture(captureType: Int, tempLateId: String) {
        mainScope.launch {
            doPlayBackCaptureTask(captureType, tempLateId)
        }
    }

    internal fun getDeviceInfo() {
        mainScope.launch {
            runGetDeviceInfo()
        }
    }

    internal fun getPreset() {
        mainScope.launch {
            runGetPreset()
        }
    }

    override fun goToPreset(position: Int) {
        gotoMyPreset(position)
    }

    /**
     * duration defaults to -1, and onMyPtz always uses that default.
     */
    fun ptzMove(direction: Int, duration: Int = -1) {
        mainScope.launch {
            PtzMoveLambda(this@VideoBaseFragmentV2, direction, duration)()
        }
    }

    fun gotoMyPreset(position: Int) {
        mainScope.launch {
            runGotoMyPreset(position)
        }
    }

    override fun setPreset(name: String) {
    }

    fun setMyPreset(name: String) {
        mainScope.launch {
            VideoBaseFragmentV2SetMyPreset(this@VideoBaseFragmentV2).run(name)
        }
    }

    /**
     * Returns the index field of the first configList model with an empty name, not its list
     * position. It returns -1 when the list is empty or every slot is named; for example, names
     * [A, "", ""] with indexes 1, 2, 3 give 2.
     */
    internal fun getFirstEmptyPresetIndex(): Int {
        var firstEmptyIndex = -1
        var i = 0
        val size = configList.size
        while (i < size) {
            val presentModel = configList[i]
            if (TextUtils.isEmpty(presentModel.presetName)) {
                firstEmptyIndex = presentModel.index
                break
            }
            i++
        }
        return firstEmptyIndex
    }

    override fun deletPreset(position: Int) {
        clrPreset(position)
    }

    fun clrPreset(position: Int) {
        mainScope.launch {
            clrPresetTask(position)
        }
    }

    override fun showGif(position: Int, deviceType: Int) {

    }

    fun getDefenceState() {
        mainScope.launch {
            getDefenceStateTask()
        }
    }

    fun defenceOrNotFun() {
        mainScope.launch {
            defenceOrNotFunTask()
        }
    }

    override fun updatePtzGuard(guardList: List<PtzGuardItem>) {
        mainScope.launch {
            updatePtzGuardTask(guardList)
        }
    }

    override fun onExpireError(channelInfo: ChannelInfo) {

    }

    /**
     * The result is stored through postValue, which accepts calls from any thread. A null result
     * becomes an empty string.
     */
    override fun OnDeviceConfigResultCB(handler: Int, cfgresult: String?) {
        Log.e(TAG, "---OnDeviceConfigResultCB--- handler:" + handler)
        videoBaseVm.cfgResult.postValue(cfgresult ?: "")
    }

    /**
     * Event 128 sets defenceState and 256 clears it. Only these two publish a status change; every
     * other event is ignored.
     */
    override fun onAlarmInfoCB(alarmHandle: Int, eventType: Int) {
        mainScope.launch {
            when (eventType) {
                128 -> {
                    videoStatus.defenceState = true
                }

                256 -> {
                    videoStatus.defenceState = false
                }
            }
            if (checkUsefulAlarm(eventType)) {
                videoStatus.onVideoStatusChange()
            }
        }
    }

    private fun checkUsefulAlarm(type: Int): Boolean {
        val alarmTypeSet = hashSetOf(128, 256)
        return alarmTypeSet.contains(type)
    }

    fun openAlarm() {
        mainScope.launch {
            OpenAlarmLambda(this@VideoBaseFragmentV2)()
        }
    }

    // Maps the UI direction to the PTZ action: 2 and 3 are swapped
    private fun onMyPtz(ptzMode: Int) {
        // Without PTZ support only a toast is shown. Modes 1 and 4, and any value outside 1..4,
        // reach ptzMove unchanged with the default duration -1.
        if (!ptzSupportFlag) {
            val txt = resources.getString(R.string.device_not_support_ptz)
            koToast(txt)
            return
        }

        when (ptzMode) {
            1 -> {
                ptzMove(1)
            }

            2 -> {
                ptzMove(3)
            }

            3 -> {
                ptzMove(2)
            }

            4 -> {
                ptzMove(4)
            }

            else -> {
                ptzMove(ptzMode)
            }
        }
    }

    /**
     * Portrait and landscape use different dialog classes with the same default name: the preset
     * string followed by the first empty index. Index 3 appends 3, and -1 is appended when no slot
     * is free.
     */
    override fun listenerAddPreset() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            val presetIndex = getFirstEmptyPresetIndex()
            context?.let {
                val dialog = KotSetPrepointDialog(it)
                val defaultName = resources.getString(R.string.ptz_preset_str)
                dialog.setNameTxt(defaultName + presetIndex)
                dialog.lis = AddPresetNameCallback(dialog, this, presetIndex)
                dialog.show()
            }
        } else {
            val presetIndex = getFirstEmptyPresetIndex()
            context?.let {
                val dialog = SetPrepointDialogHorMode(it)
                val defaultName = resources.getString(R.string.ptz_preset_str)
                dialog.setNameTxt(defaultName + presetIndex)
                dialog.lis = AddPresetNameCallbackHorMode(dialog, this, presetIndex)
                dialog.show()
            }
        }
    }

    override fun listenerOnPresetList(nameList: List<String>) {
    }

    override fun listenerDeletPreset() {
    }

    override fun listenerCallShopLeader() {
    }

    override val ptzSupport: Boolean get() {
        return ptzSupportFlag
    }

    override fun listenerOnPtzMove(direction: Int) {
        onMyPtz(direction)
    }

    /**
     * The seek value becomes the step, and the duration is 200 per step, so 5 gives 1000.
     */
    override fun seekbarPtzMove(direction: Int) {
        ptzStepSize = direction
        ptzDuration = ptzStepSize * 200
    }

    /**
     * Talking needs the microphone permission, and doTalk runs only after it is granted.
     */
    override fun listenerDoSpeak() {
        activity?.let {
            PermissionManager.with(it).permission(arrayOf(Manifest.permission.RECORD_AUDIO))
                .callback(object : PermissionManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        doTalk()
                    }
                }).request()
        }
    }

    /**
     * captureType 1 is the same value as CaptureListener.TYPE_BY_VIDEO; no template id is given.
     */
    override fun listenerDoCapture() {
        doCapture(1, "")
    }

    override fun listenerDoListen() {
        doListen()
    }

    /**
     * Recording needs both storage permissions, and doRecord runs only after they are granted.
     */
    override fun listenerDoRecord() {
        activity?.let {
            PermissionManager.with(it).permission(
                arrayOf(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ).callback(object : PermissionManager.PermissionCallback() {
                override fun onPermissionGranted() {
                    doRecord()
                }
            }).request()
        }
    }

    /**
     * Does nothing when no orientation callback has been set.
     */
    override fun listenerSwitchScreenOrenattion() {
        screenChangeCbk?.switchScreenOrientation()
    }

    override fun listenerGoToFourScreen() {
        startFourScreenVideoActivity()
    }

    abstract fun startFourScreenVideoActivity()

    abstract fun onConfigGet(nameList: List<String>, prePointList: List<PrepointModel>)

    abstract fun showVideoControlAnima(show: Boolean, animaType: Int)

    override fun switchHdSD(streamType: Int) {
        switchHDSD(streamType)
    }

    /**
     * Acts only in live mode with an online device. -1 toggles the live stream type and any other
     * value sets it; startRealtime then stops and logs out the current session and starts again
     * with the new type.
     */
    fun switchHDSD(streamType: Int = -1) {
        if (videoStatus.currentPlayMode == PLAY_REALTIME) {
            val realtimeDev = videoStatus.realtimeDevInfo
            if (realtimeDev == null || !realtimeDev.onLineState) return
            mainScope.launch {
                if (streamType == -1) {
                    videoStatus.switchrealTimeVideoStreamType()
                } else {
                    videoStatus.realTimeVideoStreamType = streamType
                }
                startRealtime()
                videoStatus.onVideoStatusChange()
            }
        }
    }

    override val currentStremType: Int get() {
        return videoStreamType
    }

    override fun defenceOrNot() {
        defenceOrNotFun()
    }

    /**
     * Toggles on videoStatus.pasused. A paused player is resumed and the manual flag cleared;
     * otherwise the flag is set and the player paused, which stops a live stream. The status
     * change is published either way.
     */
    override fun pauseOrResume() {
        if (videoStatus.pasused) {
            isManualPause = false
            resumeVideo()
        } else {
            isManualPause = true
            pauseVideo()
        }
        videoStatus.onVideoStatusChange()
    }

    private fun logOutCurrent() {
        mainScope.launch {
            logOutCurrentTask()
        }
    }

    /**
     * Launches the stop-playback, stop-live and logout coroutines and returns at once. The guards
     * of each called method still apply, so stopRealtime skips an offline device.
     */
    protected fun stopAll() {
        stopPlayPlayBack()
        stopRealtime()
        logOutCurrent()
    }

    override fun onSingleTap() {

    }

    /**
     * Runs on playerThread in GlobalScope, so it outlives the fragment. Playback is closed, its
     * flags cleared, its local record stopped and the login closed; for live, talk, audio and
     * video are closed, the record stopped and the login closed. The manager is then released, and
     * each part is skipped when its device info is null.
     */
    protected fun stopAfterExit() {
        GlobalScope.launch(playerThread) {
            videoStatus.playBackDevInfo?.let {
                playerMgr.closePlayback(it)
                videoStatus.remotePlayIng = false
                videoStatus.isRecording = false
                playerMgr.stopPlaybackLocalRecord(it)
                playerMgr.playerLogout(it)
            }
            videoStatus.realtimeDevInfo?.let {
                playerMgr.closeTalk(it)
                playerMgr.closeAudio(it)
                playerMgr.closeVideo(it)
                playerMgr.stopVideoLocalRecord(it)
                playerMgr.playerLogout(it)
            }
            playerMgr.release()
        }
    }

    /**
     * Runs stopAndExitAllTask on GlobalScope's default dispatcher, detached from the fragment's
     * lifecycle.
     */
    protected fun stopAndExitAll(channelList: List<ChannelInfo>) {
        GlobalScope.launch {
            stopAndExitAllTask(channelList)
        }
    }

}
