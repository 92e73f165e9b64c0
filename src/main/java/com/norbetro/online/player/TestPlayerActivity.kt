/*
 * Drives a player SDK channel from test buttons: it logs in to a relay, opens and closes video
 * into a GL texture view, and opens and closes audio. Device info is built once during setup, and
 * every SDK call then reads it. Each call runs on the IO dispatcher inside mainScope, so the
 * buttons return at once. Login stores loginHandle, which stop and onDestroy later pass to
 * CloseVideo.
 */
package com.norbetro.online.player

import android.os.Bundle
import android.util.Log
import android.widget.Button
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.videobase.PlayerSdkChannel
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.DeviceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class TestPlayerActivity: BaseFragmentActivity() {

    private lateinit var channel: PlayerSdkChannel
    val mainJob = SupervisorJob()
    val mainScope = CoroutineScope(mainJob+ Dispatchers.Main)
    /**
     * Starts as a default DevInfo and is replaced only when the store lookup yields a device.
     */
    private var devInfo=DevInfo()
    val tag=getPageName()
    /**
     * Passed as the stream type to OpenVideo, fixed at 1.
     */
    private val streamType=1

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.test_player_)
        // The channel must exist before setListener, since every handler calls into it.
        channel=PlayerSdkChannel(this)
        initData()
        setListener()
    }

    private fun initData() {
        // If the store is null or has no devices, the default DevInfo is kept; otherwise only the
        // first device is used.
        val store = DataManager.getInstance().findStoreById("bd8f79f0-a0ba-11eb-9de1-c1999079214b")
        store?.let {
            val deviceList = it.deviceList
            if (!deviceList.isNullOrEmpty()) {
                val device = deviceList[0]
                devInfo = DeviceHelper.buildDevBeanNew(device)
            }
        }
        // These assignments run after the lookup, so they override whatever buildDevBeanNew set
        // for these four fields.
        devInfo.relayAddr="ncs.relay.example"
        devInfo.sn="4AA8D19C18608"
        devInfo.relayPort=15052
        devInfo.channelNum=0
    }

    private fun setListener(){
        findViewById<Button>(R.id.login_btn).setOnClickListener {
            playLogin()
        }
        findViewById<Button>(R.id.play_btn).setOnClickListener {
            play()
        }
        findViewById<Button>(R.id.stop_btn).setOnClickListener {
            stop()
        }
        findViewById<Button>(R.id.open_audio).setOnClickListener {
            mainScope.launch {
                withContext(Dispatchers.IO){
                    channel.OpenAudio(devInfo.videoHandle,devInfo.channelNum)
                }
            }
        }
        findViewById<Button>(R.id.stop_audio).setOnClickListener {
            mainScope.launch {
                withContext(Dispatchers.IO){
                    channel.CloseAudio(devInfo.videoHandle)
                }
            }
        }
    }

    private fun playLogin(){
        mainScope.launch {
            withContext(Dispatchers.IO){
                val ans=
                channel.PlayerLogin(devInfo.relayAddr,devInfo.relayPort,devInfo.sn, devInfo.userName?:"")
                // Stop and onDestroy read this handle, so login must complete before they have a
                // handle to close.
                devInfo.loginHandle = ans
                Log.e(tag,"------- login ans = $ans")
            }
        }
    }

    override fun onDestroy() {
        // The close call is launched, not awaited, before super.onDestroy runs.
        mainScope.launch {
            withContext(Dispatchers.IO){
                channel.CloseVideo(devInfo.loginHandle)
            }
        }
        super.onDestroy()
    }

    private fun play(){
        mainScope.launch (){
            withContext(Dispatchers.IO){
                // The view is looked up inside the IO block and handed to the SDK as the render
                // target.
                val res: GLTextureView =findViewById(R.id.player_view)
                channel.OpenVideo(devInfo.channelNum,streamType,res)
            }
        }
    }

    private fun stop(){
        mainScope.launch {
            withContext(Dispatchers.IO){
                channel.CloseVideo(devInfo.loginHandle)
            }
        }
    }
}
