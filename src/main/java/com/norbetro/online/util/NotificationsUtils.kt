/*
 * Opens system screens where notifications can be turned on, and schedules or cancels a local
 * JPush check-out reminder. openPush hands older versions to toPermissionSetting, which falls back
 * to the general settings screen when the app details screen fails to open.
 * sendCheckOutNotificationDelay builds a JSON payload and schedules it under a fixed ID, and
 * removeCheckOutNotification cancels by that same ID.
 */
package com.norbetro.online.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.data.JPushLocalNotification
import com.google.gson.Gson
import com.norbetro.online.R
import com.norbetro.online.app.MyApp
import com.norbetro.online.constant.NoticeType
import com.norbetro.online.model.NExtras
import com.norbetro.online.retrofit.model.NewsContentModel

object NotificationsUtils {
    const val NOTIFICATION_ID = 11111111L

    /**
     * 1000 × 60 × 5 = 300,000 ms.
     */
    private const val DELAY_TIME = 1000 * 60 * 5L // 5分钟时间

    fun isNotificationEnabled(context: Context): Boolean {
        // Reads the setting through the application context, so any Context can be passed.
        val notification = NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()
        return notification
    }

    fun openPush(activity: Activity) {
        // API 26 and above open the app's notification settings; older versions go through
        // toPermissionSetting.
        if (Build.VERSION.SDK_INT >= 26) {
            val intent = Intent()
            intent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
            intent.putExtra("android.provider.extra.APP_PACKAGE", activity.packageName)
            intent.putExtra("android.provider.extra.CHANNEL_ID", activity.applicationInfo.uid)
            activity.startActivity(intent)
        } else {
            toPermissionSetting(activity)
        }
    }

    //小于6.0 手机样式不一样，直接跳转系统设置界面
    fun toPermissionSetting(activity: Activity) {
        if (Build.VERSION.SDK_INT <= 22) {
            toSystemConfig(activity)
        } else {
            // If the app details screen cannot be opened, fall back to the general settings
            // screen.
            try {
                toApplicationInfo(activity)
            } catch (e: Exception) {
                e.printStackTrace()
                toSystemConfig(activity)
            }
        }
    }

    //跳转本应用的系统设置详情界面
    fun toApplicationInfo(activity: Activity) {
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }

    //跳转系统设置界面
    fun toSystemConfig(activity: Activity) {
        try {
            // Any failure to open settings is printed and swallowed, so this call does not throw.
            activity.startActivity(Intent(Settings.ACTION_SETTINGS))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Schedules a local notification with fixed title and content strings that fires delay
     * milliseconds from now; notificationId is what removal uses.
     */
    fun sendNotification(context: Context, notificationId: Long, extras: String, delay: Long) {
        val notification = JPushLocalNotification()
        notification.builderId = 0
        notification.content = context.getString(R.string.str_check_out_notify_content)
        notification.title = context.getString(R.string.app_name)
        notification.notificationId = notificationId
        notification.broadcastTime = System.currentTimeMillis() + delay
        notification.extras = extras
        // Uses the global context rather than the one passed in, and throws if MyApp.mContext is
        // null.
        JPushInterface.addLocalNotification(MyApp.mContext!!, notification)
    }

    fun sendCheckOutNotificationDelay(storeId: String) {
        val gson = Gson()
        val model = NewsContentModel()

        model.objectCategory = NoticeType.NOTICE_CHECK_OUT_TODO.name
        // extras is itself a JSON string of an empty ExtrasBean, nested inside the outer JSON
        // built below.
        model.extras = gson.toJson(NewsContentModel.ExtrasBean())
        model.storeId = storeId
        val nExtras = NExtras(model, "", "")
        // Fires five minutes after this call.
        sendNotification(MyApp.mContext!!, NOTIFICATION_ID, gson.toJson(nExtras), DELAY_TIME)
    }

    fun removeCheckOutNotification() {
        JPushInterface.removeLocalNotification(MyApp.mContext!!, NOTIFICATION_ID)
    }
}
