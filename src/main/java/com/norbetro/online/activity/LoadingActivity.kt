/*
 * Decides where the app goes at launch, after marking the app as running in DataManager. The guide
 * screen opens only when MyApp.currentBranch is not "chehemei_version", getIsFirstLogin() returned
 * false and config_showWelcome is true. Otherwise initView checks the login state on a background
 * thread and refreshes the token there. It then switches to the UI thread to open AlterPwdActivity
 * on top of LoginActivity, MainActivity or LoginActivity. Each route it opens then finishes this
 * activity.
 */
package com.norbetro.online.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.data.DataManager
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.jetbrains.anko.uiThread

class LoadingActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_loading)
        DataManager.getInstance().appRunning = true

        //判断是否第一次启动 ，引导页
        val isGuideByWeb = getIsFirstLogin()
        // For example, a non-chehemei branch where getIsFirstLogin() is false and
        // config_showWelcome is true opens GuideActivity; the same branch with getIsFirstLogin()
        // true goes straight to initView.
        when (MyApp.currentBranch) {
            // 该版本直接登录
            "chehemei_version" -> initView()
            else -> {
                // 引导页
                if (!isGuideByWeb && resources.getBoolean(R.bool.config_showWelcome)) {
                    val intent = Intent(this@LoadingActivity, GuideActivity::class.java)
                    // GuideActivity receives content_page 1, and finish removes this screen so
                    // Back does not return to it.
                    intent.putExtra("content_page", 1)
                    startActivity(intent)
                    finish()
                } else {
                    initView()
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Resets the theme to AppTheme each time the activity stops.
        this.setTheme(R.style.AppTheme)
    }

    private fun initView() {
        // The token refresh and data refresh run inside doAsync; every dialog, toast and
        // navigation step is posted back with uiThread.
        doAsync {
            if (LoginHelper.getInstance().getLoginState()) {
                uiThread {
                    showWaitDialog()
                }
                // reLoginTag is cleared before the refresh and set true only on the path to
                // MainActivity, so the login and password-change paths leave it false.
                MyApp.reLoginTag = false
                val resp = LoginHelper.getInstance().refreshToken()
                if (resp != null && resp.isSucceed()) {
                    // A missing status becomes "NoPwdValidStatus" and is handled like "NORMAL".
                    // Data is refreshed only for those two values, but doUpdate(true) runs after
                    // any successful refresh.
                    val pwdValidStatus = resp?.data?.pwdValidStatus ?: "NoPwdValidStatus"
                    if (pwdValidStatus == "NORMAL" || pwdValidStatus == "NoPwdValidStatus") {
                        DataManager.getInstance().refreshData()
                    }
                    LoginHelper.getInstance().doUpdate(true)
                }
                uiThread {
                    // The wait dialog is cancelled before branching, whether the refresh succeeded
                    // or not.
                    cancelDialog()
                    if (resp != null && resp.isSucceed()) {
                        // 服务端判断是否需要更改密码
                        val pwdValidStatus = resp?.data?.pwdValidStatus ?: "NoPwdValidStatus"
                        if (pwdValidStatus != "NORMAL" && pwdValidStatus != "NoPwdValidStatus") {
                            //要更改密码了
                            val pwdIntent = Intent(this@LoadingActivity, AlterPwdActivity::class.java)
                            // Falls back to "LOW" when the response has no enterprise or
                            // securityLevel.
                            val securityLevel = resp?.data?.enterprise?.securityLevel ?: "LOW"
                            pwdIntent.putExtra("pwdLevel", securityLevel)
                            pwdIntent.putExtra("pwdValidStatus", pwdValidStatus)
                            //登入的activity压栈到登入页的后面
                            val loginIntent = Intent(this@LoadingActivity, LoginActivity::class.java)
                            startActivities(arrayOf(loginIntent, pwdIntent))
                            finish()
                        } else {
                            MyApp.reLoginTag = true
                            startActivity<MainActivity>()
                            finish()
                        }
                    } else {
                        //登录失败跳转到登录页
                        val error = resp?.errorDescription
                        // A null or empty description, or the literal text "null", falls back to
                        // the generic login-failed string.
                        if (TextUtils.isEmpty(error) || "null" == error) {
                            toast(resources.getString(R.string.toast_login_faild))
                        } else {
                            toast(error.toString())
                        }
                        startActivity<LoginActivity>()
                        finish()
                    }
                }
            } else {
                SPHelper.getStringValue("USERTOKEN", null)
                // Without a saved login state no refresh is attempted and LoginActivity opens
                // directly.
                startActivity<LoginActivity>()
                finish()
            }
        }
    }
}
