/*
 * Shows every channel of one store in a scrolling list, grouped by store area, and plays live
 * video only in the rows currently on screen. initData builds the channel rows, the area lookups
 * and one worker HandlerObject per row from the store matching the intent's shop id, and initView
 * hands that data to the adapter, the area popup and the no-Wi-Fi overlay. Playback starts when
 * scrolling goes idle or the fragment resumes, and stops on pause or when watchLimit is called.
 * Each player SDK call for row i is posted to workHandlerList[i], and every status view change is
 * made on the main thread. SDK callbacks find the affected row by comparing login or video handles
 * with the visible channels, and an expire error fetches the device's play URL again before
 * retrying.
 */
package com.norbetro.online.fragment.storeSummary

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.RelativeLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.ThreadUtils
import com.yd.PlayerSdk.Native.PlayerCallback
import com.yd.PlayerSdk.view.GLTextureView
import com.norbetro.online.R
import com.norbetro.online.activity.FullVideoActivity
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.activity.video.VideoPlayActivityV4
import com.norbetro.online.adapter.MultiDevicePlayAdapter
import com.norbetro.online.base.BaseFragment
import com.norbetro.online.constant.PatrolTaskSubType
import com.norbetro.online.data.DataManager
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.acsetAlwaysScreenOn
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.player.HandlerObject
import com.norbetro.online.videobase.player.VideoStatusView
import java.io.Serializable
import kotlinx.android.synthetic.main.fragment_store_video.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.runOnUiThread

class StoreVideoFragment : BaseFragment(), AbsListView.OnScrollListener, MultiDevicePlayAdapter.ItemListener,
    PlayerSdkMgr.PlayerErrCallback, PlayerCallback.PlayerStatusCallback, PlayerCallback.PlayerErrorCallback,
    PlayerSdkMgr.ExpireErrorCallback {

    /**
     * Store found by the CURRENT_SHOP_ID extra. When no store matches, this is null: the area
     * popup is hidden and the list has no rows.
     */
    private var currentShopModel: StoreModel? = null
    /**
     * Area id from the CURRENT_SHOP_AREA extra. When it is set, initView jumps the list to the
     * first row of that area's group.
     */
    private var fromArea: String? = null
    val TAG = "StoreVideoFragment"

    /**
     * Rows of the list in display order. The adapter, workHandlerList and all SDK callbacks index
     * into it, so it must stay index-aligned with workHandlerList. A device in two areas
     * contributes two entries.
     */
    val channelInfoList = ArrayList<ChannelInfo>()
    /**
     * Copy of the store's device list. retryPlay writes refreshed play URLs into it.
     */
    val cloneDeviceList = ArrayList<DeviceModelNew>()
    /**
     * One worker per row, created in initData at the same index as channelInfoList, so each
     * channel's SDK calls are posted to its own handler and not run on the main thread.
     */
    val workHandlerList = ArrayList<HandlerObject>()
    /**
     * Device models keyed by sn followed by currentChannel. A later device with the same key
     * replaces the earlier one. onItemClick reads it to find the device behind a clicked row.
     */
    private val deviceModelMap = HashMap<String, DeviceModelNew>()

    val playerSdk = PlayerSdkMgr()
    /**
     * False when the network is not suitable for video and off-Wi-Fi play has not been allowed.
     * While it is false, onResume starts nothing and the overlay waits for a tap.
     */
    private var netAvailable: Boolean = true
    /**
     * TYPE_PATROL or TYPE_DIRECT_WATCH, read from the MULTIDEVICE_TYPE extra. It decides which
     * screen a type 1 item click opens.
     */
    private var activType = TYPE_DIRECT_WATCH
    /**
     * Last value passed to setUserVisibleHint. onResume starts playback only while it is true.
     */
    private var fmState = true

    private lateinit var adapter: MultiDevicePlayAdapter

    /**
     * Area keys aligned with areaNames shifted by one, so popup position p maps to areaIds[p - 1].
     * The no-area key "" is appended after the store's areas when unassigned devices exist.
     */
    var areaIds = ArrayList<String>()
    /**
     * Popup labels. Index 0 is the all-areas label, then one name per store area, then the no-area
     * label if any. An area that cannot be found still gets an empty label, so the positions stay
     * aligned.
     */
    private var areaNames = ArrayList<String>()
    /**
     * Channels per area key, kept in the order each key is first met while walking the devices.
     * The "" group is added after the loop. This order, not the store's area order, decides the
     * row order.
     */
    private var areaDeviceMap = LinkedHashMap<String, ArrayList<ChannelInfo>>()
    // 分区id与子设备下标的映射
    var areasIndexMap= HashMap<Int, String>()

    /**
     * Set to true by watchLimit. The observer in observeData then stops playback.
     */
    private val watchLimitLiveData = MutableLiveData<Boolean>(false)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_store_video, container, false)
    }

    /**
     * The order matters: initData must fill the rows, area data and workers before initView hands
     * them to the adapter and the popup.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        acsetAlwaysScreenOn()
        initData()
        initView()
        observeData()
    }

    private fun initData() {
        // Playback is blocked only when this check fails and the app-wide NONE_WIFI_PLAY_VIDEO
        // flag is still false.
        val isWifi = NetWorkHelper.isNetAvailableForVideo(requireContext())
        if (!isWifi && !NetWorkHelper.NONE_WIFI_PLAY_VIDEO)
            netAvailable = false
        var shopId = ""
        // Without an activity the defaults stay: direct-watch type, an empty shop id and no target
        // area.
        activity?.run {
            activType = intent.getIntExtra("MULTIDEVICE_TYPE", TYPE_DIRECT_WATCH)
            shopId = intent.getStringExtra("CURRENT_SHOP_ID") ?: ""
            fromArea = intent.getStringExtra("CURRENT_SHOP_AREA")
        }
        channelInfoList.clear()
        areaDeviceMap.clear()
        areaIds.clear()
        areaNames.clear()
        areasIndexMap.clear()
        currentShopModel = DataManager.getInstance().findStoreById(shopId)
        
        cloneDeviceList.clear()
        val devList = currentShopModel?.allDevAfterRepeat ?: listOf()
        
        cloneDeviceList.addAll(devList)

        val noAreaChannelInfoList = ArrayList<ChannelInfo>()

        // 构建map
        for(item in cloneDeviceList){
            // Built the same way in onItemClick, but from the channel's sn and channelNum.
            val sn = item.sn + item.currentChannel
            deviceModelMap[sn] = item

            //有分区
            if (!item.storeAreaIds.isNullOrEmpty()) {
                // Each area the device belongs to gets its own ChannelInfo, so a device in areas A
                // and B has one row in each group.
                item.storeAreaIds?.forEach { partition ->
                    val channelInfo = DeviceHelper.buildChannelInfo(item)
                    // Creates the area's list the first time that area is met.
                    areaDeviceMap[partition] = areaDeviceMap[partition] ?: ArrayList()
                    areaDeviceMap[partition]?.add(channelInfo)
                }
            } else {
                noAreaChannelInfoList.add(DeviceHelper.buildChannelInfo(item))
            }
        }
        
        // Position 0 of the popup is "all areas". This is why areaIds is read with the index
        // shifted by one.
        areaNames.add(getString(R.string.str_all_area))

        // 处理分区数据
        val partitionIds = currentShopModel?.storeAreaIds ?: listOf()
        // Names follow the store's area order, which may differ from the order of the row groups
        // in areaDeviceMap.
        partitionIds.forEach {
            areaIds.add(it)
            areaNames.add(DataManager.getInstance().findStoreArea(it)?.areaName ?: "")
        }
        // 过滤无分之列表
        if (noAreaChannelInfoList.isNotEmpty()){
            // The empty string is the key for devices with no area. It is inserted after all the
            // area groups.
            areaDeviceMap[""] = noAreaChannelInfoList
            // 处理无分区数据
            areaIds.add("")
            areaNames.add(getString(R.string.str_no_area))
        }

        // 构建排序列表
        if(areaIds.size == 1 && areaIds.contains("")){
            areaDeviceMap.forEach {
                channelInfoList.addAll(it.value)
            }
        }else{
            areaDeviceMap.forEach {
                // Records the row index where each group begins. Example: group A with 2 channels,
                // then "" with 3, gives {0 to A, 2 to ""} and 5 rows.
                areasIndexMap[channelInfoList.size] = it.key
                channelInfoList.addAll(it.value)
            }
        }

        // Creates a worker for every row here, so workHandlerList[i] exists before any playback
        // call uses channelInfoList[i].
        for (i in channelInfoList.indices){
            val obj = HandlerObject()
            obj.createThreadAndHandler(requireContext())
            workHandlerList.add(obj)
        }
        // Paired with unregisterChannelList in onPlayerExit, which runs from onDestroy.
        PlayerSdkMgr.registerChannelList(channelInfoList)
    }

    private fun initView() {
        // The area popup is shown only when the store exists and has area ids.
        if (currentShopModel == null || currentShopModel?.storeAreaIds.isNullOrEmpty()){
            fv_device_partition.visibility = View.GONE
        }else{
            fv_device_partition.addPopupWindow(
                areaNames, filterPosition = 0, defaultChecked = 0
            ){
                // Position p > 0 targets areaIds[p - 1] and scrolls to the first row of that
                // group, if the group has rows. Position 0 scrolls to the top. Example: with names
                // [all, A, B], picking 2 targets B.
                if(it != 0){
                    val targetKey = areaIds[it-1]
                    areasIndexMap.entries.firstOrNull { it.value == targetKey }?.run {
                        // The scroll is posted to the list, lasts 300 ms and places the group's
                        // first row at the top edge.
                        device_list_view.post(){
                            device_list_view.smoothScrollToPositionFromTop(this.key,0, 300)
                        }
                    }
                }else{
                    device_list_view.post(){
                        device_list_view.smoothScrollToPositionFromTop(0,0,300)
                    }
                }
            }
        }

        // The adapter reads rows and group starts from this fragment's lists. Clicks come back
        // through onItemClick.
        adapter = MultiDevicePlayAdapter()
        adapter.deviceInfos = channelInfoList
        adapter.areasIndexMap = areasIndexMap
        adapter.listener = this
        device_list_view.adapter = adapter
        device_list_view.setOnScrollListener(this)
        
        // Rows stay idle behind the overlay until the user agrees to play off Wi-Fi.
        if (!netAvailable) {
            no_wifi_lay.visibility = View.VISIBLE
            click_to_play.setOnClickListener {
                no_wifi_lay.visibility = View.GONE

                // Sets the app-wide flag, so the check in initData passes from now on.
                NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                netAvailable = true
                playerSdk.bindErrCallback(this)
                // Starts at once, because onResume skipped starting while netAvailable was false.
                startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
            }
            // Consumes taps on the overlay so they don't reach the list underneath
            no_wifi_lay.setOnClickListener {
            }
        }

        // 定位
        fromArea?.run {
            // Finds where the requested area's group starts. If that area has no rows, nothing
            // happens. setSelectionFromTop jumps without animation.
            areasIndexMap.entries.firstOrNull { it.value == this }?.key?.let {
                device_list_view.post {
                    device_list_view.setSelectionFromTop(it, 0)
                }
            }
        }

    }

    private fun observeData() {
        // Tied to the view's lifecycle, so the observer is removed with the view.
        watchLimitLiveData.observe(this.viewLifecycleOwner) { status ->
            if (status) {
                // Posted to the list so that the visible positions are read on the main thread.
                // The loop then walks the visible children, from 0 to last minus first.
                device_list_view.post {
                    stopVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
                    for (index in 0..(device_list_view.lastVisiblePosition - device_list_view.firstVisiblePosition)) {
                        val videoStatusView = device_list_view.getChildAt(index)
                            .findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)
                        // Only rows showing status 200 or -103 are switched to -101 with detail
                        // -702. Rows with any other status keep it.
                        if (videoStatusView.currentStatus == 200
                            || videoStatusView.currentStatus == -103
                        ) {
                            videoStatusView.changeStatus(
                                -101,
                                -702
                            )
                        }
                    }
                }
            }
        }
    }

    fun watchLimit() {
        // postValue lets this be called from any thread. The observer still runs on the main
        // thread.
        watchLimitLiveData.postValue(true)
    }

    /**
     * Works in two passes. The first closes every channel outside [first, last] on its worker. The
     * second opens the visible channels. Example: first=3 and last=5 closes rows 0 to 2 and 6
     * onward, and only rows 3 to 5 are considered for opening.
     */
    private fun startVideos(firstVisibleItem: Int, lastVisibleItem: Int) {
        for (i in channelInfoList.indices) {
            if (i > lastVisibleItem || i < firstVisibleItem) {
                workHandlerList[i].mWorkHandler.post {
                    playerSdk.closeVideo(channelInfoList[i])
                }
            }
        }

        // Counts visible rows only, so it equals the child index of the row. Child 0 is
        // firstVisibleItem.
        var listViewPos = 0
        for (i in channelInfoList.indices) {
            val channelInfo = channelInfoList[i]
            if (i > lastVisibleItem || i < firstVisibleItem) {
                continue
            }
            val videoItemView = device_list_view.getChildAt(listViewPos)
            listViewPos++
            if (channelInfo.videoHandle < 0) {
                val layParent = videoItemView.findViewById<RelativeLayout>(R.id.item_video)
                val renderView = layParent.getChildAt(0) as GLTextureView
                val videoStatusView = videoItemView.findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)
                // Offline channels get status -102 without any SDK call. Only channels whose
                // videoHandle is negative reach this point.
                if (channelInfoList[i].onLineState) {
                    workHandlerList[i].mWorkHandler.post {
                        renderView.Release()
                        // Login must return a non-negative value before openVideo is tried. A
                        // failed login's code becomes the error shown on the row.
                        var ans = playerSdk.playerLoginV2(channelInfoList[i], this)  //异步登录
                        if (ans >= 0) {
                            ans = playerSdk.openVideo(
                                channelInfoList[i],
                                2,
                                renderView,
                                this,
                                this
                            )
                        }
                        // Applied on the main thread. Codes -24, -25 and -26 leave the status view
                        // as it is. Any other negative shows -101 with the code and hides the
                        // render view.
                        ThreadUtils.runOnUiThread {
                            if (ans >= 0) {
                                videoStatusView.changeStatus(200)
                                renderView.visibility = View.VISIBLE
                            } else if (ans == -24
                                || ans == -25
                                || ans == -26
                            );
                            else {
                                videoStatusView.changeStatus(-101, ans)
                                renderView.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    ThreadUtils.runOnUiThread {
                        videoStatusView.changeStatus(-102)
                    }
                }
            }
        }
    }

    /**
     * Closes and logs out every online channel in the list, visible or not. Offline channels are
     * skipped.
     */
    fun stopVideos(firstVisiblePosition: Int, lastVisiblePosition: Int) {
        for (i in channelInfoList.indices) {
            if (channelInfoList[i].onLineState) {
                workHandlerList[i].mWorkHandler.post {
                    playerSdk.closeVideo(channelInfoList[i])
                    playerSdk.playerLogout(channelInfoList[i])
                }
            }
        }
    }

    /**
     * Position changes during a scroll are ignored; playback waits for the scroll to go idle.
     */
    override fun onScroll(view: AbsListView?, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

    }

    override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {
        // Only the idle state triggers a start, so rows flung past do not open streams. The first
        // pass of startVideos closes rows that scrolled away.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
        }
    }

    /**
     * Type 0 opens the full-screen player with the device model. Type 1 opens the patrol screen
     * for TYPE_PATROL, otherwise the video play screen. A row whose key is missing from
     * deviceModelMap does nothing.
     */
    override fun onItemClick(type: Int, position: Int) {
        val intent = Intent()
        val sn = channelInfoList[position].sn + channelInfoList[position].channelNum
        val player = deviceModelMap[sn] ?: return
        when (type) {
            0 -> {
                intent.setClass(requireContext(), FullVideoActivity::class.java)
                intent.putExtra("DEVICE_MODE_NEW", player as Serializable)
            }
            1 -> {
                if (activType == TYPE_PATROL){
                    intent.setClass(requireContext(), InspectionWayActivity::class.java)
                    //传入参数
                    intent.putExtra("choose_type", 2)
                    intent.putExtra("KEY_PATROL_TASK_TYPE", PatrolTaskSubType.PATROL_REALTIME.name)
                    intent.putExtra(
                        "KEY_STORE_ID", player.storeId.orEmpty()
                    )
                    intent.putExtra(
                        "KEY_DEVICE_ID", player.id
                    )
                    intent.putExtra(
                        "KEY_CHANNEL_ID", player.currentChannel
                    )
                }else{
                    intent.setClass(requireContext(), VideoPlayActivityV4::class.java)
                    intent.putExtra("load_type", 8)
                    intent.putExtra(
                        "KEY_STORE_ID", player.storeId.orEmpty()
                    )
                    intent.putExtra(
                        "KEY_DEVICE_ID", player.id
                    )
                    intent.putExtra(
                        "KEY_CHANNEL_ID", player.currentChannel
                    )
                }
            }
        }
        startActivity(intent)
    }

    /**
     * The activity is checked before switching to the main thread and again inside, because it may
     * finish in between.
     */
    override fun onExpireError(channelInfo: ChannelInfo) {
        Log.e("jq", "jq-----onExpireError ${channelInfo.sn}")
        if (activity == null || requireActivity().isFinishing) return
        activity?.runOnUiThread {
            if (activity == null || requireActivity().isFinishing) return@runOnUiThread
            // indexOf gives -1 for a channel that is not in the list. -1 fails the visibility
            // check, and startPlay also skips it.
            val index = channelInfoList.indexOf(channelInfo)
            if (index >= device_list_view.firstVisiblePosition
                && index <= device_list_view.lastVisiblePosition
                && channelInfoList[index].onLineState
            ) {
                workHandlerList[index].mWorkHandler.post {
                    playerSdk.closeVideo(channelInfoList[index])
                    playerSdk.playerLogout(channelInfoList[index])
                }
            }
            // The retry runs even when the channel was not closed here, for example when it is off
            // screen or offline.
            retryPlay(channelInfo)
        }
    }

    fun retryPlay(channelInfo: ChannelInfo) {
        // Nothing happens when the fetched device or its playUrl is null.
        viewLifecycleOwner.lifecycleScope.launch {
            // The device is fetched again off the main thread. The view's lifecycleScope cancels
            // the retry if the fragment's view is destroyed.
            val dev = withContext(Dispatchers.IO) {
                DataManager.getInstance().updateDeviceBySN(channelInfo.sn)
            }
            if (dev?.playUrl != null) {
                channelInfo.playUrl = dev.playUrl ?: ""
                //update cloneDeviceList
                for (item in cloneDeviceList) {
                    // Every cloned device with this sn gets the new URL, which covers all of its
                    // channels.
                    if (item.sn == dev.sn) {
                        item.playUrl = dev.playUrl ?: ""
                    }
                }
                //startPlay
                startPlay(channelInfo)
            }
        }
    }

    /**
     * Single-channel form of the second pass of startVideos. It acts only when the channel is on
     * screen and its videoHandle is negative.
     */
    fun startPlay(channelInfo: ChannelInfo) {
        val position = channelInfoList.indexOf(channelInfo)
        if (position <= device_list_view.lastVisiblePosition
            && position >= device_list_view.firstVisiblePosition
        ) {
            if (channelInfoList[position].videoHandle < 0) {
                // The child index is position minus the first visible position. Example: first
                // visible 4 and position 6 gives child 2.
                val retryView =
                    device_list_view.getChildAt(position - device_list_view.firstVisiblePosition)
                val layParent = retryView.findViewById<RelativeLayout>(R.id.item_video)
                val renderView = layParent.getChildAt(0) as GLTextureView
                val videoStatusView = retryView.findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)
                if (channelInfoList[position].onLineState) {
                    workHandlerList[position].mWorkHandler.post {
                        renderView.Release()
                        var ans = playerSdk.playerLoginV2(channelInfoList[position], this)  //异步登录
                        if (ans >= 0) {
                            ans = playerSdk.openVideo(
                                channelInfoList[position],
                                2,
                                renderView,
                                this,
                                this
                            )
                        }
                        ThreadUtils.runOnUiThread {
                            if (ans >= 0) {
                                videoStatusView.changeStatus(200)
                                renderView.visibility = View.VISIBLE
                            } else if (ans == -24
                                || ans == -25
                                || ans == -26
                            ) {
                                // these errors leave the status view unchanged
                            } else {
                                videoStatusView.changeStatus(-101, ans)
                                renderView.visibility = View.GONE
                            }
                        }
                    }
                } else {
                    ThreadUtils.runOnUiThread {
                        videoStatusView.changeStatus(-102)
                    }
                }
            }
        }
    }

    /**
     * Login-level errors. The row is matched by loginHandle among the visible channels.
     */
    override fun onErrInfoCB(login_handle: Int, err_code: Int) {
        if (!isActivityAlive()) return
        // The same three codes that startVideos leaves unshown are ignored here too.
        if (err_code == -24
            || err_code == -25
            || err_code == -26
        );
        else {
            context?.runOnUiThread {
                // Increases only for visible rows, so it stays equal to the child index.
                var listViewPos = 0
                for (i in channelInfoList.indices) {
                    if (i > device_list_view.lastVisiblePosition || i < device_list_view.firstVisiblePosition)
                        continue
                    if (channelInfoList[i].loginHandle == login_handle) {
                        Log.e(
                            TAG,
                            "onErrInfoCB: view  ${channelInfoList[i].onLineState} ${channelInfoList[i].loginHandle}"
                        )
                        val videoItemView = device_list_view.getChildAt(listViewPos)
                        val layParent = videoItemView.findViewById<RelativeLayout>(R.id.item_video)
                        val renderView = layParent.getChildAt(0) as GLTextureView
                        val videoStatusView = videoItemView.findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)
                        if (channelInfoList[i].onLineState) {
                            videoStatusView.changeStatus(-101, err_code)
                            renderView.visibility = View.GONE
                        } else {
                            videoStatusView.changeStatus(-102)
                        }
                    }
                    listViewPos++
                }
            }
        }

    }

    /**
     * The row is matched by videoHandle. Both the activity and the fragment's host are checked
     * before touching views.
     */
    override fun onPlayerStatusCB(handle: Int, st: Int) {
        if (!isActivityAlive()) return
        if (activity == null || activity?.isFinishing == true) return
        context?.runOnUiThread {
            var listViewPos = 0
            for (i in channelInfoList.indices) {
                if (i > device_list_view.lastVisiblePosition || i < device_list_view.firstVisiblePosition)
                    continue
                if (channelInfoList[i].videoHandle == handle) {
                    val videoItemView = device_list_view.getChildAt(listViewPos)
                    val layParent = videoItemView.findViewById<RelativeLayout>(R.id.item_video)
                    val renderView = layParent.getChildAt(0) as GLTextureView
                    val videoStatusView = videoItemView.findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)

                    if (channelInfoList[i].onLineState) {
                        // When st is 1 or 3, the row is set to -103 once, without repeated
                        // changes. Any other st restores 200 only from -103, so error statuses are
                        // not overwritten.
                        if (st == 1 || st == 3) {
                            if (videoStatusView.currentStatus != -103) {
                                videoStatusView.changeStatus(-103)
                            }
                        } else if (videoStatusView.currentStatus == -103) {
                            videoStatusView.changeStatus(200)
                        }
                    } else {
                        videoStatusView.changeStatus(-102)
                    }
                }
                listViewPos++
            }

        }

    }

    /**
     * Error code 0 is ignored. login_handle is compared against each channel's videoHandle.
     */
    override fun onPlayerErrorCB(login_handle: Int, err_code: Int) {
        if (err_code == 0) return
        if (!isActivityAlive()) return
        context?.runOnUiThread {
            var listViewPos = 0
            for (i in channelInfoList.indices) {
                if (i > device_list_view.lastVisiblePosition || i < device_list_view.firstVisiblePosition)
                    continue
                if (channelInfoList[i].videoHandle == login_handle) {
                    Log.e(
                        TAG,
                        "onPlayerErrorCB: view  ${channelInfoList[i].onLineState} ${channelInfoList[i].loginHandle}"
                    )
                    val videoItemView = device_list_view.getChildAt(listViewPos)
                    val layParent = videoItemView.findViewById<RelativeLayout>(R.id.item_video)
                    val renderView = layParent.getChildAt(0) as GLTextureView
                    val videoStatusView = videoItemView.findViewById<VideoStatusView>(com.kunteng.eye.R.id.video_status_indicator)
                    if (channelInfoList[i].onLineState) {
                        videoStatusView.changeStatus(-101, err_code)
                        renderView.visibility = View.GONE
                    } else {
                        videoStatusView.changeStatus(-102)
                    }
                    // After showing the error, the channel is also closed and logged out on its
                    // worker.
                    workHandlerList[i].mWorkHandler.post {
                        playerSdk.closeVideo(channelInfoList[i])
                        playerSdk.playerLogout(channelInfoList[i])
                    }
                }
                listViewPos++
            }
        }

    }

    /**
     * Unregisters the rows and queues a logout for every channel, whatever its online state.
     */
    private fun onPlayerExit() {
        PlayerSdkMgr.unregisterChannelList(channelInfoList)
        for (i in channelInfoList.indices) {
            workHandlerList[i].mWorkHandler.post {
                playerSdk.playerLogout(channelInfoList[i])
            }
        }
    }

    /**
     * Kept in a field so that onPause can remove this same Runnable.
     */
    private val startVideoTask = Runnable {
        startVideos(device_list_view.firstVisiblePosition, device_list_view.lastVisiblePosition)
    }

    override fun onResume() {
        super.onResume()
        // Binds the error callback, then starts the visible rows 300 ms after resume, but only
        // when the fragment is visible and the network is allowed.
        if (fmState && netAvailable) {
            playerSdk.bindErrCallback(this)
            device_list_view?.postDelayed(startVideoTask, 300)
        }
    }

    override fun onPause() {
        // Removing the pending start keeps a resume quickly followed by a pause from starting
        // playback after the pause. The null-safe calls fall back to positions 0 when the view is
        // gone.
        playerSdk.unbindErrCallback()
        device_list_view?.removeCallbacks(startVideoTask)
        device_list_view?.post {
            stopVideos(device_list_view?.firstVisiblePosition ?: 0, device_list_view?.lastVisiblePosition ?: 0)
        }
        super.onPause()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Only recorded for onResume; changing visibility does not start or stop playback here.
        fmState = isVisibleToUser
    }

    override fun onDestroy() {
        // The logout tasks are queued on each worker before postExitWorkThread is called on it.
        onPlayerExit()
        workHandlerList.forEach {
            it.postExitWorkThread()
        }
        super.onDestroy()
    }

    companion object {
        /**
         * Compared with the MULTIDEVICE_TYPE extra. A missing extra means TYPE_DIRECT_WATCH.
         */
        val TYPE_PATROL = 0     //巡店监控
        val TYPE_DIRECT_WATCH = 1    //实时监控
    }
}
