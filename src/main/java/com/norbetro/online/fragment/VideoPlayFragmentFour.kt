/*
 * Shows up to four live video tiles, one per ChannelInfo, and drives their playback through a
 * PlayerSdkMgr. Channels are supplied through setDeviceList before the view is created;
 * onViewCreated then builds one GLTextureView per channel, binds the four status, name and zoom
 * views, and attaches each video view to its tile layout. onResume starts playback and onPause
 * stops it, with every SDK call for channel i run on threadPoolList[i] so that one channel's
 * login, open, close and logout stay in order. SDK callbacks are posted to the UI thread, where
 * they find the channel by login or video handle and update its VideoStatusView. onDestroy logs
 * every channel out and closes the four threads.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.lifecycle.MutableLiveData

import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.videobase.player.HandlerObject
import com.norbetro.online.videobase.player.VideoRenderView
import com.norbetro.online.videobase.player.VideoStatusView

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.newSingleThreadContext
import kotlinx.coroutines.withContext

class VideoPlayFragmentFour : BaseFragment(), VideoRenderView.EventListener,
    PlayerSdkMgr.PlayerErrCallback,
    PlayerCallback.PlayerStatusCallback,
    PlayerCallback.PlayerErrorCallback,
    PlayerSdkMgr.ExpireErrorCallback {

    val TAG = "VideoPlayFragmentFour"

    /**
     * Four tile slots, filled by findViews; slot i shows the name of channelList[i].
     */
    var mNameViews: Array<TextView?> = arrayOfNulls(4)
    private var mVideoLayouts: Array<RelativeLayout?> = arrayOfNulls(4)
    /**
     * One render view per channel, rebuilt by initView, so index i always matches channelList[i].
     */
    var mVideoViews: ArrayList<GLTextureView> = ArrayList()
    var mVideoStatusViews: Array<VideoStatusView?> = arrayOfNulls(4)
    private var zoomViews: Array<ImageView?> = arrayOfNulls(4)
    /**
     * Order matters: a channel's position selects its tile slot, its render view and its worker
     * thread.
     */
    var channelList: ArrayList<ChannelInfo> = ArrayList()
    private val mIs4Video: Boolean = true

    /**
     * Set to true by watchLimit; the observer in observeData then stops every tile.
     */
    private val watchLimitLiveData = MutableLiveData(false)
    private var mHandlerObjects: ArrayList<HandlerObject> = ArrayList()

    /**
     * Toggled by single taps; refreshBottomLay combines it with whether a slot has a channel.
     */
    private var showBottomLay = true

    var playerMg: PlayerSdkMgr = PlayerSdkMgr()

    /**
     * Passed to the full-screen player and used by retryPlay to find the cached store whose
     * devices get the refreshed URL.
     */
    var currentStoreId: String? = ""

    /**
     * One single-thread context per tile, so blocking SDK calls for different channels run in
     * parallel while calls for one channel run strictly in order.
     */
    val threadPoolList = arrayListOf(
        newSingleThreadContext("T1"),
        newSingleThreadContext("T2"),
        newSingleThreadContext("T3"),
        newSingleThreadContext("T4")
    )

    private var activeContext: Context? = null
    private var pageindex = 0
    private var videoClickListener: OnVideClickListener? = null
    /**
     * Read from the host intent, defaulting to true; decides whether jumpToFullScreen starts the
     * full-screen player or returns its intent as a result.
     */
    private var videoFragmentFinished: Boolean? = true


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_play_four, container, false)
    }

    override fun onResume() {
        // The error callback is bound before playback starts, so errors raised during login reach
        // this fragment.
        playerMg.bindErrCallback(this)
        startVideo()
        super.onResume()
    }

    override fun onPause() {
        // Unbinding comes before the close calls, so errors raised while closing are no longer
        // reported here.
        playerMg.unbindErrCallback()
        stopVideo()
        super.onPause()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order is needed: initView reads channelList and the inflated view, and refreshBottomLay
        // uses the zoom and name views that initView looks up.
        initData()
        initView()
        refreshBottomLay()
        initListener()
        observeData()
    }

    private fun initListener() {
        // Each zoom button opens the channel of its own tile, positions 0 to 3.
        requireView().findViewById<ImageView>(R.id.full_screen_new_1).setOnClickListener {
            jumpToFullScreen(0)
        }

        requireView().findViewById<ImageView>(R.id.full_screen_new_2).setOnClickListener {
            jumpToFullScreen(1)
        }

        requireView().findViewById<ImageView>(R.id.full_screen_new_3).setOnClickListener {
            jumpToFullScreen(2)
        }

        requireView().findViewById<ImageView>(R.id.full_screen_new_4).setOnClickListener {
            jumpToFullScreen(3)
        }
    }

    private fun jumpToFullScreen(position: Int) {
        // Taps on empty slots do nothing.
        if (position >= channelList.size) return

        val intent = Intent(activity, VideoPlayActivityV4::class.java).apply {
            putExtra("load_type", 8)
            putExtra("KEY_STORE_ID", currentStoreId)
            putExtra("KEY_START_SOURCE", 1)
            putExtra("KEY_DEVICE_ID", channelList[position].guid)
            putExtra("KEY_CHANNEL_ID", channelList[position].channelNum)
            putExtra("KEY_SCREEN_ORENTATION", ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }

        // When true the full-screen player is started directly; otherwise the intent goes back to
        // the caller as an OK result. The host activity is finished in both cases.
        when (videoFragmentFinished == true) {
            true -> activity?.startActivity(intent)
            false -> activity?.setResult(Activity.RESULT_OK, intent)
        }

        activity?.finish()
    }


    /**
     * Appends to channelList and keeps earlier entries; it must run before onViewCreated, since
     * initView creates render views only for channels already in the list.
     */
    fun setDeviceList(devList: List<DeviceInfo>) {

        for (dInfo in devList) {
            val ch = ChannelInfo(
                dInfo.mTransferServiceInfo.RelayServerIP, dInfo
                    .mTransferServiceInfo.RelayServerPort, dInfo.SN, dInfo.channelid, dInfo.playUrl
            )
            ch.chName = dInfo.Name
            ch.guid = dInfo.GuId
            ch.onLineState = dInfo.Online
            channelList.add(ch)
        }

        printStr("devsize = " + channelList.size)
    }


    private fun observeData() {
        // Only a true value acts. stopVideo only queues the closes, so the statuses below change
        // before those closes finish.
        watchLimitLiveData.observe(viewLifecycleOwner) {
            if (!it) return@observe
            stopVideo()

            for (index in 0 until channelList.size) {
                // Tiles at the connecting (-103) or playing (200) status are moved to the error
                // status with code -702; offline and empty tiles keep their status.
                if (mVideoStatusViews[index]?.currentStatus == -103 ||
                    mVideoStatusViews[index]?.currentStatus == 200
                ) {
                    Log.e("jq", "jq---stop video fail")
                    mVideoStatusViews[index]?.changeStatus(-101, -702)
                }
            }
        }
    }

    fun watchLimit() {
        // postValue lets this be called off the main thread; the observer still runs on the main
        // thread.
        watchLimitLiveData.postValue(true)
    }

    /**
     * Returns this so the call can be chained when the fragment is built.
     */
    fun setContext(ct: Context): VideoPlayFragmentFour {
        activeContext = ct
        return this
    }

    fun setOnVideoClickListener(listener: OnVideClickListener) {
        videoClickListener = listener
    }

    private fun initData() {
        videoFragmentFinished = activity?.intent?.getBooleanExtra(
            "VIDEO_FRAGMENT_FINISHED",
            true
        )
    }

    fun initView() {

        // The number of render views equals the number of channels, so setDeviceList must already
        // have run.
        val devNum = channelList.size

        mVideoViews.clear()
        for (i in 0 until devNum) {
            val addV = GLTextureView(context)
            mVideoViews.add(addV)
        }

        findViews()

        if (!mIs4Video) {
            updateShowStatus()
        }
    }


    override fun onDestroyView() {
        for (view in mVideoViews) {
        }
        super.onDestroyView()
    }


    override fun onDestroy() {
        onExit()
        super.onDestroy()
    }


    fun printStr(str: String) {
        Log.d(javaClass.simpleName, "------$str------")
    }


    private fun onExit() {
        val devNum = channelList.size
        for (i in 0 until devNum) {
            // GlobalScope keeps the logout jobs apart from the fragment's own scope, which is
            // ending here.
            GlobalScope.launch(threadPoolList[i]) {
                playerMg.playerLogout(channelList[i])
            }
        }
        // Work already queued on the tile threads still runs before they stop.
        for (tileThread in threadPoolList) {
            tileThread.close()
        }
    }


    /**
     * Offline channels get the offline status and a one-pixel render view straight away; each
     * online channel starts its own coroutine, so a slow login on one tile does not hold up the
     * others.
     */
    fun startVideo() {
        var devNum: Int
        var index = 0

        devNum = channelList.size
        for (i in 0 until devNum) {
            if (!channelList[i].onLineState) {
                mVideoStatusViews[i]?.changeStatus(-102)
                mVideoViews[i].layoutParams = RelativeLayout.LayoutParams(1, 1)
                mNameViews[i]?.text = channelList[i].chName
            } else {
                mainScope.launch {
                    index++
                    startPlay(channelList[i])
                }
            }
        }
    }


    fun stopVideo() {
        var devNum: Int

        devNum = channelList.size
        for (i in 0 until devNum) {
            mainScope.launch {
                // closeVideo runs on the channel's own thread, so it queues behind any login or
                // open still running for that channel.
                withContext(threadPoolList[i]) {
                    playerMg.closeVideo(channelList[i])
                }
            }
        }
    }


    private fun updateShowStatus() {
        var i: Int
        var devNum: Int
        i = 0
        devNum = channelList.size
        while (i < devNum) {
            // The name gets the unable-to-connect marker whenever the channel's loginHandle is
            // negative.
            mNameViews[i]?.text =
                channelList[i].chName + (if (channelList[i].loginHandle >= 0) "" else "(无法连接)")
            i++
        }
    }

    private fun refreshBottomLay() {
        // Example: with two channels and the toggle on, slots 0 and 1 are visible and slots 2 and
        // 3 are gone; with the toggle off all four are gone.
        for (i in 0..3) {
            val visible = showBottomLay && i < channelList.size
            zoomViews[i]?.visibility = if (visible) View.VISIBLE else View.GONE
            mNameViews[i]?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }


    /**
     * Needs the inflated view, since every lookup goes through requireView.
     */
    private fun findViews() {
        mVideoStatusViews[0] = requireView().findViewById(R.id.video_status_1)
        mVideoStatusViews[1] = requireView().findViewById(R.id.video_status_2)
        mVideoStatusViews[2] = requireView().findViewById(R.id.video_status_3)
        mVideoStatusViews[3] = requireView().findViewById(R.id.video_status_4)

        zoomViews[0] = requireView().findViewById(R.id.full_screen_new_1)
        zoomViews[1] = requireView().findViewById(R.id.full_screen_new_2)
        zoomViews[2] = requireView().findViewById(R.id.full_screen_new_3)
        zoomViews[3] = requireView().findViewById(R.id.full_screen_new_4)

        mNameViews[0] = requireView().findViewById(R.id.tv_dev1)
        mNameViews[1] = requireView().findViewById(R.id.tv_dev2)
        mNameViews[2] = requireView().findViewById(R.id.tv_dev3)
        mNameViews[3] = requireView().findViewById(R.id.tv_dev4)


        // Sets the first status of each slot: offline for an offline channel, the connecting
        // marker in the name for an online one, and -100 for a slot with no channel.
        for (i in 0..3) {
            if (i < channelList.size) {
                if (!channelList[i].onLineState) {
                    mVideoStatusViews[i]?.changeStatus(-102)
                    mNameViews[i]?.text = channelList[i].chName
                } else {
                    mNameViews[i]!!.text = channelList[i].chName + "(正在连接)"
                }
            } else {
                mVideoStatusViews[i]?.changeStatus(-100)
            }
        }

        mVideoLayouts[0] = requireView().findViewById(R.id.video_dev1)
        mVideoLayouts[1] = requireView().findViewById(R.id.video_dev2)
        mVideoLayouts[2] = requireView().findViewById(R.id.video_dev3)
        mVideoLayouts[3] = requireView().findViewById(R.id.video_dev4)


        if (!mIs4Video) {
            (mVideoLayouts[1]!!.parent as View).visibility = View.GONE

            ((mVideoLayouts[2]!!.parent as View).parent as View).visibility = View.GONE
            mVideoViews[0].tag = 0
        } else {
            for (i in 0..3) {
                if (i >= channelList.size) {
                    mNameViews[i]?.visibility = View.GONE
                } else {
                    // The tag records the tile index on each render view.
                    mVideoViews[i].tag = i
                }
            }
        }

        var i = 0
        val devNum = channelList.size
        // Render view i is added to tile layout i, which is why mVideoViews must be built before
        // this runs.
        while (i < devNum) {
            if (mVideoLayouts[i] != null) {
                mVideoLayouts[i]?.addView(mVideoViews[i])
            }
            i++
        }
    }


    /**
     * Consumes the tap and shows or hides the zoom and name views of every tile at once.
     */
    override fun onSingleTapUp(view: VideoRenderView, event: MotionEvent): Boolean {
        showBottomLay = !showBottomLay
        refreshBottomLay()
        return true
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1111 triggers onVisible.
        if (requestCode == 1111) {
            onVisible()
        }
    }

    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError " + channelInfo.sn)
        // The retry is skipped when the fragment has no activity or the activity is finishing;
        // otherwise it moves to the UI thread and runs retryPlay in mainScope.
        if (activity != null && !requireActivity().isFinishing) {
            activity?.runOnUiThread {
                mainScope.launch {
                    retryPlay(channelInfo)
                }
            }
        }
    }


    /**
     * Fetches the device again by SN on the IO dispatcher; when it returns a play URL, that URL
     * goes into the channel and into every cached device of the current store with the same SN,
     * then playback restarts. A null device or null URL ends the retry with no change.
     */
    internal suspend fun retryPlay(channelInfo: ChannelInfo) {
        val dmn = withContext(Dispatchers.IO) {
            DataManager.getInstance().updateDeviceBySN(channelInfo.sn)
        }
        if (dmn != null) {
            if (dmn.playUrl != null) {
                channelInfo.playUrl = dmn.playUrl ?: ""
                val store =
                    DataManager.getInstance().findStoreById(currentStoreId ?: "")
                val devList: List<DeviceModelNew> =
                    store?.allDevAfterRepeat
                        ?: emptyList<DeviceModelNew>()
                for (device in devList) {
                    if (device.sn == dmn.sn) {
                        device.playUrl = dmn.playUrl ?: ""
                    }
                }
                startPlay(channelInfo)
            }
        }
    }

    private suspend fun startPlay(channelInfo: ChannelInfo) {
        var i = 0
        // indexOf uses ChannelInfo equality; the same index picks the status view, the render view
        // and the worker thread.
        val indexOf = channelList.indexOf(channelInfo)

        // The connecting status is set before the blocking calls start, so the tile shows progress
        // while the worker thread waits.
        mVideoStatusViews[indexOf]?.changeStatus(-103)
        //异步 播放
        i = withContext(threadPoolList[indexOf]) {
            // openVideo runs only when login returns zero or more; otherwise the login code
            // becomes the result.
            var result: Int = playerMg.playerLoginV2(channelList[indexOf], this@VideoPlayFragmentFour)
            if (result >= 0) {
                result = playerMg.openVideo(
                    channelList[indexOf], 2, mVideoViews[indexOf],
                    this@VideoPlayFragmentFour, this@VideoPlayFragmentFour
                )
            }
            result
        }
        // Zero or more expands the render view to fill its tile; codes -24, -25 and -26 leave the
        // connecting status as it is; any other negative code shows the error with that code and
        // collapses the view to one pixel.
        if (i >= 0) {
            mVideoViews[indexOf].layoutParams = RelativeLayout.LayoutParams(-1, -1)
            mVideoStatusViews[indexOf]?.changeStatus(200)
        } else if (i == -24 || i == -25 || i == -26) {
        } else {
            mVideoStatusViews[indexOf]?.changeStatus(-101, i)
            mVideoViews[indexOf].layoutParams = RelativeLayout.LayoutParams(1, 1)
        }
        mNameViews[indexOf]?.text =
            channelList[indexOf].chName + (if (channelList[indexOf].loginHandle >= 0) "" else "(无法连接)")


    }

    override fun onErrInfoCB(login_handle: Int, err_code: Int) {
        // Ignores the same three codes that startPlay leaves alone, and runs only while an
        // activity is attached.
        if (err_code != -24 && err_code != -25 && err_code != -26 && activity != null) {
            activity?.runOnUiThread {
                // Channels are matched by loginHandle; only the first match is updated.
                for (i in channelList.indices) {
                    if (channelList[i].loginHandle == login_handle) {
                        mVideoStatusViews[i]?.changeStatus(-101, err_code)
                        break
                    }
                }
            }
        }
    }

    override fun onPlayerErrorCB(login_handle: Int, err_code: Int) {
        // Code 0 is not treated as an error.
        if (err_code == 0) {
            return
        }
        if (activity != null) {
            activity?.runOnUiThread {
                for (i in channelList.indices) {
                    // Unlike onErrInfoCB, the handle here is compared with each channel's
                    // videoHandle, not its loginHandle.
                    if (channelList[i].videoHandle == login_handle) {
                        mVideoStatusViews[i]?.changeStatus(-101, err_code)
                        break
                    }
                }
            }
        }
    }

    override fun onPlayerStatusCB(handle: Int, st: Int) {
        activity?.runOnUiThread {
            for (i in channelList.indices) {
                // Offline channels and other handles are skipped, and only the first matching
                // channel is updated.
                if (!channelList[i].onLineState || handle != channelList[i].videoHandle) {
                    continue
                }
                // Example: st 2 moves a tile at -103 to 200 but leaves a tile at -101 alone; st 1
                // or 3 puts any tile not at -103 back to -103.
                if (st != 1 && st != 3) {
                    if (mVideoStatusViews[i]?.currentStatus == -103) {
                        mVideoStatusViews[i]?.changeStatus(200)
                    }
                } else if (mVideoStatusViews[i]?.currentStatus != -103) {
                    mVideoStatusViews[i]?.changeStatus(-103) //预处理状态
                }
                break
            }
        }
    }


    override fun onFling(
        view: VideoRenderView,
        e1: MotionEvent,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Returning false leaves flings unhandled.
        return false
    }

    override fun onPtz(i: Int) {
    }


    interface OnVideClickListener {
        fun OnVideClick(motionEvent: MotionEvent)
    }


    companion object {
        val ARG_SHOP_ID = "ARG_SHOP_ID"
        val ARG_CURRENT_PAGE_INDEX = "ARG_CURRENT_PAGE_INDEX"
        val ARG_IS_4VIDEO = "ARG_IS_4VIDEO"

    }

}
