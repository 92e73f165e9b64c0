package com.norbetro.online.jpush

import android.content.Context
import android.content.Intent
import android.util.Log

import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.google.gson.Gson
import com.norbetro.online.app.MyApp
import com.norbetro.online.config.AppConfig
import com.norbetro.online.dialog.OverallSituationAlertDialog
import com.norbetro.online.model.NExtras
import com.norbetro.online.util.SPHelper

/**
 * 自定义接收器
 */
class MyJPushMessageReceiver : JPushMessageReceiver() {

    private val TAG = "MyJPushMessageReceiver"

    override fun onNotifyMessageArrived(context: Context?, message: NotificationMessage?) {
        super.onNotifyMessageArrived(context, message)
        // The whole notification is serialized to JSON for the log.
        Logger.d(TAG, Gson().toJson(message))
        try {
            // Every arriving notification sends the same refresh 101 used after marking read. An
            // exception here is only printed, so notification handling carries on.
            MyApp.mContext.unReadNewsNumHandler?.obtainMessage(101)?.sendToTarget()
            MyApp.mContext.newHomeAppConfigHandler?.obtainMessage(101)?.sendToTarget()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onNotifyMessageOpened(context: Context?, message: NotificationMessage?) {
        if (message != null) {
            // notificationExtras holds an NExtras JSON whose msgContent is the notice routed by
            // ClickRouter. A missing msgId is passed on as "".
            val msgContent = Gson().fromJson(message.notificationExtras,
                    NExtras::class.java).msgContent
            ClickRouter.signRead(msgContent, msgContent.msgId ?: "", context!!)
        }
    }

    override fun onMessage(context: Context?, customMessage: CustomMessage?) {
        super.onMessage(context, customMessage)
        Log.d("onMessage:", Gson().toJson(customMessage))
        customMessage?.let {
            // Only these three account-state messages act. All other custom messages are just
            // logged.
            if (it.message == "PWD_HAS_CHANGED" || it.message == "HAS_BEEN_FROZEN" || it.message == "AUTH_HAS_CHANGED"){
                // The alert shows only while logged in. Its type extra carries the raw message
                // string, which the dialog uses to choose its text.
                if(SPHelper.getBooleanValue(AppConfig.LOGIN_STATS) && context != null){
                    val intent = Intent(context, OverallSituationAlertDialog::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.putExtra("type",customMessage.message)
                    context.startActivity(intent)
                }
            }
        }
    }


    override fun onTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        // Each tag, alias and mobile-number result goes to the helper first, then to the default
        // handling in super.
        TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(context: Context?, jPushMessage: JPushMessage?) {
        TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }
}
