/*
 * Implements a landscape control bar for video playback. It mirrors a shared VideoPlayStatus into
 * button states, labels and indicator animations, and forwards taps to a PtzInterFace listener.
 * setVideoStatus installs the status object. Each later onVideoStatusChange re-runs every refresh
 * step against that stored object. Taps mostly just call the listener, and visible changes arrive
 * back through the next status callback. The open and close buttons toggle showPtz locally, and
 * refreshTotalView uses it to swap the PTZ panel with the normal action and playback controls.
 */
package com.norbetro.online.widget.video

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.norbetro.online.R
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.dip2px
import com.norbetro.online.util.setGone
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.info.HMDefines
import kotlinx.android.synthetic.main.video_control_hor.view.*

open class VideoControlHor : LinearLayout, VideoPlayStatus.VideoStatusChangeListener {
    // True while the PTZ panel replaces the action and playback controls; it is set by the open
    // and close buttons and cleared when the status reports no PTZ support.
    private var showPtz = false
    // Read only by refreshTotalView, so setting it takes effect at the next status change or PTZ
    // toggle, not immediately.
    private var hasPlayBackAuthority = false
    private var videoMode = 0 // 当前播放模式
    private var ptzLis: PtzInterFace? = null                // 播放器控制监听
    private var screenChangeCbk: ChangeScreenOrientationCbk? = null // 更改屏幕回调
    private var channelCapacity: HMDefines.ChannelCapacity? = null
    // Filled with keys 10, 11 and 13 in initView; showAnima(show, type) ignores any other key.
    private val animaHashMap = HashMap<Int, View>()     // 动画映射表
    // A default instance until setVideoStatus replaces it; refreshes and click handlers read
    // whichever object is current.
    private var videoStatus = VideoPlayStatus()

    fun setPtzLis(lis: PtzInterFace) {
        ptzLis = lis
    }

    fun getShowPtz(): Boolean {
        return showPtz
    }

    fun setPlayBackAuthority(hasAuthority: Boolean) {
        this.hasPlayBackAuthority = hasAuthority
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    // initView must run before initListener, because the listeners attach to views that exist only
    // after the layout is inflated.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView()
        initListener()
    }

    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        // Clearing showPtz before refreshTotalView lets the PTZ panel close in the same pass that
        // reports lost support.
        if (!videoStatus.supportPtz()) {
            showPtz = false
        }
        refreshTotalView()
        refreshBtnState()
        refreshAnima()
        refreshPauseState()
        refreshSwitchStreamView()
        refreshActionLay()
    }

    private fun refreshActionLay() {
        // The rate is shown with its fractional part, so 2.5 shows as "2.5X" and 0.5 as
        // "0.5X".
        var speed_ = "${videoStatus.playBackRate}X"
        video_speed.isEnabled = videoStatus.supportFastPlay()
        video_speed.text = speed_

        switch_hdsd.isEnabled = videoStatus.supportSwitchRealtimeStream()
        video_name_hor.text = videoStatus.realtimeDevice?.Name ?: ""
        // 1: HD stream, 2: SD stream
        when (videoStatus.realTimeVideoStreamType) {
            1 -> {
                switch_hdsd.text = context.getString(R.string.video_hd)
            }
            2 -> {
                switch_hdsd.text = context.getString(R.string.video_sd)
            }
        }
        // When unsupported, the jump buttons are removed; when supported, they stay visible and
        // are only greyed out while moveTimeEnabled is false.
        if (videoStatus.supportFastMoveTime()) {
            video_fallback_hor.visibility = View.VISIBLE
            video_forward_hor.visibility = View.VISIBLE
            video_fallback_hor.isEnabled = videoStatus.moveTimeEnabled()
            video_forward_hor.isEnabled = videoStatus.moveTimeEnabled()
        } else {
            video_fallback_hor.visibility = View.GONE
            video_forward_hor.visibility = View.GONE
        }

    }

    private fun refreshSwitchStreamView() {
        // -1: idle, 0: switching, 1: failed, 2: succeeded
        when (videoStatus.switchStreamState) {
            // These branches do not set visibility, so the message shows only if state 0 made it
            // visible earlier. After 1500 ms the state is written back to -1 on the shared status
            // and the text is hidden, without triggering a refresh.
            2 -> {
                switch_warning_txt.text = resources.getString(R.string.switching_succeed)
                switch_warning_txt.postDelayed({
                    videoStatus.switchStreamState = -1
                    switch_warning_txt.visibility = View.GONE
                }, 1500)
            }
            1 -> {
                switch_warning_txt.text = resources.getString(R.string.switching_fall)
                switch_warning_txt.postDelayed({
                    videoStatus.switchStreamState = -1
                    switch_warning_txt.visibility = View.GONE
                }, 1500)
            }
            // The text names the target stream, so a type of 1 during a switch reads as switching
            // to HD.
            0 -> {
                switch_warning_txt.visibility = View.VISIBLE
                if (videoStatus.realTimeVideoStreamType == 1) {
                    switch_warning_txt.text = resources.getString(R.string.switching_to_hd)
                } else {
                    switch_warning_txt.text = resources.getString(R.string.switching_to_sd)
                }
            }
            -1 -> {
                switch_warning_txt.visibility = View.GONE
            }
        }
    }

    private fun refreshAnima() {
        // Only the talk and record indicators follow the status here; the listen indicator changes
        // only through showAnima(show, type).
        anima_talk.visibility = getVisibility(videoStatus.isSpeaking)
        anima_record.visibility = getVisibility(videoStatus.isRecording)
    }

    fun setVideoStatus(sta: VideoPlayStatus) {
        // Callers must do this before status callbacks, or the refreshes read the default status.
        videoStatus = sta
        refreshTopSwitch()
    }

    private fun refreshTopSwitch() {
        if (videoStatus.startSource == 0) {
            switch_orientation_hor.visibility = View.VISIBLE

        } else {
            switch_orientation_hor.visibility = View.VISIBLE
        }
    }

    fun refreshView() {
    }

    private fun initView() {
        // Inflates into this layout; every synthetic view property used afterwards depends on it.
        widgetInflate(R.layout.video_control_hor)

        (anima_listen.drawable as AnimationDrawable).start()
        (anima_talk.drawable as AnimationDrawable).start()
        (anima_record.drawable as AnimationDrawable).start()

        animaHashMap[10] =
            anima_listen as View
        animaHashMap[11] =
            anima_talk as View
        animaHashMap[13] =
            anima_record as View
    }

    fun showAnima(show: Boolean, type: Int) {
        if (!animaHashMap.containsKey(type))
            return
        if (show)
            animaHashMap[type]?.visibility = View.VISIBLE
        else
            animaHashMap[type]?.visibility = View.GONE
    }

    private fun refreshPauseState() {
        // A paused stream shows the play icon, so the same button resumes playback.
        if (videoStatus.pasused) {
            video_pause_hor.setBackgroundResource(R.mipmap.video_play_hor)
        } else {
            video_pause_hor.setBackgroundResource(R.mipmap.video_pause_hor)
        }
    }

    private fun initListener() {
        video_speed.setOnClickListener {
            ptzLis?.selectPlayBackRate()
        }

        video_pause_hor.setOnClickListener {
            ptzLis?.pauseOrResume()
        }

        video_back_hor.setOnClickListener {
            // A startSource of 0 sends the back tap to the orientation switch; any other source
            // returns to the four-screen view.
            if (videoStatus.startSource == 0) {
                ptzLis?.listenerSwitchScreenOrenattion()
            } else {
                ptzLis?.listenerGoToFourScreen()
            }
        }

        switch_orientation_hor.setOnClickListener {
            // Forcing startSource to 0 also makes later back taps switch orientation instead of
            // going to four-screen.
            videoStatus.startSource = 0
            refreshTopSwitch()
            ptzLis?.listenerSwitchScreenOrenattion()
        }

        // ptz controller
        ptz_hor_left.setOnClickListener {
            // The arrow animation uses this view's direction code, while the listener gets its own
            // move code. Left animates 2 but sends 3, and down animates 3 but sends 2; up and
            // right match.
            showAnima(2)
            ptzLis?.listenerOnPtzMove(3)
        }
        ptz_hor_up.setOnClickListener {
            showAnima(1)
            ptzLis?.listenerOnPtzMove(1)
        }
        ptz_hor_right.setOnClickListener {
            showAnima(4)
            ptzLis?.listenerOnPtzMove(4)
        }
        ptz_hor_down.setOnClickListener {
            showAnima(3)
            ptzLis?.listenerOnPtzMove(2)
        }

        ptz_zoom_out.setOnClickListener {
            // Zoom sends move codes 9 and 10 and has no arrow animation.
            ptzLis?.listenerOnPtzMove(9)
        }
        ptz_zoom_in.setOnClickListener {
            ptzLis?.listenerOnPtzMove(10)
        }

        open_ptz.setOnClickListener {
            // Opening or closing the panel only changes local layout; the listener is not
            // notified.
            showPtz = true
            refreshTotalView()
        }

        ptz_close.setOnClickListener {
            showPtz = false
            refreshTotalView()
        }

        hor_camera.setOnClickListener {
            ptzLis?.listenerDoCapture()
        }
        hor_record.setOnClickListener {
            ptzLis?.listenerDoRecord()
        }
        hor_speaker.setOnClickListener {
            ptzLis?.listenerDoSpeak()
        }
        hor_listen.setOnClickListener {
            ptzLis?.listenerDoListen()
        }
        switch_hdsd.setOnClickListener {
            // Passes -1 instead of a stream type, leaving the choice of target stream to the
            // listener.
            ptzLis?.switchHdSD(-1)
        }

        video_fallback_hor.setOnClickListener {
            ptzLis?.listenerDoVideoFallback()
        }

        video_forward_hor.setOnClickListener {
            ptzLis?.listenerDoVideoForward()
        }

    }

    // 1: up, 2: left, 3: down, 4: right
    fun showAnima(direction: Int) {
        // Any other direction is a no-op.
        when (direction) {
            1 -> {
                makeAinma(ptz_arrow_up_iv, "translationY", dip2px(-15f))
            }
            3 -> {
                makeAinma(ptz_arrow_down_iv, "translationY", dip2px(15f))
            }
            2 -> {
                makeAinma(ptz_arrow_left_iv, "translationX", dip2px(-15f))
            }
            4 -> {
                makeAinma(ptz_arrow_right_iv, "translationX", dip2px(15f))
            }
        }
    }

    private fun makeAinma(view: View, ainmaTag: String, offset: Int) {
        // Keyframes go 0 to offset and back to 0, with offset the pixel value of 15 dp. A
        // repeatCount of 2 plays the 400 ms cycle three times, about 1200 ms of nudging.
        val animator = ObjectAnimator.ofFloat(view, ainmaTag, 0.0f, offset.toFloat(), 0.0f)
        animator.duration = 400L
        animator.repeatCount = 2
        animator.start()
    }

    private fun getVisibility(show: Boolean): Int {
        // A Boolean when is exhaustive, so no else branch is needed.
        return when (show) {
            true -> View.VISIBLE
            false -> View.GONE
        }
    }

    private fun refreshTotalView() {
        // The PTZ panel gets showPtz while the other groups get its negation, so they always
        // receive opposite flags; the time ruler additionally requires hasPlayBackAuthority.
        ptz_lay_hor.setGone(showPtz)
        action_lay_hor.setGone(!showPtz)
        video_control_lay.setGone(!showPtz)
        time_ruler_view_hor.setGone(!showPtz && hasPlayBackAuthority)
        video_pause_hor.setGone(!showPtz)

    }

    // Only stores the capacity; the button states recomputed afterwards come from videoStatus.
    fun setCapticy(cp: HMDefines.ChannelCapacity?) {
        channelCapacity = cp
        refreshBtnState()
    }

    private fun refreshBtnState() {
        hor_listen.isEnabled = videoStatus.supportListen()
        // When unsupported, listen is disabled; when supported, it is enabled and its background
        // reflects whether listening is active.
        if (!videoStatus.supportListen()) {
            hor_listen.setBackgroundResource(R.drawable.selector_video_listen_hor)
            hor_listen.isEnabled = false
        } else {
            hor_listen.isEnabled = true
            if (videoStatus.isListening) {
                hor_listen.setBackgroundResource(R.drawable.selector_video_listen_hor)
            } else {
                hor_listen.setBackgroundResource(R.mipmap.video_listen_disable_hor)
            }
        }
        hor_speaker.isEnabled = videoStatus.supportSpeak()
        open_ptz.isEnabled = videoStatus.supportPtz()
        hor_record.isEnabled = videoStatus.supportRecord()
        hor_camera.isEnabled = videoStatus.supportCapture()
    }

    companion object {
        /**
         * Values for the two playback modes, realtime and playback.
         */
        const val VIDEO_REALTIME = 0
        const val VIDEO_PLAY_BACK = 1
    }
}
