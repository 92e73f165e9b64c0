/*
 * Vertical control bar for video playback: play/pause, listening, recording, capture, full screen,
 * playback speed and time skipping. Every click only forwards to the PtzInterFace set via
 * setPtzLis, and does nothing while that is null. onVideoStatusChange redraws the pause icon,
 * button states and the recording and listening animations from the VideoPlayStatus stored by
 * setVideoStatus. The class is open so that variants can hide parts of the inflated layout after
 * construction.
 */
package com.norbetro.online.widget.video

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import com.norbetro.online.R
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.PtzInterFace
import com.norbetro.online.util.widgetInflate

import kotlinx.android.synthetic.main.video_control_ver.view.*

open class VideoControlVer : LinearLayout,VideoPlayStatus.VideoStatusChangeListener{


    private var ptzLis :PtzInterFace? = null

    fun setPtzLis(lis : PtzInterFace){
        this.ptzLis = lis
    }


    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        refreshPauseState()
        refreshFunctionButtons()
        refreshAnima()
    }

    private var videoStatus = VideoPlayStatus()

    fun setVideoStatus(sta : VideoPlayStatus){
        this.videoStatus = sta
    }

    // The frame animations are started once in initView; only their visibility follows the
    // recording and listening flags.
    private fun refreshAnima() {
        anima_record.visibility = getMyVisibility(videoStatus.isRecording)
        anima_listen.visibility = getMyVisibility(videoStatus.isListening)
    }

    private fun refreshFunctionButtons() {
        stream_speed.isEnabled = videoStatus.supportFastPlay()
        // Shows the whole part of the rate followed by ".0X", so a rate of 2 reads "2.0X".
        stream_speed.text = "${videoStatus.playBackRate.toInt()}.0X"

        // Unsupported: disabled, with the selector background. Supported: enabled, using the
        // selector while listening and the video_listen_disable image otherwise.
        if(!videoStatus.supportListen()){
            listen_btn.setBackgroundResource(R.drawable.selector_video_listen_ver)
            listen_btn.isEnabled = false
        }else{
            listen_btn.isEnabled = true
            if(videoStatus.isListening){
                listen_btn.setBackgroundResource(R.drawable.selector_video_listen_ver)
            }else{
                listen_btn.setBackgroundResource(R.mipmap.video_listen_disable)
            }
        }

        video_record_bt.isEnabled = videoStatus.supportRecord()

        capture_icon.isEnabled = videoStatus.supportCapture()

        // When time skipping is unsupported, both buttons are hidden and their enabled state is
        // left as it was.
        if(videoStatus.supportFastMoveTime()){
            video_fallback_ver.visibility = View.VISIBLE
            video_forward_ver.visibility = View.VISIBLE
            video_fallback_ver.isEnabled = videoStatus.moveTimeEnabled()
            video_forward_ver.isEnabled =  videoStatus.moveTimeEnabled()
        }else{
            video_fallback_ver.visibility = View.GONE
            video_forward_ver.visibility = View.GONE
        }
    }



    private fun getMyVisibility(show : Boolean) : Int{
        return if(show){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    constructor(context: Context,attrs: AttributeSet?):this(context,attrs,0)

    constructor(context: Context):this(context,null)

    private fun refreshPauseState() {
        // Paused shows the play image; playing shows the pause image.
        if(videoStatus.pasused){
            video_play_icon_ver.setImageResource(R.mipmap.video_play_ver)
        }else{
            video_play_icon_ver.setImageResource(R.mipmap.video_pause_ver)
        }
    }

    private fun initListener() {
        listen_btn.setOnClickListener {
            ptzLis?.listenerDoListen()
        }
        video_play_lay_ver.setOnClickListener {
            ptzLis?.pauseOrResume()
        }
        capture_icon.setOnClickListener {
            ptzLis?.listenerDoCapture()
        }
        video_record_bt.setOnClickListener {
            ptzLis?.listenerDoRecord()
        }

        full_screen_lay.setOnClickListener {
            ptzLis?.listenerSwitchScreenOrenattion()
        }
        stream_speed.setOnClickListener {
            ptzLis?.selectPlayBackRate()
        }

        video_fallback_ver.setOnClickListener {
            ptzLis?.listenerDoVideoFallback()
        }
        video_forward_ver.setOnClickListener {
            ptzLis?.listenerDoVideoForward()
        }
    }

    // The listeners use views from video_control_ver, so they are attached after initView.
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int):super(context, attrs, defStyleAttr){
        initView()
        initListener()
    }
    // Each cast assumes the layout gives these images an AnimationDrawable; any other drawable
    // throws ClassCastException here.
    private fun initView() {
        widgetInflate(R.layout.video_control_ver)

        (anima_listen.drawable as AnimationDrawable).start()
        (anima_record.drawable as AnimationDrawable).start()
    }



}
