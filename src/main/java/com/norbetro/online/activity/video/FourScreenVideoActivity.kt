/*
 * Shows a store's devices as live video four to a page in a ViewPager, each page backed by a
 * VideoPlayFragmentFour. initData must run before initView, because it fills deviceinfoList from
 * the intent and the selected store, and the adapter slices that list into pages. The same devices
 * are also turned into ChannelInfo entries registered with PlayerSdkMgr; onDestroy unregisters
 * them. When DataManager reports a positive availableDuration, watchLimitTask is posted on the
 * decor view and re-armed on page change, on the first page and on each touch-down. If nothing
 * re-arms it in time, it calls watchLimit on the visible page's fragment. A NetSpeedTimer feeds
 * NetSpeedHandler, which writes the current speed into speed_txt_hor.
 */
package com.norbetro.online.activity.video

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import androidx.viewpager.widget.ViewPager.OnPageChangeListener

import com.norbetro.online.R
import com.norbetro.online.activity.MultiDevicePlayActivity
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.fragment.VideoPlayFragmentFour
import com.norbetro.online.retrofit.model.DeviceModelNew
import com.norbetro.online.retrofit.model.StoreModel
import com.norbetro.online.util.DeviceHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.network.NetSpeed
import com.norbetro.online.util.network.NetSpeedTimer
import com.norbetro.online.videobase.PlayerSdkMgr
import com.norbetro.online.videobase.info.ChannelInfo
import com.norbetro.online.videobase.info.DeviceInfo
import com.norbetro.online.widget.KotClickEffectImg

import kotlinx.android.synthetic.main.video_four_screen_activity.*

class FourScreenVideoActivity : BaseFragmentActivity() {

    companion object {
        const val TYPE_PATROL = 0
    }

    private var activType = 0 //视频播放的类型
    private var currentDeviceId: String? = null //当前播放的设备id
    private var currentDeviceChannel = 0 //当前播放的设备channel
    // Nullable, and true when the extra is missing; onBackPressed returns the portrait result only
    // when it is exactly false.
    private var videoFragmentFinished: Boolean? = true
    // Index in deviceinfoList of the device whose id and channel came in the intent; it stays 0
    // when nothing matches.
    private var currentPosition = 0
    var currentShopModel: StoreModel? = null //当前选中的商店
    var deviceinfoList = ArrayList<DeviceInfo>()
    private var shopGuid: String? = null //当前选中的商店id

    private var channelList = ArrayList<ChannelInfo>()
    private var netAvailable = true
    private var mNetSpeedTimer: NetSpeedTimer? = null //定时器获取网速
    private var networkHandler = NetSpeedHandler()
    private var mAdapter: SectionsPagerAdapter? = null
    private var fragments = ArrayList<VideoPlayFragmentFour>()
    // Maps page position to the fragment currently instantiated for it; instantiateItem adds
    // entries and destroyItem removes them, so watchLimitTask never reaches a fragment the adapter
    // already dropped.
    private val pageFragments = HashMap<Int, VideoPlayFragmentFour>()
    // True while the pager is dragging or settling; dispatchTouchEvent does not reset the watch
    // countdown during that time.
    private var pageScrolling = false
    // Runs on the fragment the adapter currently holds for the pager's current page.
    private val watchLimitTask = Runnable { pageFragments[pager_view.currentItem]?.watchLimit() }

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // Keeps the screen on and lays the content out full screen under a transparent status bar
        // before the layout is inflated.
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        val decorView = window.decorView
        decorView.systemUiVisibility = option
        window.statusBarColor = Color.TRANSPARENT
        val lp = window.attributes
        lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
        window.attributes = lp
        setContentView(R.layout.video_four_screen_activity)

        initData()
        initListener()
        initNewWork()
        //非wifi 网络 未点击观看
        if (NetWorkHelper.isNetAvailableForVideo(this) || NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
            loadVideo()
        } else {
            // The overlay holds playback until the user agrees to watch without Wi-Fi.
            no_wifi_lay.visibility = View.VISIBLE
            click_to_play.setOnClickListener {
                no_wifi_lay.visibility = View.GONE
                //设置标示,可以播放
                NetWorkHelper.NONE_WIFI_PLAY_VIDEO = true
                loadVideo()
            }
            // An empty listener still makes the overlay consume taps, so they do not reach the
            // views beneath it.
            no_wifi_lay.setOnClickListener {  }
        }
    }

    private fun loadVideo() {
        initView()
        // each page shows four devices
        val page = currentPosition / 4
        // With currentPosition 9, page is 9 / 4 = 2, the third page; the jump has no animation,
        // and page 0 needs no call because the pager starts there.
        if (page != 0) {
            pager_view.setCurrentItem(page, false)
        }
    }

    private fun initNewWork() {
        // The first speed sample comes after 1000 ms and then one every 2000 ms, each delivered to
        // networkHandler.
        mNetSpeedTimer = NetSpeedTimer(this@FourScreenVideoActivity, NetSpeed(), networkHandler).setDelayTime(1000).setPeriodTime(2000)
        mNetSpeedTimer?.run {
            startSpeedTimer()
        }
    }

    private fun initView() {
        val fm = supportFragmentManager
        /* 初始化SectionsPagerAdapter适配器 */
        mAdapter = SectionsPagerAdapter(fm)
        /* 设置ViewPager的最大缓存页面数 */
        pager_view.offscreenPageLimit = 1
        pager_view.adapter = mAdapter
        pager_view.addOnPageChangeListener(object : OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {
                // Any state other than idle, whether dragging or settling, counts as scrolling.
                pageScrolling = state != ViewPager.SCROLL_STATE_IDLE
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Removing before posting keeps only one pending countdown; with availableDuration 30
            // the task fires 30000 ms after the latest page change unless something re-arms it.
            override fun onPageSelected(position: Int) {
                if (DataManager.getInstance().availableDuration > 0) {
                    window?.decorView?.run {
                        removeCallbacks(watchLimitTask)
                    }
                    window?.decorView?.run {
                        postDelayed(watchLimitTask, DataManager.getInstance().availableDuration * 1000L)
                    }
                }
            }
        })
        // ViewPager does not report the initial page through onPageSelected, so the first
        // countdown is armed here; posting defers it until the pager's queued work has run.
        pager_view.post {
            if (DataManager.getInstance().availableDuration > 0) {
                window?.decorView?.run {
                    removeCallbacks(watchLimitTask)
                }
                window?.decorView?.run {
                    postDelayed(watchLimitTask, DataManager.getInstance().availableDuration * 1000L)
                }
            }
        }
    }


    override fun onDestroy() {
        // Drops any pending countdown so watchLimit is not called on a fragment of a destroyed
        // activity.
        window?.decorView?.removeCallbacks(watchLimitTask)
        PlayerSdkMgr.unregisterChannelList(channelList)
        if (mNetSpeedTimer != null) {
            mNetSpeedTimer?.stopSpeedTimer()
        }
        super.onDestroy()
    }


    /**
     * 初始化传递数据
     */
    private fun initData() {
        // If reading the extras throws, the fields keep the values they already had.
        try {
            currentDeviceChannel = intent?.getIntExtra("KEY_CHANNEL_ID", 0) ?: 0
            currentDeviceId = intent?.getStringExtra("KEY_DEVICE_ID") ?: ""
            videoFragmentFinished = intent?.getBooleanExtra("VIDEO_FRAGMENT_FINISHED", true)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (!NetWorkHelper.isNetAvailableForVideo(this)) {
            if (!NetWorkHelper.NONE_WIFI_PLAY_VIDEO) {
                netAvailable = false
            }
        }

        activType = intent.getIntExtra("MULTIDEVICE_TYPE", MultiDevicePlayActivity.TYPE_PATROL)
        shopGuid = intent.getStringExtra("CURRENT_SHOP_ID")
        deviceinfoList.clear()
        currentShopModel = DataManager.getInstance().findStoreById(shopGuid ?: "")
        //初始化要播放的设备列表
        val device_list: List<DeviceModelNew> = currentShopModel?.allDevAfterRepeat
                ?: emptyList()
        // Converts each store device in list order, and page slicing and channel registration
        // follow that same order.
        for (item in device_list) {
            deviceinfoList.add(DeviceHelper.transformToDevice(item))
        }
        val tmpList = deviceinfoList.size
        // The loop does not stop at a match, so if several devices share the id and channel, the
        // last one wins.
        for (i in 0 until tmpList) {
            val tmpMode = deviceinfoList[i]
            if (tmpMode.GuId == currentDeviceId && tmpMode.channelid == currentDeviceChannel) {
                currentPosition = i
            }
        }

        // Each channel carries the relay address, SN, channel id and play URL of its device, plus
        // its name, guid and online state.
        for (item in deviceinfoList) {
            val channelInfo = ChannelInfo(item.mTransferServiceInfo.RelayServerIP, item.mTransferServiceInfo.RelayServerPort
                    , item.SN, item.channelid, item.playUrl)
            channelInfo.chName = item.Name
            channelInfo.guid = item.GuId
            channelInfo.onLineState = item.Online
            channelList.add(channelInfo)
        }
        // Registration lasts for the activity's lifetime and is undone in onDestroy.
        PlayerSdkMgr.registerChannelList(channelList)
    }

    private fun initListener() {
        back_btn.setOnClickListener { onBackPressed() }
    }


    override fun onBackPressed() {
        //竖屏播放
        if (videoFragmentFinished == false) {
            // Asks the caller to go back to portrait only when the incoming video fragment had not
            // finished.
            val intent = Intent()
            intent.putExtra("KEY_SCREEN_ORENTATION", Configuration.ORIENTATION_PORTRAIT)
            setResult(Activity.RESULT_OK, intent)
        }
        finish()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only a touch-down outside a page scroll restarts the countdown; move and up events, and
        // touches during a swipe, leave it as it is.
        if (DataManager.getInstance().availableDuration > 0 && !pageScrolling && ev?.action == MotionEvent.ACTION_DOWN) {
            window?.decorView?.run {
                removeCallbacks(watchLimitTask)
            }
            window?.decorView?.run {
                postDelayed(watchLimitTask, DataManager.getInstance().availableDuration * 1000L)
            }
        }
        // The countdown logic only observes touches and never consumes them.
        return super.dispatchTouchEvent(ev)
    }
    
    /**
     * 更新网速
     */
    inner class NetSpeedHandler : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Messages with this code carry the formatted speed as a String in obj; messages with
            // any other code are ignored.
            when (msg.what) {
                101010 -> {
                    val netSpeed = msg.obj as String
                    speed_txt_hor.text = netSpeed
                }
            }
        }
    }

    // With this behavior only the current page's fragment is resumed, and offscreen pages go no
    // further than started.
    inner class SectionsPagerAdapter (fm: FragmentManager) : FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(page: Int): Fragment {
            Log.d(javaClass.simpleName, String.format("------getItem  page: %s------", page))
            val fragment = VideoPlayFragmentFour()
            fragment.currentStoreId = shopGuid
            // With 10 devices, page 0 gets min(10, 4) = 4 and page 2 gets 10 - 8 = 2.
            val count = (deviceinfoList.size - page * 4).coerceAtMost(4)
            val deviceList = ArrayList<DeviceInfo>()
            for (i in 0 until count) {
                deviceList.add(deviceinfoList[page * 4 + i])
            }
            fragment.setDeviceList(deviceList)
            fragment.setContext(this@FourScreenVideoActivity)
            // getItem runs again whenever the adapter rebuilds a page; destroyItem drops the old one.
            fragments.add(fragment)
            return fragment
        }
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // The base class may hand back a fragment it already holds instead of calling getItem,
            // so recording the fragment here covers both paths.
            val item = super.instantiateItem(container, position)
            (item as? VideoPlayFragmentFour)?.let { pageFragments[position] = it }
            return item
        }
        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            pageFragments.remove(position)
            // Removes by identity the fragment that getItem added when this page was built.
            fragments.remove(obj)
            super.destroyItem(container, position, obj)
        }
        override fun getCount(): Int {
            // Ceiling division by four: 10 devices give 13 / 4 = 3 pages, and an empty list gives
            // 0 pages.
            return (deviceinfoList.size + 3) / 4
        }
    }
}
