/*
 * Runs a sign-up screen in three panels chosen by `page`: enterprise code, account, phone and SMS
 * code first, then the password pair, then a finish panel. verifyCode moves from the first panel
 * to the password panel only after the server answers HTTP 200 to the SMS check, and register then
 * submits every field. Each network call runs on a background thread through doAsync and reports
 * back through uiThread, with a wait dialog shown before the call and cancelled in the UI block.
 * The password rule starts from the default level and is replaced once initPwdCodeLevel gets the
 * enterprise's level; valueForRex enables the submit button only while both password fields pass.
 */
package com.norbetro.online.activity

import android.graphics.Paint
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.minterface.SmsInterFace
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.Util
import com.norbetro.online.util.getCnRegxString
import com.norbetro.online.util.getTipStringId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.myRegxString
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.LoginEditTxt
import com.norbetro.online.widget.roundview.RoundTextView
import org.jetbrains.anko.act
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

class RegisterActivity : BaseActivity() {

    /**
     * Holds the enabled state that valueForRex last gave the submit button.
     */
    var buttonStatus: Boolean = false
    /**
     * A match anywhere in either password field blocks submit; it is built once in initView from
     * getCnRegxString("").
     */
    var myChinseRegx : Regex? = null
    /**
     * Must match the whole trimmed password, because matches() is used rather than
     * containsMatchIn(); it is rebuilt whenever pwdLevel changes.
     */
    var myRegRule : Regex? = null
    var smsCbk : SmsInterFace? = null
    /**
     * Page ids read by refreshContent and onBackPressed; the screen starts on PAGE_FIRST.
     */
    val PAGE_FIRST = 1
    val PAGE_INPUT_PSSWD = 2
    val PAGE_FINISH = 3
    var page = PAGE_FIRST
    /**
     * Level name passed to myRegxString and getTipStringId; it stays "LOW" until the server
     * replies, and a null data field also falls back to "LOW".
     */
    var pwdLevel: String = "LOW"

    companion object {
        private val ClientId = "app"
        /**
         * Sent as the client id by both sendSms and verifyCode.
         */
        fun getClientId(): String {
            return ClientId
        }
        /**
         * The JvmName annotation gives this getter its own JVM name, because a property called
         * clientId would otherwise produce a getClientId() method that clashes with the function
         * above.
         */
        @get:JvmName("clientIdOf") val clientId get() = getClientId()
    }

    /**
     * Runs on a background thread, so myRegRule is assigned off the main thread and only the tip
     * text is set inside uiThread. If execute or transFormer throws, pwdLevel and the rule keep
     * their previous values and the tip stays hidden.
     */
    private fun initPwdCodeLevel(enterpriseCode : String) {
        doAsync {
            val call = RetrofitManager.getRetrofitService().enterpriseCodeLevel(enterpriseCode)
            try {
                val response = call.execute()
                val resp = RetrofitManager.transFormer(response)
                // Quote characters are stripped because the level may arrive as a quoted string,
                // so "\"X\"" becomes X.
                pwdLevel = resp?.data?.replace("\"","") ?: "LOW"
                val regx = myRegxString(pwdLevel ?: "")
                myRegRule = regx.toRegex()
                uiThread {
                    // refreshContent makes this tip INVISIBLE, and it is shown again only here,
                    // once the level has arrived.
                    val pwdLevelTxtView = findViewById<TextView>(R.id.rgister_pwd_level_tipText)
                    pwdLevelTxtView.visibility = View.VISIBLE
                    val index = getTipStringId(pwdLevel ?: "")
                    val pwdLevelTxt = resources.getString(index)
                    findViewById<TextView>(R.id.rgister_pwd_level_tipText).text = pwdLevelTxt
                }
                Log.e("enterprise pwd level",resp?.data ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView and initLisener, because both look up views by
        // id.
        setContentView(R.layout.regeister_activity)
        initView()
        initLisener()
    }

    private fun initView() {
        val textView = findViewById<TextView>(R.id.privacy_btn)
        //设置下划线
        textView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
//抗锯齿
        textView.paint.isAntiAlias = true;
        val btn_submit = findViewById<RoundTextView>(R.id.btn_submit)
        // Submit stays disabled until valueForRex first passes.
        btn_submit.isEnabled = false

        // Builds the default rule from the initial "LOW" level, so the password fields are checked
        // even before the server replies.
        val regx = myRegxString(pwdLevel ?: "")
        myRegRule = regx.toRegex()
        val regxCh = getCnRegxString("")
        myChinseRegx = regxCh.toRegex()
        // Restores the checkbox from the stored flag, so the user's agreement carries over between
        // visits.
        if (SPHelper.getIntValue("REG_PRIVACY_STATE", 0) == 1) {
            findViewById<CheckBox>(R.id.rb_agree).isChecked = true
        } else {
            findViewById<CheckBox>(R.id.rb_agree).isChecked = false
        }
    }

    private fun initLisener() {
        // The code field is also the SmsInterFace that sendSms calls back through onSmsResp(true).
        smsCbk = findViewById<LoginEditTxt?>(R.id.et_code) as SmsInterFace
        findViewById<ClickEffectTextView>(R.id.btn_next_step).setOnClickListener {
            // Reads the stored flag rather than the checkbox; the checkbox listener below keeps
            // the two in step.
            if (SPHelper.getIntValue("REG_PRIVACY_STATE", 0) == 0) {
                koToast(this, getString(R.string.str_privacy_agree_tip))
                return@setOnClickListener
            }
            verifyCode()
        }
        findViewById<RoundTextView>(R.id.btn_submit).setOnClickListener {
            register()
        }

        findViewById<ClickEffectTextView>(R.id.btn_done).setOnClickListener {
            finish()
        }

        findViewById<TextView>(R.id.register_txt).setOnClickListener {
            finish()
        }

        val et_code = findViewById<LoginEditTxt>(R.id.et_code)
        val confirm_code_txt = et_code.findViewById<TextView>(R.id.confirm_code_txt)
        confirm_code_txt.setOnClickListener {
            sendSms()
        }
        findViewById<CheckBox>(R.id.rb_agree).setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                SPHelper.putIntValue("REG_PRIVACY_STATE", 1)
            } else {
                SPHelper.putIntValue("REG_PRIVACY_STATE", 0)
            }
        }
        findViewById<TextView>(R.id.privacy_btn).setOnClickListener {
            startActivity<PrivacyActivity>()
        }
    }

    /**
     * The input argument is ignored: both password fields are read again, so a change in either
     * one checks both. It passes only if neither field contains a myChinseRegx match and both
     * fully match myRegRule. A null myChinseRegx counts as no match, while a null myRegRule counts
     * as a failure.
     */
    fun valueForRex(input : String): Boolean {
        val regx = myChinseRegx?.containsMatchIn(findViewById<LoginEditTxt>(R.id.et_pwd).getTxt().trim()) ?: false
        val regxAffirm = myChinseRegx?.containsMatchIn(findViewById<LoginEditTxt>(R.id.et_affirm_pwd).getTxt().trim()) ?: false
        val regxSuc = myRegRule?.matches(findViewById<LoginEditTxt>(R.id.et_pwd).getTxt().trim()) ?: false
        val regxAffirmSuc = myRegRule?.matches(findViewById<LoginEditTxt>(R.id.et_affirm_pwd).getTxt().trim()) ?: false
        if (regx || (!regxSuc) || regxAffirm || (!regxAffirmSuc)) {
            buttonStatus = false
            findViewById<RoundTextView>(R.id.btn_submit).isEnabled = false
            return false
        }
        buttonStatus = true
        val btn_submit = findViewById<RoundTextView>(R.id.btn_submit)
        btn_submit.isEnabled = buttonStatus
        return true
    }

    internal fun refreshContent() {
        // Hides all three panels first, so at most one is visible afterwards; for PAGE_FINISH none
        // are shown.
        findViewById<LinearLayout>(R.id.ll_register_one).visibility = View.GONE
        findViewById<View>(R.id.ll_register_pwd_input).visibility = View.GONE
        findViewById<View>(R.id.ll_register_done).visibility = View.GONE
        if (page == PAGE_FIRST) {
            findViewById<LinearLayout>(R.id.ll_register_one).visibility = View.VISIBLE
        } else if (page == PAGE_INPUT_PSSWD) {
            findViewById<View>(R.id.ll_register_pwd_input).visibility = View.VISIBLE
            findViewById<TextView>(R.id.rgister_pwd_level_tipText).visibility = View.INVISIBLE
            // The password level is fetched for the enterprise code typed on the first panel.
            val code = findViewById<LoginEditTxt>(R.id.et_enterprise_num).getTxt().toString()
            initPwdCodeLevel(code.trim())

            val et_input_pwd = findViewById<LoginEditTxt?>(R.id.et_pwd)
            // The watcher goes on the inner edit_txt EditText, because the LoginEditTxt wrapper is
            // not the view that raises text changes.
            val pwdView = et_input_pwd.findViewById<EditText>(R.id.edit_txt)
            pwdView.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(et: Editable) {
                    valueForRex(et.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
            val et_affirm_pwd = findViewById<LoginEditTxt?>(R.id.et_affirm_pwd)
            val pwdAffirmView = et_affirm_pwd.findViewById<EditText>(R.id.edit_txt)
            pwdAffirmView.addTextChangedListener(object: TextWatcher{
                override fun afterTextChanged(et: Editable) {
                    valueForRex(et.toString())
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }
            })
        } else if (page == PAGE_FINISH) {
        }
    }

    override fun onBackPressed() {
        // Back from the password panel returns to the first panel instead of closing; from the
        // other panels it closes the screen.
        if (page == PAGE_FIRST || page == PAGE_FINISH) {
            super.onBackPressed()
        } else if (page == PAGE_INPUT_PSSWD) {
            page = PAGE_FIRST
            refreshContent()
        }
    }

    //注册
    private fun register() {
        // The checks run in this order: password present, password length, confirmation present,
        // then both match after trimming. The first failure shows a toast and stops.
        var pwd = findViewById<LoginEditTxt?>(R.id.et_pwd).getTxt()
        if (TextUtils.isEmpty(pwd.trim()) ) {
            ToastUtils.show(act, resources.getString(R.string.login_psswd_hint))
            return
        }
        // The length is measured on the untrimmed text, so "abc" (3, which is in 1..5) is rejected
        // while " abcde " (7) passes. A length of 0 cannot reach this point, because all-blank
        // input returned above.
        val pwdLength: Int = findViewById<LoginEditTxt?>(R.id.et_pwd).getTxt().length
        if (pwdLength in 1..5) {
            ToastUtils.show(this , resources.getString(R.string.txt_pwd_num))
            return
        }
        var pwdAffirm = findViewById<LoginEditTxt?>(R.id.et_affirm_pwd).getTxt()
        if (TextUtils.isEmpty(pwdAffirm.trim()) ) {
            ToastUtils.show(act, resources.getString(R.string.login_submit_psswd_hint))
            return
        }
        if (!TextUtils.equals(pwd.trim(), pwdAffirm.trim()) ) {
            ToastUtils.show(act, resources.getString(R.string.login_equel_psswd_hint))
            return
        }
        showWaitDialog()

        // Every field is sent trimmed; only the password is encrypted with AesUtil before sending.
        var parmMap: HashMap<String, String?> = hashMapOf()
        parmMap.put("enterpriseCode", findViewById<LoginEditTxt?>(R.id.et_enterprise_num).getTxt().trim())
        parmMap.put("account", findViewById<LoginEditTxt?>(R.id.et_name).getTxt().trim())
        parmMap.put("captcha", findViewById<LoginEditTxt?>(R.id.et_code).getTxt().trim())
        parmMap.put("mobile", findViewById<LoginEditTxt?>(R.id.et_phone).getTxt().trim())
        parmMap.put("password", AesUtil.Encrypt(findViewById<LoginEditTxt?>(R.id.et_pwd).getTxt().trim(),"1111111111111111"))
      doAsync {
            val call = RetrofitManager.getRetrofitService().register(RetrofitManager.switchModelToBody(parmMap))
            // Resp stays null when the call throws, and that leads to the generic failure toast
            // below.
            var Resp : CommonResp<*>? = null
            try {
                val response = call.execute()
                Resp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
          uiThread {
              cancelDialog()
              // On success, the finish panel is shown and the toast is posted, then finish()
              // closes the screen straight away.
              if (Resp?.isSucceed() == true) {
                  page = PAGE_FINISH
                  refreshContent()
                  koToast(this@RegisterActivity, resources.getString(R.string.toast_register_sucess))
                  finish()
              } else {
                  val errorMsg = Resp?.errorDescription
                  // The server's error text is used unless it is empty or the literal string
                  // "null"; in those cases the local failure message is shown.
                  val msg = if (TextUtils.isEmpty(errorMsg) || "null" == errorMsg)
                      resources.getString(R.string.toast_register_faild)
                  else errorMsg
                  koToast(this@RegisterActivity, msg.toString())

              }
          }
        }
    }

    //发送短信
    private fun sendSms() {
        // Only the phone format is checked here; the name and enterprise code are sent trimmed
        // even if they are empty.
        val phoneNumber= findViewById<LoginEditTxt?>(R.id.et_phone).getTxt()
        val info = Util.isPhone(phoneNumber.trim())
        if (!info ) {
            ToastUtils.show(act, resources.getString(R.string.login_txt_right_phone))
            return
        }
        showWaitDialog()
        doAsync {
            // "SIGN_UP" and the client id go with the phone, name and enterprise code.
            val call = RetrofitManager.getRetrofitService().sendSms("SIGN_UP", findViewById<LoginEditTxt?>(R.id.et_phone).getTxt().trim(), findViewById<LoginEditTxt?>(R.id.et_name).getTxt().trim(),findViewById<LoginEditTxt?>(R.id.et_enterprise_num).getTxt().trim(), getClientId())
            var Resp : CommonResp<*>? = null
            var code = 0
            try {
                val response = call.execute()
                code = response.code()
                Resp = RetrofitManager.transFormer(response)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancelDialog()
                // Success is judged only by HTTP status 200, not by Resp.isSucceed(). code stays 0
                // if the call throws, so that case counts as a failure.
                if (code == 200) {
                    // Tells the code field that the SMS was sent.
                    smsCbk?.onSmsResp(true)
                    koToast(this@RegisterActivity, resources.getString(R.string.toast_code_send_sucess))
                } else {
                    val errorMsg = Resp?.errorDescription
                    val msg = if (TextUtils.isEmpty(errorMsg) || "null" == errorMsg)
                        resources.getString(R.string.login_code_faild)
                    else errorMsg
                    koToast(this@RegisterActivity, msg.toString())
                }
            }
        }
    }

    //校验验证码
    private fun verifyCode() {
        // The fields are checked in the order enterprise code, name, phone present, phone format,
        // then SMS code; the first failure shows its toast and returns before any request is made.
        val org = findViewById<LoginEditTxt?>(R.id.et_enterprise_num).getTxt()
        val orgMsg = org.trim()
        if (TextUtils.isEmpty(orgMsg)) {
            ToastUtils.show(act, resources.getString(R.string.login_org_hint))
            return
        }

        val userName = findViewById<LoginEditTxt?>(R.id.et_name).getTxt()
        val userMsg = userName.trim()
        if (TextUtils.isEmpty(userMsg)) {
            ToastUtils.show(act, resources.getString(R.string.login_name_hint))
            return
        }

        val phoneNumber= findViewById<LoginEditTxt?>(R.id.et_phone).getTxt()
        val phoneMsg = phoneNumber.trim()
        if (TextUtils.isEmpty(phoneMsg)) {
            ToastUtils.show(act, resources.getString(R.string.login_phone_num_hint))
            return
        }
        val phone = findViewById<LoginEditTxt?>(R.id.et_phone).getTxt()

        val info = Util.isPhone(phone.trim())
        if (!info ) {
            ToastUtils.show(act, resources.getString(R.string.login_txt_right_phone))
            return
        }

        val codeMsg = findViewById<LoginEditTxt?>(R.id.et_code).getTxt().trim()
        if (TextUtils.isEmpty(codeMsg)) {
            ToastUtils.show(act, resources.getString(R.string.login_confirm_txt_hint))
            return
        }
        showWaitDialog()
        doAsync {
            // Only the status code of this response is read; its body is never parsed.
            val call = RetrofitManager.getRetrofitService().checkSms(findViewById<LoginEditTxt?>(R.id.et_phone).getTxt().trim(), findViewById<LoginEditTxt?>(R.id.et_code).getTxt().trim(), getClientId())
            var code = 0
            try {
                val response = call.execute()
                code = response.code()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                cancelDialog()
                // Reaching PAGE_INPUT_PSSWD makes refreshContent start the password-level fetch
                // and attach the password watchers.
                if (code == 200) {
                    page = PAGE_INPUT_PSSWD
                    refreshContent()
                } else {
                    // Any status other than 200, including a thrown call that leaves code at 0,
                    // shows the same login_code_past message.
                    koToast(this@RegisterActivity, resources.getString(R.string.login_code_past))
                }
            }
        }
    }

}
