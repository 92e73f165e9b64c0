/*
 * Shows the video channels of one store in a list and plays live video only in the rows now on
 * screen, driving a player SDK through one worker handler per channel. initData builds the channel
 * entries from the store's devices and creates a worker for each, so the device list, the channel
 * list and the worker list share indices with list positions. startVideos closes the off-screen
 * channels and logs in and opens the visible ones. It runs after the first layout, on resume, when
 * scrolling stops, and after the user accepts playback without Wi-Fi. SDK callbacks post their
 * view updates with runOnUiThread and find a row by counting visible positions. onPause stops the
 * visible videos, and onDestroy logs out every channel and then tells the workers to exit.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AbsListView
import android.widget.RelativeLayout
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.adapter.MultiDevicePlayAdapter
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.player.HandlerObject
import com.norbetro.online.videobase.player.VideoStatusView
import kotlinx.android.synthetic.main.multi_play_activity.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * 同时播放多个摄像机  巡店使用
 */
class MultiDevicePlayActivity :BaseActivity(),AbsListView.OnScrollListener,
    MultiDevicePlayAdapter.ItemListener, PlayerSdkMgr.PlayerErrCallback, PlayerCallback.PlayerStatusCallback,PlayerCallback.PlayerErrorCallback,PlayerSdkMgr.ExpireErrorCallback {
    /**
     * Found by CURRENT_SHOP_ID; when no store matches it stays null, the title is blank and the
     * list has no channels.
     */
    var currentShopModel: StoreModel? = null
    internal val TAG: String = "MultiDevicePlayActivity"
    /**
     * Holds one entry per element of cloneDeviceList, in the same order, so index i here, in
     * cloneDeviceList, in workHandlerList and in the list view all mean the same camera.
     */
    var channelInfoList = arrayListOf<ChannelInfo>()
    var cloneDeviceList = arrayListOf<DeviceModelNew>()
    private lateinit var adapter:MultiDevicePlayAdapter
    /**
     * Read from MULTIDEVICE_TYPE, defaulting to patrol; it only decides where item action 1 leads.
     */
    private var activType= TYPE_PATROL

    companion object{
        val TYPE_PATROL = 0//巡店模式
        val TYPE_DIRECT_WATCH=1//直接查看摄像机
    }
    /**
     * SDK calls for channel i are always posted to workHandlerList[i].mWorkHandler, so calls for
     * one channel queue in the order they were posted.
     */
    var workHandlerList = arrayListOf<HandlerObject>()
    var playerSdk: PlayerSdkMgr = PlayerSdkMgr()
    /**
     * While false, no playback is started; the no-network overlay is shown instead.
     */
    private var netAvailable=true
    private val mainJob = SupervisorJob()
    private val mainScope = CoroutineScope(mainJob + Dispatchers.Main)
    /**
     * initData must run before initView, because the adapter is handed channelInfoList and the
     * title reads currentShopModel.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.multi_play_activity)
        setAlwaysScreenOn()
        initData()
        initView()
    }


    private fun initData() {
        // Example: if the network is not fit for video and NONE_WIFI_PLAY_VIDEO is false, the
        // result is false; if either check passes, it is true.
        netAvailable=if(!NetWorkHelper.isNetAvailableForVideo(this)&&!NetWorkHelper.NONE_WIFI_PLAY_VIDEO){
            false
        }else{
            true
        }
        activType=intent.getIntExtra("MULTIDEVICE_TYPE", TYPE_PATROL)
        val entershopId =intent.getStringExtra("CURRENT_SHOP_ID")?:""
        channelInfoList.clear()
        currentShopModel = DataManager.getInstance().findStoreById(entershopId)
        cloneDeviceList.clear()
        // A null store gives an empty list, so no channels and no workers are created.
        cloneDeviceList.addAll(currentShopModel?.allDevAfterRepeat ?: listOf())

        for (dev in cloneDeviceList) {
            val one = DeviceHelper.buildChannelInfo(dev)
            channelInfoList.add(one)
        }
        //子线程
        val max = channelInfoList.size
        // Creates one worker per channel so that workHandlerList[i] lines up with
        // channelInfoList[i].
        for (i in 0 until max) {
            val object1 = HandlerObject()
            object1.createThreadAndHandler(this)
            workHandlerList.add(object1)
        }
        // Paired with unregisterChannelList in onPlayerExit.
        PlayerSdkMgr.registerChannelList(channelInfoList)

    }

    private fun initView() {

        top_action_bar.setTitle(currentShopModel?.name?:"")
        adapter= MultiDevicePlayAdapter()
        adapter.deviceInfos = channelInfoList
        adapter.listener = this
        device_list_view.adapter=adapter
        device_list_view.setOnScrollListener(this)
        // Deferred until the list has laid out its rows, so firstVisiblePosition,
        // lastVisiblePosition and getChildAt describe real rows.
        device_list_view.post {
            if (netAvailable) {
                playerSdk.bindErrCallback(this)
                startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
            }
        }

        if (!netAvailable) {
            no_wifi_lay.visibility = View.VISIBLE
            click_to_play.setOnClickListener {
                no_wifi_lay.visibility = View.GONE
                // Sets the shared flag on NetWorkHelper, so later checks of NONE_WIFI_PLAY_VIDEO
                // in initData pass as well.
                NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                netAvailable = true
                playerSdk.bindErrCallback(this)
                startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)

            }
            // An empty click listener makes the overlay clickable, so taps on it are consumed and
            // do not reach the list underneath.
            no_wifi_lay.setOnClickListener {
                //占位
            }
        }

    }

    /*监听item 全屏等功能*/
    override fun onItemClick(type: Int, position: Int) {
        // Type 0 opens full screen for the device; type 1 opens inspection or playback depending
        // on activType; other types do nothing. position indexes cloneDeviceList, which has the
        // same order as the adapter's channels.
        when (type) {
            0 -> {
                //展开全屏
                val device = cloneDeviceList[position]
               val intent = Intent(this, FullVideoActivity::class.java)
                intent.putExtra("DEVICE_MODE_NEW",device)
                startActivity(intent)
                return
            }
            1 -> {
                //直接跳转巡检
                val device = cloneDeviceList[position]

                // Patrol mode opens real-time inspection with choose_type 2; direct-watch mode
                // opens VideoPlayActivityV4 with load_type 8. Both pass the same store, device and
                // channel extras.
                if(activType== TYPE_PATROL){
                    val intent=Intent(this, InspectionWayActivity::class.java)
                    intent.putExtra("choose_type", 2)
                    //实时巡检
                    intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
                    intent.putExtra("KEY_STORE_ID", device.storeId?:"")//相同的参数列表
                    intent.putExtra("KEY_DEVICE_ID", device.id)//相同的参数列表
                    intent.putExtra("KEY_CHANNEL_ID", device.currentChannel)//默认
                    startActivity(intent)
                }else{
                    val intent = Intent(this, VideoPlayActivityV4::class.java)
                    intent.putExtra("load_type", 8)//相同的参数列表
                    intent.putExtra("KEY_STORE_ID", device.storeId?:"")//相同的参数列表
                    intent.putExtra("KEY_DEVICE_ID", device.id)//相同的参数列表
                    intent.putExtra("KEY_CHANNEL_ID", device.currentChannel)//默认
                    startActivity(intent)
                }

            }

        }

    }
    /**
     * onDestroy calls this before stopWorkHandler, so each channel's logout is queued on its
     * worker before the exit request is posted.
     */
    private fun onPlayerExit() {
        PlayerSdkMgr.unregisterChannelList(channelInfoList)
        val max = channelInfoList.size
        for (i in 0 until max) {
            workHandlerList[i].mWorkHandler.post {
                playerSdk.playerLogout(channelInfoList[i])
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Rebinds the rows before playback restarts on the visible ones.
        adapter.notifyDataSetChanged()
        if (netAvailable) {
            playerSdk.bindErrCallback(this)
            startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
        }
    }

    override fun onPause() {
        playerSdk.unbindErrCallback()
        // Only the visible range is stopped here; startVideos has already closed the channels
        // outside it.
        stopVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
        super.onPause()
    }

    override fun onDestroy() {
        onPlayerExit()
        stopWorkHandler()
        super.onDestroy()
    }

    /**
     * scroll_state_idle:静止, 没有滚动
     * scroll_state_touch_scroll:正在滚动
     * scroll_state_fling:手指抛动时，手指离开屏幕前，用力滑了一下, 迅速滚动
     */
    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Only the idle state restarts playback, so rows that scroll into view stay unplayed until
        // the list stops moving.
        when (scrollState) {
            AbsListView.OnScrollListener.SCROLL_STATE_IDLE -> {
                startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
            }
        }
    }

    override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
    }
    private fun stopWorkHandler() {
        val max = workHandlerList.size
        for (i in 0 until max) {
            workHandlerList[i].postExitWorkThread()

        }
    }

    /**
     * Closes and logs out each channel whose index lies in the inclusive range from first to last.
     */
    private fun stopVideos(firstVisibleItem: Int, lastVisibleItem: Int) {
        val max = channelInfoList.size
        for (i in 0 until max) {
            if (i >= firstVisibleItem && i <= lastVisibleItem) {

                workHandlerList[i].mWorkHandler.post {
                    playerSdk.closeVideo(channelInfoList[i])
                    playerSdk.playerLogout(channelInfoList[i])
                }
            }
        }
    }

    private fun logout() {
        val max = channelInfoList.size
        for (i in 0 until max) {
            val device = channelInfoList[i]
            workHandlerList[i].mWorkHandler.post {
                playerSdk.playerLogout(device)
            }
        }
    }

    private fun login() {
        val max = channelInfoList.size
        for (i in 0 until max) {
            val device = channelInfoList[i]
            workHandlerList[i].mWorkHandler.post {
                playerSdk.playerLoginV2(device)
            }
        }
    }
    /**
     * Works in two passes. Example with 6 channels and rows 2 to 4 visible: the first pass closes
     * channels 0, 1 and 5. The second pass visits channels 2, 3 and 4 and maps them to child views
     * 0, 1 and 2 through pos.
     */
    private fun startVideos(firstVisibleItem: Int, lastVisibleItem: Int) {
        val max = channelInfoList.size
        for (i in 0 until max) {
            if (i > lastVisibleItem ||i < firstVisibleItem) {

                workHandlerList[i].mWorkHandler.post {
                    playerSdk.closeVideo(channelInfoList[i])
                }
            }
        }
        val maxV = channelInfoList.size
        var pos=0
        for (i in 0 until maxV) {
            if (i <= lastVisibleItem && i >= firstVisibleItem) {
                // A negative videoHandle is treated as having no open video; rows that are already
                // playing are skipped, but pos still advances below so the child index stays
                // aligned.
                if (channelInfoList[i].videoHandle < 0) {
                    val itemLay = device_list_view.getChildAt(pos)
                    // The row layout must hold a RelativeLayout item_video whose first child is a
                    // GLTextureView; otherwise the cast throws.
                    val renderView =
                        (itemLay.findViewById<View>(R.id.item_video) as RelativeLayout).getChildAt(0) as GLTextureView
                    val novideoLay = itemLay.findViewById<View>(com.kunteng.eye.R.id.video_status_indicator) as VideoStatusView
                    // Offline channels are marked -102 without any SDK call.
                    if (channelInfoList[i].onLineState) {
                        workHandlerList[i].mWorkHandler.post {
                            // The view is released before login. openVideo runs only when login
                            // returned a value of 0 or more, and this activity is passed as both
                            // the status callback and the error callback.
                            renderView.Release()
                            var ans=playerSdk.playerLoginV2(channelInfoList[i], this)

                            if (ans >= 0) {
                                ans = playerSdk.openVideo(
                                    channelInfoList[i],
                                    2,
                                    renderView,
                                    this,
                                    this
                                )
                            }
                            // 0 or more shows the video with status 200; -24, -25 and -26 leave
                            // the row unchanged, the same codes onErrInfoCB ignores; any other
                            // negative sets -101 with the code and hides the video.
                            runOnUiThread {
                                if (ans >= 0) {
                                    novideoLay.changeStatus(200)
                                    renderView.visibility = View.VISIBLE
                                }else if(ans==-24||ans==-25||ans==-26){
                                    //-24/-25/-26 不改变状态
                                }else {
                                    novideoLay.changeStatus(-101, ans)//打开通道失败
                                    renderView.visibility = View.GONE
                                }
                            }

                        }
                    } else {
                        runOnUiThread {
                            novideoLay.changeStatus(-102)//通道离线
                        }

                    }
                }
                pos++
            }
        }
    }

    override fun onExpireError(channelInfo: ChannelInfo){
        Log.e("jq", "jq-----onExpireError " + channelInfo.sn)
        // isFinishing is checked both here and inside the posted block, because the activity can
        // start finishing before the block runs.
        if (isFinishing) return
        runOnUiThread {
            if (isFinishing) return@runOnUiThread
            retryPlay()
        }
    }
    private fun retryPlay() {
    }

    /**
     * Reports login-level errors and matches a channel by loginHandle. Only rows now visible are
     * updated, and pos maps the visible index to the child view as in startVideos.
     */
    override fun onErrInfoCB(loginHandle: Int, errCode: Int) {
        Log.e(TAG, "onErrInfoCB:$loginHandle err: $errCode")
        if(errCode==-24||errCode==-25||errCode==-26)return
        runOnUiThread {

            //彻底失败
            var pos=0
            val max = channelInfoList.size
            for (i in 0 until max) {
                if (i <= device_list_view.lastVisiblePosition && i >= device_list_view.firstVisiblePosition) {
                    if (channelInfoList[i].loginHandle == loginHandle  ) {
                        Log.e(TAG, "onErrInfoCB: view  ${channelInfoList[i].onLineState} ${channelInfoList[i].loginHandle}")
                        val itemLay = device_list_view.getChildAt(pos)
                        val renderView =
                            (itemLay.findViewById<View>(R.id.item_video) as RelativeLayout).getChildAt(0) as GLTextureView
                        val novideoLay = itemLay.findViewById<View>(com.kunteng.eye.R.id.video_status_indicator) as VideoStatusView
                        if (channelInfoList[i].onLineState) {
                            novideoLay.changeStatus(-101, errCode)//打开通道失败
                            renderView.visibility = GLTextureView.GONE
                        } else {
                            //离线
                            novideoLay.changeStatus(-102)
                        }
                    }
                    pos++
                }
            }



        }
    }

    override fun onPlayerErrorCB(videoHandle: Int, errCode: Int) {
        // A code of 0 is ignored; any other code is matched to a channel by videoHandle.
        if(errCode==0)return
        runOnUiThread {

            var pos=0
            val max = channelInfoList.size
            for (i in 0 until max) {
                if (i <= device_list_view.lastVisiblePosition && i >= device_list_view.firstVisiblePosition) {
                    if (channelInfoList[i].videoHandle == videoHandle  ) {
                        Log.e(TAG, "onErrInfoCB: view  ${channelInfoList[i].onLineState} ${channelInfoList[i].loginHandle}")
                        val itemLay = device_list_view.getChildAt(pos)
                        val renderView =
                            (itemLay.findViewById<View>(R.id.item_video) as RelativeLayout).getChildAt(0) as GLTextureView
                        val novideoLay = itemLay.findViewById<View>(com.kunteng.eye.R.id.video_status_indicator) as VideoStatusView
                        if (channelInfoList[i].onLineState) {
                            novideoLay.changeStatus(-101, errCode)//打开通道失败
                            renderView.visibility = GLTextureView.GONE
                        } else {
                            //离线
                            novideoLay.changeStatus(-102)
                        }
                        // Besides updating the row, the failed channel is closed and logged out on
                        // its own worker, so its videoHandle check in startVideos can reopen it
                        // later.
                        workHandlerList[i].mWorkHandler.post {
                            playerSdk.closeVideo(channelInfoList[i])
                            playerSdk.playerLogout(channelInfoList[i])
                        }
                    }
                    pos++
                }
            }


        }

    }

    /**
     * Updates the status indicator of the visible row whose videoHandle equals handle.
     */
    override fun onPlayerStatusCB(handle: Int, st: Int) {

        runOnUiThread {

            val max = channelInfoList.size
            var pos=0
            for (i in 0 until max) {
                if (i <= device_list_view.lastVisiblePosition && i >= device_list_view.firstVisiblePosition) {

                    if (channelInfoList[i].videoHandle == handle  ) {
                        Log.e(TAG, "onPlayerStatusCB: view  ${channelInfoList[i].onLineState} ${channelInfoList[i].videoHandle}")
                        val itemLay = device_list_view.getChildAt(pos)
                        val renderView =
                            (itemLay.findViewById<View>(R.id.item_video) as RelativeLayout).getChildAt(0) as GLTextureView
                        val novideoLay = itemLay.findViewById<View>(com.kunteng.eye.R.id.video_status_indicator) as VideoStatusView
                        if (channelInfoList[i].onLineState) {
                            // Example: st 1 or 3 sets -103 once; a later st such as 2 restores 200
                            // only if the row still shows -103, so a -101 failure status is not
                            // overwritten.
                            if (st == 1 || st == 3) {
                                if (novideoLay.currentStatus != -103) {
                                    novideoLay.changeStatus(-103)
                                }
                            }else{
                                //恢复提示语
                                if (novideoLay.currentStatus == -103) {
                                    novideoLay.changeStatus(200)
                                }
                            }
                        } else {
                            //离线
                            novideoLay.changeStatus(-102)
                        }
                    }
                    pos++

                }
            }

        }

    }
}
