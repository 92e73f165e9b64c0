/*
 * Shows one device's video stream full screen and keeps the screen on. The device record arrives
 * as a serializable intent extra and is turned into channel info, which is registered globally.
 * Every player SDK call runs on one dedicated thread, so these calls never overlap. When the SDK
 * reports an expired session, playback is closed, the device is fetched again by serial number and
 * playback is reopened with the new play URL.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.norbetro.online.R
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.videobase.GLTextureViewLocal
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FullVideoActivity : BaseFragmentActivity(), PlayerSdkMgr.ExpireErrorCallback {

    /**
     * With a SupervisorJob, a failure in one launched coroutine does not cancel its siblings in
     * mainScope.
     */
    private val job = SupervisorJob()
    private val mainScope = CoroutineScope(job + Dispatchers.Main)
    /**
     * A single-thread dispatcher runs login, open, close and logout one at a time, in the order
     * they reach it.
     */
    val playerThread = Executors.newSingleThreadExecutor().asCoroutineDispatcher()
    val playerSdk = PlayerSdkMgr()
    /**
     * Stays null if the extra is missing or conversion throws; startVideo and stopVideo then do
     * nothing.
     */
    var deviceInfo: ChannelInfo? = null

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        //设置屏幕常亮
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )

        setContentView(R.layout.activity_full_video)
        var params = window.attributes
        params.flags = params.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = params;
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        try {
            // A missing extra makes this cast throw; the catch below swallows it and leaves
            // deviceInfo null.
            val deviceModelNew = intent.getSerializableExtra("DEVICE_MODE_NEW") as DeviceModelNew
            val channelInfo = DeviceHelper.buildChannelInfo(deviceModelNew)
            PlayerSdkMgr.registerChannel(channelInfo)
            deviceInfo = channelInfo
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val video = findViewById<GLTextureViewLocal>(R.id.video)
        // Queued on the view, so playback starts only after the view is attached to the window.
        video.post {
            startVideo()
        }

        findViewById<ImageView>(R.id.cancle).setOnClickListener { onBackPressed() }
    }

    fun startVideo() {
        mainScope.launch {
            withContext(playerThread) {
                deviceInfo?.let {
                    val video = findViewById<GLTextureViewLocal>(R.id.video)
                    // Login must come before openVideo, and the activity is passed as the expiry
                    // callback.
                    playerSdk.playerLoginV2(it, this@FullVideoActivity)
                    playerSdk.openVideo(it, 1, video);
                }
            }
        }
    }

    private fun stopVideo() {
        mainScope.launch {
            withContext(playerThread) {
                deviceInfo?.let {
                    playerSdk.closeVideo(it)
                    playerSdk.playerLogout(it)
                }
            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError ${channelInfo.sn}")
        // Checked again inside the runnable because the activity may start finishing before the UI
        // thread runs it.
        if (isFinishing) return
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            stopVideo()
            this.retryPlay()
        }

    }

    private fun retryPlay() {

        lifecycleScope.launch {
            // The lookup by serial number runs off the main thread and yields null when there is
            // no channel.
            val deviceModel = withContext(Dispatchers.IO) {
                deviceInfo?.let {
                    DataManager.getInstance().updateDeviceBySN(
                        it.sn
                    )
                }
            }
            // Playback restarts only if the refreshed record has a play URL; otherwise it stays
            // stopped.
            deviceModel?.playUrl?.let {
                deviceInfo?.playUrl = deviceModel.playUrl ?: ""

                startVideo()
            }
        }
    }

    override fun onDestroy() {
        // GlobalScope lets cleanup finish after lifecycleScope is cancelled by destruction.
        GlobalScope.launch {
            deviceInfo?.let {
                PlayerSdkMgr.unregisterChannel(it)
            }
            withContext(playerThread) {
                deviceInfo?.let {
                    playerSdk.closeVideo(it)
                    playerSdk.playerLogout(it)
                }
            }
            // The executor is shut only after the final close and logout have run on it.
            playerThread.close()
        }

        super.onDestroy()
    }
}
