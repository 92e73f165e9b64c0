/*
 * A blocking alert screen that shows the message from the ALERT_CONTENT extra and offers only a
 * relogin button. Tapping it resets Retrofit with null, clears the login tag, jumps to the login
 * screen and finishes the activity.
 */
package com.norbetro.online.activity

import android.os.Bundle

import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.base.BaseActivity
import com.norbetro.online.retrofit.RetrofitManager
import com.norbetro.online.util.LoginHelper

import kotlinx.android.synthetic.main.system_alert_activity.*

class SystemAlertActivity : BaseActivity() {

    // Stays null if the extra is missing, and a TextView given null shows no text.
    var alertContent: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.system_alert_activity)

        initData()
        initView()
        initListener()
    }

    private fun initData() {
        try {
            alertContent = intent.getStringExtra("ALERT_CONTENT")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initView() {
        alert_content.text = alertContent
    }

    private fun initListener() {
        relogin_btn.setOnClickListener {
            RetrofitManager.refreshRetrofit(null)
            // Clears the stored login tag before the login screen opens.
            LoginHelper.getInstance().clearLoginTag(false)
            MyApp.jumpToLoginAcitivity()
            finish()
        }
    }

    override fun onBackPressed() {
        // Back is disabled; the user has to log in again
    }

    override fun onDestroy() {
        // Reset here so the showing flag is cleared however the activity ends, not only through
        // relogin.
        MyApp.setAlertActivityShowing(false)
        super.onDestroy()
    }

}
