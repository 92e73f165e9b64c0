/*
 * Shows a live video stream for one device in a fragment, driving a PlayerSdkChannel through the
 * fragment lifecycle. onCreate builds the channel and recovers devInfo, onResume logs in and opens
 * the video into the layout's GLTextureView, and onPause closes it. Every SDK call runs in a
 * coroutine on mainScope that switches to spool, a single dedicated thread, so no two SDK calls
 * ever run at the same time. Login stores its handle in devInfo, where CloseVideo later reads it.
 */
package com.norbetro.online.player

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.videobase.PlayerSdkChannel
import com.norbetro.online.base.BaseFragment
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class PlayerVpFragment : BaseFragment(){
    private lateinit var channel: PlayerSdkChannel

    lateinit var devInfo:DevInfo
    internal val streamType = 1

    internal val lock = Any()
    /**
     * One named thread shared by every SDK call in this fragment; onDestroy closes it.
     */
    internal val spool = newSingleThreadContext("Player")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(
            R.layout.player_tst_fg,
            container,
            false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (!::channel.isInitialized) {
            // The isInitialized check means the channel is created once per instance, so a second
            // onCreate on the same object keeps the existing channel.
            channel = PlayerSdkChannel(
                requireContext()
            )
        }
        // A fragment the pager restores from saved state gets its device back from the arguments.
        if (!::devInfo.isInitialized) {
            devInfo = requireArguments().getSerializable("devInfo") as DevInfo
        }
        super.onCreate(savedInstanceState)
    }

    /**
     * Returns this for chaining. devInfo must be set before onResume, which reads it; it is kept
     * in the arguments as well.
     */
    fun setDevInfo_2(info: DevInfo): PlayerVpFragment{
        devInfo=info
        arguments = Bundle().apply { putSerializable("devInfo", info) }
        return this
    }

    override fun onResume() {
        super.onResume()
        // Login is launched before playback, and both run in turn on the spool thread.
        doLogin()
        playVideo()

    }

    override fun onPause() {
        // The video is closed before the logout step is queued.
        stopVideo()
        logLout()
        super.onPause()
    }

    override fun onDestroy() {
        // Work already queued on the spool still runs before its thread ends.
        spool.close()
        super.onDestroy()
    }

    private fun doLogin(){
        mainScope.launch {
            withContext(spool){
                val ans=channel.PlayerLogin(devInfo.relayAddr,devInfo.relayPort,devInfo.sn,devInfo.userName?:"")
                // stopVideo passes this handle to CloseVideo, so it has to be set before the video
                // is stopped.
                devInfo.loginHandle=ans
                Log.e(getTag(),"------- login ans = "+ans)
            }
        }
    }

    private fun playVideo(){
        mainScope.launch {
            withContext(spool){
                // The texture view comes from player_tst_fg, which onCreateView inflates, and
                // streamType is passed unchanged.
                val ans=channel.OpenVideo(devInfo.channelNum,streamType,view!!.findViewById<GLTextureView>(R.id.player_view))
                Log.e(getTag(),"------- playVideo ans = "+ ans)
            }
        }
    }

    private fun stopVideo(){
        mainScope.launch {
            withContext(spool){
                val ans=channel.CloseVideo(devInfo.loginHandle)
                Log.e(getTag(),"------- stopVideo ans = "+ ans)
            }
        }
    }

    private fun logLout(){
        mainScope.launch {
            withContext(spool){
                synchronized(lock){
                }

            }
        }
    }
}
