/*
 * Robolectric tests that drive the account screens through helpers inherited from AppTest. screens
 * starts activities, types into views and clicks views found by id name, and follows the activity
 * each action leads to. backend keeps the requests the app sends and can be told to answer a path
 * with a given body and status. Each test checks what the user ends up seeing (the current
 * activity, a toast, a dialog) and what was sent or stored (request bodies, preference values).
 * Passwords are compared in their AesUtil.Encrypt form with DEFAULT_KEY, the form the requests
 * carry.
 */
package com.norbetro.online.activity

import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.norbetro.online.R
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.AesUtil
import com.norbetro.online.config.AppConfig
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.NetWorkHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.widget.PrivacyDialog
import com.umeng.commonsdk.UMConfigure
import org.robolectric.util.ReflectionHelpers
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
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
        // A start through the launcher intent with nothing stored is expected to show the guide
        // first.
        screens.start(app.packageManager.getLaunchIntentForPackage(app.packageName)!!)
        assertTrue(screens.current is GuideActivity)
        val pager = screens.view("guide_pager") as ViewPager
        // count - 1 is the index of the last page (3 pages give item 2). guide_enter is tapped
        // from there and must lead to the login.
        pager.currentItem = pager.adapter!!.count - 1
        assertTrue(screens.click("guide_enter") is LoginActivity)
    }

    @Test
    fun logInWithEnterpriseAccountAndPassword() { // A4
        // launch() without a stored login is expected to land on the login screen.
        assertTrue(launch() is LoginActivity)
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.type("psswd_edit", "Secret-1")
        assertTrue(screens.click("login_txt") is MainActivity)
        // single() fails unless exactly one POST reached the token path.
        val login = body(backend.requestsTo("/webapp/oauth/token", "POST").single())
        assertEquals("DEMO", login["enterpriseCode"].asString)
        assertEquals("demo", login["account"].asString)
        // The password is expected only in encrypted form: the body must equal the encryption of
        // the typed text.
        assertEquals(AesUtil.Encrypt("Secret-1", AesUtil.DEFAULT_KEY), login["password"].asString)
        // After the token, the app is expected to fetch the owner's profile.
        assertTrue(backend.requestsTo("/webapp/users/owner").isNotEmpty())
    }

    @Test
    fun logInChecksTheFieldsAndShowsTheServersRefusal() { // A4 error paths
        launch()
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.click("login_txt")
        // With the password empty, the hint is toasted and no token request is sent at all.
        assertEquals(app.getString(R.string.login_psswd_hint), toast())
        assertTrue(backend.requestsTo("/webapp/oauth/token").isEmpty())

        // From here the token path answers 400. The app must toast the errorDescription text
        // unchanged and stay on the login.
        backend.answer("POST", "/webapp/oauth/token", """{"errorDescription":"密码错误"}""", 400)
        screens.type("psswd_edit", "wrong")
        assertTrue(screens.click("login_txt") is LoginActivity)
        assertEquals("密码错误", toast())
    }

    @Test
    fun theLoginWaitsForThePrivacyConsent() { // A4 privacy consent
        // State 0 makes the login ask for privacy consent.
        SPHelper.putIntValue(PrivacyDialog.PRIVACY_STATE, 0)
        launch()
        // The three dialog choices are tapped in this order. Even after them, the login is refused
        // with a tip and sends nothing until rb_agree is checked.
        screens.clickText(app.getString(R.string.str_privacy_not_agree))
        screens.clickText(app.getString(R.string.str_view_privacy))
        screens.clickText(app.getString(R.string.str_privacy_agree))
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.type("psswd_edit", "Secret-1")
        screens.click("login_txt")
        assertEquals(app.getString(R.string.str_privacy_agree_tip), toast())
        assertTrue(backend.requestsTo("/webapp/oauth/token").isEmpty())

        screens.click("rb_agree")
        // Checking rb_agree stores state 1, and only then does exactly one token POST go out.
        assertEquals(1, SPHelper.getIntValue(PrivacyDialog.PRIVACY_STATE, 0))
        screens.click("login_txt")
        assertEquals(1, backend.requestsTo("/webapp/oauth/token", "POST").size)
    }

    @Test
    fun theLoginTitleSwitchesTheServerOnlyWhereTheBuildAllowsIt() { // A4 server switch
        launch()
        // useSelfConfigUrl is a global switch. While false, a title tap opens no dialog.
        AppConfig.useSelfConfigUrl = false
        screens.click("login_title_txt")
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)

        AppConfig.useSelfConfigUrl = true
        // While true, the title offers servers. Picking one stores its URL under APP_CONFIG_URL,
        // sets NetWorkHelper.httpBaseUrl and closes the dialog.
        screens.click("login_title_txt")
        screens.clickText("DEV：https://test.backend.example")
        assertEquals("https://test.backend.example", SPHelper.getStringValue("APP_CONFIG_URL"))
        assertEquals("https://test.backend.example", NetWorkHelper.httpBaseUrl)
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing != true)
    }

    @Test
    fun aLoggedInStartRefreshesTheTokenAndOpensTheMainScreen() { // A2
        // The analytics library starts once a process: this start is a process's first.
        ReflectionHelpers.setStaticField(UMConfigure::class.java, "isInit", false)
        // Prepares a stored login for these credentials. The start must then refresh the token
        // exactly once through the refresh path and open the main screen without any toast.
        backend.login("DEMO", "demo", "Secret-1")
        assertTrue(launch() is MainActivity)
        assertEquals(1, backend.requestsTo("/webapp/oauth/token/demo-refresh-token", "POST").size)
        assertEquals("no library's toast at the start", null, toast())
    }

    @Test
    fun anExpiredPasswordIsChangedBeforeTheMainScreen() { // A2 + A8
        backend.login("DEMO", "demo", "Secret-1")
        // Reuses the recorded token answer and swaps only "NORMAL" for "EXPIRED", so the refresh
        // reports an expired password.
        val token = java.io.File("stubs/backend-data/POST/webapp/oauth/token.json").readText()
        backend.answer("POST", "/webapp/oauth/token/demo-refresh-token", token.replace("\"NORMAL\"", "\"EXPIRED\""))
        assertTrue(launch() is AlterPwdActivity)
        assertEquals(app.getString(R.string.str_EXPIRED), (screens.view("change_pwd_tip") as TextView).text.toString())
        screens.type("old_pwd", "Secret-1")
        screens.type("new_pwd", "Secret-2x") // "-" is no character of the LOW level
        screens.type("again_new_pwd", "Secret-2x")
        assertTrue(!screens.view("btn_execute_submit").isEnabled)
        // A new password and a repeat that differ give the mismatch toast and send nothing.
        screens.type("new_pwd", "Secret2x")
        screens.type("again_new_pwd", "Secret3x")
        screens.click("btn_execute_submit")
        assertEquals(app.getString(R.string.toast_alter_right_pwd), toast())
        assertTrue(backend.requestsTo("/webapp/users/owner/password").isEmpty())

        screens.type("again_new_pwd", "Secret2x")
        // Once the repeat matches, one PATCH carries both passwords encrypted, the app returns to
        // the login, and the saved password is cleared.
        assertTrue(screens.click("btn_execute_submit") is LoginActivity)
        val change = body(backend.requestsTo("/webapp/users/owner/password", "PATCH").single())
        assertEquals(AesUtil.Encrypt("Secret-1", AesUtil.DEFAULT_KEY), change["oldPassword"].asString)
        assertEquals(AesUtil.Encrypt("Secret2x", AesUtil.DEFAULT_KEY), change["newPassword"].asString)
        assertEquals("", SPHelper.getStringValue(LoginHelper.USER_LOGIN_PASS))
    }

    @Test
    fun anAccountChangedByTheAdministratorShowsTheAlertThenTheLogin() { // A9: 410/423
        launch()
        // Status 423 on the token request is expected to open SystemAlertActivity with the
        // errorDescription as its text. relogin_btn then returns to the login with the login state
        // cleared.
        backend.answer("POST", "/webapp/oauth/token", """{"errorDescription":"账号已被管理员修改"}""", 423)
        screens.type("enterprise_edit", "DEMO")
        screens.type("name_deit", "demo")
        screens.type("psswd_edit", "Secret-1")
        assertTrue(screens.click("login_txt") is SystemAlertActivity)
        assertEquals("账号已被管理员修改", (screens.view("alert_content") as TextView).text.toString())
        screens.click("relogin_btn")
        assertTrue(screens.current is LoginActivity)
        assertTrue(!LoginHelper.getInstance().getLoginState())
    }

    @Test
    fun anInvalidTokenAtTheStartLeadsToTheLogin() { // A9: 401
        backend.login("DEMO", "demo", "Secret-1")
        // A 401 on the refresh at start leads to the login, toasts the server's text, clears the
        // login state and empties USERTOKEN.
        backend.answer("POST", "/webapp/oauth/token/demo-refresh-token", """{"errorDescription":"登录已失效"}""", 401)
        assertTrue(launch() is LoginActivity)
        assertTrue(ShadowToast.showedToast("登录已失效"))
        assertTrue(!LoginHelper.getInstance().getLoginState())
        assertEquals("", SPHelper.getStringValue("USERTOKEN"))
    }
}
