/*
 * Builds a landscape video control overlay from a layout, forwards button taps to a PtzInterFace
 * listener, and redraws its buttons, labels and animations from a VideoPlayStatus object held by
 * reference. setVideoStatus installs that object, and onVideoStatusChange then runs every refresh
 * step against it, so the status must be set before changes are reported. All tap handlers call
 * the listener null-safely, so taps do nothing until setPtzLis has been called. The showPtz flag
 * decides whether the PTZ panel or the playback controls are shown, and the refresh steps and the
 * open and close buttons share it.
 */
package com.norbetro.online.widget.video

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.info.HMDefines
import com.norbetro.online.widget.timeruler.TimeRulerViewCashierHor

/**
 * Inflates its layout and wires all click handlers in init, so every view looked up by id later
 * must exist in that layout.
 */
class VideoControlHorForCashierInspection @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr), VideoPlayStatus.VideoStatusChangeListener {
    companion object {
        const val VIDEO_REALTIME = 0//实时流
        const val VIDEO_PLAY_BACK = 1//录像播放
    }

    /**
     * Only this class changes it: the open and close PTZ buttons set it, and a status change
     * resets it to false when PTZ is not supported.
     */
    var showPtz = false
        private set



    /**
     * Replaced by setVideoStatus; the refresh methods read only this field, and the stream-switch
     * timer writes back into it.
     */
    private var videoStatus = VideoPlayStatus()
    private var videoMode: Int = 0
    private var channelCapacity: HMDefines.ChannelCapacity? = null
    private var ptzLis: PtzInterFace? = null//底层逻辑交互接口
    private var screenChangeCbk: ChangeScreenOrientationCbk? = null//屏幕切换交互接口
    /**
     * Maps the state codes 10, 11 and 13 to their indicator views so that showAnima(show, type)
     * can toggle them by code.
     */
    private val animaHashMap = HashMap<Int, View>()

    init {
        initView()
        initListener()
    }

    fun setPtzLis(lis: PtzInterFace) {
        ptzLis = lis
    }

    /**
     * Reads the stored videoStatus rather than the vs argument, so it relies on both being the
     * same object. Visibility is refreshed first, then enabled states, indicators, pause icon,
     * stream-switch banner and the action row.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        if (!videoStatus.supportPtz()) {
            showPtz = false
        }
        refreshTotalView()
        refreshBtnState()
        refreshAnima()
        refreshPauseState()
        refreshSwitchStreamView()
        refreshActionLay()//Action lay 中快进、码流切换、快退快进等子控件的状态和enable情况
    }

    /**
     * The speed label truncates the rate before formatting, so a playBackRate of 2.5 shows as
     * "2.0X" and 0.5 shows as "0.0X".
     */
    private fun refreshActionLay() {

        (findViewById<Button>(R.id.video_speed)).isEnabled =
                videoStatus.supportFastPlay()
        (findViewById<Button>(R.id.video_speed)).text = "${videoStatus.playBackRate.toInt()}.0X"

        (findViewById<Button>(R.id.switch_hdsd)).isEnabled =
                videoStatus.supportSwitchRealtimeStream()
        (findViewById<TextView>(R.id.video_name_hor)).text =
                videoStatus.realtimeDevice?.Name ?: ""
        // Any stream type other than 1 or 2 leaves the label text as it was.
        when (videoStatus.realTimeVideoStreamType) {
            // 1: 高清, 2: 流畅
            1 -> (findViewById<Button>(R.id.switch_hdsd)).text =
                findStrByResId(R.string.video_hd)
            2 -> (findViewById<Button>(R.id.switch_hdsd)).text =
                findStrByResId(R.string.video_sd)
        }
        // The seek buttons are hidden entirely when moving in time is unsupported; when it is
        // supported, they are only shown and enabled as moveTimeEnabled allows.
        if(videoStatus.supportFastMoveTime()){
            (findViewById<Button>(R.id.video_fallback_hor)).visibility=View.VISIBLE
            (findViewById<Button>(R.id.video_forward_hor)).visibility=View.VISIBLE
            (findViewById<Button>(R.id.video_fallback_hor)).isEnabled=videoStatus.moveTimeEnabled()
            (findViewById<Button>(R.id.video_forward_hor)).isEnabled=videoStatus.moveTimeEnabled()
        }
        else{
            (findViewById<Button>(R.id.video_fallback_hor)).visibility=View.GONE
            (findViewById<Button>(R.id.video_forward_hor)).visibility=View.GONE
        }
    }

    private fun refreshSwitchStreamView() {
        // States 1 and 2 do not set the banner visible themselves, so they rely on state 0 having
        // shown it. Any value outside 0, 1, 2 and -1 changes nothing.
        when (videoStatus.switchStreamState) {
            // 切换中
            0 -> {
                findViewById<TextView>(R.id.switch_warning_txt).visibility = View.VISIBLE
                // The banner names the stream type being switched to, which is read from
                // realTimeVideoStreamType.
                if (videoStatus.realTimeVideoStreamType == 1) {
                    findViewById<TextView>(R.id.switch_warning_txt).text =
                        resources.getString(R.string.switching_to_hd)
                } else {
                    findViewById<TextView>(R.id.switch_warning_txt).text =
                        resources.getString(R.string.switching_to_sd)
                }
            }
            // 切换失败
            1 -> {
                findViewById<TextView>(R.id.switch_warning_txt).text =
                    resources.getString(R.string.switching_fall)
                // After 1.5 seconds the shared state is reset to -1 and the banner is hidden
                // directly, without running a status refresh.
                findViewById<TextView>(R.id.switch_warning_txt).postDelayed({
                    videoStatus.switchStreamState = -1
                    findViewById<TextView>(R.id.switch_warning_txt).visibility = View.GONE
                }, 1500)
            }
            // 切换成功
            2 -> {
                findViewById<TextView>(R.id.switch_warning_txt).text =
                    resources.getString(R.string.switching_succeed)
                findViewById<TextView>(R.id.switch_warning_txt).postDelayed({
                    videoStatus.switchStreamState = -1
                    findViewById<TextView>(R.id.switch_warning_txt).visibility = View.GONE
                }, 1500)
            }
            // 初始状态
            -1 -> {
                findViewById<TextView>(R.id.switch_warning_txt).visibility = View.GONE
            }
        }
    }

    private fun refreshAnima() {
        findViewById<ImageView>(R.id.anima_talk).visibility = getVisibility(videoStatus.isSpeaking)
        findViewById<ImageView>(R.id.anima_record).visibility =
            getVisibility(videoStatus.isRecording)
    }

    /**
     * Stores the object by reference, so later changes made elsewhere are visible here on the next
     * refresh.
     */
    fun setVideoStatus(sta: VideoPlayStatus) {
        videoStatus = sta
        refreshTopSwitch()
    }

    private fun refreshTopSwitch() {
        if (videoStatus.startSource == 0) {
            findViewById<TextView>(R.id.switch_orientation_hor).visibility = View.VISIBLE
        } else {
            findViewById<TextView>(R.id.switch_orientation_hor).visibility = View.VISIBLE
        }
    }

    /**
     * The three frame animations are started once here and keep running; later code only toggles
     * their visibility.
     */
    private fun initView() {
        // Must run before any findViewById call, because every lookup in this class depends on the
        // inflated layout.
        widgetInflate(R.layout.video_control_hor_cashier)

        (findViewById<ImageView>(R.id.anima_listen)).drawable.run {
            (this as AnimationDrawable).start()
        }

        (findViewById<ImageView>(R.id.anima_talk)).drawable.run {
            (this as AnimationDrawable).start()
        }

        (findViewById<ImageView>(R.id.anima_record)).drawable.run {
            (this as AnimationDrawable).start()
        }

        // 10: 监听, 11: 对讲, 13: 录像
        animaHashMap[10] = findViewById<ImageView>(R.id.anima_listen)
        // At first only the listen row is visible, while the speaker, record and PTZ-open rows are
        // hidden.
        animaHashMap[11] = findViewById<ImageView>(R.id.anima_talk)
        animaHashMap[13] = findViewById<ImageView>(R.id.anima_record)
        (findViewById<RelativeLayout>(R.id.hor_listen_re_lay)).visibility = View.VISIBLE
        (findViewById<RelativeLayout>(R.id.hor_speaker_re_lay)).visibility = View.GONE
        (findViewById<RelativeLayout>(R.id.hor_record_re_lay)).visibility = View.GONE
        (findViewById<RelativeLayout>(R.id.hor_open_ptz_lay)).visibility = View.GONE
    }

    /**
     * A type that is not in animaHashMap, for example 12, is ignored silently.
     */
    fun showAnima(show: Boolean, type: Int) {
        if (animaHashMap.containsKey(type)) {
            if (show) {
                animaHashMap[type]?.visibility = View.VISIBLE
            } else {
                animaHashMap[type]?.visibility = View.GONE
            }
        }
    }

    /**
     * While paused, the button shows the play icon; otherwise it shows the pause icon.
     */
    private fun refreshPauseState() {
        if (videoStatus.pasused) {
            (findViewById<Button>(R.id.video_pause_hor)).setBackgroundResource(R.mipmap.video_play_hor)
        } else {
            (findViewById<Button>(R.id.video_pause_hor)).setBackgroundResource(R.mipmap.video_pause_hor)
        }
    }

    private fun initListener() {
        (findViewById<Button>(R.id.video_speed)).setOnClickListener {
            ptzLis?.selectPlayBackRate()
        }

        (findViewById<Button>(R.id.video_pause_hor)).setOnClickListener {
            ptzLis?.pauseOrResume()
        }


        (findViewById<ImageView>(R.id.video_back_hor)).setOnClickListener {
            // With startSource 0, the back button asks for an orientation switch; otherwise it
            // asks to return to the four-screen view.
            if (videoStatus.startSource == 0) {
                ptzLis?.listenerSwitchScreenOrenattion()
            } else {
                ptzLis?.listenerGoToFourScreen()
            }

        }

        (findViewById<TextView>(R.id.switch_orientation_hor)).setOnClickListener {
            // Forces startSource to 0 before notifying the listener, so the back button then also
            // takes the orientation branch.
            videoStatus.startSource = 0
            refreshTopSwitch()
            ptzLis?.listenerSwitchScreenOrenattion()
        }

        (findViewById<RelativeLayout>(R.id.ptz_hor_left)).setOnClickListener {
            // The arrow animation uses showAnima's direction codes, while listenerOnPtzMove
            // receives its own code; for example, left animates with 2 but sends 3.
            showAnima(2)
            ptzLis?.listenerOnPtzMove(3)
        }

        (findViewById<RelativeLayout>(R.id.ptz_hor_up)).setOnClickListener {
            showAnima(1)
            ptzLis?.listenerOnPtzMove(1)
        }

        (findViewById<RelativeLayout>(R.id.ptz_hor_right)).setOnClickListener {
            showAnima(4)
            ptzLis?.listenerOnPtzMove(4)
        }


        (findViewById<RelativeLayout>(R.id.ptz_hor_down)).setOnClickListener {
            showAnima(3)
            ptzLis?.listenerOnPtzMove(2)
        }

        (findViewById<Button>(R.id.ptz_zoom_out)).setOnClickListener {
            // Zoom buttons send move codes 9 and 10 and play no arrow animation.
            ptzLis?.listenerOnPtzMove(9)
        }

        (findViewById<Button>(R.id.ptz_zoom_in)).setOnClickListener {
            ptzLis?.listenerOnPtzMove(10)
        }

        (findViewById<Button>(R.id.open_ptz)).setOnClickListener {
            // Opening and closing PTZ only change local visibility and do not notify the listener.
            showPtz = true
            refreshTotalView()
        }

        (findViewById<ImageView>(R.id.ptz_close)).setOnClickListener {
            showPtz = false
            refreshTotalView()
        }

        (findViewById<Button>(R.id.hor_camera)).setOnClickListener {
            ptzLis?.listenerDoCapture()
        }

        (findViewById<Button>(R.id.hor_record)).setOnClickListener {
            ptzLis?.listenerDoRecord()
        }

        (findViewById<Button>(R.id.hor_speaker)).setOnClickListener {
            ptzLis?.listenerDoSpeak()
        }

        (findViewById<Button>(R.id.hor_listen)).setOnClickListener {
            ptzLis?.listenerDoListen()
        }

        (findViewById<Button>(R.id.switch_hdsd)).setOnClickListener {
            // Passes -1 rather than a specific stream type.
            ptzLis?.switchHdSD(-1)//流类型切换
        }

        (findViewById<Button>(R.id.video_fallback_hor)).setOnClickListener {
            ptzLis?.listenerDoVideoFallback()
        }

        (findViewById<Button>(R.id.video_forward_hor)).setOnClickListener {
            ptzLis?.listenerDoVideoForward()
        }
    }

    // 1: 上, 2: 左, 3: 下, 4: 右
    fun showAnima(direction: Int) {
        // Codes outside 1 to 4 play no animation.
        when (direction) {
            1 -> {
                makeAinma(findViewById<ImageView>(R.id.ptz_arrow_up_iv), "translationY", dip2px(-15f).toFloat())
            }
            3 -> {
                makeAinma(findViewById<ImageView>(R.id.ptz_arrow_down_iv), "translationY", dip2px(15f).toFloat())
            }
            2 -> {
                makeAinma(findViewById<ImageView>(R.id.ptz_arrow_left_iv), "translationX", dip2px(-15f).toFloat())
            }
            4 -> {
                makeAinma(findViewById<ImageView>(R.id.ptz_arrow_right_iv), "translationX", dip2px(15f).toFloat())
            }
        }
    }

    private fun makeAinma(view: View, propertyName: String, dest: Float) {
        // Moves the arrow from its rest position out to dest and back. dip2px converts 15 dp to
        // pixels for the current screen density.
        val animator = ObjectAnimator.ofFloat(view, propertyName, 0f, dest, 0f)
        animator.duration = 400
        // A repeat count of 2 means the bounce plays three times, about 1200 ms in total.
        animator.repeatCount = 2
        animator.start()
    }

    /**
     * Stores the capacity and refreshes only the button enabled states.
     */
    fun setCapticy(cp: HMDefines.ChannelCapacity?) {
        channelCapacity = cp
        refreshBtnState()
    }

    private fun refreshBtnState() {

        (findViewById<Button>(R.id.hor_listen)).isEnabled = videoStatus.supportListen()
        // Unsupported listening uses the selector background and is disabled. When listening is
        // supported, the selector is used while listening and the disabled-look icon is used while
        // idle, but the button stays enabled in both cases.
        if (!videoStatus.supportListen()) {
            (findViewById<Button>(R.id.hor_listen)).setBackgroundResource(R.drawable.selector_video_listen_hor)
            (findViewById<Button>(R.id.hor_listen)).isEnabled = false
        } else {
            (findViewById<Button>(R.id.hor_listen)).isEnabled = true
            if(videoStatus.isListening){
                (findViewById<Button>(R.id.hor_listen)).setBackgroundResource(R.drawable.selector_video_listen_hor)
            }
            else{
                (findViewById<Button>(R.id.hor_listen)).setBackgroundResource(R.mipmap.video_listen_disable_hor)
            }
        }

        (findViewById<Button>(R.id.hor_speaker)).isEnabled = videoStatus.supportSpeak()
        (findViewById<Button>(R.id.open_ptz)).isEnabled = videoStatus.supportPtz()
        (findViewById<Button>(R.id.hor_record)).isEnabled = videoStatus.supportRecord()
        (findViewById<Button>(R.id.hor_camera)).isEnabled = videoStatus.supportCapture()
    }

    /**
     * Maps a flag to VISIBLE or GONE, never INVISIBLE, so hidden indicators take no layout space.
     */
    private fun getVisibility(show: Boolean) = if (show) View.VISIBLE else View.GONE

    fun refreshView() {
    }

    /**
     * The PTZ panel gets showPtz, while the action row, control row, time ruler and pause button
     * get its inverse, so the two groups switch against each other.
     */
    private fun refreshTotalView() {
        (findViewById<RelativeLayout>(R.id.ptz_lay_hor)).setGone(showPtz)
        (findViewById<LinearLayout>(R.id.action_lay_hor)).setGone(!showPtz)
        (findViewById<LinearLayout>(R.id.video_control_lay)).setGone(!showPtz)
        (findViewById<TimeRulerViewCashierHor>(R.id.time_ruler_view_hor)).setGone(!showPtz)
        (findViewById<Button>(R.id.video_pause_hor)).setGone(!showPtz)

    }
}
