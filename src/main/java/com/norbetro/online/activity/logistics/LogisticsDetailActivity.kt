/*
 * Shows one logistics record in three fragments: a detail view and a drawer list that share the
 * activity's LogisticsVm, and a playback fragment for the record's video. The record comes from a
 * sticky LogisticsItemEvent that EventBus delivers during registration in setUpViewAndData, before
 * its id is read. Each load runs on the main scope and posts the result as LogisticsDetailEvent
 * and LogisticsListRefreshEvent. It then creates or refreshes the video fragment unless a refresh
 * event asks it not to. Rotation switches fullscreen, the other views and the player mode. Player
 * screenshots open a share screen, and the image it returns is scanned into the media store.
 */
package com.norbetro.online.activity.logistics

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.activity.newactivity.ScreenShotShareActivity
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.fragment.video.LogisticsPlayBackFragment
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.model.registics.LogisticsDetailBean
import com.norbetro.online.retrofit.model.registics.LogisticsItem
import com.norbetro.online.util.MediaHelper
import com.norbetro.online.util.setGone
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.widget.TopActionBar
import java.io.File
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class LogisticsDetailActivity : BaseAndroidXActivity<LogisticsVm>(), VideoBaseFragmentV2.CaptureListener,
    VideoPlayStatus.VideoStatusChangeListener, ChangeScreenOrientationCbk {

    /**
     * A supervisor job keeps one failed load from cancelling the other loads in the scope. It is
     * cancelled in onDestroy so pending loads stop with the activity.
     */
    private val mainJob = SupervisorJob()
    private val mainScope = CoroutineScope(mainJob + Dispatchers.Main)

    /**
     * Handed to the playback fragment, so the player work it submits runs on one thread, one task
     * at a time, in submission order.
     */
    private val videoThreadPool: ExecutorService = Executors.newSingleThreadExecutor()
    /**
     * Created on the first successful load. changView reads it, so a configuration change before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var videoFrag: LogisticsPlayBackFragment
    /**
     * Set only by the sticky LogisticsItemEvent. Reading it before that event arrives throws.
     */
    private lateinit var logisticItemBean: LogisticsItem

    // Registered up front: activity result launchers must be registered before the activity is started
    private val captureResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        if (it.resultCode == Activity.RESULT_OK) {
            try {
                // The non-null cast throws if the extra is missing or null; the catch below
                // absorbs that.
                val result = it.data?.getSerializableExtra("KEY_CAPTURE_MODEL") as PatrolReportPicModel
                result.imgUrl?.let { imgUrl ->
                    val file = File(imgUrl)
                    // Scanning makes the saved screenshot visible to gallery apps.
                    MediaHelper.scanFile(file, this)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }



    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.logistics_detail_activity)
        // Registering on the main thread delivers the sticky LogisticsItemEvent to its MAIN-mode
        // subscriber straight away, so logisticItemBean is set before the next line.
        EventBus.getDefault().register(this)
        // A null id is sent as an empty string.
        getLogisticsDetail(logisticItemBean.id ?: "")
    }


    override fun initView() {
        findViewById<TopActionBar>(R.id.top_action_bar).setTitle(logisticItemBean.storeName ?: "")
    }

    override fun initVM() {
        // The fragments get this same instance through setVm, so all three screens read one view
        // model.
        viewModel = ViewModelProvider(this).get(LogisticsVm::class.java)
    }



    override fun initData() {
        initFrags()
        setListener()
        observeData()
    }

    private fun setListener() {
        findViewById<TextView>(R.id.ticket_list_btn).setOnClickListener {
            if (!findViewById<DrawerLayout>(R.id.drawer_root_view).isDrawerOpen(Gravity.END)) {
                findViewById<DrawerLayout>(R.id.drawer_root_view).openDrawer(Gravity.END)
            }
        }
    }




    /**
     * 加载两个Fragment
     */
    private fun initFrags() {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.add(R.id.cashier_detail_lay, LogisticsDetailFragment().setVm(viewModel))
        fragmentTransaction.replace(R.id.second_frame, LogisticsDrawerListFragment().setVm(viewModel))
        fragmentTransaction.commit()
    }

    private fun initVideoLay(data: LogisticsDetailBean) {
        // On a reload, the fragment already attached gets the new data and restarts its player. No
        // second transaction is made.
        if (::videoFrag.isInitialized && videoFrag.isAdded) {
            videoFrag.apply {
                setData(data)
                restartPlayer()
            }
            return
        }
        videoFrag = LogisticsPlayBackFragment()
        videoFrag.setData(data)
        videoFrag.setPlayerThread(videoThreadPool)
        // The activity receives status changes, orientation switch requests and captures from the
        // fragment.
        videoFrag.myVideoStatus.registForVideoStatus(this)
        videoFrag.screenChangeCbk = this
        videoFrag.vpfCaptureLis = this

        val fragmentTransaction = supportFragmentManager.beginTransaction()

        fragmentTransaction.replace(R.id.video_lay, videoFrag)
        fragmentTransaction.commit()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changView()
    }

    private fun changView() {
        // Landscape turns on fullscreen; every other orientation is treated as portrait.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullscreen(true)
            hideOtherView()
            videoFrag.horMode()
        } else {
            fullscreen(false)
            showOtherView()
            videoFrag.verMode()
        }
    }

    private fun showOtherView() {
        findViewById<ScrollView>(R.id.other_lay).setGone(true)
        findViewById<RelativeLayout>(R.id.action_lay).setGone(true)
    }

    private fun hideOtherView() {
        findViewById<ScrollView>(R.id.other_lay).setGone(false)
        findViewById<RelativeLayout>(R.id.action_lay).setGone(false)
    }

    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            // OR sets the fullscreen bit, and AND with its inverse clears it, leaving other window
            // flags untouched.
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        } else {
            val lp = window.attributes
            lp.flags = lp.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = lp
        }
    }


    /**
     * Closes the drawer if open, then reloads the given uid. refreshVideoView false keeps the
     * current video running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onRefreshEvent(refreshDataEvent: LogisticsRefreshDataEvent) {

        if (findViewById<DrawerLayout>(R.id.drawer_root_view).isDrawerOpen(Gravity.END)) {
            findViewById<DrawerLayout>(R.id.drawer_root_view).closeDrawer(Gravity.END) // 关闭抽屉

        }

        getLogisticsDetail(refreshDataEvent.uid, refreshDataEvent.refreshVideoView)

    }

    /**
     * Sticky, so an item posted before this activity registers is still delivered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun onLogisticItemEvent(logisticsItemEvent: LogisticsItemEvent) {
        logisticItemBean = logisticsItemEvent.param
    }

    private fun getLogisticsDetail(uid: String, refreshVideoView: Boolean = true) {
        mainScope.launch {
            // If data is null, nothing is posted and the video stays as it was.
            val result = viewModel.getLogisticsDetailSuspend(uid)
            val logisticDetailData = result.data
            logisticDetailData?.let {
                EventBus.getDefault().post(LogisticsDetailEvent(it))
                // A null id is posted as an empty string.
                EventBus.getDefault().post(LogisticsListRefreshEvent(it.id ?: "", it.tagStatus))
                if (refreshVideoView) {
                    initVideoLay(it)
                }
            }
        }
    }

    override fun onPicCaptured(capturePath: String, captrueType: Int, tempLateId: String) {
        // Only capture type 1 opens the share screen; other types are ignored.
        if (captrueType == 1) {
            val patrolReportPicModel = PatrolReportPicModel()
            patrolReportPicModel.uuid = UUID.randomUUID().toString()
            patrolReportPicModel.imgUrl = capturePath
            patrolReportPicModel.nodeId = ""
            val intent = Intent(this@LogisticsDetailActivity, ScreenShotShareActivity::class.java)
            intent.putExtra("captureModel", patrolReportPicModel)
            intent.putExtra("ACTIVITY_TYPE", 3)
            intent.putExtra("CreateTime", System.currentTimeMillis())
            intent.putExtra("StoreName", logisticItemBean.storeName ?: "")
            intent.putExtra("deviceName", "")
            // The launcher's callback scans the image path that the share screen returns.
            captureResultLauncher.launch(intent)
        }
    }

    override fun onVideoStatusChange(vs: VideoPlayStatus) {

    }


    override fun switchScreenOrientation() {
        // Any value other than landscape, including the unspecified default, switches to
        // landscape, so the first call always goes landscape.
        requestedOrientation =
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onDestroy() {
        // Unregistering first stops events from starting new loads on a scope that is being
        // cancelled.
        EventBus.getDefault().unregister(this)
        mainJob.cancel()
        super.onDestroy()
        // Shut down after the fragments are destroyed so that their queued player work still runs.
        videoThreadPool.shutdown()
    }

}
