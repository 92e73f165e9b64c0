package com.norbetro.online.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.widget.RadioGroup
import com.norbetro.online.R
import com.norbetro.online.ddshare.DDShareActivity
import com.norbetro.online.jpush.NetworkStateReceiver
import com.norbetro.online.permission.PermissionManager
import com.norbetro.online.testing.AppTest
import com.norbetro.online.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Jobs A10, A11, A12, R7, R8, R9: update, main shell, permission screen, host callbacks. */
@RunWith(RobolectricTestRunner::class)
class ShellAndHostTest : AppTest() {

    @Test
    fun theMainShellShowsTheTabsTheUserMayUse() { // A11
        val main = loggedIn()
        assertTrue(main is MainActivity)
        val tabs = screens.view("rg_tabs") as RadioGroup
        // real_time_video is granted; the live-flow dashboard is not.
        assertEquals(listOf(R.id.rb_1, R.id.rb_2, R.id.rb_desktop, R.id.rb_4), (0 until tabs.childCount).map { tabs.getChildAt(it).id })
        assertTrue(backend.requestsTo("/webapp/patrol_reports/customized/config").isNotEmpty())
        assertTrue(backend.requestsTo("/webapp/devices").isNotEmpty())
    }

    @Test
    fun aRecommendedUpdateIsOfferedAndDownloadedForInstall() { // A10
        backend.answer("GET", "/webapp/common_file/common/checkVersion",
            """{"version":"9.9.9","url":"http://${'$'}{STUB_HOST}/files/app/new.apk","updateDescription":"修复问题","updateMode":"RECOMMEND"}""")
        java.io.File(tmp.root, "data/GET/files/app").mkdirs()
        java.io.File(tmp.root, "data/GET/files/app/new.apk").writeBytes(ByteArray(2048) { it.toByte() })
        loggedIn()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(screens.texts(dialog.window!!.decorView).any { it.startsWith("9.9.9") })
        dialog.findViewById<android.view.View>(R.id.btn_left).performClick()
        val deadline = System.currentTimeMillis() + 10_000
        while (screens.outside.isEmpty() && System.currentTimeMillis() < deadline) screens.follow(300)
        val next = screens.outside.last()
        assertTrue(next.action, next.action == android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES || next.type == "application/vnd.android.package-archive")
    }

    @Test
    fun thePermissionScreenAsksAndReportsTheAnswer() { // A12
        val caller = launch()
        var granted = 0
        var rejected = 0
        val callback = object : PermissionManager.PermissionCallback() {
            override fun onPermissionGranted() { granted++ }
            override fun onPermissonReject() { rejected++ }
        }
        PermissionManager.with(caller).permission(Manifest.permission.CAMERA).callback(callback).request()
        val screen = screens.follow() as RequestPermissionsActivity
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), asked.requestedPermissions.toList())
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(1, granted)
        assertEquals(app.getString(R.string.authority_permission_succeed), toast())
        assertTrue(screen.isFinishing)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        PermissionManager.with(caller).permission(Manifest.permission.CAMERA).callback(callback).request()
        assertEquals("granted already: no screen, the callback at once", 2, granted)
        assertEquals(0, rejected)
    }

    @Test
    fun theShareCallbacksOfWeChatAndDingTalkAreOpenToThoseAppsAndClose() { // R7, R8
        for (cls in listOf(WXEntryActivity::class.java, DDShareActivity::class.java)) {
            val info = app.packageManager.getActivityInfo(android.content.ComponentName(app, cls), 0)
            assertTrue(cls.name, info.exported)
            val activity = Robolectric.buildActivity(cls, Intent().setClass(app, cls)).setup().get()
            assertTrue(cls.name, activity.isFinishing)
        }
    }

    @Test
    fun aNetworkChangeToastsTheNewConnection() { // R9
        val receivers = shadowOf(app.packageManager).let { app.packageManager.queryBroadcastReceivers(Intent(ConnectivityManager.CONNECTIVITY_ACTION).setPackage(app.packageName), 0) }
        assertTrue(receivers.any { it.activityInfo.name == NetworkStateReceiver::class.java.name })
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(null)
        NetworkStateReceiver().onReceive(app, Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        assertEquals("已进入无网络次元，请检查网络设置！", toast())
    }
}
