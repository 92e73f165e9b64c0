/*
 * Plays back the recordings of one device channel around the time of a logistics operation, and
 * marks a two-minute band from that time on a day-long time ruler. setData must supply the
 * operation time, store, device id and channel before the view is created. onViewCreated then runs
 * initData, which resolves the store, builds the channel into videoStatus.playBackDevInfo and
 * prepares the highlight band; after that it builds the views and wires the listeners. Choosing a
 * day leads to loadData and queryRecord. A successful onQueryFinish seeks to ten seconds before
 * the operation, and onAns turns any ruler position (a fraction of a day) into a timestamp for
 * prepareRemotePlay. The portrait and landscape control bars share videoStatus,
 * currentScrollPosition and per-orientation show flags, and a delayed task hides the portrait bar
 * on its own.
 */
package com.norbetro.online.fragment.video

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.lifecycleScope

import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.TaskCreateActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.model.RemoteRecodeFile
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.PosWarningRuleTime
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.GuidHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.util.stringToLong
import com.norbetro.online.videobase.GLTextureViewLocal
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.videobase.player.VideoStatusView
import com.norbetro.online.videobase.utils.VideoRecordHelper
import com.norbetro.online.viewmodel.CashierInspectionVm
import com.norbetro.online.widget.CommonListChooseDialog
import com.norbetro.online.widget.PTZWidgetView
import com.norbetro.online.widget.lerrycalendar.CalendarTool
import com.norbetro.online.widget.timeruler.BaseRulerView
import com.norbetro.online.widget.timeruler.HighLightModel
import com.norbetro.online.widget.timeruler.OnScaleListener
import com.norbetro.online.widget.timeruler.TimeRulerViewCashierHor
import com.norbetro.online.widget.timeruler.TimeRulerViewCommon
import com.norbetro.online.widget.video.PlayBackCalendarView
import com.norbetro.online.widget.video.VideoControlHorForCashierInspection
import com.norbetro.online.widget.video.VideoControlVerForCashierInspection

import java.util.ArrayList
import java.util.Calendar
import java.util.Comparator
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LogisticsPlayBackFragment : VideoBaseFragmentV2(), OnScaleListener, PlayBackCalendarView.DateSelectListener, VideoPlayStatus.VideoStatusChangeListener {
    /**
     * Looks up the render view on every access, so it may only be read while the fragment has a
     * view; otherwise requireView throws.
     */
    override val playerView: GLTextureView
        get() = requireView().findViewById<GLTextureViewLocal>(R.id.play_back_render)
    /**
     * Day picked through onDateChoosen, in epoch milliseconds, and 0 until one is picked. onAns
     * uses midnight of this day as the base for seeking, and loadData and retryPlay reload this
     * day.
     */
    private var currentChoosenDateLong: Long = 0
    /**
     * Request code checked in onActivityResult: an OK result carrying it finishes the host
     * activity.
     */
    private val requesetFourScreen: Int = 1000
    private val mRemoteRecrodFileList: MutableList<RemoteRecodeFile> = ArrayList<RemoteRecodeFile>()
    /**
     * Show flag for the portrait control bar. A tap flips it, and hideVideoControlTask flips it
     * back to false after hiding the bar, so the next tap shows the bar again.
     */
    private var showVideoControlLayVer = true
    /**
     * Show flag for the landscape control bar, flipped by a tap only while the device is in
     * landscape and set back to true by horMode.
     */
    private var showVideoControlLayHor = true
    /**
     * Whether the portrait ruler panel is expanded; the expand button flips it and
     * refreshTimerRulerLay applies it.
     */
    private var showTimerRulerLayVer = true
    /**
     * Set by setData. When it is null, initData looks up the store with an empty id.
     */
    private var storeId: String? = null
    /**
     * Channel number from setData, 0 when the supplied channelNo is missing or is not an integer;
     * initDeviceList matches it against the channel list.
     */
    private var currentDeviceChannel = 0
    /**
     * Device id from setData; initDeviceList only builds playback info for the store device whose
     * id equals this value.
     */
    private var currentDeviceId: String? = null
    /**
     * True until the first onResume. While it is true, switchDevice only stops playback without
     * loading records, and onResume skips restartVideo, which avoids a reload on the first
     * display.
     */
    private var firstIn = true
    /**
     * Holds the single green band built in initData; each ruler refresh pushes it to the active
     * ruler.
     */
    private var focusList = ArrayList<HighLightModel>()
    /**
     * Operation instant in epoch milliseconds from setData. It drives the highlight band, the
     * calendar end date and the first seek position in onQueryFinish; it stays 0 if setData was
     * never called.
     */
    private var operationTime: Long = 0

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.logistics_playback, container, false)
    }

    /**
     * initData must run before initView because initView reads currentStore and operationTime,
     * which initData and setData fill in.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        initNewWork()

        // The first auto-hide of the portrait controls fires after 5 seconds instead of the
        // 30-second default used on later taps.
        refreshVideoControlViewVisibility(5 * 1000.toLong())

        refreshPlaybackRes()
    }

    /**
     * Hands the base class the executor it plays video on; call it before any playback starts.
     */
    fun setPlayerThread(threadPool: ExecutorService) {
        videoPlayThreadPool = threadPool
    }

    override fun doCapture(captrueType: Int, tempLateId: String) {
        super.doCapture(captrueType, tempLateId)
    }

    /**
     * Sizes the video area and wires the PTZ widget, both control bars and both time rulers to
     * this fragment and to the shared videoStatus. restartPlayer calls it again, so each step must
     * tolerate being repeated.
     */
    private fun initView() {
        videoStatus.registForVideoStatus(this as VideoPlayStatus.VideoStatusChangeListener)
        val viewWidth: Int = MyApp.mDisplayMetrics.widthPixels
        // Gives the video a 5:8 height-to-width ratio, e.g. 1080 px of width gives 675 px of
        // height (integer division).
        val simpleViewHeight: Int = viewWidth * 5 / 8
        val videoPlayContainerLp =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, simpleViewHeight)
        val videoPlayContainer =
            requireView()!!.findViewById<RelativeLayout>(R.id.video_play_container)
        videoPlayContainer.layoutParams = videoPlayContainerLp

        val ptzWidget = requireView()!!.findViewById<PTZWidgetView>(R.id.ptz_widget_ver)
        // Gives the PTZ pie four buttons that all use the same dot drawable.
        ptzWidget.setPieButtons(
            arrayListOf<Int>(
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg
            )
        )
        requireView()!!.findViewById<PTZWidgetView>(R.id.ptz_widget_ver)
            .setPtzLis(this as PtzInterFace)
        requireView()!!.findViewById<PTZWidgetView>(R.id.ptz_widget_ver).jumpTo(0)
        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .setPtzLis(this as PtzInterFace)
        requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver)
            .setPtzLis(this as PtzInterFace)

        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .setVideoStatus(videoStatus)
        requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver)
            .setVideoStatus(videoStatus)
        // Both control bars listen to the same videoStatus, so a change made in one orientation
        // shows in the other after rotation.
        videoStatus.registForVideoStatus(
            requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver) as VideoPlayStatus.VideoStatusChangeListener
        )
        videoStatus.registForVideoStatus(
            requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor) as VideoPlayStatus.VideoStatusChangeListener
        )
        videoStatus.currentPlayMode = 1
        // Reads lineIndex as seconds of the day and prints whole hours only; integer division
        // makes 7200 become "2:00" and 5400 become "1:00".
        val dsf: TimeRulerViewCommon.DateStrFormatter = object : TimeRulerViewCommon.DateStrFormatter {
            override fun formatDateStr(lineIndex: Int): String {
                return (lineIndex / 3600).toString() + ":00"
            }
        }
        requireView()!!.findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            .setOnScaleListener(this as OnScaleListener)
        requireView()!!.findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            .setDateFormatter(dsf)
        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
            .setOnScaleListener(this as OnScaleListener)
        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor).setDateFormatter(dsf)

        requireView()!!.findViewById<PlayBackCalendarView>(R.id.date_select_view)
            .dateSelectListener = this
        requireView()!!.findViewById<PlayBackCalendarView>(R.id.date_select_view).visibility =
            View.GONE
        // The calendar cannot move past the start of the operation's day.
        requireView()!!.findViewById<PlayBackCalendarView>(R.id.date_select_view)
            .setEndlDateLong(CalendarTool.getStartOfday(operationTime))
        requireView()!!.findViewById<TextView>(R.id.store_name)
            .setText(currentStore?.name)

        // 144 ticks with a long mark every 6 give 24 long marks across the ruler.
        requireView()!!.findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver).setTotalRange(144)
        requireView()!!.findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            .setLongIndicateSpace(6)
        // A range of 0 to 1 matches the fraction-of-day values that onPercent, onAns and
        // scrollToValueF work with.
        requireView()!!.findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            .setRange(0f, 1f)

        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor).setTotalRange(144)

        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor).setRange(0f, 1f)

        observeData()
    }

    /**
     * Remembers the day first, so the deferred "click to play" path still loads the right date.
     */
    override fun onDateChoosen(selectedDateLong: Long) {
        currentChoosenDateLong = selectedDateLong
        // On a network the video check rejects, where the user has not yet allowed such playback,
        // an overlay asks for consent instead of loading.
        if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
            requireView()!!.findViewById<View>(R.id.no_wifi_lay).visibility = View.VISIBLE
            requireView()!!.findViewById<TextView>(R.id.click_to_play)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View) {
                        requireView()!!.findViewById<View>(R.id.no_wifi_lay).visibility = View.GONE
                        // The consent is stored in a shared static flag, so later checks in onAns,
                        // onResume and here pass without asking again.
                        NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                        loadData(currentChoosenDateLong)
                    }
                })
            // An empty click listener makes the overlay consume taps, so they do not reach the
            // player views underneath.
            requireView()!!.findViewById<View>(R.id.no_wifi_lay)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {}
                })
        } else {
            loadData(currentChoosenDateLong)
        }
    }

    override fun onScaleChanged(scaleType: Int) {
    }

    /**
     * Starts the one-second recording clock display and checks storage once at the start of
     * recording.
     */
    override fun startTimer(timer: Int) {
        refreshRecordTimeView(timer)
        checkStorageSpace()
    }

    /**
     * Reschedules itself every 1000 ms while a recording is active and the activity is alive. The
     * text shown comes from VideoRecordHelper's timestamp, not from timerCount.
     */
    private fun refreshRecordTimeView(timerCount: Int) {
        requireView()!!.findViewById<View>(R.id.record_timer_lay).postDelayed({
            var timer = timerCount
            if (isActivityAlive()) {
                calculateTime(timer)
            }
            // When recording stops, no further tick is posted, so the loop ends by itself.
            if (videoStatus.isRecording && isActivityAlive()) {
                timer++
                refreshRecordTimeView(timer)
            }
        }, 1000)
    }

    private fun calculateTime(timer: Int) {
        val videoRecordTimer = requireView()!!.findViewById<TextView>(R.id.record_timer_)
        videoRecordTimer?.text = longToString(VideoRecordHelper.getTimeStamp(), "mm:ss")
    }

    /**
     * Shows the time under the ruler while the user drags it. A percent of 0.5 gives 43200
     * seconds, which the lenient Calendar rolls over into 12:00:00. Only the time of day is shown,
     * so using today's date does no harm.
     */
    override fun onPercent(percent: Float) {
        val percentCalendar = Calendar.getInstance()
        percentCalendar[Calendar.HOUR_OF_DAY] = 0
        percentCalendar[Calendar.MINUTE] = 0
        percentCalendar[Calendar.SECOND] = 0
        val secondAdded: Int = (percent * 86400f).toInt()
        percentCalendar[Calendar.SECOND] = secondAdded
        requireView()!!.findViewById<TextView?>(R.id.time_box)
            ?.setText(DateUtils.longToString(percentCalendar.timeInMillis, "HH:mm:ss"))
        requireView()!!.findViewById<TextView?>(R.id.time_box)?.visibility = View.VISIBLE
        // Marks videoStatus as scrolling; the scroll flag is set again in onAns through scrollAble
        // when a position is committed.
        videoStatus.setScrolling(true)
    }

    private fun initListener() {
        requireView()!!.findViewById<View>(R.id.video_back)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    activity?.finish()
                }
            })
        // The real-time button only resets the calendar's end date to the start of today.
        requireView()!!.findViewById<View>(R.id.realtime_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    requireView()!!.findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(
                        CalendarTool.getStartOfday(System.currentTimeMillis()))
                }
            })
        requireView()!!.findViewById<View>(R.id.calendar_btn)
            .setOnClickListener(object : View.OnClickListener {
                // Opens the time picker for today's range. Its result comes back under request
                // code 65281, which onActivityResult handles.
                override fun onClick(v: View) {
                    val recentDayTool = DateToolModel.getDay(0)
                    val startDialogIntent = Intent(activity, SelectTimeActivity::class.java)
                    startDialogIntent.putExtra("startTime", recentDayTool.startDateLong)
                    startDialogIntent.putExtra("endTime", recentDayTool.samedayEndlLongDate)
                    startDialogIntent.putExtra("selectionMode", 0)
                    startDialogIntent.putExtra(
                        SelectTimeActivity.TIME_TYPE,
                        65282
                    )
                    startActivityForResult(
                        startDialogIntent,
                        65281
                    )
                }
            })
        requireView()!!.findViewById<ImageView>(R.id.expand_btn)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Flips the ruler panel between expanded and collapsed, with a matching icon.
                    showTimerRulerLayVer = !showTimerRulerLayVer
                    refreshTimerRulerLay()
                }
            })
        requireView().findViewById<GLTextureViewLocal>(R.id.play_back_render).setEventListener(object : GLTextureViewLocal.EventListener {
            override fun onPtz(ptzMode: Int) {
            }

            // A tap flips the show flag for the current orientation, then reapplies visibility,
            // which also restarts the 30-second auto-hide.
            override fun onSingleTapUp(v: View?, e: MotionEvent?): Boolean {
                refreshVideoControlShowTag()
                refreshVideoControlViewVisibility()
                return true
            }

            // Consumes flings without acting on them.
            override fun onFling(
                view: View?,
                e1: MotionEvent?,
                e2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                return true
            }
        })
    }

    /**
     * Opens task creation as a video patrol for this store; storeId is sent even if it is null.
     */
    override fun createTask() {
        val createTaskIntent = Intent(activity, TaskCreateActivity::class.java)
        createTaskIntent.putExtra(
            "EXTRA_TASK_SUB_TYPE",
            PatrolTaskSubType.PATROL_VIDEO.name
        )
        createTaskIntent.putExtra("EXTRA_STORE", storeId)
        startActivity(createTaskIntent)
    }

    /**
     * Ignores updates once the activity is gone. Otherwise it shows the recording clock only while
     * recording, and shows the portrait PTZ widget only when both the widget flag and the device's
     * PTZ support allow it.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        if (!isActivityAlive()) {
            return
        }
        if (videoStatus.isRecording) {
            requireView()!!.findViewById<View>(R.id.record_timer_lay).visibility = View.VISIBLE
        } else {
            requireView()!!.findViewById<View>(R.id.record_timer_lay).visibility = View.GONE
        }
        requireView()!!.findViewById<View>(R.id.ptz_widget_ver).visibility =
            if ((!videoStatus.showVerPtzWidget || !videoStatus.supportPtz()))
                View.GONE else View.VISIBLE
    }

    private fun refreshTimerRulerLay() {
        requireView()!!.findViewById<ImageView>(R.id.expand_btn)
            .setImageResource(if (showTimerRulerLayVer) R.mipmap.un_expand_icon else R.mipmap.expand_icon)
        requireView()!!.findViewById<LinearLayout>(R.id.timer_ruler_lay).visibility =
            if (showTimerRulerLayVer) View.VISIBLE else View.GONE
    }

    /**
     * On the first pass firstIn is still true, so only the stop happens. Later calls through
     * restartPlayer also reload the chosen day.
     */
    private fun switchDevice() {
        stopPlayPlayBack()
        if (!firstIn) {
            loadData(currentChoosenDateLong)
        }
    }

    /**
     * Each capture gets a new random GUID name in the image cache folder, so captures do not
     * overwrite each other.
     */
    override fun buildCaptureFileName(): String {
        return FileHelper.getImgCacheDir(GuidHelper.getGuid() + ".jpg")
    }

    fun setData(logisticsData: LogisticsDetailBean) {
        operationTime = logisticsData.operationTime
        this.storeId = logisticsData.storeId

        // For example "3" gives 3, while "A" or null gives 0.
        currentDeviceChannel = logisticsData.channelNo?.toIntOrNull() ?: 0
        currentDeviceId = logisticsData.deviceId
    }

    /**
     * Rebuilds data and views but does not re-add listeners. Because firstIn is false by then,
     * initData's switchDevice reloads currentChoosenDateLong.
     */
    fun restartPlayer() {
        initData()
        initView()
    }

    private fun initData() {
        if (activity != null) {
            // Without an activity, currentStore keeps whatever value it had before.
            currentStore = DataManager.getInstance().findStoreById(storeId ?: "")
        }
        // Sets the same play mode value as initView, so data and views start from one state
        // whichever runs alone.
        videoStatus.currentPlayMode = 1
        initDeviceList()
        switchDevice()

        // Highlight the two minutes starting at the operation time on the ruler
        val c = HighLightModel()
        c.beginPercent = BaseRulerView.getPercentOfday(operationTime)
        c.endPerent = BaseRulerView.getPercentOfday(operationTime + 120000)
        c.highLightColor = Color.parseColor("#22C36A")
        // The list is cleared first, so repeated initData calls leave exactly one band.
        focusList.clear()
        focusList.add(c)
    }

    private fun refreshVideoControlShowTag() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showVideoControlLayHor = !showVideoControlLayHor
        } else {
            showVideoControlLayVer = !showVideoControlLayVer
        }
    }

    /**
     * Any pending hide task is removed first, so only one is ever queued. Only the portrait bar is
     * auto-hidden; the landscape bar stays until tapped away.
     */
    private fun refreshVideoControlViewVisibility(timeDelay: Long = 30 * 1000) {
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)
        // Each bar is visible only when its flag is set and the device is in the orientation it
        // belongs to, so switching orientation hides the other bar.
        if (showVideoControlLayHor) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).visibility =
                    View.VISIBLE

            } else {
                requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).visibility =
                    View.GONE
            }
        } else {
            requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).visibility =
                View.GONE
        }

        if (showVideoControlLayVer) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility =
                    View.VISIBLE
                activity?.window?.decorView?.postDelayed(hideVideoControlTask, timeDelay)
            } else {
                requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility =
                    View.GONE
            }
        } else {
            requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility =
                View.GONE
        }
    }

    /**
     * Leaves the views alone if the activity is gone, finishing or the fragment is not visible. In
     * portrait it hides a visible bar and flips the flag, so the next tap brings the bar back.
     */
    private var hideVideoControlTask: Runnable = Runnable {
        if (activity == null || activity!!.isFinishing || !isVisible()) {
            return@Runnable
        }
        if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (requireView()!!.findViewById<View>(R.id.video_control_ver).visibility == View.VISIBLE) {
                requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility =
                    View.GONE
                showVideoControlLayVer = !showVideoControlLayVer
            }
        }
    }

    /**
     * Landscape layout: forces the landscape bar on, hides the portrait-only content and sizes the
     * video from the swapped display metrics. For example, metrics of 1080 by 2340 give a
     * container 2340 wide and 1080 tall.
     */
    fun horMode() {
        showVideoControlLayHor = true
        refreshVideoControlViewVisibility()
        requireView()!!.findViewById<LinearLayout>(R.id.other_lay_ver).visibility = View.GONE

        val videoPlayRenderLp =
            LinearLayout.LayoutParams(
                MyApp.mDisplayMetrics.heightPixels,
                MyApp.mDisplayMetrics.widthPixels
            )
        requireView()!!.findViewById<RelativeLayout>(R.id.video_play_container).layoutParams =
            videoPlayRenderLp
        refreshHorTimerRulerView()
    }

    /**
     * Portrait layout: restores the 5:8 video area and the portrait content, then resyncs the
     * portrait ruler.
     */
    fun verMode() {
        showVideoControlLayVer = true
        refreshVideoControlViewVisibility()
        requireView()!!.findViewById<LinearLayout>(R.id.other_lay_ver).visibility = View.VISIBLE
        val viewWidth: Int = MyApp.mDisplayMetrics.widthPixels
        val simpleViewHeight: Int = viewWidth * 5 / 8
        val videoPlayRenderLp =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, simpleViewHeight)
        requireView()!!.findViewById<RelativeLayout>(R.id.video_play_container).layoutParams =
            videoPlayRenderLp
        refreshVerTimerRulerView()
    }

    /**
     * Only stores the position; ruler and playback pick it up on their next refresh or seek.
     */
    override fun setScrollPosition(percent: Float) {
        currentScrollPosition = percent
    }

    override fun refreshTimeRulerByTimeStamp() {
        refreshTimerRulerView()
    }

    override fun goToNextVideo(percent: Float, increment: Int) {
        onAns(percent, increment)
    }

    /**
     * Expiry can be reported off the main thread, so the finishing check runs again on the UI
     * thread. A null activity also counts as finishing, because the comparison with false fails
     * for null.
     */
    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError " + channelInfo.sn)
        if ((activity?.isFinishing) != false) return
        activity?.runOnUiThread {
            if (activity?.isFinishing != false) return@runOnUiThread
            stopAll()
            videoStatus.playStatus = false
            retryPlay()
        }
    }

    // Refreshes the device's play url and reloads the records of the chosen day
    private fun retryPlay() {
        // The device is looked up by serial number on the IO dispatcher. Only a non-null result
        // with a play URL patches the channel and reloads; otherwise the player stays stopped.
        lifecycleScope.launch {
            val dmn = withContext(Dispatchers.IO) {
                val channelInfo = videoStatus.playBackDevInfo
                return@withContext if (channelInfo != null) DataManager.getInstance()
                    .updateDeviceBySN(
                        channelInfo.sn
                    ) else null
            }
            if (dmn != null && dmn.playUrl != null) {
                val channelInfo = videoStatus.playBackDevInfo
                channelInfo?.playUrl = dmn.playUrl ?: ""
                loadData(currentChoosenDateLong)
            }
        }
    }

    /**
     * Step backward: it proceeds only when ClickHelper.isFastClick(300) returns true. It moves the
     * position, redraws the ruler and seeks there with increment -1.
     */
    override fun listenerDoVideoFallback() {
        if (!ClickHelper.isFastClick(300)) {
            return
        }

        setCurrentPositionAfterAction(0)
        refreshTimerRulerView()
        onAns(currentScrollPosition, -1)

    }

    /**
     * Step forward with the same click gate, but action code 1 instead of 0.
     */
    override fun listenerDoVideoForward() {
        if (!ClickHelper.isFastClick(300)) {
            return
        }

        setCurrentPositionAfterAction(1)
        refreshTimerRulerView()
        onAns(currentScrollPosition, -1)
    }

    /**
     * Turns a fraction of the chosen day into an absolute timestamp and starts remote playback
     * there. For example, 0.25 gives 21600 seconds, which is 21,600,000 ms after midnight, so
     * 06:00 on that day.
     */
    override fun onAns(percent: Float, increment: Int) {
        if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
            return
        }
        // At the very end of the day (percent 1 or more) the ruler is no longer scrollable.
        videoStatus.scrollAble = percent < 1
        currentScrollPosition = percent
        requireView().findViewById<TextView>(R.id.time_box).setVisibility(View.GONE)
        val secondOfDay = 24f * percent * 60f * 60f
        val dayMiles = (secondOfDay * 1000f).toLong()
        val remoteRecordDayCal = Calendar.getInstance()
        remoteRecordDayCal.setTimeInMillis(currentChoosenDateLong)
        remoteRecordDayCal.set(Calendar.HOUR_OF_DAY, 0)
        remoteRecordDayCal.set(Calendar.MINUTE, 0)
        remoteRecordDayCal.set(Calendar.SECOND, 0)
        val transLong = remoteRecordDayCal.getTimeInMillis() + dayMiles
        Log.e("----", "------ percent= " + percent + "  dayMiles=" + dayMiles + " transLong = " + transLong)
        var channelInfo = videoStatus.playBackDevInfo
        // Playback needs online channel info; otherwise the indicator shows -102 and a
        // device-offline toast appears.
        if (channelInfo != null && channelInfo.onLineState) {
            prepareRemotePlay(transLong, increment)
        } else {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render?.changeStatus(-102)
            koToast(findStrByResId(R.string.device_offline_play_fail))
        }
    }

    /**
     * On success the first seek lands 10 seconds before the operation time. Since onAns reads the
     * percent as a fraction of 86400 seconds, an operation at 14:30:00 gives 52190 s, about
     * 0.6041. A negative errCode is passed to the indicator with status -101.
     */
    override fun onQueryFinish(errCode: Int) {
        if (errCode >= 0) {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render.changeStatus(200)
            currentScrollPosition = BaseRulerView.getPercentOfday(operationTime - 10000)
            refreshTimerRulerView()
            onAns(currentScrollPosition, -1)
        } else {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render.changeStatus(-101, errCode)
        }
    }

    /**
     * A missing or offline channel only shows -102. Otherwise it shows -103 and queries the
     * records for dateLong.
     */
    private fun loadData(dateLong: Long) {
        var channelInfo: ChannelInfo? = videoStatus.playBackDevInfo
        if (channelInfo == null || !channelInfo.onLineState) {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render.changeStatus(-102)
        } else {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render.changeStatus(-103)
            queryRecord(dateLong)
        }
    }

    /**
     * Pushes the record highlights and the focus band to the ruler for the current orientation.
     * The scroll is posted 100 ms later and looks the ruler up again when it runs.
     */
    private fun refreshTimerRulerView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            var videoControlHor =
                requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            if (videoControlHor != null) {
                var timerRuler =
                    videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
                if (timerRuler != null) {
                    timerRuler.setHighLightListV2(currentHighLightList)
                }
            }

            videoControlHor =
                requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            if (videoControlHor != null) {
                var timerRuler =
                    videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
                if (timerRuler != null) {
                    timerRuler.setFocusList(focusList)
                }
            }
            videoControlHor =
                requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            if (videoControlHor != null) {
                var timerRuler =
                    videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
                if (timerRuler != null) {
                    timerRuler.postDelayed(Runnable {
                        var videoControlHor =
                            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
                        if (videoControlHor != null) {
                            val timerRuler =
                                videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
                            if (timerRuler != null) {
                                timerRuler.scrollToValueF(currentScrollPosition)
                            }
                        }
                    }, 100)
                }
            }
        } else {
            var timerRuler =
                requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            if (timerRuler != null) {
                timerRuler.setFocusList(focusList)
            }
            timerRuler =
                requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            if (timerRuler != null) {
                timerRuler.setHighLightListV2(currentHighLightList)
            }
            timerRuler =
                requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            if (timerRuler != null) {
                timerRuler.postDelayed(Runnable {
                    var timerRuler =
                        requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
                    if (timerRuler != null) {
                        timerRuler.scrollToValueF(currentScrollPosition)
                    }
                }, 100)
            }
        }
    }

    /**
     * Landscape-only version of the ruler refresh, used by horMode whatever the orientation flag
     * reports.
     */
    private fun refreshHorTimerRulerView() {
        var videoControlHor =
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
        if (videoControlHor != null) {
            var timerRuler =
                videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
            if (timerRuler != null) {
                timerRuler.setHighLightListV2(currentHighLightList)
            }
        }
        videoControlHor =
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
        if (videoControlHor != null) {
            var timerRuler =
                videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
            if (timerRuler != null) {
                timerRuler.setFocusList(focusList)
            }
        }
        videoControlHor =
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
        if (videoControlHor != null) {
            var timerRuler =
                videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
            if (timerRuler != null) {
                timerRuler.postDelayed(Runnable {
                    var videoControlHor =
                        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
                    if (videoControlHor != null) {
                        var timerRuler =
                            videoControlHor?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
                        if (timerRuler != null) {
                            timerRuler.scrollToValueF(currentScrollPosition)
                        }
                    }
                }, 100)
            }
        }
    }

    /**
     * Portrait-only version of the ruler refresh, used by verMode.
     */
    private fun refreshVerTimerRulerView() {
        var timerRuler =
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
        if (timerRuler != null) {
            timerRuler.setFocusList(focusList)
        }
        timerRuler =
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
        if (timerRuler != null) {
            timerRuler.setHighLightListV2(currentHighLightList)
        }
        timerRuler =
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
        if (timerRuler != null) {
            timerRuler.postDelayed(Runnable {
                var timerRuler =
                    requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
                if (timerRuler != null) {
                    timerRuler.scrollToValueF(currentScrollPosition)
                }
            }, 100)
        }
    }

    /**
     * Builds playback info only for the store device whose id matches. If none matches,
     * playBackDevInfo keeps its earlier value; if several match, the last one wins.
     */
    private fun initDeviceList() {
        val deviceModelList = currentStore?.deviceList ?: arrayListOf<DeviceModelNew>()
        for (deviceModelNew in deviceModelList) {
            if (currentDeviceId == deviceModelNew.id) {
                val channelInfo = DeviceHelper.buildChannelInfo(deviceModelNew)
                channelInfo.channelNum = currentDeviceChannel
                channelInfo.onLineState = deviceModelNew.online
                // For multi-channel devices the matching channel adds "_" and its name to chName
                // and replaces the device's online state with its own.
                if (deviceModelNew.isMultiChannel) {
                    for (channelNew in (deviceModelNew.channel
                        ?: arrayListOf<DeviceModelNew.ChannelBean>())) {
                        if (currentDeviceChannel == channelNew.chnno) {
                            channelInfo.chName =
                                channelInfo.chName + "_" + (channelNew.name ?: "")
                            channelInfo.onLineState = (channelNew.isOnLine)
                        }
                    }
                }
                videoStatus.playBackDevInfo = (channelInfo)
            }
        }
    }

    /**
     * The first resume only clears firstIn. Later resumes restart the video unless the network
     * check blocks it and no consent was given.
     */
    override fun onResume() {
        super.onResume()
        if (firstIn)
            firstIn = false
        else {
            if (!NetWorkHelper.isNetAvailableForVideo(context) && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
                Log.e("---", "----no wifi")
            } else {
                restartVideo()
            }

        }
    }

    override fun onDestroyView() {
        Log.e("------", "-----------onDestroyView")
        Log.e("------", "----------- play_back_render  onPause")
        super.onDestroyView()
    }

    override fun onDestroy() {
        // The hide task is removed before teardown so it cannot run against a destroyed fragment.
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)
        stopAfterExit()
        super.onDestroy()
    }

    /**
     * Passes preset names and points to the portrait PTZ widget.
     */
    override fun onConfigGet(nameList: List<String>, prePointList: List<PrepointModel>) {
        requireView()!!.findViewById<PTZWidgetView>(R.id.ptz_widget_ver)
            .setPeresetNameList(nameList)
        requireView()!!.findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPresetList(prePointList)
    }

    override fun showVideoControlAnima(show: Boolean, animaType: Int) {
        requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
            .showAnima(show, animaType)
    }

    /**
     * Writes the speed into both bars so it is current after rotation.
     */
    override fun refreshNetSpeedView(speed: String) {
        var speedTxt: TextView? =
            requireView()!!.findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver)
                .findViewById(R.id.speed_txt_ver)
        speedTxt?.setText(speed)
        speedTxt =
            requireView()!!.findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)
                .findViewById(R.id.speed_txt_hor)
        speedTxt?.setText(speed)
    }

    /**
     * Offers speeds 1, 2, 4, 8 and 16 shown as "1.0X" and so on. The chosen index maps back
     * through times, e.g. position 3 gives 8.0. The rate is applied remotely before listeners are
     * notified and the dialog closes.
     */
    override fun selectPlayBackRate() {
        if (activity != null) {
            val deviceChooseDialog = CommonListChooseDialog(activity as Context)
            val chooseTime = ArrayList<String>()
            val times = intArrayOf(1, 2, 4, 8, 16)
            for (time in times) {
                chooseTime.add("$time.0X")
            }
            deviceChooseDialog.setTitleTxt(findStrByResId(R.string.fast_play))
            deviceChooseDialog.setContentList(chooseTime)
            deviceChooseDialog.currentSelection = videoStatus.playBackRatePosition
            deviceChooseDialog.setLis(object : CommonListChooseDialog.OnItemChooseListener {
                override fun onItemChoose(position: Int) {
                    videoStatus.playBackRatePosition = position
                    videoStatus.playBackRate = times.get(position).toFloat()
                    setRemotePlaybackRate()
                    videoStatus.onVideoStatusChange()
                    deviceChooseDialog.dismiss()
                }
            })
            deviceChooseDialog.show()
        }
    }

    fun setData(
        data: CashierPollDetailsModel,
        posRule: PosWarningRuleTime,
        vmm: CashierInspectionVm
    ) {
    }

    /**
     * A successful open shows status 200. Errors -24, -25 and -26 leave the indicator unchanged;
     * any other error shows -101 with its code.
     */
    override fun onVideoModeChanged(
        videoModeNone: Int,
        successOpen: Boolean,
        errCode: Int
    ) {
        videoStatus.currentPlayMode = videoModeNone
        videoStatus.onVideoStatusChange()
        if (successOpen) {
            val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
            render.changeStatus(200)
            refreshVideoRenderVisibility()
        } else {
            if ((errCode == -24 || errCode == -25 || errCode == -26)) {
            } else {
                val render = requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)
                render.changeStatus(-101, errCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only OK results act. Code 65281 sets the calendar end date to the picked startTime,
        // which is 0 when no data came back.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requesetFourScreen) {
                activity?.finish()
            } else if (requestCode == 65281) {
                val startTime = data?.getLongExtra("startTime", 0L) ?: 0L
                requireView()!!.findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(
                    startTime)
            }
        }
    }

    private fun observeData() {
    }

    private fun refreshVideoRenderVisibility() {
    }


    override fun startFourScreenVideoActivity() {
    }

    /**
     * Orders local files before remote ones. Among remote files, names starting with "/nvs/" come
     * first, then newer start times come first. Local files are ordered newest first by the time
     * embedded in their names.
     */
    private inner class SortFile : Comparator<RemoteRecodeFile> {
        override fun compare(lhs: RemoteRecodeFile, rhs: RemoteRecodeFile): Int {
            if (lhs.islocal != rhs.islocal) {
                if (lhs.islocal) {
                    return -1
                } else {
                    return 1
                }
            }
            if (!lhs.islocal) {
                if (lhs.fileInfo.fileName.startsWith("/nvs/")
                    && !rhs.fileInfo.fileName.startsWith("/nvs/")
                ) {
                    return -1
                }
                if (!lhs.fileInfo.fileName.startsWith("/nvs/")
                    && rhs.fileInfo.fileName.startsWith("/nvs/")
                ) {
                    return 1
                }
                val lstart = stringToLong(lhs.fileInfo.startTime, "yyyy-MM-dd HH:mm:ss")
                val rstart = stringToLong(rhs.fileInfo.startTime, "yyyy-MM-dd HH:mm:ss")
                // Equal start times also return -1, so two remote files never compare as equal.
                return if (lstart >= rstart) -1 else 1
            } else {
                // Local names need at least three "_"-separated parts, with ".hmv" in the third;
                // otherwise the indexing or the substring throws.
                val lFileNames: Array<String?> = lhs.fileInfo.fileName.split("_".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                val rFileNames: Array<String?> = rhs.fileInfo.fileName.split("_".toRegex())
                    .dropLastWhile { it.isEmpty() }.toTypedArray()
                val lstart = stringToLong(
                    lFileNames[2]!!.substring(
                        0,
                        lFileNames[2]!!.indexOf(".hmv")
                    ), "yyyy-MM-dd-HH-mm-ss"
                )
                // Despite its name, lend holds the right-hand file's start time, parsed the same
                // way as lstart.
                val lend = stringToLong(
                    rFileNames[2]!!.substring(
                        0,
                        rFileNames[2]!!.indexOf(".hmv")
                    ), "yyyy-MM-dd-HH-mm-ss"
                )
                if (lstart < lend) {
                    return 1
                } else if (lstart > lend) {
                    return -1
                } else {
                    return 0
                }
            }
        }
    }
}
