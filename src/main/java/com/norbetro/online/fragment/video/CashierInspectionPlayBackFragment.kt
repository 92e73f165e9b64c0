/*
 * Plays back recorded video around one cashier purchase event, with a time ruler centred on the
 * purchase and a highlight marking it. setData must run before the view is created, because it
 * fills the lateinit cashDetail and vm that initData and initView read. onViewCreated resolves the
 * device channel into videoStatus.playBackDevInfo, wires the controls and rulers, and sets the
 * ruler range. From there, loadData queries recordings. onQueryFinish moves the ruler to a point
 * before the purchase, and onAns turns a ruler position into a timestamp on
 * currentChoosenDateLong's day and starts remote playback. The two orientations share
 * currentScrollPosition, focusList and the show flags, so each layout can be redrawn from the same
 * state.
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

import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope

import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.SelectTimeActivity
import com.norbetro.online.activity.newactivity.TaskCreateActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.model.PrepointModel
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.PosWarningRuleTime
import com.norbetro.online.util.ClickHelper
import com.norbetro.online.util.DateToolModel
import com.norbetro.online.util.DateUtils
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.longToString
import com.norbetro.online.videobase.GLTextureViewLocal
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.player.HandlerObject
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
import java.util.concurrent.ExecutorService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 报警回放
 */
class CashierInspectionPlayBackFragment : VideoBaseFragmentV2(), OnScaleListener,
    PlayBackCalendarView.DateSelectListener, VideoPlayStatus.VideoStatusChangeListener {

    private var activityContext: Context? = null

    /**
     * Pos warning rule from setData; only its posTimeLastSec is read, in onQueryFinish, to set how
     * many seconds before the purchase playback starts.
     */
    private  var posWarnigRule:PosWarningRuleTime? =null

    /**
     * Set in setData, which must run before observeData reads captureData.
     */
    private lateinit var vm: CashierInspectionVm

    /**
     * Purchase timestamp in milliseconds copied from cashDetail; 0 when the model has none.
     */
    private var purchaseTime:Long = 0L

    /**
     * Device id that initDeviceList matches against the current store's device list to build
     * playBackDevInfo.
     */
    private  var currentDeviceId: String? = null

    /**
     * Channel number parsed from cashDetail.channelNo; a missing or non-numeric value becomes 0.
     */
    private  var currentDeviceChannel: Int = 0

    private var storeId: String? = null

    private lateinit var cashDetail: CashierPollDetailsModel

    /**
     * Both handler objects are recreated on every initData call, so restartPlayer replaces them as
     * well.
     */
    private var realtimeHandlerObject: HandlerObject?= null

    private var playBackHandlerObject: HandlerObject?= null

    /**
     * Request code that onActivityResult checks; on RESULT_OK with this code the hosting activity
     * is finished.
     */
    private val requesetFourScreen = 1000

    /**
     * Wanted-visibility flags for the vertical and horizontal control bars, toggled by taps and
     * applied by refreshVideoControlViewVisibility.
     */
    private var showVideoControlLayVer = true

    private var showVideoControlLayHor = true

    private var showTimerRulerLayVer = true

    private var showVerPtz = false


    /**
     * Base date for onAns, which takes midnight of this value's day and adds the ruler offset; it
     * starts at 0L and onDateChoosen sets it.
     */
    private var currentChoosenDateLong = 0L

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.cashier_inspection_playback, container, false)


    /**
     * The calls run in order: initData needs cashDetail from setData, and initView needs the store
     * and device found by initData. Controls are shown with a 5 s auto-hide here instead of the
     * usual 30 s default.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
        initView()
        initListener()
        initNewWork()
        refreshVideoControlViewVisibility(5000L)
        refreshPlaybackRes()
    }

    /**
     * Hands the base class the thread pool it plays video on; callers supply it from outside this
     * fragment.
     */
    fun setPlayerThread(threadPool: ExecutorService) {
        videoPlayThreadPool = threadPool
    }

    /**
     * When called from restartPlayer, isRestarting is true, so the status listeners and the
     * LiveData observer added on first creation are not added again. Layout sizes, the ruler range
     * and the calendar end date are reapplied every time.
     */
    private fun initView() {
        if (!isRestarting)
            videoStatus.registForVideoStatus(this)
        videoStatus.captureEnable = true
        // The player area's height is 5/8 of the screen width; for example, a 1080 px wide screen
        // gives 675 px.
        val ratio = 5.0f / 8.0f

        val playForminHeight = (MyApp.mDisplayMetrics.widthPixels.times(ratio)).toInt()

        requireView().findViewById<RelativeLayout>(R.id.video_play_container)
            .layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playForminHeight)

        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPieButtons(
            arrayListOf(
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg,
                R.drawable.ptz_m_dot_bg
            )
        )
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPtzLis(this)
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).jumpTo(0)
        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).setPtzLis(this)
        requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).setPtzLis(this)
        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).setVideoStatus(videoStatus)
        requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).setVideoStatus(videoStatus)
        if (!isRestarting) {
            videoStatus.registForVideoStatus(requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver))
            videoStatus.registForVideoStatus(requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor))
        }

        requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)
            .setOnScaleListener(this)
        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)
            .setOnScaleListener(this)
        requireView()
            .findViewById<PlayBackCalendarView>(R.id.date_select_view)
            .dateSelectListener = this
        requireView()
            .findViewById<PlayBackCalendarView>(R.id.date_select_view)
            .visibility = View.GONE

        // The calendar ends at the start of the purchase day, or at the start of the day for 0L
        // when purchaseTime is null.
        requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view).setEndlDateLong(CalendarTool.getStartOfday(cashDetail.purchaseTime?:0L))
        requireView().findViewById<TextView>(R.id.store_name).text = currentStore?.name


        // ruler range: ten minutes before and after the purchase time
        cashDetail.purchaseTime?.let {
            // Ruler positions are fractions of a day, as onPercent and onAns convert them. The
            // range spans the purchase time minus and plus 600,000 ms.
            val start = BaseRulerView.getPercentOfday(it - 10*60*1000)
            // The upper bound is also stored so that setScrollPosition can clamp to it.
            maxScrollPosition = BaseRulerView.getPercentOfday(it + 10*60*1000)

            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver).setRange(start, maxScrollPosition)
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor).setRange(start, maxScrollPosition)
        }
        if (!isRestarting)
            observeData()
    }


    /**
     * Stays -1 while no purchase time is known, and setScrollPosition skips clamping while it is
     * not positive.
     */
    private  var maxScrollPosition = -1f

    /**
     * True only during the initView call that restartPlayer makes.
     */
    private var isRestarting = false

    /**
     * Each captureData value triggers doCapture with that value, or 0 for null, and an empty
     * string; the observer is bound to the view lifecycle.
     */
    private  fun observeData(){
        vm.captureData.observe(viewLifecycleOwner, object :Observer<Int>{
            override fun onChanged(t: Int?) {
               doCapture(t?:0,"")
            }
        })
    }



    /**
     * Ignores the selection when the activity is gone. If video is allowed on the current network,
     * or the user has already allowed it, the date's recordings load at once. Otherwise the
     * no-wifi overlay waits for the user's choice.
     */
    override fun onDateChoosen(selectedDateLong: Long) {
        if (!isActivityAlive())
            return
        currentChoosenDateLong = selectedDateLong
        if (NetWorkHelper.isNetAvailableForVideo(context) || NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
            loadData(selectedDateLong)
        } else {
            // The overlay's button sets the global NONE_WIFI_PLAY_VIDEO flag, so later network
            // checks here, in onAns and in onResume pass without asking again.
            requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.click_to_play)?.setOnClickListener {
                requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay)?.visibility = View.GONE
                NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                // Reads currentChoosenDateLong when clicked rather than capturing
                // selectedDateLong, so a later date choice is the one that loads.
                loadData(currentChoosenDateLong)
            }
            // An empty click listener makes the overlay consume taps so they do not reach the
            // views beneath it.
            requireView().findViewById<RelativeLayout>(R.id.no_wifi_lay)?.setOnClickListener {  }
        }

    }

    /**
     * Recording has started: begin the once-a-second timer label and check storage space.
     */
    override fun startTimer(timer: Int) {
        refreshRecordTimeView(timer)
        checkStorageSpace()
    }

    /**
     * Reschedules itself every 1000 ms on the timer layout while videoStatus.isRecording stays
     * true and the activity is alive. It stops by itself once recording ends.
     */
    private fun refreshRecordTimeView(timer: Int) {
        requireView().findViewById<LinearLayout>(R.id.record_timer_lay).postDelayed({
            var timerInner = timer
            if (isActivityAlive())
                calculateTime(timerInner)
            if (videoStatus.isRecording && isActivityAlive()) {
                timerInner++
                refreshRecordTimeView(timerInner)
            }
        }, 1000L)
    }


    /**
     * The label is formatted as mm:ss from VideoRecordHelper.getTimeStamp(), not from the counter
     * passed in.
     */
    private fun calculateTime(timer: Int = 0) {
        requireView().findViewById<TextView>(R.id.record_timer_)?.text = (longToString(VideoRecordHelper.getTimeStamp(),"mm:ss"))
    }

    /**
     * Shows the time under a ruler being dragged. The percent becomes seconds of the day, so 0.5
     * gives 43,200 s and then 12:00:00. The scroll state is set so that other views know a drag is
     * in progress.
     */
    override fun onPercent(percent: Float) {
        val cal = Calendar.getInstance()
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        // Setting SECOND past 59 works because Calendar is lenient by default and carries the
        // excess into minutes and hours.
        cal[Calendar.SECOND] = (86400 * percent).toInt()
        requireView().findViewById<TextView>(R.id.time_box)?.text =  DateUtils.longToString(cal.timeInMillis,"HH:mm:ss")
        requireView().findViewById<TextView>(R.id.time_box)?.visibility = View.VISIBLE
        videoStatus.setScrolling(true)
    }



    private fun initListener() {
        requireView().findViewById<ImageView>(R.id.video_back).setOnClickListener { activity?.finish() }
        // Moves the date selector's end back to the start of today.
        requireView().findViewById<TextView>(R.id.realtime_btn).setOnClickListener {
            requireView()
                .findViewById<PlayBackCalendarView>(R.id.date_select_view)
                .setEndlDateLong(CalendarTool.getStartOfday(System.currentTimeMillis()))
        }
        // Opens the time picker with today's start and end. Request code 65281 is what
        // onActivityResult matches to read the chosen startTime.
        requireView().findViewById<LinearLayout>(R.id.calendar_btn).setOnClickListener {
            val cal = DateToolModel.getDay(0)
            val intent = Intent(activity, SelectTimeActivity::class.java).apply {
                putExtra("startTime", cal.startDateLong)
                putExtra("endTime", cal.samedayEndlLongDate)
                putExtra("selectionMode", 0)
                putExtra(SelectTimeActivity.TIME_TYPE, 65282)
            }
            startActivityForResult(intent, 65281)
        }

        // Toggles the vertical ruler panel; refreshTimerRulerLay swaps the icon and the visibility
        // together.
        requireView().findViewById<ImageView>(R.id.expand_btn)
            .setOnClickListener {
                showTimerRulerLayVer = !showTimerRulerLayVer
                refreshTimerRulerLay()
            }
        requireView().findViewById<GLTextureViewLocal>(R.id.play_back_render).setEventListener(object : GLTextureViewLocal.EventListener{
            override fun onFling(
                view: View?,
                event1: MotionEvent?,
                event2: MotionEvent?,
                velocityX: Float,
                velocityY: Float
            ): Boolean {
                // Returning true marks flings on the render view as handled without acting on
                // them.
                return true
            }

            // A tap flips the control-bar flag for the current orientation and then applies it, so
            // taps alternate between showing and hiding the bars.
            override fun onSingleTapUp(view: View?, event: MotionEvent?): Boolean {
                refreshVideoControlShowTag()
                refreshVideoControlViewVisibility()
                return true
            }

            override fun onPtz(direction: Int) {
            }
        })
    }

    /**
     * Opens task creation as a video patrol task for this fragment's store.
     */
    override fun createTask() {
        val intent = Intent(activity, TaskCreateActivity::class.java).apply {
            putExtra("EXTRA_TASK_SUB_TYPE", PatrolTaskSubType.PATROL_VIDEO.name)
            putExtra("EXTRA_STORE",  storeId)
        }
        startActivity(intent)
    }

    /**
     * Keeps the record-timer row and the vertical PTZ widget in step with videoStatus. The PTZ
     * widget shows only when it is requested and the device supports PTZ.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        if (!isActivityAlive())
            return
        if(videoStatus.isRecording)
            requireView().findViewById<LinearLayout>(R.id.record_timer_lay).visibility = View.VISIBLE
        else
            requireView().findViewById<LinearLayout>(R.id.record_timer_lay).visibility = View.GONE
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).visibility = if (videoStatus.showVerPtzWidget && videoStatus.supportPtz()) View.VISIBLE else View.GONE
    }



    /**
     * The icon and the panel visibility are both driven by showTimerRulerLayVer, so they cannot
     * disagree.
     */
    private fun refreshTimerRulerLay() {
        requireView().findViewById<ImageView>(R.id.expand_btn)
            .setImageResource(if (showTimerRulerLayVer) R.mipmap.un_expand_icon else R.mipmap.expand_icon)
        requireView().findViewById<LinearLayout>(R.id.timer_ruler_lay).visibility = if (showTimerRulerLayVer)View.VISIBLE else  View.GONE
    }


    /**
     * Always stops current playback. On the very first initData, firstIn is still true, so it does
     * not reload; only restartPlayer after onResume reaches loadData here.
     */
    private fun switchDevice() {
        stopPlayPlayBack()
        if(firstIn)
            return
        loadData(currentChoosenDateLong)
    }

    /**
     * Must be called before the view is created. It stores the event model, rule and view model,
     * and derives the ids that initData and initDeviceList use.
     */
    fun setData(data: CashierPollDetailsModel, posRule: PosWarningRuleTime, vmm: CashierInspectionVm) {
        vm = vmm
        this.cashDetail = data
        this.purchaseTime = cashDetail.purchaseTime?:0L
        this.storeId = cashDetail.storeId
        this.currentDeviceChannel = cashDetail.channelNo?.toIntOrNull() ?: 0
        this.currentDeviceId = cashDetail.deviceId
        this.posWarnigRule = posRule
    }



    /**
     * Rebuilds handlers, device info and views without adding listeners twice. isRestarting is
     * true only while initView runs.
     */
    fun restartPlayer(){
        initData()
        isRestarting = true
        initView()
        isRestarting = false
    }

    /**
     * Creates the handler threads, finds the store by id (an empty id when storeId is null), sets
     * play mode 1 and resolves the device channel. It then stops playback through switchDevice and
     * adds a focus highlight for the purchase.
     */
    private fun initData() {
        realtimeHandlerObject = HandlerObject()
        realtimeHandlerObject?.createThreadAndHandler(activity)
        playBackHandlerObject = HandlerObject()
        playBackHandlerObject?.createThreadAndHandler(activity)

        activity?.let {
            currentStore = DataManager.getInstance().findStoreById(storeId ?: "")
        }
        videoStatus.currentPlayMode = 1
        initDeviceList()
        switchDevice()
        val focusModel = HighLightModel()
        focusModel.beginPercent = BaseRulerView.getPercentOfday(cashDetail.purchaseTime?:0L)
        // The highlight covers 15,000 ms, from the purchase time to 15 s after it.
        focusModel.endPerent = BaseRulerView.getPercentOfday((cashDetail.purchaseTime?:0L) + 15000)
        // The highlight color depends on cashDetail.status, with one color for true and another
        // for false.
        if(cashDetail.status){
            focusModel.highLightColor = Color.parseColor("#22C36A")
        }else{
            focusModel.highLightColor = Color.parseColor("#FF5236")
        }
        Log.e("------", "------------ focus start=" +focusModel.beginPercent+ "  end =" +focusModel.endPerent)
        // Appends one entry per call, so each restartPlayer adds another highlight to the shared
        // list.
        focusList.add(focusModel)
    }


    /**
     * Stores the new position, clamped to the end of the ruler range once initView has set it.
     */
    override fun setScrollPosition(percent: Float) {
        currentScrollPosition = percent
        if(maxScrollPosition > 0 && currentScrollPosition > maxScrollPosition){
            currentScrollPosition = maxScrollPosition
        }
    }

    override fun refreshTimeRulerByTimeStamp() {
        refreshTimerRulerView()
    }

    /**
     * Moving to the next recording uses the same path as a ruler drop.
     */
    override fun goToNextVideo(percent: Float, posi: Int) {
        onAns(percent,posi)
    }

    /**
     * Can be called off the main thread. The activity is checked before posting and again inside
     * the posted block, because it may finish in between. Playback is then stopped and marked not
     * playing before the device is refreshed.
     */
    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError " + channelInfo.sn)
        if (activity == null || activity!!.isFinishing)
            return
        activity?.runOnUiThread {
            if (activity == null || activity!!.isFinishing)
                return@runOnUiThread
           stopAll()
            videoStatus.playStatus = false
            retryPlay()
        }
    }

    /**
     * Fetches fresh device data by serial number on the IO dispatcher. Only a non-null playUrl is
     * stored, and only then is the chosen date reloaded; otherwise nothing more happens.
     */
    private fun retryPlay() {
        lifecycleScope.launch {
            val dmn = withContext(Dispatchers.IO){
                videoStatus.playBackDevInfo?.let {  DataManager.getInstance().updateDeviceBySN(it.sn)}
            }
            val deviceSn = dmn?.playUrl
            if (deviceSn != null) {
                videoStatus.playBackDevInfo?.playUrl = deviceSn
                loadData(currentChoosenDateLong)
            }
        }
    }


    override fun listenerDoVideoFallback() {
        // Proceeds only when ClickHelper.isFastClick(300) returns true. The step argument is 0
        // here and 1 in listenerDoVideoForward, and playback then restarts at the updated
        // position.
        if (!ClickHelper.isFastClick(300)) return
        setCurrentPositionAfterAction(0)
        refreshTimerRulerView()
        onAns(currentScrollPosition, -1)
    }

    override fun listenerDoVideoForward() {
        if (!ClickHelper.isFastClick(300)) return
        setCurrentPositionAfterAction(1)
        refreshTimerRulerView()
        onAns(currentScrollPosition, -1)
    }

    /**
     * Turns a ruler fraction into a timestamp and starts remote playback at it. It does nothing
     * when video is not allowed on this network, and shows the offline state when the device is
     * offline.
     */
    override fun onAns(percent: Float, posi: Int) {
        if (!(NetWorkHelper.isNetAvailableForVideo(context) || NetWorkHelper.NONE_WIFI_PLAY_VIDEO))return
        // Scrolling stays enabled below the end of the day; a percent of 1 or more disables it.
        if(percent < 1)
            videoStatus.scrollAble = true
        else
            videoStatus.scrollAble = false
        currentScrollPosition = percent
        requireView().findViewById<TextView>(R.id.time_box).visibility = View.GONE
        // Example: percent 0.25 gives 21,600,000 ms, so playback starts at 06:00:00 on the day of
        // currentChoosenDateLong.
        val dayMiles = (percent * 24 * 60 * 60 * 1000).toLong()
        val cal = Calendar.getInstance()
        cal.timeInMillis = currentChoosenDateLong
        cal[Calendar.HOUR_OF_DAY] = 0
        cal[Calendar.MINUTE] = 0
        cal[Calendar.SECOND] = 0
        val transLong = cal.timeInMillis + dayMiles
        Log.e("----", "------ percent= "+percent+ "  dayMiles=" + dayMiles + " transLong = " + transLong)
        // A null playBackDevInfo counts as offline, because the safe call yields null, which is
        // not true.
        if(videoStatus.playBackDevInfo?.onLineState == true){
            prepareRemotePlay(transLong, posi)
        }else{
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)?.changeStatus(-102)
            koToast(findStrByResId(R.string.device_offline_play_fail))
        }


    }


    /**
     * Negative codes show the error state with the code. On success, the ruler jumps to
     * posTimeLastSec seconds before the purchase and playback starts there. For example, 30.0 s
     * moves 30,000 ms earlier, and a null rule starts at the purchase time itself.
     */
    override fun onQueryFinish(errCode: Int) {

        if (errCode < 0) {
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-101, errCode)
        }else{
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(200)
            cashDetail.purchaseTime?.let {
                currentScrollPosition = BaseRulerView.getPercentOfday(
                    it - ((posWarnigRule?.posTimeLastSec ?: 0.0) *1000).toLong()
                )
            }
            refreshTimerRulerView()
            onAns(currentScrollPosition, -1)
        }
    }

    /**
     * Focus highlights drawn on whichever ruler is active; initData fills it.
     */
    private  var focusList:ArrayList< HighLightModel> = ArrayList<HighLightModel>()
    /**
     * Queries recordings only for an online device; the result arrives in onQueryFinish. A missing
     * device info shows the offline state.
     */
    fun loadData(dateLong: Long) {
        if (videoStatus.playBackDevInfo?.onLineState == true) {
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-103)
            queryRecord(dateLong)
        } else {
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator).changeStatus(-102)
        }
    }

    /**
     * Updates the ruler for the current orientation. The scroll to currentScrollPosition is posted
     * 100 ms later on that ruler, after its highlight and focus lists are set.
     */
    private fun refreshTimerRulerView(){
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.setHighLightListV2(currentHighLightList)
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.setFocusList(focusList)
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.postDelayed(
                {
                    requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.scrollToValueF(currentScrollPosition)
                },100L)
        } else {
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.setFocusList(focusList)
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.setHighLightListV2(currentHighLightList)
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.postDelayed({
                requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.scrollToValueF(currentScrollPosition)
            }, 100L)
        }
    }

    /**
     * Finds the store device whose id equals currentDeviceId and stores its channel info in
     * videoStatus. With no match, playBackDevInfo keeps its previous value, and with duplicate ids
     * the last match wins.
     */
    private fun initDeviceList(){
        var devList = currentStore?.deviceList?: listOf<DeviceModelNew>()
        devList.forEach {
            if(currentDeviceId == it.id){
                val ci = DeviceHelper.buildChannelInfo(it)
                ci.channelNum = currentDeviceChannel
                ci.onLineState = it.online
                //取出对应的通道和状态
                if(it.isMultiChannel){
                    it.channel?.forEach {
                        if(currentDeviceChannel == it.chnno){
                            ci.chName = ci.chName + "_" + (it.name ?: "")
                            ci.onLineState = it.isOnLine
                        }
                    }
                }
                videoStatus.playBackDevInfo = ci
            }
        }
    }


    /**
     * True until the first onResume, which only clears it; switchDevice skips reloading while it
     * is true.
     */
    private var firstIn = true



    /**
     * Later resumes restart the video only if video is allowed on this network.
     */
    override fun onResume() {
        super.onResume()
        if (firstIn) {
            firstIn = false
        } else {
            if ((NetWorkHelper.isNetAvailableForVideo(context) || NetWorkHelper.NONE_WIFI_PLAY_VIDEO)) {
                restartVideo()
            } else {
                Log.e("---", "----no wifi")
            }
        }
    }

    /**
     * Hides the vertical control bar when the auto-hide delay ends. It flips the flag as well, so
     * that the next tap shows the bar again. It does nothing if the fragment is gone or hidden, or
     * if the device is in landscape.
     */
    private val hideVideoControlTask = object :Runnable{
        override fun run() {
            if (activity == null || activity?.isFinishing == true || !this@CashierInspectionPlayBackFragment.isVisible)
                return
            if(resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT && requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility == View.VISIBLE){
                requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility = View.GONE
                showVideoControlLayVer = !showVideoControlLayVer
            }
        }
    }

    private fun refreshVideoControlShowTag(){
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)
            showVideoControlLayHor = !showVideoControlLayHor
        else
            showVideoControlLayVer = !showVideoControlLayVer
    }
    /**
     * Removes any pending auto-hide first so that only one timer is pending, then applies the
     * flags for the current orientation. Only the vertical bar auto-hides, after timeDelay (30 s
     * by default).
     */
    private fun refreshVideoControlViewVisibility(timeDelay:Long = 30*1000L){
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)
        if (showVideoControlLayHor && resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).visibility = View.VISIBLE
        }else {
            requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).visibility = View.GONE
        }
        if (showVideoControlLayVer && resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT)
            requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).apply {
                visibility = View.VISIBLE
                activity?.window?.decorView?.postDelayed(hideVideoControlTask, timeDelay)
            }
        else
            requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).visibility = View.GONE
    }

    /**
     * Landscape layout: it forces the horizontal controls on, hides the portrait-only views and
     * sizes the player with heightPixels as its width and widthPixels as its height.
     */
    fun horMode() {
        showVideoControlLayHor = true
        refreshVideoControlViewVisibility()
        requireView().findViewById<LinearLayout>(R.id.other_lay_ver).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.video_play_container)
            .layoutParams =
            LinearLayout.LayoutParams(
                MyApp.mDisplayMetrics.heightPixels,
                MyApp.mDisplayMetrics.widthPixels
            )
        refreshHorTimerRulerView()
    }

    /**
     * Portrait layout: it forces the vertical controls on and restores the 5/8 width-based player
     * height that initView uses.
     */
    fun verMode() {
        showVideoControlLayVer = true
        refreshVideoControlViewVisibility()
        requireView().findViewById<LinearLayout>(R.id.other_lay_ver).visibility = View.VISIBLE
        val ratio = 5.0f / 8.0f
        val playFormHeight = (MyApp.mDisplayMetrics.widthPixels.times(ratio)).toInt()
        requireView().findViewById<RelativeLayout>(R.id.video_play_container)
            .layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, playFormHeight)
        refreshVerTimerRulerView()
    }

   /**
    * Landscape-only form of refreshTimerRulerView, used right after the layout switch.
    */
   private fun refreshHorTimerRulerView(){
       requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.setHighLightListV2(currentHighLightList)
       requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.setFocusList(focusList)
       requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.postDelayed(
           {
               requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor)?.findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)?.scrollToValueF(currentScrollPosition)
           },100L)
   }
    private fun refreshVerTimerRulerView(){
        requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.setFocusList(focusList)
        requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.setHighLightListV2(currentHighLightList)
        requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.postDelayed({
            requireView().findViewById<TimeRulerViewCommon>(R.id.timer_ruler_view_ver)?.scrollToValueF(currentScrollPosition)
        }, 100L)
    }

    /**
     * Removes the pending auto-hide task before teardown so that it cannot run after the fragment
     * is destroyed.
     */
    override fun onDestroy() {
        activity?.window?.decorView?.removeCallbacks(hideVideoControlTask)
        stopAfterExit()
        super.onDestroy()
    }

    override fun onScaleChanged(scale: Int) {

    }

    /**
     * The base class renders playback into the play_back_render view from this layout.
     */
    override val playerView: GLTextureView get() {
        return requireView().findViewById(R.id.play_back_render)
    }

    /**
     * Passes the preset names and points to the vertical PTZ widget.
     */
    override fun onConfigGet(nameList: List<String>, prePointList: List<PrepointModel>) {
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPeresetNameList(nameList)
        requireView().findViewById<PTZWidgetView>(R.id.ptz_widget_ver).setPresetList(prePointList)
    }

    override fun showVideoControlAnima(show: Boolean, animaType: Int) {
        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).showAnima(show, animaType)
    }

    /**
     * Both orientations' speed labels are updated, so the hidden one is current when the layout
     * switches.
     */
    override fun refreshNetSpeedView(speed: String) {
        requireView().findViewById<VideoControlVerForCashierInspection>(R.id.video_control_ver).findViewById<TextView>(R.id.speed_txt_ver)?.text = speed
        requireView().findViewById<VideoControlHorForCashierInspection>(R.id.video_control_hor).findViewById<TextView>(R.id.speed_txt_hor)?.text = speed
    }


    /**
     * Offers rates 1, 2, 4, 8 and 16, labelled "1.0X" to "16.0X". The chosen index picks both the
     * stored position and the rate; for example, index 2 gives 4.0f. The rate is then applied and
     * listeners are notified.
     */
    override fun selectPlayBackRate() {
        activity?.let {
            val dialog = CommonListChooseDialog(it)
            val nameList = ArrayList<String>()
            val list = arrayListOf(1,2,4,8,16)
            list.forEach {
                nameList.add("$it.0X")
            }
            dialog.setTitleTxt(findStrByResId(R.string.fast_play))
            dialog.setContentList(nameList)
            dialog.currentSelection = videoStatus.playBackRatePosition
            dialog.setLis(object : CommonListChooseDialog.OnItemChooseListener {
                override fun onItemChoose(position: Int) {
                    videoStatus.playBackRatePosition = position
                    videoStatus.playBackRate = list[position].toFloat()
                    setRemotePlaybackRate()
                    videoStatus.onVideoStatusChange()
                    dialog.dismiss()
                }
            })
            dialog.show()
        }
    }

    /**
     * Records the new play mode and notifies listeners. Success clears the status indicator;
     * failure shows the error code, except for -24, -25 and -26, which leave the indicator as it
     * is.
     */
    override fun onVideoModeChanged(videoMode: Int, succeed: Boolean, errCode: Int) {
        videoStatus.currentPlayMode = videoMode
        videoStatus.onVideoStatusChange()
        if (succeed) {
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)?.changeStatus(200)
            return
        }
        if(errCode != -24 && errCode != -25 && errCode != -26)
            requireView().findViewById<VideoStatusView>(R.id.video_status_indicator)?.changeStatus(-101, errCode)
    }


    override fun startFourScreenVideoActivity() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requesetFourScreen) {
                //关闭页面
                activity?.finish()
            }else if(requestCode == 65281){
                // The picker returns its result in the startTime extra; a missing extra or null
                // data falls back to 0L.
                val timeStamp = data?.getLongExtra("startTime", 0L)?:0L
                requireView().findViewById<PlayBackCalendarView>(R.id.date_select_view)?.setEndlDateLong(timeStamp)
            }
        }
    }

}
