/*
 * A bar of video control icons (listen, talk, capture, record, full screen) that reports taps to
 * one listener as integer event codes. Construction first inflates the layout, collects five icons
 * in btnList and dims them, then starts three looping animations keyed by event code. After that
 * it sets icon visibility for the current mode and wires click handlers. setCapticy supplies the
 * channel capacity. A null capacity dims every icon and blocks every click except full screen.
 * Otherwise audioSupport and talkSupport equal to 1 enable listen and talk, and the other icons
 * are always enabled. switchMode shows or hides the icons, and showAnima and resetAnimaState
 * toggle the animation views.
 */
package com.norbetro.online.widget

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.norbetro.online.R
import com.norbetro.online.util.widgetInflate
import com.norbetro.online.videobase.info.HMDefines

/**
 * 视频控制件(监听、对讲、截图、录制)，视频播放模式(实时监控、回放)，标识位
 */
class VideoControlWidget @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    /**
     * Mode values for switchMode and event codes passed to onVideoControl; animation views are
     * keyed by LISTEN_CLICK, SPEAKER_CLICK and VIDEO_RECORD.
     */
    companion object {
        val MODE_REALTIME = 0
        val MODE_PLAYBACK = 1

        val LISTEN_CLICK = 10
        val SPEAKER_CLICK = 11
        val CAPTURE_CLICK = 12
        val VIDEO_RECORD = 13
        val PTS_CONTROLER = 14
        val FULL_SCREEN = 15
    }

    interface VideoControlListener {
        fun onVideoControl(eventType: Int)
    }

    /**
     * While null, every click is dropped.
     */
    var videoControlListener: VideoControlListener? = null

    /**
     * Any value other than the two mode constants leaves icon visibility unchanged.
     */
    private var currentMode = MODE_REALTIME

    /**
     * Holds all five icons so they can be dimmed together when there is no capacity.
     */
    private var btnList = ArrayList<View>()

    /**
     * Stays null until setCapticy is called, and while null it blocks listen, talk, capture and
     * record clicks.
     */
    private var channelCapacity: HMDefines.ChannelCapacity? = null
    private var animaHashMap = HashMap<Int, View>()

    private var animationTalk: AnimationDrawable? = null

    /**
     * initView must run first because refreshIconByMode and initListener look up views in the
     * inflated layout.
     */
    init {
        initView()
        refreshIconByMode()
        initListener()
    }

    private fun initView() {
        widgetInflate(R.layout.video_control_widget)
        btnList.add(findViewById(R.id.listen_btn) as ImageView)
        btnList.add(findViewById(R.id.speaker_icon) as ImageView)
        btnList.add(findViewById(R.id.capture_icon) as ImageView)
        btnList.add(findViewById(R.id.video_record_bt) as ImageView)
        btnList.add(findViewById(R.id.full_screen) as ImageView)

        // Starts with no capacity, so all five icons show at half alpha.
        resetBtnState()

        // 开启监听动画
        (findViewById(R.id.anima_listen) as ImageView).drawable.let {
            (it as AnimationDrawable).start()
        }
//        开启对讲动画
        (findViewById(R.id.anima_talk) as ImageView).drawable.let {
            (it as AnimationDrawable).start()
        }

//        开启录制动画
        (findViewById(R.id.anima_record) as ImageView).drawable.let {
            (it as AnimationDrawable).start()
        }

        // Only these three codes have animations; showAnima ignores any other code.
        animaHashMap.put(LISTEN_CLICK, findViewById(R.id.anima_listen) as View)
        animaHashMap.put(SPEAKER_CLICK, findViewById(R.id.anima_talk) as View)
        animaHashMap.put(VIDEO_RECORD, findViewById(R.id.anima_record) as View)
    }

    /**
     * For example, showAnima(true, SPEAKER_CLICK) shows anima_talk, while showAnima(true,
     * CAPTURE_CLICK) does nothing.
     */
    fun showAnima(show: Boolean, type: Int) {
        if (!animaHashMap.containsKey(type)) return
        if (show) {
            animaHashMap[type]?.visibility = View.VISIBLE
        } else {
            animaHashMap[type]?.visibility = View.GONE
        }
    }

    fun resetAnimaState() {
        animaHashMap.forEach {
            it.value.visibility = View.GONE
        }
    }

    /**
     * Listen and talk need a non-null capacity with the matching flag equal to 1. Capture and
     * record need only a non-null capacity, and full screen always fires.
     */
    private fun initListener() {
        findViewById<RelativeLayout>(R.id.listen_lay).setOnClickListener {
            if (channelCapacity != null) {
                if (channelCapacity?.audioSupport == 1) {
                    videoControlListener?.onVideoControl(LISTEN_CLICK)
                }
            }
        }

        findViewById<RelativeLayout>(R.id.speaker_lay).setOnClickListener {
            if (channelCapacity != null) {
                if (channelCapacity?.talkSupport == 1) {
                    videoControlListener?.onVideoControl(SPEAKER_CLICK)
                }
            }
        }

        findViewById<ImageView>(R.id.capture_icon).setOnClickListener {
            if (channelCapacity != null) {
                videoControlListener?.onVideoControl(CAPTURE_CLICK)
            }
        }

        findViewById<RelativeLayout>(R.id.record_lay).setOnClickListener {
            if (channelCapacity != null) {
                videoControlListener?.onVideoControl(VIDEO_RECORD)
            }
        }

        findViewById<ImageView>(R.id.full_screen).setOnClickListener {
            videoControlListener?.onVideoControl(FULL_SCREEN)
        }
    }

    /**
     * Stores the mode without checking it; refreshIconByMode acts only on the two known values.
     */
    fun switchMode(mode: Int) {
        currentMode = mode
        refreshIconByMode()
    }

    /**
     * Passing null dims all icons and blocks the capacity-gated clicks again.
     */
    fun setCapticy(cp: HMDefines.ChannelCapacity?) {
        channelCapacity = cp
        refreshBtnState()
    }

    /**
     * Example: audioSupport 0 and talkSupport 1 give listen alpha 0.5, speaker 1.0, and record,
     * capture and full screen 1.0.
     */
    private fun refreshBtnState() {
        if (channelCapacity == null) {
            btnList.forEach { disableBtn(it) }
            return
        }

        if (channelCapacity!!.audioSupport == 1) {
            enableBtn(findViewById(R.id.listen_btn) as ImageView)
        } else {
            disableBtn(findViewById(R.id.listen_btn) as ImageView)
        }

        if (channelCapacity!!.talkSupport == 1) {
            enableBtn(findViewById(R.id.speaker_icon) as ImageView)
        } else {
            disableBtn(findViewById(R.id.speaker_icon) as ImageView)
        }

        enableBtn(findViewById(R.id.video_record_bt) as ImageView)
        enableBtn(findViewById(R.id.capture_icon) as ImageView)
        enableBtn(findViewById(R.id.full_screen) as ImageView)
    }

    private fun resetBtnState() {
        channelCapacity = null
        btnList.forEach { disableBtn(it) }
    }

    /**
     * Changes only alpha; dimmed icons still receive clicks, and the checks in initListener decide
     * whether an event is sent.
     */
    private fun disableBtn(view: View) {
        view.alpha = 0.5f
    }

    private fun enableBtn(view: View) {
        view.alpha = 1.0f
    }

    /**
     * capture_icon is not touched here, so it stays visible in playback mode.
     */
    private fun refreshIconByMode() {
        if (currentMode == MODE_REALTIME) {
            findViewById<ImageView>(R.id.listen_btn).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.speaker_icon).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.video_record_bt).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.full_screen).visibility = View.VISIBLE

        } else if (currentMode == MODE_PLAYBACK) {
            findViewById<ImageView>(R.id.listen_btn).visibility = View.GONE
            findViewById<ImageView>(R.id.speaker_icon).visibility = View.GONE
            findViewById<ImageView>(R.id.video_record_bt).visibility = View.GONE
            findViewById<ImageView>(R.id.full_screen).visibility = View.GONE
        }
    }

}
