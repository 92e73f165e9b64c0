/*
 * Plays a list of cloud videos from one of two sources, picked by the SCANNER_TYPE extra: finished
 * patrol uploads for a video cycle task, or videos tied to a customer follow-up task.
 * setUpViewAndData reads the intent extras, builds the view and player, then loads the list on a
 * background thread with doAsync. On the UI thread, the loaded data fills both the source-specific
 * list and the shared cloudVideoList, which line up by index. The horizontal chooser reports a
 * picked index to onVideoChoosen, which updates the caption and restarts the player. The handle
 * button stores the list and the playback position in CloudVideoCache before opening
 * InspectionWayActivity.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder
import com.shuyu.gsyvideoplayer.utils.GSYVideoType
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.InspectionWayActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseAppCompatActivity
import com.norbetro.online.data.CloudVideoCache
import com.norbetro.online.model.CloudVideoModel
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.retrofit.model.PageListContainer
import com.norbetro.online.retrofit.model.VideoUploadListModel
import com.norbetro.online.retrofit.model.cloudvideopatrol.CustomerTrackVideoModel
import com.norbetro.online.retrofit.model.heat.VideoCycleTaskModel
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.widget.HorVideoChooserWidget
import com.norbetro.online.widget.NoWifiWarningWidget
import kotlinx.android.synthetic.main.cloud_video_scanner.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * Implements the chooser callback (onVideoChoosen) and the no-wifi callback (keepPlaying), so both
 * widgets call back into this activity.
 */
class CloudVideoScannerActivity : BaseAppCompatActivity(), HorVideoChooserWidget.CloudVideoChoosenListener, NoWifiWarningWidget.NoWifiPlayBack {

    companion object {
        /**
         * 客户跟进类型云视频列表
         */
        const val TYPE_TRACK_CUSTOMER = 0

        /**
         * 录制巡店云视频列表
         */
        const val TYPE_RECORD_PATROL = 1
    }

    /**
     * Read from the intent, default true; initView uses it to show or hide handle_btn.
     */
    private var showHandleButton = true

    /**
     * Only forwarded to InspectionWayActivity in patrol mode.
     */
    private var batchId: String? = null

    /**
     * Starts as the PLAN_ID extra; in customer-track mode a successful load replaces it with the
     * first item's planId.
     */
    var planId: String? = null

    /**
     * Set only in patrol mode; its fields supply the query parameters for getUploadVideoLists.
     */
    var videoTaskModel: VideoCycleTaskModel? = null

    /**
     * Picks the loader and the list that onVideoChoosen reads; a value other than 0 or 1 loads
     * nothing.
     */
    private var activType: Int = 0

    /**
     * Set only in customer-track mode.
     */
    private var trackTaskId: String? = null

    private val url0 = "http://cdn.example/20190514/sample0/sample0_3.mp4"
    private val url1 = "http://cdn.example/20190514/sample1/sample1_5.mp4"
    private val url2 = "http://cdn.example/20190514/sample2/sample2_6.mp4"

    /**
     * Rebuilt from whichever source list was loaded, one entry per video in the same order, and
     * handed to CloudVideoCache.
     */
    var cloudVideoList = ArrayList<CloudVideoModel>()

    var mVideoUploadListModels = ArrayList<VideoUploadListModel>()

    var customerTrackVideoList = ArrayList<CustomerTrackVideoModel>()

    private val testUrl = ArrayList<String>()

    /**
     * Index of the chosen video; it is kept across reloads, so a reload reselects the same index.
     */
    var currentPosition = 0

    /**
     * initData must run before initView, because initView reads showHandleButton; the synthetic
     * view references need setContentView first. Without a usable network, the no-wifi layout is
     * shown and loading waits for keepPlaying.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        // 保持屏幕常亮
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        window.statusBarColor = Color.TRANSPARENT
        setContentView(R.layout.cloud_video_scanner)
        initData()
        initView()
        initListener()
        GSYVideoType.setShowType(-4)
        if (NetWorkHelper.isNetAvailableForVideo(this)) {
            getVideoInfos()
        } else {
            gsy_standard_player.showNoWifiLay(true)
        }
    }

    /**
     * Called by the no-wifi widget when the user chooses to play anyway; it runs the same load as
     * a normal start.
     */
    override fun keepPlaying() {
        getVideoInfos()
    }

    private fun getVideoInfos() {
        when (activType) {
            TYPE_RECORD_PATROL -> {
                getUploadVideoLists()
            }
            TYPE_TRACK_CUSTOMER -> {
                // A missing task id is sent as an empty string.
                getTrackCustomerVideoList(trackTaskId?:"")
            }
        }
    }

    private fun initData() {
        showHandleButton = intent.getBooleanExtra("SHOW_HANLDE_BUTTON", true)
        batchId = intent.getStringExtra("BATCH_ID")
        planId = intent.getStringExtra("PLAN_ID")
        // Defaults to TYPE_RECORD_PATROL when the extra is absent.
        activType = intent.getIntExtra("SCANNER_TYPE", TYPE_RECORD_PATROL)
        when (activType) {
            TYPE_RECORD_PATROL -> {
                // Precondition: in patrol mode the extra must be present, since casting null to
                // the non-null type throws.
                videoTaskModel = intent.getSerializableExtra("VIDEO_TASK_MODEL") as VideoCycleTaskModel
            }
            TYPE_TRACK_CUSTOMER -> {
                trackTaskId = intent.getStringExtra("TRACK_TASK_ID")
            }
        }
    }

    private fun initListener() {
        // Registers this activity as the callback that receives keepPlaying.
        gsy_standard_player?.nwf?.setCbk(this)

        gsy_standard_player.fullscreenButton.setOnClickListener {
            // 切换屏幕方向
            switchScreenOrientation()
        }

        gsy_standard_player.backButton.setOnClickListener {
            onBackPressed()
        }

        handle_btn.setOnClickListener {
            // This local holds the playback position as a Long (0 if the player or manager is
            // null); the list index is the field, reached through this@CloudVideoScannerActivity.
            val currentPosition = gsy_standard_player?.gsyVideoManager?.currentPosition ?: 0L
            // The cache gets the list, the chosen index and the playback position, in that order.
            CloudVideoCache.getInstance().setCache(cloudVideoList, this@CloudVideoScannerActivity.currentPosition, currentPosition)
            val intent = Intent(this, InspectionWayActivity::class.java)
            intent.putExtra("choose_type", 3)
            intent.putExtra("KEY_STORE_ID", getIntent().getStringExtra("KEY_STORE_ID"))
            // 1 is TYPE_RECORD_PATROL: patrol mode sends VIDEO_PATROL_TYPE 0 with the batch id,
            // and customer-track mode sends 1 with the task id.
            if (activType == 1) {
                intent.putExtra("VIDEO_PATROL_TYPE", 0)
                intent.putExtra("BATCH_ID", batchId)
                intent.putExtra("PLAN_ID", planId)
            } else {
                intent.putExtra("VIDEO_PATROL_TYPE", 1)
                intent.putExtra("PLAN_ID", planId)
                intent.putExtra("TASK_ID", trackTaskId)
            }
            startActivity(intent)
        }
    }

    private fun initView() {
        no_content_view.setBgColor(Color.TRANSPARENT)
        no_content_view.setImage(R.mipmap.no_content)
        no_content_view.setTxtVis(1)
        gsy_standard_player.disableConfigLay()
        gsy_standard_player.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        // 16:9 height from the screen width, in integer math: 1080 * 9 / 16 = 607.
        gsy_standard_player.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16

        initPlayer()
        makeTestData()

        hor_video_list.videoChooseListener = this

        if (showHandleButton) {
            handle_btn.visibility = View.VISIBLE
        } else {
            handle_btn.visibility = View.GONE
        }
    }

    private fun makeTestData() {

        testUrl.add(url0)
        testUrl.add(url1)
        testUrl.add(url2)
    }

    private fun verMode() {
        other_lay.visibility = View.VISIBLE
        gsy_standard_player.fullscreenButton.setImageResource(R.drawable.video_enlarge)
        gsy_standard_player.layoutParams.width = MyApp.mDisplayMetrics.widthPixels
        gsy_standard_player.layoutParams.height = MyApp.mDisplayMetrics.widthPixels * 9 / 16
    }

    /**
     * Uses the display height as the width and the width as the height, swapping the sizes used by
     * verMode, and hides the content below the player.
     */
    private fun horMode() {
        other_lay.visibility = View.GONE
        gsy_standard_player.fullscreenButton.setImageResource(R.drawable.video_shrink)
        gsy_standard_player.layoutParams.width = MyApp.mDisplayMetrics.heightPixels
        gsy_standard_player.layoutParams.height = MyApp.mDisplayMetrics.widthPixels
    }

    /**
     * Applies the playback options to gsy_standard_player, so it must run after setContentView.
     */
    private fun initPlayer() {
        GSYVideoOptionBuilder()
                .setCacheWithPlay(true)
                .setVideoTitle(" ")
                .setIsTouchWiget(false)
                .setRotateViewAuto(false)
                .setLockLand(false)
                .setShowFullAnimation(true)
                .setNeedLockFull(true)
                .setSeekRatio(1f)
                .build(gsy_standard_player)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Lays out the player again for the orientation now in effect.
        changView()
    }

    private fun changView() {
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true)
            horMode()
        } else {
            fullscreen(false)
            verMode()
        }
    }

    /**
     * 是否全屏
     */
    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            // ORing the flag into the window attributes and writing them back turns on fullscreen;
            // the else branch clears the same bit with an AND of its inverse, leaving the other
            // flags as they are.
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        } else {
            val attr = window.attributes
            attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    override fun onBackPressed() {
        // In landscape, back only returns to portrait and resets the button icon; the activity
        // closes only from portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            // 竖屏
            gsy_standard_player.fullscreenButton.setImageResource(R.drawable.video_enlarge)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * 切换屏幕方向
     */
    private fun switchScreenOrientation() {
        // Toggles on the requested orientation, not the actual one, so any request other than
        // landscape (including the initial one) switches to landscape.
        requestedOrientation = if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            // 竖屏
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            // 横屏
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
    }

    override fun onResume() {
        super.onResume()
        gsy_standard_player?.onVideoResume()
    }

    override fun onStop() {
        super.onStop()
        gsy_standard_player?.onVideoPause()
    }

    override fun onDestroy() {
        // Releases the player before the base teardown.
        gsy_standard_player?.release()
        super.onDestroy()
    }

    /**
     * Precondition: position must be within the list for the current activType. Example: position
     * 0 of 3 videos shows the counter "1/3".
     */
    override fun onVideoChoosen(position: Int) {
        currentPosition = position
        when (activType) {
            TYPE_TRACK_CUSTOMER -> {
                customerTrackVideoList[position].run {
                    device_name.text = name ?: resources.getString(R.string.unknown)
                    device_counter.text = "${position + 1}/${customerTrackVideoList.size}"
                }
                // Releases the previous stream before setting up the new URL, so only one video
                // plays.
                gsy_standard_player.release()
                gsy_standard_player.setUp(customerTrackVideoList[position].videoUrl, false, "")
                gsy_standard_player.startPlayLogic()
            }
            TYPE_RECORD_PATROL -> {
                mVideoUploadListModels[position].run {
                    device_name.text = name ?: resources.getString(R.string.unknown)
                    device_counter.text = "${position + 1}/${mVideoUploadListModels.size}"
                    gsy_standard_player.release()
                    gsy_standard_player.setUp(url, false, "")
                    gsy_standard_player.startPlayLogic()
                }
            }
        }
    }

    /**
     * Asks for items with status FINISH, one page of up to 1000, starting at page 0 by default.
     */
    private fun getUploadVideoLists(page: Int = 0) {
        showWaitDialog()
        doAsync {
            val task = RetrofitManager.getRetrofitService().getUploadVideoLists(videoTaskModel?.cycleTaskId, null, null, videoTaskModel?.storeId,
                    videoTaskModel?.startTime, videoTaskModel?.endTime, "FINISH", page, 1000, videoTaskModel?.id)
            var commonResp: CommonResp<PageListContainer<VideoUploadListModel>>? = null
            var isSucceed = false
            try {
                val execute = task.execute()
                commonResp = RetrofitManager.transFormer(execute)
                // isSucceed stays false if execute or the transform throws, which sends control to
                // the toast branch.
                isSucceed = commonResp.isSucceed
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                if (isSucceed) {
                    //设置数据集
                    mVideoUploadListModels.clear()
                    cloudVideoList.clear()
                    // Both lists are cleared first, so a reload replaces the data rather than
                    // appending to it.
                    mVideoUploadListModels.addAll(commonResp?.data?.content as ArrayList<VideoUploadListModel>)
                    val urls = ArrayList<String>()
                    mVideoUploadListModels.forEach { model ->
                        val CloudVideoModel = CloudVideoModel()
                        CloudVideoModel.videoName = model.name
                        CloudVideoModel.videoUrl = model.url
                        CloudVideoModel.videoThumbnailUrl = model.imageUrl
                        cloudVideoList.add(CloudVideoModel)
                        // A null thumbnail becomes an empty string, so urls keeps one entry per
                        // video, aligned with both lists.
                        urls.add(CloudVideoModel.videoThumbnailUrl?:"")
                    }
                    hor_video_list.setImgData(urls)

                    // On an empty result, the visibility of the player and the empty view is left
                    // unchanged.
                    if (mVideoUploadListModels.isNotEmpty()) {
                        no_content_view.visibility = View.GONE
                        gsy_standard_player.visibility = View.VISIBLE
                        other_lay.visibility = View.VISIBLE
                        hor_video_list.selectCurrentVideo(currentPosition)
                    }
                } else {
                    // If the request threw, commonResp is null and the toast shows the text
                    // "null".
                    koToast(commonResp?.errorDescription.toString())
                }
            }
        }
    }

    private fun getTrackCustomerVideoList(trackTaskId: String) {
        showWaitDialog(false)
        doAsync {
            val task = RetrofitManager.getRetrofitService().getTrackCustomerVideoList(trackTaskId)
            var commonResp: CommonResp<List<CustomerTrackVideoModel>>? = null
            try {
                val execute = task.execute()
                commonResp = RetrofitManager.transFormer(execute)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancleDialog()
                // Success needs a response as well as its success flag, because an exception
                // leaves commonResp null.
                if ((commonResp != null) && commonResp.isSucceed) {
                    customerTrackVideoList.clear()
                    // A null data field is treated as an empty list.
                    customerTrackVideoList.addAll(commonResp.data ?: listOf())
                    val urls = ArrayList<String>()
                    cloudVideoList.clear()
                    customerTrackVideoList.forEach { model ->
                        val CloudVideoModel = CloudVideoModel()
                        CloudVideoModel.videoName = model.name
                        CloudVideoModel.videoUrl = model.videoUrl
                        CloudVideoModel.videoThumbnailUrl = model.videoScreen
                        cloudVideoList.add(CloudVideoModel)
                        urls.add(CloudVideoModel.videoThumbnailUrl?:"")
                    }
                    if (customerTrackVideoList.isNotEmpty()) {
                        // The first video's planId replaces the intent value; the handle button
                        // forwards it later.
                        planId = customerTrackVideoList[0].planId
                    }
                    hor_video_list.setImgData(urls)
                    if (customerTrackVideoList.isNotEmpty()) {
                        no_content_view.visibility = View.GONE
                        gsy_standard_player.visibility = View.VISIBLE
                        other_lay.visibility = View.VISIBLE
                        hor_video_list.selectCurrentVideo(currentPosition)
                    }
                } else {
                    koToast(commonResp?.errorDescription.toString())
                }
            }
        }
    }

}
