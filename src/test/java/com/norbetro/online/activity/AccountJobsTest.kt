package com.norbetro.online.activity

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.LoginHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs A2, A3, A4, A8, A9: start, guide, log in, change password, session lost. */
@RunWith(RobolectricTestRunner::class)
class AccountJobsTest : AppTest() {

    @Test
    fun guidePagesOnTheFirstStartThenTheLogin() { // A3
        screens.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(screens.current is GuideActivity)
        val pager = screens.view("guide_pager") as ViewPager
        pager.currentItem = pager.adapter!!.count - 1
        assertTrue(screens.click("guide_enter") is LoginActivity)
    }

    @Test
    fun logInWithEnterpriseAccountAndPassword() { // A4
        assertTrue(launch() is LoginActivity)
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.type("psswd_edit", "Secret-1")
        assertTrue(screens.click("login_txt") is MainActivity)
        val login = body(backend.requestsTo("/webapp/oauth/token", "POST").single())
        assertEquals("DEMO", login["enterpriseCode"].asString)
        assertEquals("demo", login["account"].asString)
        assertEquals(AesUtil.Encrypt("Secret-1", AesUtil.DEFAULT_KEY), login["password"].asString)
        assertTrue(backend.requestsTo("/webapp/users/owner").isNotEmpty())
    }

    @Test
    fun logInChecksTheFieldsAndShowsTheServersRefusal() { // A4 error paths
        launch()
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.click("login_txt")
        assertEquals(app.getString(R.string.login_psswd_hint), toast())
        assertTrue(backend.requestsTo("/webapp/oauth/token").isEmpty())

        backend.answer("POST", "/webapp/oauth/token", """{"errorDescription":"密码错误"}""", 400)
        screens.type("psswd_edit", "wrong")
        assertTrue(screens.click("login_txt") is LoginActivity)
        assertEquals("密码错误", toast())
    }

    @Test
    fun aLoggedInStartRefreshesTheTokenAndOpensTheMainScreen() { // A2
        backend.login("DEMO", "demo", "Secret-1")
        assertTrue(launch() is MainActivity)
        assertEquals(1, backend.requestsTo("/webapp/oauth/token/demo-refresh-token", "POST").size)
    }

    @Test
    fun anExpiredPasswordIsChangedBeforeTheMainScreen() { // A2 + A8
        backend.login("DEMO", "demo", "Secret-1")
        val token = java.io.File("stubs/backend-data/POST/webapp/oauth/token.json").readText()
        backend.answer("POST", "/webapp/oauth/token/demo-refresh-token", token.replace("\"NORMAL\"", "\"EXPIRED\""))
        assertTrue(launch() is AlterPwdActivity)
        screens.type("old_pwd", "Secret-1")
        screens.type("new_pwd", "Secret-2x")
        screens.type("again_new_pwd", "Secret-3x")
        screens.click("btn_execute_submit")
        assertEquals(app.getString(R.string.toast_alter_right_pwd), toast())

        screens.type("again_new_pwd", "Secret-2x")
        assertTrue(screens.click("btn_execute_submit") is LoginActivity)
        val change = body(backend.requestsTo("/webapp/users/owner/password", "PATCH").single())
        assertEquals(AesUtil.Encrypt("Secret-2x", AesUtil.DEFAULT_KEY), change["newPassword"].asString)
    }

    @Test
    fun loggedInElsewhereShowsTheAlertAndLeadsToTheLogin() { // A9
        backend.login("DEMO", "demo", "Secret-1")
        backend.answer("GET", "/webapp/users/owner", """{"errorDescription":"账号已在其他设备登录"}""", 410)
        assertTrue(launch() is SystemAlertActivity)
        assertEquals("账号已在其他设备登录", (screens.view("alert_content") as TextView).text.toString())
        assertTrue(screens.click("relogin_btn") is LoginActivity)
        assertTrue(!LoginHelper.getInstance().getLoginState())
    }
}
