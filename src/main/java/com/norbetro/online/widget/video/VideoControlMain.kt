/*
 * Row of video controls for speaking, PTZ, HD/SD switching, task creation and arming defence, kept
 * in step with a shared VideoPlayStatus. Clicks go to the PtzInterFace given to setPtzLis, except
 * the PTZ button, which writes to the status object itself. onVideoStatusChange redraws the
 * buttons, speaking animation, stream label and defence switch from the status stored by
 * setVideoStatus, so that setter should be called before updates arrive.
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

import kotlinx.android.synthetic.main.video_control_main.view.*

import org.jetbrains.anko.enabled

class VideoControlMain : LinearLayout,VideoPlayStatus.VideoStatusChangeListener{


    /**
     * Null until setPtzLis is called; until then every forwarding click does nothing.
     */
    private var ptzLis :PtzInterFace? = null

    fun setPtzLis(lis : PtzInterFace){
        this.ptzLis = lis
    }

    private var videoStatus = VideoPlayStatus()

    fun setVideoStatus(sta : VideoPlayStatus){
        this.videoStatus = sta
    }

    /**
     * Rebuilds the controls from the stored videoStatus, so repeated calls for an unchanged status
     * give the same result.
     */
    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        speaker_ver.isEnabled = videoStatus.supportSpeak()
        open_ptz_ver.isEnabled = videoStatus.supportPtz()
        switch_stream_ver.isEnabled = videoStatus.supportSwitchRealtimeStream()

        //更新speak的动画
        refreshAnima()

        //更新高标清图标
        when(videoStatus.realTimeVideoStreamType){
            // Stream types other than 1 and 2 leave the previous label in place.
            1 -> this.stream_type_txt.text = context.getText(R.string.video_hd)
            2 -> this.stream_type_txt.text = context.getText(R.string.video_sd)
        }


        //更新布防状态
        enable_defence.enabled = false
        defence_tv.text = context.getString(R.string.str_un_armed)
        // Defaults to a disabled, unarmed switch; a null state keeps that, false enables it
        // unchecked and labelled unarmed, and true enables it checked and labelled armed.
        val enable = videoStatus.getMyDefenceState()

        if (enable !=null){
            enable_defence.enabled = true
            enable_defence.isChecked = enable
            if (enable){
                defence_tv.text = context.getString(R.string.str_armed)
            }
        }
    }

    private fun refreshAnima() {
        anima_speak.visibility = getMyVisibility(videoStatus.isSpeaking)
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

    private fun initListener() {
        open_ptz_ver.setOnClickListener {
            videoStatus.showVerPtzWidget = true
            videoStatus.onVideoStatusChange()
        }
        speaker_ver.setOnClickListener {
            ptzLis?.listenerDoSpeak()
        }

        switch_stream_ver.setOnClickListener {
            ptzLis?.switchHdSD(-1)
        }

        create_task_ver.setOnClickListener {
            ptzLis?.createTask()
        }
        // Ignored while the defence state is null, matching the disabled switch.
        defence_lay.setOnClickListener {
            if(videoStatus.getMyDefenceState() != null){
               ptzLis?.defenceOrNot()
            }
        }
    }

    /**
     * The listeners use views from video_control_main, so they are attached after initView.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int):super(context, attrs, defStyleAttr){
        initView()
        initListener()
    }
    private fun initView() {
        widgetInflate(R.layout.video_control_main)
        //启动帧动画
        (anima_speak.drawable as AnimationDrawable).start()
    }



}
