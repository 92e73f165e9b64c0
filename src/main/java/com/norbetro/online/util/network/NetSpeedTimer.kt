package com.norbetro.online.util.network

import android.content.Context
import android.os.Handler
import java.util.Timer
import java.util.TimerTask

/**
 * Samples the app's download speed with [netSpeed] every period (after the delay) and sends it to
 * [handler] as message NET_SPEED_MSG with the text ("12 KB/s") as obj, until stopSpeedTimer.
 */
class NetSpeedTimer(context: Context?, private val netSpeed: NetSpeed, private val handler: Handler) {
    private val uid = context?.applicationInfo?.uid ?: 0
    private var delayTime = 0L
    private var periodTime = 1000L
    private var timer: Timer? = null

    fun setDelayTime(delay: Long): NetSpeedTimer = apply { delayTime = delay }

    fun setPeriodTime(period: Long): NetSpeedTimer = apply { periodTime = period }

    fun startSpeedTimer() {
        stopSpeedTimer()
        timer = Timer("net-speed", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    handler.obtainMessage(NET_SPEED_MSG, netSpeed.getNetSpeed(uid)).sendToTarget()
                }
            }, delayTime, periodTime)
        }
    }

    fun stopSpeedTimer() {
        timer?.cancel()
        timer = null
    }

    companion object {
        const val NET_SPEED_MSG = 101010
    }
}
