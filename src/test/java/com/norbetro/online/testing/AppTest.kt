package com.norbetro.online.testing

import android.content.Intent
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.RuntimeEnvironment
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.util.SPHelper
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.shadows.ShadowToast
import java.io.File

/**
 * Base of the job tests: the real MyApp pointed at the backend stand-in (a copy of
 * stubs/backend-data per test) and a screen driver that follows what each screen starts.
 */
abstract class AppTest {
    @get:Rule
    val tmp = TemporaryFolder()

    lateinit var backend: StubBackend
    val screens = Screens(log = { if (System.getProperty("screens.log") != null) println(it) })
    val app: MyApp get() = RuntimeEnvironment.getApplication() as MyApp

    @Before
    fun startBackend() {
        backend = StubBackend.start(File("stubs/backend-data"), tmp.root)
        // Each test is a new start of the app's process: no alert shown yet.
        MyApp.alertActivityShowing = false
    }

    @After
    fun stopBackend() {
        backend.stop()
        StubBackend.uncaught.firstOrNull()?.let { throw AssertionError("uncaught in a thread of the app", it) }
    }

    /** Starts the app from its launcher, past the guide pages (seen before), and follows it. */
    fun launch() = screens.start(launcherIntent())

    fun launcherIntent(): Intent {
        SPHelper.putBooleanValue(BaseActivity.FIRST_OPEN, true)
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    /** Logs in as the login screen does and starts the app, resting on the main screen. */
    fun loggedIn(): android.app.Activity {
        backend.login("DEMO", "demo", "Secret-1")
        return launch()
    }

    /** Lets the app run (its screens, threads and the stand-in) until [condition] holds, at most 20 s. */
    fun until(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) screens.follow(200)
    }

    /** The name of the picker row [name] on the current screen (a group row also shows its count), once it is shown. */
    fun pickerRow(name: String): android.widget.TextView {
        fun find(v: android.view.View): android.widget.TextView? = when {
            !v.isShown -> null
            v is android.widget.TextView && v.id == com.norbetro.online.R.id.item_name && v.text.toString().trim().let { it == name || it.startsWith("$name  ") } -> v
            v is android.view.ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
            else -> null
        }
        until { find(screens.current.window.decorView) != null }
        return find(screens.current.window.decorView) ?: error("no row $name on\n${screens.describe()}")
    }

    /** A phone on Wi-Fi, with free storage, that lets the app use its storage (a camera's stream plays). */
    fun onWifiWithStorage() {
        val cm = app.getSystemService(android.net.ConnectivityManager::class.java)
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
            android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED))
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getExternalStorageDirectory(), 1 shl 20, 1 shl 19, 1 shl 19)
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /** A phone that lets the app take photos where it stands and keep them, its uploads trusted by the stand-in's HTTPS side (as OSS). */
    fun cameraWithUploads() {
        org.robolectric.Shadows.shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
            android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        backend.server.installTrust()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun body(request: JsonObject): JsonObject = JsonParser.parseString(request["body"].asString).asJsonObject

    /**
     * FileProvider keeps each authority's path roots in a static cache, which would hold the
     * folders of the first test that shared a file: each test's roots are made afresh.
     */
    @Before
    fun forgetFileProviderRoots() {
        val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }
        (cache.get(null) as java.util.HashMap<*, *>).clear()
    }

    /**
     * The player's logins are kept in static maps (by device and by login handle) that live as
     * long as the process: each test's player starts with none, as a new start of the app does.
     */
    @Before
    fun forgetPlayerLogins() {
        listOf("mSdkChannel", "loginStatusMap", "regStatusMap", "multiChannelLockMap").forEach {
            val map = com.norbetro.online.videobase.PlayerSdkMgr::class.java.getDeclaredField(it).apply { isAccessible = true }
            (map.get(null) as MutableMap<*, *>).clear()
        }
    }

    /**
     * The local database (captures, recordings) is opened once and kept in static fields: an
     * earlier test's is closed, and each test's app opens its own, in its own data folder, as a
     * new install does.
     */
    @Before
    fun forgetLocalDatabase() {
        listOf(com.norbetro.online.greendaohelper.GreenDaoHelper::class.java, com.norbetro.online.greendaohelper.GreenDaoSQLUtils::class.java).forEach {
            val instance = it.getDeclaredField("instance").apply { isAccessible = true }
            (instance.get(null) as? com.norbetro.online.greendaohelper.GreenDaoHelper)?.db?.close()
            instance.set(null, null)
        }
    }

    /**
     * A test's screens stay open when it ends, and their timers (the SMS code countdown, the
     * check-in clock) go on changing their views. A layout pass of those windows could then run
     * while Robolectric builds the next test's application, before it has one, and fail that test.
     * The windows the test left open are closed as it ends, so no later change of theirs is laid out.
     */
    @After
    fun closeWindows() {
        val windows = android.view.WindowManagerGlobal.getInstance()
        ArrayList(windows.windowViews).forEach { windows.removeView(it, true) }
    }

    /**
     * ProcessLifecycleOwner is one per JVM, counting started screens, and androidx.startup attaches
     * it to the application only once: the next test's start attaches it afresh to its new
     * application, with no screen counted and no observer of this test's application. This test's
     * screens, never destroyed, stop hearing the app-wide EventBus (the app going to the background).
     */
    @After
    fun forgetProcessLifecycle() {
        // Their fragments too: a later test's photo would otherwise also reach an earlier test's patrol page.
        fun fragments(m: androidx.fragment.app.FragmentManager): List<Any> = m.fragments.flatMap { listOf(it) + fragments(it.childFragmentManager) }
        (screens.history + screens.history.filterIsInstance<androidx.fragment.app.FragmentActivity>().flatMap { fragments(it.supportFragmentManager) })
            .filter { EventBus.getDefault().isRegistered(it) }.forEach { EventBus.getDefault().unregister(it) }
        androidx.startup.AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        fun reset(name: String, value: Any) = ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        reset("mStartedCounter", 0); reset("mResumedCounter", 0); reset("mPauseSent", true); reset("mStopSent", true)
        reset("mRegistry", LifecycleRegistry(owner))
    }
}
