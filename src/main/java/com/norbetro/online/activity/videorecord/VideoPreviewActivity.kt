/*
 * Plays one video, with its parameters handed over as a sticky EventBus event instead of intent
 * extras. gotoVideoPreviewActivity posts the VideoPlayEvent as sticky and starts the activity.
 * Registering in setUpViewAndData then delivers the event to onPreviewVideo, which fills
 * videoPlayParam before any view or player setup reads it. The mode decides whether edit_lay is
 * gone and whether the screen may rotate. Confirm and cancel answer with a VideoRecordPreviewEvent
 * and close the screen, and player pause, resume and release follow the activity lifecycle.
 */
package com.norbetro.online.activity.videorecord

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.shuyu.gsyvideoplayer.utils.OrientationUtils
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.util.setGone

import kotlinx.android.synthetic.main.video_preview.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class VideoPreviewActivity : BaseFragmentActivity() {
    private var orientationUtils: OrientationUtils? = null
    private lateinit var videoPlayParam: VideoPlayEvent

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.video_preview)
        // default show type
        GSYVideoType.setShowType(0)
        // Must come before initView, initPlayer and setUp, because registering delivers the sticky
        // VideoPlayEvent to onPreviewVideo and videoPlayParam is lateinit.
        EventBus.getDefault().register(this)
        orientationUtils = OrientationUtils(this, player_v3)
        orientationUtils!!.isEnable = false
        initView()
        setListener()
        initPlayer()
        player_v3.setUp(videoPlayParam.videoUrl, false, "")
        player_v3.startPlayLogic()
        // Only plain playback lets the system choose the orientation.
        if (videoPlayParam.mode == PlayMode.ONLY_PLAY) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape sets FLAG_FULLSCREEN; any other orientation clears it.
        fullscreen(resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

    }

    private fun fullscreen(enable: Boolean) {
        val win = window
        val winParams = win.attributes
        val bits = WindowManager.LayoutParams.FLAG_FULLSCREEN
        if (enable) {
            winParams.flags = winParams.flags or bits
        } else {
            // Clears only the fullscreen bit and keeps every other window flag.
            winParams.flags = winParams.flags and bits.inv()
        }
        win.attributes = winParams
    }

    private fun initView() {
        edit_lay.setGone(videoPlayParam.mode == PlayMode.FROM_VIDEO_RECODER)
    }

    private fun setListener() {
        confirm.setOnClickListener {
            // Subscribers to VideoRecordPreviewEvent get true from confirm and false from cancel.
            EventBus.getDefault().post(VideoRecordV2.VideoRecordPreviewEvent("VIDEO", true))
            finish()
        }
        cancle.setOnClickListener {
            EventBus.getDefault().post(VideoRecordV2.VideoRecordPreviewEvent("VIDEO", false))
            player_v3.onVideoPause()
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun onPreviewVideo(event: VideoPlayEvent) {
        videoPlayParam = event
    }

    companion object {
        fun gotoVideoPreviewActivity(activity: Activity? = null, frag: Fragment? = null,
                                     event: VideoPlayEvent) {
            // Posted before the start, so the event is already waiting when the new activity
            // registers. If both activity and frag are given, two activities start; if neither is
            // given, only the event is posted.
            EventBus.getDefault().postSticky(event)
            if (activity != null) {
                activity.startActivity<VideoPreviewActivity>()
            }
            if (frag != null) {
                frag.startActivity(Intent(frag.context, VideoPreviewActivity::class.java))
            }
        }
    }

    private fun initPlayer() {
        // Auto-rotate is on only in ONLY_PLAY mode, looping follows the event, and touch gestures
        // on the player are off.
        GSYVideoOptionBuilder()
                .setCacheWithPlay(true)
                .setVideoTitle(" ")
                .setIsTouchWiget(false)
                .setRotateViewAuto(videoPlayParam.mode == PlayMode.ONLY_PLAY)
                .setLockLand(false)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setLooping(videoPlayParam.looping)
                .setSeekRatio(1f)
                .build(player_v3)
    }


    override fun onResume() {
        super.onResume()
        player_v3?.onVideoResume()
    }

    override fun onStop() {
        super.onStop()
        player_v3?.onVideoPause()

    }

    override fun onDestroy() {
        // The player is released and the subscriber removed before super, so nothing keeps playing
        // or receiving events after destruction.
        player_v3?.release()
        EventBus.getDefault().unregister(this)

        super.onDestroy()
    }

    enum class PlayMode {
        FROM_VIDEO_RECODER,//录像或开箱
        ONLY_PLAY,//只是播放视频文件
    }

    data class VideoPlayEvent(
            var videoUrl: String = "",
            var thumbnail: String = "",
            var looping: Boolean = false,
            var mode: PlayMode = PlayMode.ONLY_PLAY
    )
}
