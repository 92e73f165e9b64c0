package com.norbetro.online.activity

import android.content.Intent
import android.widget.CheckBox
import com.norbetro.online.R
import com.norbetro.online.activity.resetpsswd.InputEnterpriseCodeActivity
import com.norbetro.online.activity.resetpsswd.InputNewPsswdActivity
import com.norbetro.online.activity.resetpsswd.SendSmsActivity
import com.norbetro.online.testing.AppTest
import com.norbetro.online.util.AesUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Jobs A5, A6, A7: read the policies, register, forgot password. */
@RunWith(RobolectricTestRunner::class)
class RegisterAndResetTest : AppTest() {

    @Test
    fun thePolicyLinksOfTheLoginOpenTheirPages() { // A5
        launch()
        assertTrue(screens.click("use_btn") is PrivacyActivity)
        val web = screens.view("privacy_web") as android.webkit.WebView
        assertTrue(org.robolectric.Shadows.shadowOf(web).lastLoadedUrl.endsWith("%E7%94%A8%E6%88%B7%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE.html"))
    }

    @Test
    fun registerWithSmsCodeAndPassword() { // A6
        backend.answer("GET", "/webapp/captcha/sms", "")
        backend.answer("POST", "/webapp/captcha/sms", "")
        backend.answer("POST", "/webapp/users/register", """{"id":"u-2","account":"newbie"}""")
        launch()
        assertTrue(screens.click("register_txt") is RegisterActivity)
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_name", "newbie")
        screens.type("et_phone", "13800138000")
        screens.click("confirm_code_txt")
        assertEquals("SIGN_UP", backend.requestsTo("/webapp/captcha/sms", "GET").single()["query"].asString.let { q ->
            Regex("action=([^&]+)").find(q)!!.groupValues[1] })
        screens.type("et_code", "123456")
        screens.click("btn_next_step")
        assertEquals(app.getString(R.string.str_privacy_agree_tip), toast())
        (screens.view("rb_agree") as CheckBox).isChecked = true
        screens.click("btn_next_step")
        assertEquals(1, backend.requestsTo("/webapp/captcha/sms", "POST").size)

        screens.type("et_pwd", "Secret-9")
        screens.type("et_affirm_pwd", "Secret-8")
        screens.click("btn_submit")
        assertEquals(app.getString(R.string.login_equel_psswd_hint), toast())
        screens.type("et_affirm_pwd", "Secret-9")
        screens.click("btn_submit")
        val sent = body(backend.requestsTo("/webapp/users/register", "POST").single())
        assertEquals("newbie", sent["account"].asString)
        assertEquals(AesUtil.Encrypt("Secret-9", AesUtil.DEFAULT_KEY), sent["password"].asString)
        assertEquals(app.getString(R.string.toast_register_sucess), toast())
    }

    @Test
    fun aWrongSmsCodeKeepsTheFirstStep() { // A6 error path
        backend.answer("POST", "/webapp/captcha/sms", """{"errorDescription":"captcha"}""", 400)
        launch()
        screens.click("register_txt")
        (screens.view("rb_agree") as CheckBox).isChecked = true
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_name", "newbie")
        screens.type("et_phone", "13800138000")
        screens.type("et_code", "000000")
        screens.click("btn_next_step")
        assertEquals(app.getString(R.string.login_code_past), toast())
    }

    @Test
    fun forgotPasswordFindsThePhoneChecksTheCodeAndSetsTheNewPassword() { // A7
        backend.answer("GET", "/webapp/users/mobile/DEMO/demo", """{"status":true,"mobile":"13800138000","securityLevel":"LOW"}""")
        backend.answer("GET", "/webapp/captcha/sms", "")
        backend.answer("POST", "/webapp/captcha/sms", "")
        backend.answer("POST", "/webapp/users/password/reset", "")
        launch()
        assertTrue(screens.click("forget_txt") is InputEnterpriseCodeActivity)
        screens.type("et_enterprise_num", "DEMO")
        screens.type("et_child_account", "demo")
        assertTrue(screens.click("btn_ok") is SendSmsActivity)
        screens.click("confirm_code_txt")
        screens.type("et_code", "654321")
        assertTrue(screens.click("btn_ok") is InputNewPsswdActivity)
        screens.type("et_pwd", "12345")
        screens.click("btn_ok")
        assertEquals(app.getString(R.string.txt_pwd_num), toast())
        assertTrue(backend.requestsTo("/webapp/users/password/reset").isEmpty())
        screens.type("et_pwd", "Secret-77")
        screens.type("et_again_pwd", "Secret-77")
        screens.click("btn_ok")
        val sent = body(backend.requestsTo("/webapp/users/password/reset", "POST").single())
        assertEquals("654321", sent["captcha"].asString)
        assertEquals("13800138000", sent["mobile"].asString)
        assertEquals(AesUtil.Encrypt("Secret-77", AesUtil.DEFAULT_KEY), sent["password"].asString)
        assertEquals(app.getString(R.string.toast_pwd_alter_sucess), toast())
    }
}
