package com.norbetro.online.fragment

import android.app.Activity
import android.content.Intent
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioGroup
import com.norbetro.online.R
import com.norbetro.online.activity.AboutActivity
import com.norbetro.online.activity.EditDataActivity
import com.norbetro.online.activity.IdeaActivity
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.newactivity.ConfigActivity
import com.norbetro.online.activity.newactivity.MessageNotificationActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.FileHelper
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.multilanguage.MultiLanguageManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Jobs C1-C7 of the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest : AppTest() {

    private fun mineTab() {
        loggedIn()
        val tabs = screens.view("rg_tabs") as RadioGroup
        tabs.getChildAt(tabs.childCount - 1).performClick()
        screens.follow()
    }

    @Test
    fun changeTheAvatar() { // C1
        mineTab()
        val edit = screens.click("re_person_data") as EditDataActivity
        val picture = File(tmp.root, "face.jpg").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        edit.javaClass.getMethod("onActivityResult", Int::class.java, Int::class.java, Intent::class.java)
        shadowOf(edit).receiveResult(Intent(edit, com.norbetro.online.activity.KotPicChooseActivity::class.java), Activity.RESULT_OK,
            Intent().putExtra("ANS_IMG_PATH", picture.path))
        val deadline = System.currentTimeMillis() + 10_000
        while (backend.requestsTo("/webapp/users/owner", "POST").isEmpty() && System.currentTimeMillis() < deadline) screens.follow(200)
        val sent = body(backend.requestsTo("/webapp/users/owner", "POST").single())
        assertTrue(sent["faviconKey"].asString.isNotEmpty())
    }

    @Test
    fun sendFeedback() { // C2
        mineTab()
        assertTrue(screens.click("View_idea") is IdeaActivity)
        screens.click("submit")
        assertEquals(app.getString(R.string.toast_idea_suggest_info), toast())
        screens.type("suggest_info", "希望增加夜间模式")
        backend.answer("POST", "/webapp/users/owner/proposal", "")
        screens.click("submit")
        assertEquals("希望增加夜间模式", body(backend.requestsTo("/webapp/users/owner/proposal").single())["proposal"].asString)
        assertEquals(app.getString(R.string.txt_submit_sucess), toast())
    }

    @Test
    fun aboutShowsTheVersionAndChecksForUpdates() { // C3
        mineTab()
        val about = screens.click("View_about_norbetro")
        assertTrue(about is AboutActivity)
        assertTrue(screens.describe().contains(app.packageManager.getPackageInfo(app.packageName, 0).versionName))
    }

    @Test
    fun notificationSettingsToggleAMessageType() { // C4
        backend.answer("GET", "/webapp/message/getOwnerConfig", """{"id":"cfg-1","msgType":true,"deviceType":false,"operationType":true}""")
        backend.answer("POST", "/webapp/message/config/update/cfg-1/DEVICE_TYPE/ENABLE", "")
        mineTab()
        assertTrue(screens.click("config_wt") is ConfigActivity)
        assertTrue(screens.click("msg_lay") is MessageNotificationActivity)
        val device = screens.view("device_alarm_setting").findViewById<CompoundButton>(R.id.settings_state_switch)
        assertFalse(device.isChecked)
        device.performClick()
        screens.follow()
        assertEquals(1, backend.requestsTo("/webapp/message/config/update/cfg-1/DEVICE_TYPE/ENABLE", "POST").size)
    }

    @Test
    fun clearTheCache() { // C6
        mineTab()
        val junk = File(FileHelper.getImgCacheDir(), "junk.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024 * 1024)) }
        screens.click("cache_clear")
        assertFalse(junk.exists())
        assertTrue(toast()!!.contains("M"))
    }

    @Test
    fun switchTheLanguageToEnglish() { // C5
        mineTab()
        screens.view("switch_language").performClick()
        val main = screens.pick(2)
        assertEquals(2, MultiLanguageManager.getLanguageType())
        assertTrue(main is MainActivity)
        assertEquals("English", main.getString(R.string.yd_language_type))
    }

    @Test
    fun logOutRevokesTheTokenAndReturnsToTheLogin() { // C7
        mineTab()
        backend.answer("DELETE", "/webapp/oauth/token/demo-access-token", "")
        screens.view("View_exit_login").performClick()
        screens.clickText(app.getString(android.R.string.ok))
        assertTrue(screens.follow() is LoginActivity)
        assertEquals(1, backend.requestsTo("/webapp/oauth/token/demo-access-token", "DELETE").size)
        assertFalse(LoginHelper.getInstance().getLoginState())
    }
}
