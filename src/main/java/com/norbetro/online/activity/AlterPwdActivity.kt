/*
 * Runs the change-password screen: it reads the password level and validity status from the
 * launching intent, turns them into on-screen tips and validation regexes, and re-checks all three
 * fields on every edit so that submit is enabled only when every rule passes. Submitting runs
 * local checks, encrypts both passwords with AesUtil, and sends them on a background thread. On
 * HTTP 200 the stored login password is cleared and the user is sent to LoginActivity; any other
 * outcome shows the server's error or a default message.
 */
package com.norbetro.online.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.EditText

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseFragmentActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.CommonResp
import com.norbetro.online.util.AesUtil
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.ToastUtils
import com.norbetro.online.util.getChangePwdTipResId
import com.norbetro.online.util.getCnRegxString
import com.norbetro.online.util.getTipStringId
import com.norbetro.online.util.koToast
import com.norbetro.online.util.myRegxString
import com.norbetro.online.util.oldSpaceRegxString

import kotlinx.android.synthetic.main.activity_alterpwd.*

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.internals.AnkoInternals
import org.jetbrains.anko.uiThread

class AlterPwdActivity : BaseFragmentActivity() {

    private var oldPwdShow: Boolean = false

    private var newPwdShow = false

    private var againPwdShow = false

    /**
     * Replaced by the intent extra in setUpViewAndData, so the default only matters until that
     * runs; null is mapped to "" wherever it is used.
     */
    private var pwdLevel: String? = "LOW"

    /**
     * Mirrors the submit button's enabled state and starts false, so the button begins disabled.
     */
    var buttonStatus = false

    /**
     * Holds the latest old-password text; it is written by the old_pwd watcher and not read by the
     * code here.
     */
    var noticeTip = ""

    override fun setUpViewAndData(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_alterpwd)
        val pwdValidStatus = intent.getStringExtra("pwdValidStatus")
        pwdLevel = intent.getStringExtra("pwdLevel")
        // A missing or empty extra falls back to the level stored in SPHelper.
        if (pwdLevel == null || pwdLevel == "") {
            pwdLevel = SPHelper.getStringValue("USER_PASSWORD_LEVEL")
        }
        val changePwdTipResId = (pwdValidStatus ?: "").getChangePwdTipResId()

        val tipString = resources.getString(changePwdTipResId)
        change_pwd_tip.text = tipString
        // An empty tip resource hides the tip row instead of leaving a blank line.
        if (tipString.isEmpty()) {
            change_pwd_tip.visibility = View.GONE
        } else {
            change_pwd_tip.visibility = View.VISIBLE
        }

        btn_execute_submit.isEnabled = buttonStatus

        // Listeners are attached before the regexes below are assigned; until then valueForRex
        // treats the null regexes as the results shown there, which keeps submit disabled.
        initView()

        val myPwdRegx = (pwdLevel ?: "").myRegxString()
        val pwdLevelTipId = (pwdLevel ?: "").getTipStringId()
        //设置密码强度下面文字提示
        val string = resources.getString(pwdLevelTipId)
        pwd_level_tipText.text = string

        //设置两个正则匹配条件
        myRegRule = Regex(myPwdRegx)
        val textChineseRegx = "".getCnRegxString()
        myChinseRegx = Regex(textChineseRegx)
    }

    //密码显示/隐藏
    private fun refreshPwdView(editTxt: EditText, status: Boolean) {
        if (status) {
            // true shows the plain text and false masks it; each lock icon flips its own flag and
            // passes it here.
            editTxt.transformationMethod = HideReturnsTransformationMethod.getInstance()
        } else {
            editTxt.transformationMethod = PasswordTransformationMethod.getInstance()
        }
    }

    private fun initView() {
        psswd_lock.setOnClickListener {
            oldPwdShow = !oldPwdShow
            refreshPwdView(old_pwd, oldPwdShow)
        }

        psswd_lock1.setOnClickListener {
            newPwdShow = !newPwdShow
            refreshPwdView(new_pwd, newPwdShow)
        }

        psswd_lock2.setOnClickListener {
            againPwdShow = !againPwdShow
            refreshPwdView(again_new_pwd, againPwdShow)
        }

        btn_execute_submit.setOnClickListener {
            alterUserPwd()
        }

        old_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                // Every edit in any of the three fields re-runs the full check, so editing one
                // field can also disable submit.
                valueForRex()
                noticeTip = et.toString()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        new_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                val b = myRegRule?.matches(et.toString())
                print(b)
                valueForRex()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })

        again_new_pwd.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(et: Editable) {
                val b = myRegRule?.matches(et.toString())
                print(b)
                valueForRex()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }
        })
    }

    private fun alterUserPwd() {
        val oldPwd = old_pwd.text.toString().trim()
        val newPwd = new_pwd.text.toString().trim()
        val againPwd = again_new_pwd.text.toString().trim()
        // Checks run in this order and stop at the first failure, so only one toast appears; they
        // use trimmed text, while valueForRex checks the raw text.
        if (TextUtils.isEmpty(oldPwd)) {
            ToastUtils.show(this, resources.getString(R.string.toast_alter_old_pwd))
            return
        }

        if (TextUtils.isEmpty(newPwd)) {
            ToastUtils.show(this, resources.getString(R.string.toast_alter_new_pwd))
            return
        }

        val length = newPwd.length
        // Empty input was already rejected above, so only lengths 1 to 5 can reach this check:
        // "abc12" (5) is refused and "abc123" (6) continues.
        if (length in 1..5) {
            ToastUtils.show(this, resources.getString(R.string.txt_pwd_num))
            return
        }

        if (TextUtils.isEmpty(againPwd)) {
            ToastUtils.show(this, resources.getString(R.string.toast_alter_again_pwd))
            return
        }

        if (newPwd != againPwd) {
            ToastUtils.show(this, resources.getString(R.string.toast_alter_right_pwd))
            return
        }
        // The dialog stays up until cancleDialog, which runs in both result branches.
        showWaitDialog()
        doAsync {
            val retrofitService = RetrofitManager.retrofitService
            val pwdBean = PwdBean()
            // The server receives only the AES output of each password, never the plain text.
            pwdBean.oldPassword = AesUtil.Encrypt(oldPwd, "1111111111111111")
            pwdBean.newPassword = AesUtil.Encrypt(newPwd, "1111111111111111")
            val call = retrofitService.AlterUserPwd(RetrofitManager.switchModelToBody(pwdBean))
            var commonResp: CommonResp<String>? = null
            // Stays 0 if execute throws, so a network error or parse failure goes to the failure
            // branch with commonResp still null.
            var code: Int = 0
            try {
                val response = call.execute()
                commonResp = RetrofitManager.transFormer(response)
                code = response.code()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            uiThread {
                if (code == 200) {
                    koToast(this@AlterPwdActivity, resources.getString(R.string.toast_pwd_alter_sucess))
                    // Clears the stored login password, then opens the login screen and closes
                    // this one and the other activities MyApp tracks.
                    SPHelper.putStringValue("USER_LOGIN_PASS", "")
                    AnkoInternals.internalStartActivity(this@AlterPwdActivity, LoginActivity::class.java, arrayOf<Pair<String, Any?>>())
                    finish()
                    MyApp.clearActiv()
                } else {
                    // Uses the server's errorDescription when the body was parsed, otherwise the
                    // default failure text.
                    val errorDescription = commonResp?.errorDescription
                            ?: resources.getString(R.string.toast_pwd_alter_faild)
                    koToast(this@AlterPwdActivity, errorDescription)
                }
                cancleDialog()
            }
        }
    }

    //判断两个输入机和正则规则情况
    fun valueForRex(): Boolean {
        // Sets the submit button and returns true only when all six conditions hold.
        var isFinalPwd = false
        val rex = "".oldSpaceRegxString()
        val myRegxOld = Regex(rex)

        // true when the space pattern finds nothing anywhere in the old password.
        val oldNoSpace = !(myRegxOld.containsMatchIn(old_pwd.text))
        // A null Chinese regex counts as "no Chinese", so this part passes before setUpViewAndData
        // assigns it.
        val newNoChinse = !(myChinseRegx?.containsMatchIn(new_pwd.text) ?: false)
        val againNoChinse = !(myChinseRegx?.containsMatchIn(again_new_pwd.text) ?: false)

        // The old password is checked against the "origin" rule and not the current level, because
        // it was set under earlier rules.
        val myPwdRegx = "origin".myRegxString()
        val myRegxOrigin = Regex(myPwdRegx)
        val oldPwd = myRegxOrigin.matches(old_pwd.text)
        // A null myRegRule counts as no match, so the new fields fail until the level regex is
        // set.
        val newPwd = myRegRule?.matches(new_pwd.text) ?: false
        val agianPwd = myRegRule?.matches(again_new_pwd.text) ?: false

        if (oldNoSpace && oldPwd && newNoChinse && newPwd && againNoChinse && agianPwd) {
            buttonStatus = true
            btn_execute_submit.isEnabled = buttonStatus
            isFinalPwd = true
        } else {
            buttonStatus = false
            btn_execute_submit.isEnabled = buttonStatus
        }
        return isFinalPwd
    }

    /**
     * Built from pwdLevel in setUpViewAndData; it must be a full match for both new-password
     * fields.
     */
    var myRegRule: Regex? = null

    var myChinseRegx: Regex? = null


    /**
     * Request body passed to switchModelToBody; both fields carry encrypted strings, not plain
     * passwords.
     */
    class PwdBean {
        var oldPassword: String? = null
        var newPassword: String? = null
    }
}
