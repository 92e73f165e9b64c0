/*
 * Runs a cashier inspection screen. It reads a ticket id from the launching intent, swaps three
 * fragments into the layout, and after a 100 ms post asks the shared CashierInspectionVm for the
 * ticket details and the POS rule time. The video playback fragment is created only once both the
 * detail and rule-time LiveData hold values. Whichever of the two arrives second triggers it, and
 * later values reuse the added fragment and restart its player. A new intent, a successful upload
 * or a new-ticket event each fetch the ViewModel again, rebuild the fragments and reload. Captured
 * frames either go through a share screen or straight to picNewData, and rotation toggles
 * fullscreen and the surrounding panels.
 */
package com.norbetro.online.activity.newactivity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.WindowManager
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModelProvider
import com.norbetro.online.R
import com.norbetro.online.base.BaseAndroidXActivity
import com.norbetro.online.fragment.patrol.CashierDetailFragment
import com.norbetro.online.fragment.patrol.CashierInspectionFragment
import com.norbetro.online.fragment.patrol.CashierTicketListFragment
import com.norbetro.online.fragment.video.CashierInspectionPlayBackFragment
import com.norbetro.online.manager.VideoPlayStatus
import com.norbetro.online.minterface.ChangeScreenOrientationCbk
import com.norbetro.online.model.PatrolReportPicModel
import com.norbetro.online.retrofit.model.CashierPollDetailsModel
import com.norbetro.online.retrofit.model.CashierPollModel
import com.norbetro.online.retrofit.model.PosWarningRuleTime
import com.norbetro.online.util.setGone
import com.norbetro.online.videobase.player.VideoBaseFragmentV2
import com.norbetro.online.viewmodel.CashierInspectionVm
import kotlinx.android.synthetic.main.cashier_inspection_activity.*
import java.util.UUID
import java.util.concurrent.Executors

class CashierReportSubmitActivity : BaseAndroidXActivity<CashierInspectionVm>(), VideoBaseFragmentV2.CaptureListener,
    VideoPlayStatus.VideoStatusChangeListener,
    ChangeScreenOrientationCbk {

    companion object{
       /**
        * Request code for the share screen started in onPicCaptured, matched again in
        * onActivityResult.
        */
       public const val REQUEST_SHARE = 200
    }
    private var cashierDetail: CashierPollDetailsModel? = null

    /**
     * Ticket id used by loadData; it is set from the intent, from cashierIdData and from
     * newTicketData, and sent as an empty string while null.
     */
    var ticketUUid: String? = null
    private var videoFrag :CashierInspectionPlayBackFragment? = null
    private var cashierDetailFm : CashierDetailFragment? = null
    private var cashierInspectionFg :CashierInspectionFragment? = null
    private var ticketListFrag : CashierTicketListFragment? = null
    /**
     * One worker thread handed to each new playback fragment, so player work runs in order off the
     * main thread; it is shut down in onDestroy.
     */
    private val videoThreadPool = Executors.newSingleThreadExecutor()

    override fun initVM() {
        viewModel = ViewModelProvider(this).get(CashierInspectionVm::class.java)
    }
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        setContentView(R.layout.cashier_inspection_activity)
    }

    override fun initView() {
        // Locked closed so the user cannot swipe the ticket list open; it is opened from code
        // only, by ticket_list_btn.
        drawer_root_view.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
    }

    override fun initData() {
        val intent = intent
        initDataFromIntent(intent)
        refreshView()
        initFragments()
        // commit() in initFragments is scheduled rather than run at once; the delayed post lets
        // the fragments attach before the requests whose results they display are sent.
        action_lay.postDelayed({
            loadData()
        },100)

       setListener()
    }

    private fun setListener(){
        ticket_list_btn.setOnClickListener {
            if (!drawer_root_view.isDrawerOpen(Gravity.END)) drawer_root_view.openDrawer(
                Gravity.END
            )
        }
    }

    /**
     * Builds new fragment instances on every call and replaces whatever sits in the three
     * containers in one transaction; the list and score fragments share this activity's ViewModel.
     */
    fun initFragments() {
        cashierDetailFm = CashierDetailFragment()
        val fm =supportFragmentManager.beginTransaction()
        cashierDetailFm?.let {
            fm.replace(R.id.cashier_detail_lay,it)
        }
        ticketListFrag = CashierTicketListFragment().setMyVm(viewModel)
        fm.replace(R.id.second_frame,ticketListFrag!!)
        cashierInspectionFg = CashierInspectionFragment().setMyVm(viewModel)
        fm.replace(R.id.cashier_score_lay,cashierInspectionFg!!)

        fm.commit()
    }
    /**
     * If the playback fragment is already attached, only its data is swapped and the player
     * restarted. Otherwise a new one is wired to the thread, status, orientation and capture
     * callbacks before it is added.
     */
    private fun initVideoLay(data: CashierPollDetailsModel, posRuleTime: PosWarningRuleTime) {
        if (videoFrag != null && videoFrag!!.isAdded) {
            videoFrag!!.setData(data, posRuleTime,viewModel)
            videoFrag!!.restartPlayer()
        } else {
            videoFrag = CashierInspectionPlayBackFragment()
            videoFrag!!.setData(data, posRuleTime,viewModel)
            videoFrag!!.setPlayerThread(videoThreadPool)
            videoFrag!!.myVideoStatus?.registForVideoStatus(this)
            videoFrag!!.screenChangeCbk = this
            videoFrag!!.vpfCaptureLis = this
            val fm = supportFragmentManager.beginTransaction()
            fm.replace(R.id.video_lay, videoFrag!!)
            fm.commit()
        }
    }
    fun loadData(){
        viewModel.getDetailsInfo(ticketUUid ?: "")
        viewModel.getPosRuleTime()
    }
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        intent?.let {
            initDataFromIntent(it)
        }
        // ViewModelProvider returns the instance already stored for this activity, so observers
        // registered in observeData stay attached.
        viewModel = ViewModelProvider(this).get(CashierInspectionVm::class.java)
        initFragments()
        refreshView()
        action_lay.postDelayed({
            loadData()
        },100)

    }

    private fun initDataFromIntent(mIntent: Intent) {
        try {
            // A CashierPollModel extra supplies the id first; a failed cast is caught and logged
            // so the string extra can still be tried.
            val model = mIntent.getSerializableExtra("CashierPollModel") as CashierPollModel?
            ticketUUid = model?.id
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            val uuid = mIntent.getStringExtra("TICKET_UUID")
            // A non-empty TICKET_UUID wins: an intent carrying both a model with id "a" and
            // TICKET_UUID "b" loads "b", while an empty "b" keeps "a".
            if (!TextUtils.isEmpty(uuid)) {
                ticketUUid = uuid
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun observeData() {
        super.observeData()
        viewModel.cashierDetailData.observe(this) {
            cashierDetail = it
            top_action_bar.setTitle(cashierDetail?.storeName?:"")
            // Extra data for the report is requested with the store id wrapped in a one-element
            // list, an empty string when the store is unknown.
            viewModel.getCashierExtraData(cashierDetail?.reportId, listOf(cashierDetail?.storeId?:""))
            val ruleTime = viewModel.posWarinigRuleTimeData.value
            // The videoFrag null check makes this path build the player only when details arrive
            // after the rule time; otherwise the rule-time observer below handles it.
            if (videoFrag == null && it != null && ruleTime != null)
                initVideoLay(it, ruleTime)
       }
        viewModel.cashierIdData.observe(this) {
            ticketUUid = it
            viewModel.getDetailsInfo(it)
        }
        viewModel.uploadReportMsg.observe(this) {
            if(it.isSucceed()){
                viewModel.getDetailsInfo(ticketUUid!!)
            }
        }

        viewModel.posWarinigRuleTimeData.observe(this){
            // Runs on every rule-time value once details exist, so a repeat value restarts the
            // attached player through the reuse branch.
            if(cashierDetail != null && it != null)
                initVideoLay(cashierDetail!!,it)
        }
        viewModel.uploadMsg.observe(this){
            if(it != null && it.isSucceed()){
                viewModel = ViewModelProvider(this).get(CashierInspectionVm::class.java)
                initFragments()
                loadData()
            }
        }
        // A ticket picked from the drawer closes it first and then reloads the whole screen, the
        // same way initData does.
        viewModel.newTicketData.observe(this){
            if(drawer_root_view.isDrawerOpen(Gravity.END))
                drawer_root_view.closeDrawer(Gravity.END)
            ticketUUid = it
            viewModel = ViewModelProvider(this).get(CashierInspectionVm::class.java)
            initFragments()
            refreshView()
            action_lay.postDelayed({
                loadData()
            },100)
        }
    }

    fun refreshView() {
    }

    override fun onBackPressed() {
        val mConfiguration = resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        // In landscape, back leaves fullscreen rather than closing the screen. Forcing portrait
        // rotates the screen, and resetting to UNSPECIFIED releases the lock so the sensor can
        // rotate it again.
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } else {
            // In portrait, an open ticket drawer is closed before back can finish the activity.
            if (drawer_root_view.isDrawerOpen(Gravity.END)) drawer_root_view.closeDrawer(
                Gravity.END
            ) else super.onBackPressed()
        }
    }

    override fun onPicCaptured(capturePath: String,  captrueType: Int,tempLateId: String) {
        // Type 1 captures open the share screen, whose result comes back through onActivityResult;
        // any other type is posted straight to picNewData.
        if (captrueType == 1) {
            val picModel = PatrolReportPicModel()
            picModel.uuid = UUID.randomUUID().toString()
            picModel.imgUrl = capturePath
            // The model is sent with an empty node id and an empty device name.
            picModel.nodeId =  ""
            val intent = Intent(this@CashierReportSubmitActivity, ScreenShotShareActivity::class.java)
            intent.putExtra("captureModel", picModel)
            intent.putExtra(
                "ACTIVITY_TYPE",
                2
            )
            intent.putExtra(
                "CreateTime",
                System.currentTimeMillis()
            )
            intent.putExtra(
                "StoreName", cashierDetail?.storeName?:""
            )
            intent.putExtra("deviceName", "")
            startActivityForResult(intent, REQUEST_SHARE)
        } else {
            // postValue is used because the capture callback may not arrive on the main thread.
            viewModel.picNewData.postValue(capturePath)
        }

    }

    override fun onVideoStatusChange(vs: VideoPlayStatus) {
        Log.e("---", "on vs changed $vs")
    }

    override fun switchScreenOrientation() {
        // Any state other than LANDSCAPE, including the default UNSPECIFIED, switches to
        // landscape, so the first tap always goes landscape.
        requestedOrientation =
            if (requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the player thread from taking new work once the screen is gone; tasks already
        // queued still run.
        videoThreadPool.shutdown()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        changView()
    }

    /**
     * Reads the current configuration, not newConfig, and switches fullscreen, the side panels and
     * the player mode together.
     */
    private fun changView(){
        val mConfiguration = resources.configuration //获取设置的配置信息
        val ori = mConfiguration.orientation //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) { //横屏
            fullscreen(true)
            hideOtherView()
            videoFrag?.horMode()
        } else {
            fullscreen(false)
            showOtherView()
            videoFrag?.verMode()
        }
    }

    private fun showOtherView(){
        other_lay.setGone(true)
        action_lay.setGone(true)
    }

    private fun hideOtherView(){
        other_lay.setGone(false)
        action_lay.setGone(false)
    }

    private fun fullscreen(enable: Boolean) {
        if (enable) {
            val lp = window.attributes
            // OR sets only the fullscreen bit and keeps the other window flags, such as
            // FLAG_KEEP_SCREEN_ON from setUpViewAndData.
            lp.flags = lp.flags or WindowManager.LayoutParams.FLAG_FULLSCREEN
            window.attributes = lp
        } else {
            val attr = window.attributes
            // AND with the inverted bit clears fullscreen alone; with flags = KEEP_SCREEN_ON |
            // FULLSCREEN, only KEEP_SCREEN_ON remains.
            attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the share screen is handled; a cancelled share posts nothing.
        if (RESULT_OK == resultCode && requestCode == REQUEST_SHARE) {
            // The returned model's image path is posted the same way a non-share capture is.
            val model =  data?.getSerializableExtra("KEY_CAPTURE_MODEL")
                    as PatrolReportPicModel
            viewModel.picNewData.postValue(model.imgUrl)
        }
    }


}
