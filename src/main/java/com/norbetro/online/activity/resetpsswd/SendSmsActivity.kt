/*
 * Runs the SMS step of a password reset. The enterprise code, child account, phone number and
 * password level are read from the launching intent, and the phone number is shown to the user.
 * The user can then request a code and verify it. Each network call runs synchronously inside
 * doAsync and reports back on the UI thread, with the wait dialog shown for its whole duration. A
 * verified code passes every intent value plus the code on to InputNewPsswdActivity and closes
 * this screen.
 */
package com.norbetro.online.activity.resetpsswd

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.RegisterActivity
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.minterface.SmsInterFace
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.send_sms_activity.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * des 点击发送验证码，跳转到验证码界面
 */
class SendSmsActivity : BaseActivity() {
    var enterPriseCode: String = ""
    var childAccount: String = ""
    /**
     * Assigned in initData, which runs first in onCreate, so it is set before any read.
     */
    lateinit var currentPwdLevel: String
    var phoneNumber: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before initView, because initView reads phoneNumber.
        initData()
        setContentView(R.layout.send_sms_activity)
        initView()
        initListener()
    }

    private fun initView() {
        // Swaps the literal "XXXXXX" placeholder in the resource text for the number, which is
        // empty if the intent had none.
        findViewById<TextView>(R.id.phone_number_notify).text =
            getString(R.string.your_phone_number_is).replace("XXXXXX", phoneNumber)
    }

    private fun initData() {
        enterPriseCode = intent.getStringExtra("enterprise_code") ?: ""
        childAccount = intent.getStringExtra("child_account") ?: ""
        phoneNumber = intent.getStringExtra("phone_number") ?: ""
        currentPwdLevel = intent.getStringExtra("YD_CURRENT_PWDLEVEL") ?: ""
    }

    /**
     * Points at the code input view itself, which is told when a send succeeds.
     */
    var smsCbk: SmsInterFace? = null
    private fun initListener() {
        smsCbk = et_code as SmsInterFace
        // The send trigger is looked up inside et_code, so it belongs to the input widget rather
        // than this layout.
        et_code.findViewById<TextView>(R.id.confirm_code_txt).setOnClickListener {
            sendSms()
        }


        btn_ok.setOnClickListener {
            val txt = et_code.txt
            // Whitespace-only input counts as empty, so only non-blank codes reach checkSms.
            if (TextUtils.isEmpty(txt.trim())) {
                koToast(getString(R.string.login_confirm_txt_hint))
            } else {
                checkSms()
            }
        }
    }

    /**
     * 对验证码进行核验
     */
    private fun checkSms() {
        showWaitDialog()
        doAsync {
            val call = RetrofitManager.retrofitService.checkSms(phoneNumber, et_code.txt.trim(), "app")
            // Stays 0 if execute throws, so a network failure lands in the failure toast.
            var httpCode = 0
            try {
                val response = call.execute()
                // Only the status code decides the result; the body is never read.
                httpCode = response.code()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancelDialog()
                //成功，跳转到修改密码界面
                if (httpCode == 200) {
                    //跳转到修改密码界面
                    val mIntent = Intent(this@SendSmsActivity, InputNewPsswdActivity::class.java)
                    mIntent.putExtra("enterprise_code", enterPriseCode)
                    mIntent.putExtra("child_account", childAccount)
                    mIntent.putExtra("phone_number", phoneNumber)
                    // The trimmed code is read again here, matching what was sent for checking.
                    mIntent.putExtra("sms_number", et_code.txt.trim())
                    mIntent.putExtra("YD_CURRENT_PWDLEVEL", currentPwdLevel)
                    startActivity(mIntent)
                    overridePendingTransition(R.anim.slide_left_in,R.anim.slide_left_out)
                    // Finishing means back from the next screen does not return here.
                    finish()
                } else {
                    koToast(getString(R.string.check_captcha_fail))
                }
            }
        }
    }

    /**
     * super is never called, so back alone never exits; the user must confirm in the dialog.
     */
    override fun onBackPressed() {
        CommonWarningDialog.Builder(this@SendSmsActivity)
            .setStrs(
                resources.getString(R.string.notify),
                resources.getString(R.string.force_quite_reset_psswd),
                resources.getString(R.string.btn_canel),
                resources.getString(R.string.btn_confirm)
            )
            .setLis(object : CommonWarningDialog.CommonWarningClickListener {
                // Only the right button leaves; the left handler does nothing.
                override fun onRightClick() {
                    finish()
                }

                override fun onLeftClick() {
                }
            }).create().show()
    }

    /**
     * 发送验证码
     */
    private fun sendSms() {
        showWaitDialog()
        doAsync {
            //请求发送验证码
            val call =
                RetrofitManager.retrofitService.sendSms(
                    "RESET_PASSWORD",
                    phoneNumber,
                    childAccount,
                    enterPriseCode,
                    RegisterActivity.clientId
                )
            // Stays null when the call throws, and is then handled as a failure.
            var resp: CommonResp<*>? = null
            try {
                val response = call.execute()
                resp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                //发送验证码成功
                if (resp != null && resp.isSucceed) {
                    smsCbk?.onSmsResp(true)
                    koToast(getString(R.string.toast_code_send_sucess))
                } else {
                    var toastTxt: String? = resp?.errorDescription
//                如果没有返回失败的原因，则默认显示
                    if (TextUtils.isEmpty(toastTxt) || "null".equals(toastTxt)) {
                        toastTxt = resources.getString(R.string.toast_code_send_faild)
                    }
                    koToast(toastTxt.toString())
                }
                // Here the dialog closes after the toast in both branches, whereas checkSms closes
                // it first.
                cancelDialog()
            }

        }
    }
}
