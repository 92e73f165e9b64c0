/*
 * Opens the alarm on the realtime device through the player manager and logs the answer; it does
 * nothing when no realtime device is set.
 */
package com.norbetro.online.videobase.player

import android.util.Log

class OpenAlarmWorker(private val lambda: OpenAlarmLambda) {

    fun invoke() {
        val devInfo = lambda.fragment.videoStatus.realtimeDevInfo
        devInfo?.let {
            val ans = lambda.fragment.playerMgr.openAlarm(devInfo, lambda.fragment)
            Log.e(lambda.fragment.TAG, "---openAlarm--- ans:$ans")
        }
    }
}
