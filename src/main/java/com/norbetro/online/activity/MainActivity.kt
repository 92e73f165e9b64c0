/*
 * MainActivity is the post-login home screen: it picks which bottom-tab fragments and tab buttons
 * to show from the build branch, the stored industry setting and the user's authorities, and hands
 * them to a FragmentTabAdapter. During setup it starts background refreshes of store, device and
 * enterprise configuration. It runs them either on an activity-bound coroutine scope, which
 * onDestroy cancels, or on Anko doAsync. A Handler published on the app object lets other code ask
 * the visible home fragment to reload its unread count. EventBus events can switch tabs, and
 * leaving the screen takes two back presses.
 */
package com.norbetro.online.activity

import android.Manifest
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import cn.jpush.android.api.JPushInterface
import com.github.mikephil.charting.utils.Utils
import com.yd.PlayerSdk.PlayerSdk
import com.norbetro.online.R
import com.norbetro.online.adapter.FragmentTabAdapter
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.config.AppConfig
import com.norbetro.online.data.DataManager
import com.norbetro.online.data.ResManager
import com.norbetro.online.dialog.MyDialog
import com.norbetro.online.event.HomeMainModuleEvent
import com.norbetro.online.event.StoreDeviceRefreshEvent
import com.norbetro.online.fragment.ChehemeiMainpageFragment
import com.norbetro.online.fragment.DeviceListContainerFragment
import com.norbetro.online.fragment.DeviceListFragment
import com.norbetro.online.fragment.MineFragment
import com.norbetro.online.fragment.homefragment.HomeDesktopFragment
import com.norbetro.online.fragment.homefragment.HomeMainFragment
import com.norbetro.online.fragment.maindashboard.LiveDashboardFragment
import com.norbetro.online.jpush.ClickRouter
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.NewsContentModel
import com.norbetro.online.upgrade.UpdateManager
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import com.norbetro.online.util.authority.AuthorityHelper
import com.norbetro.online.util.authority.AuthorityTypes
import com.norbetro.online.view.OperationGuideWindow
import com.norbetro.online.viewmodel.MainViewModel
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class MainActivity : BaseFragmentActivity() {
    /**
     * Armed by the first back press and cleared by the second one or by any other key; it has no
     * timeout, so the second press may come at any later time.
     */
    private var firstBack = false

    private var mView: View? = null
    private var operationGuideWindow: OperationGuideWindow? = null

    private lateinit var mainVM: MainViewModel
    /**
     * Order matters here: the handler is published before any fragment exists, initView fills
     * mFragments, and only then is REFRESH queued. REFRESH is handled after this method returns,
     * on the same main looper, so the fragment list is complete by then.
     */
    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        PlayerSdk.init(MyApp.mContext)
        EventBus.getDefault().register(this)
        ResManager.init(this)
        mView = window.decorView//在oncreate方法里面 才能获取到 decorview
        MyApp.mContext.unReadNewsNumHandler = handler
        setContentView(R.layout.activity_main)
        mainVM = ViewModelProvider(this).get(MainViewModel::class.java)
        initView()
        Utils.init(this)
        // When the message is handled, a HomeMainFragment whose view is not yet created is
        // skipped, so this first refresh may do nothing.
        val message = handler.obtainMessage(REFRESH)
        message?.sendToTarget()
        clearCacheDir()
        refreshWatermarkInfo()
        checkCustomizedConfig()
        if (LoginHelper.getInstance().getIsSuperAdmin()) {
            checkStoreExpireModule()
        }
        // 预加载门店和设备数据
        DataManager.getInstance().preloadData()
        refreshStoreDevice()
        refreshUploadGalleyConfig()
        Log.d("=====>", JPushInterface.isNotificationEnabled(this).toString() + "")
        // The flag is written only when the user denies the request, so the READ_PHONE_STATE
        // prompt comes back on every launch until it is denied once.
        var requestPermission = SPHelper.getBooleanValue(EXTRA_DISABLE_REQUEST_PERMISSION, false)
        if (!requestPermission) {
            requestPermissions()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The step defaults to 1 when nothing is stored. The guide opens while the step is above
        // 0. For example, a stored version of 29 with a current versionCode of 30 resets the step
        // to 1 and shows the guide again.
        if (OperationGuideWindow.isShowOperationStep()) {
            //如果操作版本和当前版本不一致说明是新安装或者是更新升级,需要重新初始化操作步骤
            if (SPHelper.getIntValue("EXTRA_OPERATION_VERSION") != MyApp.mContext.versionCode) {
                SPHelper.putIntValue("EXTRA_OPERATION_VERSION", MyApp.mContext.versionCode)
                SPHelper.putIntValue("EXTRA_OPERATION_STEP", 1)
            }
            val operationStep = SPHelper.getIntValue("EXTRA_OPERATION_STEP", 1)
            if (operationStep > 0) {
                showOperationGuide()
            }
        }

    }

    private fun requestPermissions() {
        // The callback only records a denial; a grant changes nothing stored.
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted: Boolean ->
            // 用户拒绝后不再请求
            if (!isGranted) {
                SPHelper.putBooleanValue(EXTRA_DISABLE_REQUEST_PERMISSION, true)
            }
        }.launch(Manifest.permission.READ_PHONE_STATE)
    }

    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling its siblings. Cancelling it
     * in onDestroy stops every pending launch.
     */
    val mainJob: CompletableJob = SupervisorJob()
    val mainScope = CoroutineScope(mainJob + Dispatchers.Main)

    private fun refreshStoreDevice() {
        // The LiveData is posted first and the EventBus event second, and both come only after
        // refreshStoreAndDevice returns, so observers see the refreshed data.
        mainScope.launch {
            DataManager.getInstance().refreshStoreAndDevice()
            Log.e("---", "----refreshStoreDevice finish2")
            DataManager.getInstance().storeAndDevicesLiveData.postValue(true);
            EventBus.getDefault().post(StoreDeviceRefreshEvent())
        }
    }

    private fun refreshUploadGalleyConfig() {
        mainScope.launch {
            // The result is discarded here; only the call's side effects matter to this activity.
            withContext(Dispatchers.IO) {
                DataManager.getInstance().getUploadGalleyConfig()
            }
        }
    }

    private fun refreshWatermarkInfo() {
        mainScope.launch {
            // Same pattern as the gallery config: the IO call runs for its side effects only.
            withContext(Dispatchers.IO) {
                DataManager.getInstance().getEnterpriseConfig()
            }
        }
    }

    private fun checkStoreExpireModule() {
        mainScope.launch {
            val res = withContext(Dispatchers.IO) {
                DataManager.getInstance().checkStoreExpireModule()
            }
            if (res != null && res.isSucceed) {
                val data = res.data
                if (data != null) {
                    val status = data["status"]
                    // Only a real Boolean true counts. A string "true" or a missing status gives
                    // false, and then no dialog is shown.
                    val command = status is Boolean && status
                    // A missing msg gives an empty dialog message rather than "null".
                    val message = data["msg"]?.toString() ?: ""
                    if (command) {
                        MyDialog.comfirm(this@MainActivity, "", message, object : MyDialog.SureCallback {
                            override fun onClick(tag: Int) {
                            }
                        }, true, false, true).hideTitle()
                    }
                }

            }
        }
    }

    private fun showOperationGuide() {
        // post defers the work until the decor view has been handled by its message queue. mView
        // is non-null inside the block because the safe call skips posting otherwise, which makes
        // the !! below hold.
        mView?.post {
            // The window is created once and reused, and each call toggles it: it shows the window
            // when hidden and dismisses it when shown.
            if (operationGuideWindow == null) {
                operationGuideWindow = OperationGuideWindow(this)
            }
            operationGuideWindow?.let { operationGuideWindow ->
                if (!operationGuideWindow.isShowing) {
                    operationGuideWindow.show(mView!!)
                } else operationGuideWindow.dismiss()
            }
        }
    }

    /**
     * Created while the activity is being constructed, so this no-argument Handler is bound to the
     * main looper. Message codes other than REFRESH are ignored.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                REFRESH -> {
                    // A message arrived or was read: the home page shows the new unread mark.
                    mFragments.filterIsInstance<HomeMainFragment>().filter { it.view != null }.forEach { it.getNesUnreadNum() }
                }
                else -> {
                }
            }
        }
    }

    override fun onMyPermissionResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {}

    private fun clearCacheDir() {
        doAsync {
            FileHelper.clearCachDir()
        }
    }

    /**
     * This clicks the rb_3 tab in code, so the switch goes through the same selection path as a
     * user tap.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onModuleEvent(event: HomeMainModuleEvent) {
        findViewById<RadioButton>(R.id.rb_3).performClick()
    }

    private fun refreshPosAndOutdoorSupportTag() {
        // Both values are read off the main thread and thrown away; only the reads' side effects
        // matter.
        doAsync {
            DataManager.getInstance().posSupportSupportAble
            DataManager.getInstance().getOutdoorFlowSupportAble_2()
        }
    }

    var fm: FragmentTabAdapter? = null
    /**
     * Fragment order must match the tab buttons left in rg_tabs. Each branch in initView removes a
     * button exactly when it leaves out the matching fragment.
     */
    var mFragments: MutableList<Fragment> = ArrayList()

    private fun getJPushRegistrationID() {
        Log.e("------", "-------Jpush RegisterId = " + JPushInterface.getRegistrationID(this))
    }

    private fun initView() {
        getJPushRegistrationID()
        // In the chehemei branch there are three fragments, and both rb_3 and rb_desktop are
        // removed.
        when (MyApp.currentBranch) {
            // 车和美版本底部导航
            "chehemei_version" -> {
                val empty = findViewById<TextView>(R.id.empty)
                empty.visibility = View.GONE
                mFragments.add(ChehemeiMainpageFragment())
                mFragments.add(DeviceListContainerFragment().setFragPosition(DeviceListFragment.FRAG_ON_MAIN))
                mFragments.add(MineFragment())
                val radioGroup = findViewById<RadioGroup>(R.id.rg_tabs)
                radioGroup.removeView(findViewById<View>(R.id.rb_3))
                findViewById<RadioGroup>(R.id.rg_tabs).removeView(findViewById<View>(R.id.rb_desktop))
            }
            // 原版本底部导航
            else -> {
                val userTradeVehicle = SPHelper.getStringValue("USER_TRADE_VEHICLE", "")
                // This is an exact, case-sensitive match, so "vehicle" falls through to the
                // default layout.
                if (userTradeVehicle.equals("VEHICLE", ignoreCase = false)) {//汽车行业
                    val empty = findViewById<TextView>(R.id.empty)
                    empty.visibility = View.VISIBLE
                    mFragments.add(HomeMainFragment())
                    mFragments.add(DeviceListContainerFragment().setFragPosition(DeviceListFragment.FRAG_ON_MAIN))
                    mFragments.add(HomeDesktopFragment())
                    mFragments.add(MineFragment())
                    //隐藏 实时人流看板
                    val radioGroup = findViewById<RadioGroup>(R.id.rg_tabs)
                    radioGroup.removeView(findViewById<View>(R.id.rb_3))
                } else {
                    val empty = findViewById<TextView>(R.id.empty)
                    empty.visibility = View.GONE
                    //首页
                    mFragments.add(HomeMainFragment())
                    //实时视频
                    if (AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video, true)) {
                        mFragments.add(DeviceListContainerFragment().setFragPosition(DeviceListFragment.FRAG_ON_MAIN))
                    }

                    // 仪表盘
                    mFragments.add(HomeDesktopFragment())
                    // Computed once so the fragment list and the button removal below use the same
                    // answer.
                    val liveAuthority = checkLiveAuthority()
                    // 实时人流量
                    if (liveAuthority) {
                        mFragments.add(LiveDashboardFragment())
                    }
                    // 个人
                    mFragments.add(MineFragment())

                    if (!AuthorityHelper.checkAuthority(AuthorityTypes.real_time_video, true)) {
                        val radioGroup = findViewById<RadioGroup>(R.id.rg_tabs)
                        radioGroup.removeView(findViewById<View>(R.id.rb_2))
                    }

                    //隐藏 实时人流看板
                    if (!liveAuthority) {
                        val radioGroup = findViewById<RadioGroup>(R.id.rg_tabs)
                        radioGroup.removeView(findViewById<View>(R.id.rb_3))
                    }
                }
            }
        }

        // The adapter is built only after mFragments is final. The tab group id comes from the
        // com.kunteng.eye R class.
        fm = FragmentTabAdapter(this, mFragments, R.id.fl_content, com.kunteng.eye.R.id.rg_tabs)

        if (MyApp.currentBranch == "chehemei_version") {
            UpdateManager.getInstance().getAppInfoCustom(this, 1) //检查更新
        } else {
            // The "update" extra defaults to true when absent, which selects the checkMainBranch
            // form of the check.
            if (intent.getBooleanExtra("update", true)) {
                UpdateManager.getInstance().checkUpdateMainBranch(this, checkMainBranch = true) //检查更新
            } else {
                UpdateManager.getInstance().checkUpdateMainBranch(this, false, true) //检查更新
            }
        }
    }


    private fun checkLiveAuthority(): Boolean {
        // On the new version, any one of the three checks grants the live tab; the old version
        // uses the single real-time passenger-flow authority.
        return if (DataManager.getInstance().isAppNewVersion) {
            AuthorityHelper.checkAuthority(AuthorityTypes.standard_real_time_passenger_flow, true)
                    || AuthorityHelper.checkAuthority(AuthorityTypes.accurate_real_time_passenger_flow, true)
                    || AuthorityHelper.checkAuthorities(listOf(AuthorityTypes.storeFlowJz, AuthorityTypes.storeFlowPt), true)
        } else {

            //老版本依旧是按实时人流
            AuthorityHelper.checkAuthority(AuthorityTypes.real_time_passenger_flow, true)
        }
    }

    override fun onDestroy() {
        //取消注册

        EventBus.getDefault().unregister(this)
        // Cancelling here stops pending coroutines, such as the store-expiry dialog, from touching
        // a destroyed activity.
        mainJob.cancel()
        super.onDestroy()
        // The shared handler is cleared so the app object stops routing unread refreshes to
        // fragments of this instance.
        if (MyApp.mContext.unReadNewsNumHandler != null) {
            MyApp.mContext.unReadNewsNumHandler = null
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // For example, back shows the toast and is consumed, and a second back runs the
            // default handling. Back, then volume, then back shows the toast again.
            KeyEvent.KEYCODE_BACK -> if (!firstBack) {
                firstBack = true
                koToast(resources.getString(R.string.toast_press_exit_again))
                return true
            } else {
                firstBack = false
                return super.onKeyDown(keyCode, event)
            }
            else -> firstBack = false
        }
        return super.onKeyDown(keyCode, event)
    }


    private fun checkCustomizedConfig() {
        doAsync {
            // 在后台线程执行网络请求
            var customizedConfig = false
            val call = RetrofitManager.getRetrofitService().getCustomizedConfig()
            try {
                val execute = call.execute()
                val commonResp = RetrofitManager.transFormer(execute)

                customizedConfig = commonResp?.data?.enable ?: false
            } catch (e: Exception) {
            }
            // 切换到主线程刷新ui
            uiThread {
                // The result is written on the main thread, after the blocking call has finished
                // on the background thread.
                AppConfig.customizedConfig = customizedConfig
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // This handles a launch from a push notification click. The message is marked read, with
        // an empty id when msgId is null. The extras are then removed so that a later onStart, for
        // example on returning from the background, does not mark it again.
        if (intent.getBooleanExtra("TAG", false)) {
            val model = intent.getSerializableExtra("push_data") as NewsContentModel
            ClickRouter.signRead(model, model.msgId ?: "", this)
            intent.removeExtra("TAG")
            intent.removeExtra("push_data")
            intent.removeExtra("push_msg_id")
        }
        // 保存登录状态
        SPHelper.putBooleanValue(AppConfig.LOGIN_STATS, true)

    }

    companion object {
        const val EXTRA_DISABLE_REQUEST_PERMISSION = "EXTRA_DISABLE_REQUEST_PERMISSION"
        /**
         * This is the what code the handler reacts to; other values are ignored.
         */
        const val REFRESH = 101
    }
}
