/*
 * Lets the user choose a new password after a reset flow has supplied an enterprise code, account,
 * phone number and SMS code through the launching intent. onCreate reads those extras first, then
 * inflates the layout, applies the password-level rule and tip, and wires the listeners. Each edit
 * in either password field re-runs valueForRex, which is the only place the confirm button is
 * enabled after setup. Pressing confirm validates length and equality, encrypts the password and
 * posts the request on a background thread, then switches the screen to a success view or shows a
 * failure toast on the UI thread.
 */
package com.norbetro.online.activity.resetpsswd

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText

import com.norbetro.online.R
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.dialog.CommonWarningDialog
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.findStrByResId
import com.norbetro.online.util.getCnRegxString
import com.norbetro.online.util.getTipStringId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.myRegxString
import com.norbetro.online.widget.ClickEffectTextView
import com.norbetro.online.widget.LoginEditTxt
import com.norbetro.online.widget.roundview.RoundTextView

import java.util.HashMap

import kotlinx.android.synthetic.main.input_new_psswd.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.uiThread

/**
 * Holds the intent data and the two compiled regexes that valueForRex uses to gate the confirm
 * button.
 */
class InputNewPsswdActivity : BaseActivity() {

    var myChinseRegx: Regex? = null
    private var myRegRule: Regex?=null
    /**
     * Mirrors btn_ok.isEnabled as last set by valueForRex.
     */
    var buttonStatus = false
    private var smsNumber=""
    private var password=""
    private var enterPriseCode = ""
    private var childAccount = ""
    private var phoneNumber = ""

    /**
     * Replaced in initViewAndConfig by the intent's level extra, or by an empty string when that
     * extra is absent.
     */
    private var pwdLevel="LOW"

    /**
     * Returns true and enables a white confirm button only when neither field contains a match for
     * the Chinese-character regex and both contain a match for the level rule; otherwise it greys
     * and disables the button. For example, if the first field passes but the second contains one
     * matching Chinese character, chinseOrNotAgain is true and the button stays disabled. A null
     * regex counts as no match.
     */
    fun valueForRex(): Boolean {
      //为true代表使用的输入框里有中文
      val chinseOrNot = myChinseRegx?.containsMatchIn(et_pwd.txt) ?: false
        //为true代表密码符合当前密码等级规则
        val regxMatch = myRegRule?.containsMatchIn(et_pwd.txt) ?: false
        val chinseOrNotAgain = myChinseRegx?.containsMatchIn(et_again_pwd.txt) ?: false
        //为true代表密码符合当前密码等级规则
        val regxMatchAgain = myRegRule?.containsMatchIn(et_again_pwd.txt) ?: false
      if (!chinseOrNot&&regxMatch&&!chinseOrNotAgain&&regxMatchAgain) {
        buttonStatus = true
          btn_ok.delegate.setBackgroundColor(Color.WHITE)
          btn_ok.isEnabled = buttonStatus
          return true
      } else {
          buttonStatus = false
          btn_ok.delegate.setBackgroundColor(Color.parseColor("#C0C0C0"))
          btn_ok.isEnabled = buttonStatus
          return false
      }
  }

  /**
   * initData only reads intent extras, so it can run before the layout exists; initViewAndConfig
   * and initListener touch the synthetic views and must follow setContentView.
   */
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
      initData()
    setContentView(R.layout.input_new_psswd)
      initViewAndConfig()
    initListener()
  }

    /**
     * Back does not close the screen directly; only the dialog's right (confirm) button finishes
     * the activity, and the left button just dismisses the dialog.
     */
    override fun onBackPressed() {
        CommonWarningDialog.Builder(this).setStrs(resources.getString(R.string.notify),resources.getString(R.string.force_quite_reset_psswd),resources.getString(R.string.btn_canel),resources.getString(R.string.btn_confirm)).setLis(object : CommonWarningDialog.CommonWarningClickListener{
            override fun onRightClick() {
                this@InputNewPsswdActivity.finish()
            }

            override fun onLeftClick() {
            }

        }).create().show()
    }

    /**
     * Starts with the button disabled because no text has been checked yet; the regexes built here
     * are what valueForRex later tests against.
     */
    private fun initViewAndConfig(){
        //设置一个接收参数的位置
        pwdLevel = intent.getStringExtra("YD_CURRENT_PWDLEVEL") ?: ""
        //设置按钮不可用
        btn_ok.isEnabled = false
        btn_ok.delegate.setBackgroundColor(Color.parseColor("#C0C0C0"))
        val tipStr = pwdLevel.getTipStringId().let { resources.getString(it) }
        findback_pwd_level_tipText.text = tipStr
          myRegRule = pwdLevel.myRegxString().toRegex()
          myChinseRegx = "".getCnRegxString().toRegex()
    }

    private fun initListener(){
        // Only reachable once valueForRex has enabled the button.
        btn_ok.setOnClickListener {
            resetPsswd()
        }

        // btn_finish sits in the success view shown by resetPsswd, and it leads back to login,
        // ending this screen.
        btn_finish.setOnClickListener {
            startActivity<LoginActivity>()
            finish()
        }

        // Both fields re-check on every change, because the button depends on the two fields
        // together.
        et_pwd.findViewById<EditText>(R.id.edit_txt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable) {
                this@InputNewPsswdActivity.valueForRex()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
        et_again_pwd.findViewById<EditText>(R.id.edit_txt).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(et: Editable) {
                this@InputNewPsswdActivity.valueForRex()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun initPwdCodeLevel(enterpriseCode: String) {
        doAsync {
            val call = RetrofitManager.retrofitService.enterpriseCodeLevel(enterpriseCode)
            try {
                val resp = RetrofitManager.transFormer(call.execute())
                this@InputNewPsswdActivity.pwdLevel = resp.data.toString().replace("\"", "")
                myRegRule = this@InputNewPsswdActivity.pwdLevel.myRegxString().toRegex()
                val tipStr = this@InputNewPsswdActivity.pwdLevel.getTipStringId().let { this@InputNewPsswdActivity.resources.getString(it) }
                findback_pwd_level_tipText.text = tipStr
                Log.e("enterprise pwd level", resp.data ?: "")
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Missing extras become empty strings, so the request parameters built in resetPsswd are never
     * null.
     */
    private fun initData(){
        try{
            enterPriseCode = intent.getStringExtra("enterprise_code") ?: ""
            childAccount = intent.getStringExtra("child_account") ?: ""
            phoneNumber = intent.getStringExtra("phone_number") ?: ""
            smsNumber = intent.getStringExtra("sms_number") ?: ""
        } catch (e: Exception){
            e.printStackTrace()
        }
    }


    /**
     * The length check is inclusive at both ends: a 5-character password shows the length toast,
     * while 6 through 16 characters continue to the equality check.
     */
    private fun resetPsswd(){
        password = et_pwd.txt
        if(TextUtils.isEmpty(password) || password.length < 6 || password.length > 16){
            koToast(findStrByResId(R.string.txt_pwd_num))
            return
        }
        if(password != et_again_pwd.txt){
            koToast(resources.getString(R.string.login_equel_psswd_hint))
            return
        }
        // The wait dialog is closed by cancelDialog on both the response path and the exception
        // path.
        showWaitDialog()
        val params: HashMap<String, String> = HashMap<String, String>()
        params.put("enterpriseCode",enterPriseCode)
        params.put("account",childAccount)
        params.put("captcha",smsNumber)
        params.put("mobile", phoneNumber)
        // Only the encrypted form of the password goes into the request map; the other fields are
        // sent as read from the intent.
        val passwd = AesUtil.Encrypt(password, AesUtil.DEFAULT_KEY)
        params.put("password", passwd)
        doAsync {
            val call = RetrofitManager.retrofitService.resetPsswd(RetrofitManager.switchModelToBody(params))
            try {
                val resp = call.execute()
                uiThread {
                    this@InputNewPsswdActivity.cancelDialog()
                    // Only HTTP 200 counts as success; any other status shows the failure toast
                    // and leaves the input form visible so the user can retry.
                    if(resp.code() == 200) {
                        this@InputNewPsswdActivity.koToast(resources.getString(R.string.toast_pwd_alter_sucess))
                        // Hiding the form and showing modify_succeed exposes btn_finish, which
                        // returns to the login screen.
                        input_psswd_lay.visibility = View.GONE
                        modify_succeed.visibility = View.VISIBLE
                    }
                    else {
                        this@InputNewPsswdActivity.koToast(resources.getString(R.string.toast_pwd_alter_faild))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                uiThread {
                    this@InputNewPsswdActivity.cancelDialog()
                    this@InputNewPsswdActivity.koToast(resources.getString(R.string.toast_pwd_alter_faild))
                }
            }

        }
    }

}
