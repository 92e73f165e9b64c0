/*
 * Drives the login screen's policy links, the two-step registration and the forgot-password flow
 * through their real activities under Robolectric, typing into views found by id name and checking
 * what the screens show as well as what the backend recorded. Each test starts from launch(),
 * moves between activities by clicking named views, and reads the backend's request log to prove
 * that a request went out once, with which fields, or not at all. Expected passwords are computed
 * with AesUtil.Encrypt and DEFAULT_KEY, so the test never holds an encrypted value of its own.
 * Error paths set their backend answers before launch(), so each failing response is ready before
 * the screen first asks.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.widget.CheckBox
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.resetpsswd.InputEnterpriseCodeActivity
import com.norbetro.online.activity.resetpsswd.InputNewPsswdActivity
import com.norbetro.online.activity.resetpsswd.SendSmsActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.AesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs A5, A6, A7: read the policies, register, forgot password. */
@RunWith(RobolectricTestRunner::class)
class RegisterAndResetTest : AppTest() {

    @Test
    fun thePolicyLinksOfTheLoginOpenTheirPages() { // A5
        // Each Triple gives a link's id name, the URL its page must load and the title resource
        // its page must show. All three links open the same PrivacyActivity class, so only the URL
        // and the title tell them apart.
        for ((link, url, title) in listOf(
                Triple("privacy_btn", PrivacyActivity.URL_PRIVACY, R.string.privacy_and_policy),
                Triple("use_btn", PrivacyActivity.URL_USE_SERVICE, R.string.str_user_service_protocol),
                Triple("thirty_btn", PrivacyActivity.URL_USER_SHARE, R.string.str_thirty_user_share))) {
            // A fresh launch on each pass puts the login screen back on top, because the previous
            // pass left a PrivacyActivity open.
            assertTrue(launch() is LoginActivity)
            assertTrue(screens.click(link) is PrivacyActivity)
            val web = screens.view("privacy_web") as android.webkit.WebView
            // The WebView shadow's lastLoadedUrl shows which address this instance of the shared
            // activity was given.
            assertEquals(url, org.robolectric.Shadows.shadowOf(web).lastLoadedUrl)
            assertEquals(app.getString(title), (screens.view("action_title") as TextView).text.toString())
        }
    }

    @Test
    fun registerWithSmsCodeAndPassword() { // A6
        launch()
        val register = screens.click("register_txt")
        assertTrue(register is RegisterActivity)
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_name", "newbie")
        screens.type("et_phone", "13800138000")
        // The code request is a GET with its parameters in the query string. Each query parameter
        // is read as an array, hence the [0].
        screens.click("confirm_code_txt")
        // single() also fails the test unless exactly one code request was made.
        val sms = backend.requestsTo("/webapp/captcha/sms", "GET").single()["query"].asJsonObject
        assertEquals("SIGN_UP", sms["action"].asJsonArray[0].asString)
        assertEquals("13800138000", sms["mobile"].asJsonArray[0].asString)
        screens.type("et_code", "123456")
        screens.click("btn_next_step")
        // The agreement box is still unticked here, so Next only shows the agreement toast. No
        // code check is POSTed, as the following assertion proves.
        assertEquals(app.getString(R.string.str_privacy_agree_tip), toast())
        assertTrue(backend.requestsTo("/webapp/captcha/sms", "POST").isEmpty())
        (screens.view("rb_agree") as CheckBox).isChecked = true
        screens.click("btn_next_step")
        // Once the box is ticked, the same click POSTs the code check exactly once and moves to
        // the password step, whose level hint reads LOW.
        assertEquals(1, backend.requestsTo("/webapp/captcha/sms", "POST").size)
        assertEquals(app.getString(R.string.str_pwd_LOW), (screens.view("rgister_pwd_level_tipText") as TextView).text.toString())

        screens.type("et_pwd", "secret pw")     // DEMO's LOW takes letters, digits and some signs, no space
        screens.type("et_affirm_pwd", "secret pw")
        // A password with a space fails the LOW rule, so submit stays disabled even though both
        // fields match.
        assertFalse(screens.view("btn_submit").isEnabled)
        screens.type("et_pwd", "Secret99")
        screens.type("et_affirm_pwd", "Secret98")
        // The button only tracks whether the rule is met. Two valid passwords that differ still
        // enable it, and the mismatch is caught only when submit is clicked.
        assertTrue(screens.view("btn_submit").isEnabled)
        screens.click("btn_submit")
        assertEquals(app.getString(R.string.login_equel_psswd_hint), toast())
        // No register call is made for the mismatched pair.
        assertTrue(backend.requestsTo("/webapp/users/register").isEmpty())
        screens.type("et_affirm_pwd", "Secret99")
        screens.click("btn_submit")
        // body() parses the one recorded register POST. The captcha is the code typed in the first
        // step, carried over to the second.
        val sent = body(backend.requestsTo("/webapp/users/register", "POST").single())
        assertEquals("DEMO", sent["enterpriseCode"].asString)
        assertEquals("newbie", sent["account"].asString)
        assertEquals("123456", sent["captcha"].asString)
        // The password goes out AES-encrypted under DEFAULT_KEY, so the expected value is produced
        // by encrypting the typed text the same way.
        assertEquals(AesUtil.Encrypt("Secret99", AesUtil.DEFAULT_KEY), sent["password"].asString)
        assertEquals(app.getString(R.string.toast_register_sucess), toast())
        // A successful registration finishes RegisterActivity.
        assertTrue(register.isFinishing)
    }

    @Test
    fun aWrongSmsCodeKeepsTheFirstStep() { // A6 error path
        // Set before launch(), this answer makes every POST of a code check fail with status 400.
        backend.answer("POST", "/webapp/captcha/sms", """{"errorDescription":"captcha"}""", 400)
        launch()
        screens.click("register_txt")
        (screens.view("rb_agree") as CheckBox).isChecked = true
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_name", "newbie")
        screens.type("et_code", "000000")
        screens.click("btn_next_step")
        // The phone field is still empty, so the step is refused locally with the phone hint. No
        // request to the code path goes out by any method.
        assertEquals(app.getString(R.string.login_phone_num_hint), toast())
        assertTrue(backend.requestsTo("/webapp/captcha/sms").isEmpty())
        screens.type("et_phone", "13800138000")
        screens.click("btn_next_step")
        // With a phone entered, the 400 answer is shown as the code-expired toast, and the first
        // panel, ll_register_one, stays visible.
        assertEquals(app.getString(R.string.login_code_past), toast())
        assertTrue(screens.view("ll_register_one").isShown)
    }

    @Test
    fun forgotPasswordFindsThePhoneChecksTheCodeAndSetsTheNewPassword() { // A7
        launch()
        // The forgot link first asks for the enterprise code and the account.
        assertTrue(screens.click("forget_txt") is InputEnterpriseCodeActivity)
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_child_account", "demo")
        // OK looks up the account's phone and opens the SMS step. The backend's default data puts
        // 13800138000 on the screen.
        assertTrue(screens.click("btn_ok") is SendSmsActivity)
        assertTrue(screens.describe().contains("13800138000"))
        screens.click("confirm_code_txt")
        val sms = backend.requestsTo("/webapp/captcha/sms", "GET").single()["query"].asJsonObject
        // The same SMS path serves registration, but here the action is RESET_PASSWORD.
        assertEquals("RESET_PASSWORD", sms["action"].asJsonArray[0].asString)
        assertEquals(app.getString(R.string.toast_code_send_sucess), toast())
        screens.type("et_code", "654321")
        // OK with a code moves on to the new-password screen, which shows the LOW level hint.
        assertTrue(screens.click("btn_ok") is InputNewPsswdActivity)
        assertEquals(app.getString(R.string.str_pwd_LOW), (screens.view("findback_pwd_level_tipText") as TextView).text.toString())
        screens.type("et_pwd", "12345")          // LOW wants 6 to 16 characters
        screens.type("et_again_pwd", "12345")
        assertFalse(screens.view("btn_ok").isEnabled)
        screens.type("et_pwd", "Secret77")
        screens.type("et_again_pwd", "Secret78")  // a confirmation that differs sends nothing
        screens.click("btn_ok")
        assertEquals(app.getString(R.string.login_equel_psswd_hint), toast())
        assertTrue(backend.requestsTo("/webapp/users/password/reset", "POST").isEmpty())
        screens.type("et_again_pwd", "Secret77")
        // Once the confirmation matches, the button is enabled again.
        assertTrue(screens.view("btn_ok").isEnabled)
        screens.click("btn_ok")
        val sent = body(backend.requestsTo("/webapp/users/password/reset", "POST").single())
        assertEquals("654321", sent["captcha"].asString)
        // The mobile number in the reset body is the one the lookup returned, not a value typed by
        // the user.
        assertEquals("13800138000", sent["mobile"].asString)
        assertEquals("demo", sent["account"].asString)
        assertEquals(AesUtil.Encrypt("Secret77", AesUtil.DEFAULT_KEY), sent["password"].asString)
        assertEquals(app.getString(R.string.toast_pwd_alter_sucess), toast())
        // After a successful reset, the modify_succeed view is shown.
        assertTrue(screens.view("modify_succeed").isShown)
    }

    @Test
    fun forgotPasswordStopsOnAnAccountWithoutPhoneAndOnAWrongCode() { // A7 error paths
        // The phone lookup for DEMO/demo answers with status false, meaning the account has no
        // phone.
        backend.answer("GET", "/webapp/users/mobile/DEMO/demo", """{"status":false,"errorMsg":"该用户未绑定手机"}""")
        backend.answer("POST", "/webapp/captcha/sms", """{"errorDescription":"captcha"}""", 400)
        launch()
        screens.click("forget_txt")
        screens.type("et_enterprise_num", "DEMO")
        screens.click("btn_ok")
        assertEquals(app.getString(R.string.login_name_hint), toast())
        // Without an account, OK only shows the name hint, and no lookup request is made.
        assertTrue(backend.requestsTo("/webapp/users/mobile/DEMO/demo").isEmpty())
        screens.type("et_child_account", "demo")
        // With the false answer, the screen stays on InputEnterpriseCodeActivity and shows the
        // dialog text the test expects. The confirm button closes that dialog.
        assertTrue(screens.click("btn_ok") is InputEnterpriseCodeActivity)
        assertTrue(screens.describe().contains("账号未绑定手机号!"))
        screens.clickText(app.getString(R.string.btn_confirm))

        // The shipped lookup answer is read back from its file, so the next OK succeeds.
        backend.answer("GET", "/webapp/users/mobile/DEMO/demo", java.io.File("stubs/backend-data/GET/webapp/users/mobile/DEMO/demo.json").readText())
        assertTrue(screens.click("btn_ok") is SendSmsActivity)
        screens.type("et_code", "000000")
        // A wrong code meets the 400 answer, and the user stays on SendSmsActivity with the
        // check-failed toast.
        assertTrue(screens.click("btn_ok") is SendSmsActivity)
        assertEquals(app.getString(R.string.check_captcha_fail), toast())
    }
}
