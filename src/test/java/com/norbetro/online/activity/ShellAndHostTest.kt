/*
 * Checks the app shell after login: which bottom tabs appear for the granted authorities and role,
 * the preload requests, the update dialog and its download, the one-time operation guide, the
 * permission screen, the share callback activities and the network-change toast. Backend answers
 * are set before loggedIn(), so the start-up requests meet them. loginAnswers edits the shipped
 * token answer by plain text replacement and serves the result on both token paths. Dialogs and
 * popups are read from Robolectric's record of the latest one shown, so each check comes right
 * after the action that opens it.
 */
package com.norbetro.online.activity

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import android.widget.RadioGroup
import com.liulishuo.filedownloader.services.FileDownloadService
import com.norbetro.online.R
import com.norbetro.online.ddshare.DDShareActivity
import com.norbetro.online.fragment.MineFragment
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.SPHelper
import com.norbetro.online.view.OperationGuideWindow
import com.norbetro.online.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo

/** Jobs A10, A11, A12, R7, R8, R9: update, main shell, permission screen, host callbacks. */
@RunWith(RobolectricTestRunner::class)
class ShellAndHostTest : AppTest() {

    /**
     * The ids of the group's children are returned in layout order, so an equality check tests
     * both which tabs exist and their order.
     */
    private fun tabs(): List<Int> = (screens.view("rg_tabs") as RadioGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it).id } }

    /** The login (and its refresh at the start) answered with each first text replaced by its second. */
    private fun loginAnswers(vararg changes: Pair<String, String>) {
        // Pairs are applied one after another to the file text, each replacing every occurrence. A
        // pair whose first text is absent changes nothing and gives no error.
        val token = changes.fold(java.io.File("stubs/backend-data/POST/webapp/oauth/token.json").readText()) { t, c -> t.replace(c.first, c.second) }
        backend.answer("POST", "/webapp/oauth/token", token)
        backend.answer("POST", "/webapp/oauth/token/_", token)
    }

    @Test
    fun theMainShellShowsTheTabsTheUserMayUseAndPreloads() { // A11
        // The cast gives access to the fm field, so the test can read the current fragment.
        val main = loggedIn() as MainActivity
        // real_time_video and the live flow are granted.
        assertEquals(listOf(R.id.rb_1, R.id.rb_2, R.id.rb_desktop, R.id.rb_3, R.id.rb_4), tabs())
        screens.click("rb_4")
        assertTrue(main.fm!!.currentFragment is MineFragment && main.fm!!.currentFragment.isVisible)
        for (path in listOf("/webapp/patrol_reports/customized/config", "/webapp/devices", "/webapp/report_images/upload/config"))
            assertTrue(path, backend.requestsTo(path, "GET").isNotEmpty())
        // The shipped login is not a super admin, so the store-expiry request never goes out.
        assertTrue("not a super admin", backend.requestsTo("/webapp/enterprise/existed/store/module/expire").isEmpty())
        // This passes both when no dialog was ever shown and when the latest one is hidden.
        assertTrue("no update (NONE)", ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun tabsFollowTheAuthoritiesAndASuperAdminHearsOfExpiredStores() { // A11 rules
        // Swapping real_time_video for real_time_passenger_flow in the authorities removes rb_2,
        // as the expected list shows. Promoting the role to SUPER_ADMIN makes the shell ask for
        // expired stores.
        loginAnswers("\"real_time_video," to "\"real_time_passenger_flow,", "STORE_MANAGER" to "SUPER_ADMIN")
        backend.answer("GET", "/webapp/enterprise/existed/store/module/expire", """{"status":true,"msg":"部分门店模块已过期"}""")
        loggedIn()
        assertEquals(listOf(R.id.rb_1, R.id.rb_desktop, R.id.rb_3, R.id.rb_4), tabs())
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The message from the expiry answer appears inside the dialog's view tree.
        assertTrue(screens.texts(dialog.window!!.decorView).contains("部分门店模块已过期"))
    }

    @Test
    fun theOperationGuideStepsOnceForTheVersionThatShipsIt() { // A11 guide overlay
        // The version code is set before loggedIn(), so the shell sees 151 when it starts.
        app.versionCode = 151
        loggedIn()
        val guide = shadowOf(app).latestPopupWindow as OperationGuideWindow
        assertTrue(guide.isShowing)
        val page = guide.contentView
        fun shown(id: Int) = page.findViewById<View>(id).visibility == View.VISIBLE
        // Step one's next button is visible and step two's is hidden. Tapping next swaps them, and
        // skip closes the window.
        assertTrue(shown(R.id.btn_1_next) && !shown(R.id.btn_2_next))
        screens.tap(page.findViewById<View>(R.id.btn_1_next))
        assertTrue(shown(R.id.btn_2_next) && !shown(R.id.btn_1_next))
        screens.tap(page.findViewById<View>(R.id.btn_2_skip))
        assertFalse(guide.isShowing)
        // After skip, the stored step is -1.
        assertEquals(-1, SPHelper.getIntValue(OperationGuideWindow.EXTRA_OPERATION_STEP))
    }

    @Test
    fun aRecommendedUpdateIsOfferedAndDownloadedForInstall() { // A10
        // Kotlin's ${'$'} escape keeps a literal ${STUB_HOST} in the answer text rather than
        // interpolating it.
        backend.answer("GET", "/webapp/common_file/common/checkVersion",
            """{"version":"9.9.9","url":"http://${'$'}{STUB_HOST}/files/app/new.apk","updateDescription":"修复问题","updateMode":"RECOMMEND"}""")
        java.io.File(tmp.root, "data/GET/files/app").mkdirs()
        // The 2048 bytes hold values 0 to 255 over and over; toByte wraps 128 to -128. They are
        // written where the later GET of /files/app/new.apk is asserted to have been made.
        java.io.File(tmp.root, "data/GET/files/app/new.apk").writeBytes(ByteArray(2048) { it.toByte() })
        // The phone runs FileDownloader's download service (a process of its own there) for the app.
        val service = Robolectric.buildService(FileDownloadService.SeparateProcessService::class.java).create().get()
        val component = ComponentName(app, FileDownloadService.SeparateProcessService::class.java)
        // Binding with an intent for this component returns the service built above, so the
        // download runs inside the test.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent().setComponent(component), component, service.onBind(Intent()))
        loggedIn()
        val query = backend.requestsTo("/webapp/common_file/common/checkVersion").single()["query"].asJsonObject
        // Each query parameter is read as an array. The test expects type, ver and enterpriseCode
        // to be ANDROID, 1.0.0 and DEMO.
        assertEquals(listOf("ANDROID", "1.0.0", "DEMO"), listOf("type", "ver", "enterpriseCode").map { query[it].asJsonArray[0].asString })
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The title joins the version, a space and the updating string. The description appears as
        // its own text.
        assertTrue(screens.texts(dialog.window!!.decorView).containsAll(listOf("9.9.9 " + app.getString(R.string.str_version_updating), "修复问题")))
        screens.clickText(app.getString(R.string.str_update_now))
        // Downloaded, the install waits for the user to allow installs from this app.
        val install = android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
        val deadline = System.currentTimeMillis() + 10_000
        // Pending work is followed in 300 ms steps until the unknown-sources settings intent
        // leaves the app, or until 10 seconds have passed.
        while (screens.outside.none { it.action == install } && System.currentTimeMillis() < deadline) screens.follow(300)
        // The settings intent names this package as package:<packageName>.
        assertEquals("package:" + app.packageName, screens.outside.single { it.action == install }.dataString)
        assertEquals(app.getString(R.string.str_please_setup_install_permission), toast())
        assertTrue(backend.requestsTo("/files/app/new.apk", "GET").isNotEmpty())
    }

    @Test
    fun aMandatoryUpdateCannotBePutOff() { // A10 rule
        backend.answer("GET", "/webapp/common_file/common/checkVersion",
            """{"version":"9.9.9","url":"http://${'$'}{STUB_HOST}/files/app/new.apk","updateDescription":"","updateMode":"MANDATORY"}""")
        loggedIn()
        val dialog = ShadowDialog.getLatestDialog()
        // In MANDATORY mode, the right button is not visible, and Back does not dismiss the
        // dialog.
        assertTrue(dialog.findViewById<View>(R.id.btn_right).visibility != View.VISIBLE)
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
    }

    @Test
    fun thePermissionScreenAsksAndReportsTheAnswer() { // A12
        val caller = launch()
        var granted = 0
        var rejected = 0
        val callback = object : PermissionManager.PermissionCallback() {
            override fun onPermissionGranted() { granted++ }
            // The counters let each round prove which callback ran, and how often.
            override fun onPermissonReject() { rejected++ }
        }
        fun ask(): RequestPermissionsActivity {
            PermissionManager.with(caller).permission(Manifest.permission.CAMERA).callback(callback).request()
            // request() opens RequestPermissionsActivity, and follow() returns that screen.
            return screens.follow() as RequestPermissionsActivity
        }
        var screen = ask()
        var asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        // The test delivers the system's answer itself, here a denial of CAMERA.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        // Denied for good: the screen points to the app's settings; cancelling reports the refusal.
        screens.clickText("取消")
        assertEquals(1, rejected)
        assertTrue(screen.isFinishing)

        screen = ask()
        asked = shadowOf(screen).lastRequestedPermission
        // A fresh screen with a granted result calls onPermissionGranted, shows the success toast
        // and finishes.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, granted)
        assertEquals(app.getString(R.string.authority_permission_succeed), toast())
        assertTrue(screen.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        PermissionManager.with(caller).permission(Manifest.permission.CAMERA).callback(callback).request()
        // Once the app holds the permission, request() calls back at once, so granted reaches 2
        // while rejected stays 1.
        assertEquals("granted already: no screen, the callback at once", 2, granted)
        assertEquals(1, rejected)
    }

    @Test
    fun theShareCallbacksOfWeChatAndDingTalkAreOpenToThoseAppsAndClose() { // R7, R8
        for (cls in listOf(WXEntryActivity::class.java, DDShareActivity::class.java)) {
            val info = app.packageManager.getActivityInfo(ComponentName(app, cls), 0)
            // Each callback activity must be exported in the manifest, and it finishes straight
            // after setup when started with a plain intent.
            assertTrue(cls.name, info.exported)
            val activity = Robolectric.buildActivity(cls, Intent().setClass(app, cls)).setup().get()
            assertTrue(cls.name, activity.isFinishing)
        }
    }

    @Test
    fun aNetworkChangeToastsTheNewConnection() { // R9
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        fun change(network: NetworkInfo?): String? {
            cm.setActiveNetworkInfo(network)
            app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
            // Idling the main looper runs the connectivity receiver, so its toast exists before
            // toast() reads it.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            return toast()
        }
        // A null active network gives the no-network toast. A connected wifi network gives the
        // wifi toast.
        assertEquals("已进入无网络次元，请检查网络设置！", change(null))
        assertEquals("已连接到wifi网络", change(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)))
    }
}
