/*
 * Runs the Mine tab's jobs end to end under Robolectric: profile picture, feedback, About and
 * updates, notification settings, language, cache and log-out. Each test logs in through AppTest
 * and opens the last tab with mineTab. It then drives screens by view id and checks the requests
 * backend recorded, the toasts shown and the activities started. The error paths first set a
 * failing backend answer for one path, then repeat the job and look for its failure toast.
 * pickAvatar hands the picture chooser's result to the profile screen with receiveResult, so the
 * chooser's own screen is never driven.
 */
package com.norbetro.online.fragment

import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.AboutActivity
import com.norbetro.online.activity.EditDataActivity
import com.norbetro.online.activity.GuideActivity
import com.norbetro.online.activity.IdeaActivity
import com.norbetro.online.activity.KotPicChooseActivity
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.activity.PrivacyActivity
import com.norbetro.online.activity.WebViewPdfActivity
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** Jobs C1-C7 of the Mine tab. */
@RunWith(RobolectricTestRunner::class)
class MineJobsTest : AppTest() {

    /**
     * The Mine tab is the last child of the tab group, whatever the number of tabs. tap answers
     * the screen that is current after the tap.
     */
    private fun mineTab(): Activity {
        loggedIn()
        val tabs = screens.view("rg_tabs") as RadioGroup
        return screens.tap(tabs.getChildAt(tabs.childCount - 1))
    }

    /** Clicks [idName] on [screen] (an earlier screen, still open) and follows what it starts. */
    private fun clickOn(screen: Activity, idName: String): Activity {
        // Looks the id up by name in the given screen's own resources and package, so it also
        // works on a screen that is no longer on top.
        return screens.tap(screen.findViewById<android.view.View>(screen.resources.getIdentifier(idName, "id", screen.packageName)))
    }

    /** Whether a toast with [text] was shown (the analytics SDK may toast after it). */
    private fun toasted(text: String) = ShadowToast.showedToast(text)

    /** Opens the profile, chooses the gallery and gets [picture] back from the picture chooser. */
    private fun pickAvatar(picture: File): EditDataActivity {
        backend.server.installTrust() // the upload goes to the stand-in's HTTPS side, as OSS does
        mineTab()
        val edit = screens.click("re_person_data") as EditDataActivity
        screens.click("re_head_layout")
        // The head row opens a dialog. Its gallery entry starts KotPicChooseActivity.
        val gallery = (ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.from_gally_txt))
        assertTrue(screens.tap(gallery) is KotPicChooseActivity)
        // Delivers an OK result with the picture's path under ANS_IMG_PATH, as if the chooser had
        // returned it, and the profile screen then starts its upload.
        shadowOf(edit).receiveResult(Intent(edit, KotPicChooseActivity::class.java), Activity.RESULT_OK,
            Intent().putExtra("ANS_IMG_PATH", picture.path))
        return edit
    }

    @Test
    fun changeTheAvatar() { // C1
        // 512 bytes, each index cut to a byte, so the pattern repeats every 256, written into the
        // test's temporary folder.
        val picture = File(tmp.root, "face.jpg").apply { writeBytes(ByteArray(512) { it.toByte() }) }
        val edit = pickAvatar(picture)
        // The profile names the owner's department.
        assertTrue(screens.texts(edit.window.decorView).toString(), "Operations" in screens.texts(edit.window.decorView))
        // The upload comes before the profile save, so waiting on the save POST means exactly one
        // PUT, the file upload under /DEMO/favicon/, has been seen.
        until { backend.requestsTo("/webapp/users/owner", "POST").isNotEmpty() }
        val put = backend.requests().single { it["method"].asString == "PUT" }
        assertTrue(put["path"].asString.startsWith("/DEMO/favicon/"))
        val sent = body(backend.requestsTo("/webapp/users/owner", "POST").single())
        // The profile is saved with faviconKey set to the upload path without its leading slash.
        assertEquals(put["path"].asString.removePrefix("/"), sent["faviconKey"].asString)
    }

    @Test
    fun aRefusedAvatarShowsTheFailure() { // C1 error path
        // A 500 answer on the profile save is reported with the head upload failure toast, which
        // the test waits for.
        backend.answer("POST", "/webapp/users/owner", """{"errorDescription":"refused"}""", 500)
        pickAvatar(File(tmp.root, "face.jpg").apply { writeBytes(ByteArray(512)) })
        until { toasted(app.getString(R.string.toast_head_upload_faild)) }
        assertTrue(toasted(app.getString(R.string.toast_head_upload_faild)))
    }

    @Test
    fun sendFeedback() { // C2
        mineTab()
        val idea = screens.click("View_idea")
        assertTrue(idea is IdeaActivity)
        // The typed text has spaces around it, and the sent proposal has them trimmed.
        screens.type("suggest_info", "  希望增加夜间模式 ")
        screens.click("submit")
        assertEquals("希望增加夜间模式", body(backend.requestsTo("/webapp/users/owner/proposal").single())["proposal"].asString)
        assertTrue(toasted(app.getString(R.string.txt_submit_sucess)))
        assertTrue(idea.isFinishing)
    }

    @Test
    fun feedbackNeedsATextAndReportsARefusal() { // C2 rules
        mineTab()
        screens.click("View_idea")
        // Text made only of spaces counts as empty: a toast asks for text and no proposal request
        // is sent.
        screens.type("suggest_info", "   ")
        screens.click("submit")
        assertTrue(toasted(app.getString(R.string.toast_idea_suggest_info)))
        assertTrue(backend.requestsTo("/webapp/users/owner/proposal").isEmpty())

        // After a refused submit the screen stays open, while the success path finishes it.
        backend.answer("POST", "/webapp/users/owner/proposal", """{"errorDescription":"busy"}""", 500)
        screens.type("suggest_info", "意见")
        screens.click("submit")
        assertTrue(toasted(app.getString(R.string.txt_submit_filad)))
        assertFalse(screens.current.isFinishing)
    }

    @Test
    fun aboutShowsTheVersionAndChecksForUpdates() { // C3
        mineTab()
        assertTrue(screens.click("View_about_norbetro") is AboutActivity)
        // Checks made before the tap are counted first, and later assertions compare against these
        // counts.
        val checks = backend.requestsTo("/webapp/common_file/common/checkVersion", "GET").size // the start checks too
        val grays = backend.requestsTo("/webapp/notification/common/grayscale/checkVersion", "GET").size
        // The version text is the app name, then " v ", then the build's version 1.0.0.
        assertEquals(app.getString(R.string.app_name) + " v 1.0.0", (screens.view("tv_version") as TextView).text.toString())
        screens.click("View_version_update") // About asks the main branch, then (no update there) the grayscale one
        // One tap adds exactly one main-branch check, and the wait makes sure a grayscale check
        // followed.
        until { backend.requestsTo("/webapp/notification/common/grayscale/checkVersion", "GET").size > grays }
        assertEquals(checks + 1, backend.requestsTo("/webapp/common_file/common/checkVersion", "GET").size)

        // A grayscale answer with a newer version in RECOMMEND mode makes the update's description
        // appear on screen.
        backend.answer("GET", "/webapp/notification/common/grayscale/checkVersion",
            """{"version":"2.0.0","url":"","updateDescription":"修复若干问题","updateMode":"RECOMMEND"}""")
        screens.click("View_version_update")
        until { screens.describe().contains("修复若干问题") }
        assertTrue(screens.describe().contains("修复若干问题"))
    }

    @Test
    fun aFailedUpdateCheckIsReported() { // C3 error path
        backend.answer("GET", "/webapp/common_file/common/checkVersion", """{"errorDescription":"down"}""", 500)
        mineTab()
        screens.click("View_about_norbetro")
        screens.click("View_version_update")
        until { toasted(app.getString(R.string.str_check_update_fail)) }
        assertTrue(toasted(app.getString(R.string.str_check_update_fail)))
    }

    @Test
    fun aboutOpensTheFeaturesThePoliciesAndTheGuide() { // C3
        mineTab()
        val about = screens.click("View_about_norbetro")
        // Each entry is tapped on the About screen itself through clickOn, because every tap
        // leaves a new screen on top of it.
        assertTrue(clickOn(about, "View_subtool") is WebViewPdfActivity)
        val page = screens.view("h5_webView") as ImageView // the features document's first page, drawn
        assertTrue(page.drawable.intrinsicWidth > 0 && page.drawable.intrinsicHeight > 0)
        assertTrue(clickOn(about, "privacy_btn") is PrivacyActivity)
        val terms = clickOn(about, "use_btn")
        // The terms screen gets a KEY_SHOW_URL ending in .html.
        assertTrue(terms.intent.getStringExtra("KEY_SHOW_URL")!!.endsWith(".html"))
        val guide = clickOn(about, "View_use_lead")
        assertTrue(guide is GuideActivity)
        // The guide starts with content_page 2, and About finishes once the guide has started.
        assertEquals(2, guide.intent.getIntExtra("content_page", 0))
        assertTrue(about.isFinishing)
    }

    @Test
    fun notificationSettingsToggleAMessageType() { // C4
        mineTab()
        assertTrue(screens.click("config_wt") is ConfigActivity)
        assertTrue(screens.click("msg_lay") is MessageNotificationActivity)
        val device = screens.view("device_alarm_setting").findViewById<CompoundButton>(R.id.settings_state_switch)
        // The switch starts off. The backend is then set to answer deviceType true, so after the
        // toggle the settings are fetched a second time and the switch shows the fetched state.
        assertFalse(device.isChecked)
        backend.answer("GET", "/webapp/message/getOwnerConfig", """{"id":"cfg-1","msgType":true,"deviceType":true,"operationType":true}""")
        screens.tap(device)
        // The toggle posts to a path built from the config id cfg-1, the type DEVICE_TYPE and
        // ENABLE.
        assertEquals(1, backend.requestsTo("/webapp/message/config/update/cfg-1/DEVICE_TYPE/ENABLE", "POST").size)
        assertEquals(2, backend.requestsTo("/webapp/message/getOwnerConfig", "GET").size)
        assertTrue(device.isChecked)
    }

    @Test
    fun aUserWhoSeesVisitsSetsTheArrivalNotifications() { // C4 arrivals
        // The token answer is read from the stub file, and the authority is appended to its
        // comma-separated authorities string.
        val token = com.google.gson.JsonParser.parseString(File("stubs/backend-data/POST/webapp/oauth/token.json").readText()).asJsonObject
        // On the shipped (old) navigation, visit notices are the authority that shows the arrival switches.
        token.addProperty("authorities", token["authorities"].asString + ",customers_visit_notice")
        backend.answer("POST", "/webapp/oauth/token", token.toString())
        backend.answer("POST", "/webapp/oauth/token/_", token.toString()) // and as the start refreshes it
        mineTab()
        screens.click("config_wt")
        assertTrue(screens.click("msg_lay") is MessageNotificationActivity)
        // The arrival settings are loaded from notification/config, and follow(500) lets the
        // answer be drawn.
        until { backend.requestsTo("/webapp/app/notification/config", "GET").isNotEmpty() }
        screens.follow(500)
        val shown = screens.texts(screens.current.window.decorView)
        for (label in listOf(R.string.str_member_arrival, R.string.str_regular_arrival, R.string.str_black_arrival))
            assertTrue(shown.toString(), app.getString(label) in shown)
        val regular = screens.view("regular_notify_setting").findViewById<CompoundButton>(R.id.settings_state_switch)
        assertTrue(regular.isShown)
        assertFalse(regular.isChecked) // as the shipped configuration has it
        screens.tap(regular)
        until { backend.requestsTo("/webapp/app/notification/config/edit", "PATCH").isNotEmpty() }
        val sent = body(backend.requestsTo("/webapp/app/notification/config/edit", "PATCH").single())
        // Turning on the regular switch sends one PATCH with messageType
        // NOTICE_CUSTOMER_ARRIVE_STORE and status true.
        assertEquals("NOTICE_CUSTOMER_ARRIVE_STORE", sent["messageType"].asString)
        assertTrue(sent["status"].asBoolean)
    }

    @Test
    fun notificationsOffInTheSystemLeadToTheSystemSettings() { // C4 rule
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With notifications off in the system, the per-type switches are hidden. The button then
        // opens the system's app notification settings, seen as the last intent that left the app.
        shadowOf(manager).setNotificationsEnabled(false)
        mineTab()
        screens.click("config_wt")
        screens.click("msg_lay")
        assertFalse(screens.view("device_alarm_setting").isShown)
        screens.click("open_notify_setting")
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", screens.outside.last().action)
    }

    @Test
    fun switchTheLanguageToEnglish() { // C5
        mineTab()
        screens.tap(screens.view("switch_language"))
        // Choosing entry 2 sets language type 2 and leaves a MainActivity whose strings read
        // English.
        val main = screens.pick(2)
        assertEquals(2, MultiLanguageManager.getLanguageType())
        assertTrue(main is MainActivity)
        assertEquals("English", main.getString(R.string.yd_language_type))
        // The tab group is looked up again on the new main screen, and its last tab shows the
        // Feedback label in English.
        val tabs = screens.view("rg_tabs") as RadioGroup
        screens.tap(tabs.getChildAt(tabs.childCount - 1))
        assertTrue(screens.texts(screens.view("View_idea")).contains("Feedback"))
    }

    @Test
    fun clearTheCache() { // C6
        mineTab()
        // A 3 MiB file in the image cache. The toast text replaces xx in its template with "3M ",
        // the size that was cleared.
        val junk = File(FileHelper.getImgCacheDir(), "junk.jpg").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(3 * 1024 * 1024)) }
        screens.click("cache_clear")
        assertFalse(junk.exists())
        assertTrue(toasted(app.getString(R.string.you_clear_cache).replace("xx", "3M ")))
    }

    @Test
    fun theMineTabOffersNoLogOut() { // C7: MineFragment sets View_exit_login GONE, so no finger reaches logOut
        mineTab()
        assertFalse(screens.view("View_exit_login").isShown)
        assertFalse(screens.texts(screens.current.window.decorView).contains(app.getString(R.string.mine_exit_login)))
        // The login state stays true after the tab is opened.
        assertTrue(LoginHelper.getInstance().getLoginState())
    }
}
