package com.norbetro.online.util

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/**
 * 跳转: opens this app's page in the phone's app store (to update), or the storage settings (to
 * free space). A phone without such a screen falls back to the app's details in the settings.
 */
object IntentDeliver {
    @JvmStatic
    fun deliverAppStore(activity: Activity) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        start(activity, intent)
    }

    @JvmStatic
    fun deliverStorageSetting(activity: Activity) {
        start(activity, Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS))
    }

    private fun start(activity: Activity, intent: Intent) {
        try {
            activity.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            val details = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
            try {
                activity.startActivity(details)
            } catch (e2: ActivityNotFoundException) {
                e2.printStackTrace()
            }
        }
    }
}
