/*
 * Runs as an activity that shows the message_dialog layout for app-wide alerts, chosen by a string
 * extra. initData reads that extra, sets the message and button texts, and hides the cancel button
 * for the account-state alerts. initView then binds cancel to finish and binds confirm to an
 * action chosen by type. The account-state types clear the login tag and restart the login screen
 * in a fresh task. The low-version type checks for an update on a background thread and opens the
 * download link in a browser chooser.
 */
package com.norbetro.online.dialog

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.norbetro.online.R
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.retrofit.model.UpdateInfo
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.SPHelper
import com.norbetro.online.util.koToast
import kotlinx.android.synthetic.main.message_dialog.*
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.concurrent.Executors

/**
 * 全局的系统提示对话框
 */
class OverallSituationAlertDialog : Activity() {
    /**
     * Set in initData and read by the confirm handler to choose its action.
     */
    private lateinit var type: String

    companion object {
        const val DIALOG_MESSAGE_LOW_VERSION = "LOW_VERSION"
        const val DIALOG_MESSAGE_HAS_BEEN_FROZEN = "HAS_BEEN_FROZEN"
        const val DIALOG_MESSAGE_PWD_HAS_CHANGED = "PWD_HAS_CHANGED"
        const val DIALOG_MESSAGE_UTH_HAS_CHANGED = "AUTH_HAS_CHANGED"
        /**
         * Intent extra key under which callers pass one of the message constants above.
         */
        const val DIALOG_MESSAGE = "type"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.message_dialog)

        initData()
        initView()
    }

    private fun initData() {
        // A missing extra becomes an empty string, which falls to the final else and is laid out
        // like the low-version prompt.
        type = intent.getStringExtra(DIALOG_MESSAGE) ?: ""
        val content: String
        if (type == DIALOG_MESSAGE_LOW_VERSION) {
            findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
            btn_cancel.text = getString(R.string.str_update_later)
            btn_confirm.text = getString(R.string.str_update_now)

            content = getString(R.string.str_msg_low_version)
        } else if (type == DIALOG_MESSAGE_HAS_BEEN_FROZEN) {
            // The frozen and auth-changed cases do not set the confirm text; only the password
            // case relabels it.
            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE

            content = getString(R.string.str_has_been_frozen)
        } else if (type == DIALOG_MESSAGE_PWD_HAS_CHANGED) {
            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
            btn_confirm.text = getString(R.string.re_login)
            content = getString(R.string.str_pwd_has_changed)
        } else if (type == DIALOG_MESSAGE_UTH_HAS_CHANGED) {
            findViewById<TextView>(R.id.btn_cancel).visibility = View.GONE
            content = getString(R.string.str_auth_has_changed)
        } else {
            findViewById<TextView>(R.id.btn_cancel).visibility = View.VISIBLE
            btn_cancel.text = getString(R.string.str_update_later)
            btn_confirm.text = getString(R.string.str_update_now)

            content = getString(R.string.str_msg_low_version)
        }
        tv_content.text = content
    }

    private fun initView() {
        tv_title.text = getString(R.string.txt_hint)
        btn_cancel.run {
            setOnClickListener {
                finish()
            }
        }

        btn_confirm.run {
            setOnClickListener {
                when (type) {
                    // 清除登录状态后重新登录
                    DIALOG_MESSAGE_HAS_BEEN_FROZEN,
                    DIALOG_MESSAGE_PWD_HAS_CHANGED,
                    DIALOG_MESSAGE_UTH_HAS_CHANGED -> {
                        val loginIntent = Intent(this@OverallSituationAlertDialog, LoginActivity::class.java).apply {
                            // NEW_TASK with CLEAR_TASK makes login the root of a fresh task and
                            // drops the activities already in that task.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                        }
                        // Runs before the login activity is launched.
                        LoginHelper.getInstance().clearLoginTag(true)
                        startActivity(loginIntent)
                    }

                    // 检查更新，有下载地址时用浏览器打开
                    DIALOG_MESSAGE_LOW_VERSION -> {
                        // call.execute below is a blocking network call, so it runs inside
                        // doAsync, off the main thread. The null argument means no custom
                        // exception handler is passed.
                        this@OverallSituationAlertDialog.doAsync(null) {
                            val enterpriseCode = SPHelper.getStringValue("USER_ENTERPRISE_CODE", "")
                            // Sends the platform ANDROID, the app's pkg and versionName, and the
                            // stored enterprise code, which is an empty string when none is saved.
                            val call = RetrofitManager.retrofitService.checkUpdate("ANDROID",
                                    MyApp.mContext?.pkg ?: "",
                                    MyApp.mContext!!.versionName,
                                    enterpriseCode)
                            var updateInfo: UpdateInfo? = null
                            var failure: String? = null
                            try {
                                // An exception or an unsuccessful response is reported to the
                                // user and leaves this dialog open.
                                val response = call.execute()
                                // A successful response with no body leaves updateInfo null, which
                                // later takes the no-URL branch.
                                if (response.isSuccessful) updateInfo = response.body() else failure = "HTTP " + response.code()
                            } catch (e: Exception) {
                                e.printStackTrace()
                                failure = e.localizedMessage ?: e.toString()
                            }

                            uiThread {
                                // Copies the captured var into a val so Kotlin can smart-cast it
                                // to non-null.
                                val message = failure
                                if (message != null) {
                                    koToast(message)
                                    return@uiThread
                                }
                                // Null info, a null URL and an empty URL all end here with a toast
                                // instead of a browser.
                                if (updateInfo?.url.isNullOrEmpty()) {
                                    koToast(getString(R.string.str_msg_hight_version))
                                } else {
                                    val intent = Intent(Intent.ACTION_VIEW)
                                    intent.data = Uri.parse(updateInfo?.url)
                                    startActivity(Intent.createChooser(intent, getString(R.string.str_select_browser)))
                                }
                                // Reached after both the toast and the browser launch, but not
                                // after a failure, which returned above.
                                this@OverallSituationAlertDialog.finish()
                            }
                        }
                    }
                }
            }
        }
    }
}
