/*
 * Handles a tap on a push notification: it reads the message JSON from the intent, reports the
 * open to JPush and routes by session state. The payload comes from the intent's data URI, or else
 * from the "JMessageExtra" extra, and Gson parses it into PushData. If there is no logged-in user
 * id, it refreshes the token off the main thread, then either runs the handling again or sends the
 * user to login. With a session, it either marks the message read through ClickRouter or starts
 * MainActivity with the payload. The activity finishes itself on every path.
 */
package com.norbetro.online.jpush

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import cn.jpush.android.api.JPushInterface
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.activity.LoginActivity
import com.norbetro.online.activity.MainActivity
import com.norbetro.online.app.MyApp
import com.norbetro.online.data.DataManager
import com.norbetro.online.model.PushData
import com.norbetro.online.util.LoginHelper
import com.norbetro.online.util.makeWaitingDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.jetbrains.anko.startActivity

/**
 * 用户点击通知进入此Activity
 */
class PushReceiverActivity : AppCompatActivity() {

    private val TAG = "OpenClickActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_click)
        handleOpenClick()
    }

    /**
     * 处理用户点击推送消息
     */
    private fun handleOpenClick() {
        Log.d(TAG, "用户点击打开了通知")
        // The data URI wins; the extras are read only when the URI is absent or gives an empty
        // string.
        var msgContent: String? = null
        //获取用户点击打开的Notification的信息
        if (intent.data != null){
            msgContent = intent.data.toString()
        }
        if (TextUtils.isEmpty(msgContent)){
            if (intent.extras != null) {
                val myBundle = intent.extras
                msgContent = myBundle!!.getString("JMessageExtra")
            }
        }
        Log.d(TAG, "msg content is $msgContent")
        // With nothing to parse, the screen closes at once, and nothing is reported or routed.
        if (TextUtils.isEmpty(msgContent)){
            finish()
            return
        }

        val pushData = Gson().fromJson(msgContent, PushData::class.java)
        // The open is reported before any login check, so it happens even when the user is later
        // sent to LoginActivity.
        JPushInterface.reportNotificationOpened(this, pushData.msg_id, pushData.rom_type.toByte())
        checkAppState(pushData)
    }

    /**
     * 判断app当前状态
     */
    private fun checkAppState(pushData: PushData) {
        val loginResp = DataManager.getInstance().loginResp
        // A null loginResp and a null userId both count as logged out.
        if (loginResp?.userId == null){
            lifecycleScope.launch {
                val dialog = makeWaitingDialog(false)
                dialog.show()

                // The token refresh and the data reload run on the IO dispatcher while the
                // non-cancelable waiting dialog blocks the screen.
                val resp = withContext(Dispatchers.IO){
                    val reLoginResp = LoginHelper.getInstance().refreshToken()
                    if (reLoginResp != null && reLoginResp.isSucceed()) {
                        DataManager.getInstance().refreshData()
                        LoginHelper.getInstance().doUpdate(true)
                    }
                    reLoginResp
                }
                dialog.cancel()

                if (resp != null && resp.isSucceed()) {
                    MyApp.setReLoginTag(true)
                    // After a successful refresh, the whole handling runs again on the same
                    // intent: it parses the payload again, reports it again and checks the session
                    // again.
                    handleOpenClick()
                }else{
                    startActivity<LoginActivity>()
                }
                finish()
            }
        }else {
            // appRunning tells whether MainActivity is already up; if it is, only the read mark is
            // sent, and a null message id becomes an empty string.
            if (DataManager.getInstance().appRunning) {
                val content =  pushData.n_extras.msgContent
                ClickRouter.signRead(content, content?.msgId ?: "", this)
            } else {
                // The flag is set before MainActivity starts, so a second tap in the meantime
                // takes the read-mark branch.
                DataManager.getInstance().appRunning = true

                startActivity<MainActivity>("push_data" to pushData.n_extras.msgContent, "push_msg_id" to pushData.msg_id, "TAG" to true)

            }
            finish()
        }
    }

}
