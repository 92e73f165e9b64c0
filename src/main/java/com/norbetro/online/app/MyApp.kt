/*
 * Runs once when each app process starts. It stores itself as the shared context, reads the
 * display metrics and version details, and sets up activity tracking, the database, process
 * lifecycle observing and file downloading. Third-party SDK setup waits until privacy consent is
 * stored or the privacy prompt is turned off. The companion object holds process-wide state: the
 * set of open activities, the flags that stop duplicate alert and login screens, and the build
 * branch. mContext is assigned at the start of onCreate, and every companion helper that launches
 * a screen or shows a toast needs it.
 */
package com.norbetro.online.app

import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.DisplayMetrics
import android.util.Log
import android.view.WindowManager
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import cn.jpush.android.api.JPushInterface
import com.baidu.mapapi.SDKInitializer
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader
import com.bumptech.glide.load.model.GlideUrl
import com.liulishuo.filedownloader.FileDownloader
import com.tencent.bugly.Bugly
import com.tencent.bugly.beta.Beta
import com.umeng.commonsdk.UMConfigure
import com.umeng.socialize.PlatformConfig
import com.norbetro.online.R
import com.norbetro.online.activity.LoadingActivity
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.activity.SystemAlertActivity
import com.norbetro.online.base.ProcessLifecycleObserver
import com.norbetro.online.config.AppBaseConfig
import com.norbetro.online.config.AppConfig
import com.norbetro.online.config.CheHeMeiConfig
import com.norbetro.online.config.ConfigManager
import com.norbetro.online.config.KunTengYanConfig
import com.norbetro.online.greendaohelper.GreenDaoHelper
import com.norbetro.online.jpush.TagAliasOperatorHelper
import com.norbetro.online.retrofit.RetrofitManager

import com.norbetro.online.util.CharacterParser
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.network.OkHttp3Connection
import com.norbetro.online.util.routemanager.ActivityLifeCycleCbk
import com.norbetro.online.util.routemanager.AnalysisManager
import java.io.InputStream
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.jetbrains.anko.runOnUiThread

class MyApp : MultiDexApplication() {

    companion object {
        const val FUNCTION_VERSION: String = "1"

        const val BRANCH_QA = "qa_version"
        const val BRANCH_FABUVERSION = "fabu_version"
        const val BRANCH_CHEHEMEI = "chehemei_version"
        const val BRANCH_KUNTENGYANVERSION = "kuntengyan_version"


        /**
         * Reading this before onCreate has assigned it throws
         * UninitializedPropertyAccessException.
         */
        lateinit var mContext: MyApp

        /**
         * Empty until onCreate copies the app_branch string resource into it.
         */
        var currentBranch: String = ""

        /**
         * A single-thread executor, so tasks submitted to it run one at a time in the order they
         * were submitted.
         */
        var videoControlThread: ExecutorService? = null

        /**
         * A hash set, so adding the same activity twice keeps one entry. An entry stays until
         * removeActivity is called with it.
         */
        private var activityRecorder = hashSetOf<Activity>()

        /**
         * jumpToSystemAlert sets this. While it is true, further alerts are dropped, until it is
         * reset through setAlertActivityShowing or by direct assignment.
         */
        var alertActivityShowing: Boolean = false

        /**
         * getMetrics fills this object in place during onCreate. It keeps zero values if that step
         * throws.
         */
        var mDisplayMetrics: DisplayMetrics = DisplayMetrics()

        var appVersionForRetrofit = ""

        /**
         * jumpToLoginAcitivity acts only while this is true and clears it at once. One trigger
         * therefore opens at most one login screen until the flag is set again.
         */
        var reLoginTag = false

        /**
         * JvmName gives Java callers separate static names, so these functions do not clash with
         * the accessors the compiler creates for the properties of the same name.
         */
        @JvmName("mContextOf") fun getMContext(): MyApp = mContext
        @JvmName("currentBranchOf") fun getCurrentBranch(): String = currentBranch
        @JvmName("alertActivityShowingTo") fun setAlertActivityShowing(showing: Boolean) { alertActivityShowing = showing }
        @JvmName("reLoginTagTo") fun setReLoginTag(tag: Boolean) { reLoginTag = tag }


        fun reInitApp() {
            val loadingIntent = Intent(mContext.applicationContext, LoadingActivity::class.java)
            // NEW_TASK is required because the activity is started from the application context,
            // not from an activity.
            loadingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            mContext.applicationContext?.startActivity(loadingIntent)
        }


        fun addActivity(activ: Activity) {
            activityRecorder.add(activ)
        }


        fun removeActivity(activ: Activity) {
            if (activityRecorder.contains(activ)) {
                activityRecorder.remove(activ)
            }
        }

        /**
         * Finishes each recorded activity but leaves the set as it is. Entries leave only through
         * removeActivity.
         */
        fun clearActiv() {
            activityRecorder.forEach {
                it.finish()
            }
        }

        fun jumpToSystemAlert(alertContent: String) {
            if (alertActivityShowing) {
                return
            }
            // The flag is set before the launch is posted to the UI thread. A second call that
            // arrives before the alert screen opens is therefore ignored.
            alertActivityShowing = true
            mContext.runOnUiThread {
                val alertIntent = Intent(mContext.applicationContext, SystemAlertActivity::class.java)
                // SystemAlertActivity reads the message from the "ALERT_CONTENT" extra.
                alertIntent.putExtra("ALERT_CONTENT", alertContent)
                alertIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.applicationContext?.startActivity(alertIntent)
            }
        }


        /**
         * 退出程序登陆界面
         */
        fun exitAppWithInfo(errorDescription: String? = "") {
            // Every step runs on the main thread, in order: toast, clear the login state, reset
            // Retrofit with null, then open the login screen. A null description shows an empty
            // toast. The login step does nothing unless reLoginTag is true.
            mContext.runOnUiThread {
                ToastUtils.show(mContext, errorDescription ?: "")
                LoginHelper.getInstance().clearLoginTag()
                RetrofitManager.refreshRetrofit(null)
                jumpToLoginAcitivity()
            }
        }

        fun showAlertWithInfo(info: String? = "") {
            mContext.runOnUiThread {
                ToastUtils.show(mContext, info ?: "")
            }
        }

        fun jumpToLoginAcitivity() {
            if (reLoginTag == false) {
                return
            }
            reLoginTag = false
            mContext.runOnUiThread {
                // Open screens are finished first, so the login screen starts in a new task with
                // no recorded activities left behind it.
                MyApp.clearActiv()
                val alertIntent = Intent(mContext.applicationContext, LoginActivity::class.java)
                alertIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                mContext.applicationContext?.startActivity(alertIntent)
            }
        }

        /** Name of the process with this pid, as the system lists the app's running processes. */
        private fun getProcessName(pid: Int): String? {
            val manager = mContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Returns null when the system does not list this pid among the running processes.
            return manager.runningAppProcesses?.firstOrNull { it.pid == pid }?.processName
        }

        fun initSDK() {
            // The !! throws NullPointerException if no process name is found for this pid.
            val processAppName = getProcessName(android.os.Process.myPid())!!
            Log.e("processAppName", processAppName + " <--processAppName")
            // The comparison ignores case. Any secondary process of the app has a different name
            // and skips all of the SDK setup below.
            if (processAppName.equals(mContext.packageName, true)) {
                // Reads the same resource that onCreate stored in currentBranch.
                when (mContext.getString(R.string.app_branch)) {
                    // Automatic upgrade checking is off, but checkUpgrade is called once here.
                    // Bugly is then started with its test flag set to true.
                    BRANCH_KUNTENGYANVERSION -> {
                        ConfigManager.configure(KunTengYanConfig())
                        Beta.autoInit = true
                        Beta.autoCheckUpgrade = false
                        Beta.checkUpgrade(false, false)
                        Beta.initDelay = 3 * 1000
                        // false = 线上环境、true = 测试环境
                        Bugly.init(mContext, AppConfig.BUGLY_APP_ID, true)
                    }
                    // Uses the base config and turns on useSelfConfigUrl. Otherwise it matches the
                    // branch above, except that Bugly runs in production mode.
                    BRANCH_QA -> {
                        ConfigManager.configure(AppBaseConfig())
                        AppConfig.useSelfConfigUrl = true
                        Beta.autoInit = true
                        Beta.autoCheckUpgrade = false
                        Beta.checkUpgrade(false, false)
                        Beta.initDelay = 3 * 1000
                        Bugly.init(mContext, AppConfig.BUGLY_APP_ID, false)
                    }
                    // The only branch with automatic upgrade checks, with a check period of 20,000
                    // ms and a start delay of 3,000 ms.
                    BRANCH_CHEHEMEI -> {
                        ConfigManager.configure(CheHeMeiConfig())
                        Beta.autoInit = true
                        Beta.autoCheckUpgrade = true
                        Beta.upgradeCheckPeriod = 20 * 1000
                        Beta.initDelay = 3 * 1000
                        Bugly.init(mContext, AppConfig.BUGLY_APP_ID, false)
                    }
                    // No ConfigManager.configure call here. Bugly uses the release app id.
                    BRANCH_FABUVERSION -> {
                        Beta.autoInit = true
                        Beta.autoCheckUpgrade = false
                        Beta.initDelay = 3 * 1000
                        Bugly.init(mContext, AppConfig.RELEASE_BUGLY_APP_ID, true)
                    }
                    else -> {
                        AppConfig.useSelfConfigUrl = false
                    }
                }

                // Runs for every branch, but only in the main process.
                JPushInterface.init(mContext)
                TagAliasOperatorHelper.getInstance().init(mContext)

                // 百度地图sdk初始化
                SDKInitializer.initialize(mContext)
                //在使用SDK各组件之前初始化context信息，传入ApplicationContext

                // 优盟sdk初始化
                UMConfigure.init(mContext, AppConfig.UMENG_APP_KEY, "Umeng", UMConfigure.DEVICE_TYPE_PHONE, AppConfig.UMENG_APP_KEY) //1为手机设备组件

                //微信
                PlatformConfig.setWeixin(AppConfig.WXIN_SHARE_ID, AppConfig.WXIN_SHARE_KEY)
                // The provider authority comes from the package name, so package "a.b" gives
                // "a.b.fileprovider".
                PlatformConfig.setWXFileProvider(mContext.packageName + ".fileprovider")
                //钉钉
                PlatformConfig.setDing(AppConfig.DINGDINGSHARE_ID)
                PlatformConfig.setDingFileProvider(mContext.packageName + ".fileprovider")

                /////////////////////////////////////////////////////////////////////
                // 替换OKHTTPClient实现
                /////////////////////////////////////////////////////////////////////
                val registry = Glide.get(mContext).registry
                // Swaps Glide's default loader for GlideUrl, so image requests go through a new
                // OkHttpClient with default settings.
                registry.replace(GlideUrl::class.java, InputStream::class.java, //使用okhttp3
                        OkHttpUrlLoader.Factory(OkHttpClient()))
            }
        }
    }

    /**
     * versionCode, versionName and pkg keep their defaults if the package lookup in onCreate
     * throws.
     */
    var versionCode: Int = 0
    var versionName: String? = null
    var pkg: String? = null

    /**
     * These Handler slots are null until something assigns them, so every reader has to null-check
     * them.
     */
    var destroyRePortDetialsHandler: Handler? = null
    var returnCustomerInfoListHandler: Handler? = null
    var inSpectionWayDialog: Handler? = null
    var taskDetailsHandler: Handler? = null
    var videoPlayHandler: Handler? = null
    var memberListHandler: Handler? = null
    var refreshShopHandler: Handler? = null
    var taskFragmentHandler: Handler? = null
    var planCaptureHandler: Handler? = null
    var unReadNewsNumHandler: Handler? = null
    var mainHotSpotAnaFragment: Handler? = null
    var newHomeAppConfigHandler: Handler? = null

    /**
     * 初始化下载服务进行网络请求使用的OKHttpClient
     */
    private fun initInDownloadProcess() {
        // Reads and writes may take up to 300 s for large transfers, but a connection must open
        // within 30 s.
        val okHttpClientBuilder = OkHttpClient.Builder()
                .readTimeout(300, TimeUnit.SECONDS)  //设置读取超时时间
                .writeTimeout(300, TimeUnit.SECONDS)  //设置写的超时时间
                .connectTimeout(30, TimeUnit.SECONDS)  //设置连接超时时间

        //初始化FileDownloader，这一步必须在FileDownloader使用前配置。
        FileDownloader.setupOnApplicationOnCreate(this@MyApp)
                .connectionCreator(OkHttp3Connection.Creator(okHttpClientBuilder))
                .commit()
    }

    override fun onCreate() {
        super.onCreate()
        // Assigned first, so every helper called later in onCreate can reach the context.
        mContext = this
        // Registered before any activity is created, so every activity passes through these
        // callbacks.
        registerActivityLifecycleCallbacks(ActivityLifeCycleCbk())
        videoControlThread = Executors.newSingleThreadExecutor()
        currentBranch = findStrByResId(R.string.app_branch)
        // A failure here is only printed. Metrics and version fields stay at their defaults and
        // startup goes on.
        try {
            val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
            windowManager.defaultDisplay.getMetrics(mDisplayMetrics)
            val packageInfo = this.packageManager.getPackageInfo(this.packageName, 0)
            versionCode = packageInfo.versionCode
            versionName = packageInfo.versionName
            var tmpSplits = (versionName
                    ?: "").split(".")
            var tmpBuilder: StringBuilder = StringBuilder()
            // Any version that does not have exactly four parts produces an empty string.
            if (tmpSplits.size == 4) {
                tmpBuilder.append(tmpSplits[0]).append(".")
                        .append(tmpSplits[1]).append(".")
                        .append(tmpSplits[2])
            }
            appVersionForRetrofit = tmpBuilder.toString()
            pkg = packageInfo.packageName
        } catch (tr: Throwable) {
            tr.printStackTrace()
        }
        //初始化拼音
        CharacterParser.init(this)

        // manager初始化
        AnalysisManager.initManager()

        // 初始化数据库
        GreenDaoHelper.getInstance()

        // 程序的声明周期
        val mProcessLifecycleOwner = ProcessLifecycleOwner.get()
        // The observer receives foreground and background events for the whole process, not for
        // single activities.
        mProcessLifecycleOwner.lifecycle.addObserver(ProcessLifecycleObserver())

        //发送隐私策略：preInit
        UMConfigure.preInit(this, AppConfig.UMENG_APP_KEY, "Umeng")

        //使用隐私策略
        if (SPHelper.getIntValue("PRIVACY_STATE") == 1
                || !resources.getBoolean(R.bool.config_showPrivacy)) {
            initSDK()
        }

        // 用于下载的OKHttpClient实现
        initInDownloadProcess()
    }
}
