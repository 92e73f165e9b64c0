package com.norbetro.online.util.network

import android.content.Context
import android.os.Handler
import android.os.Message
import java.util.Timer
import java.util.TimerTask

/**
 * Measures the app's download speed with NetSpeed every period and sends it to the handler as a
 * message 101010 whose obj is the text ("12 KB/s"), after the first delay.
 */
class NetSpeedTimer(context: Context?, private val netSpeed: NetSpeed, private val handler: Handler) {
    private val uid: Int = context?.applicationInfo?.uid ?: 0
    private var delayTime = 0L
    private var periodTime = 1000L
    private var timer: Timer? = null

    fun setDelayTime(delay: Long): NetSpeedTimer {
        delayTime = delay
        return this
    }

    fun setPeriodTime(period: Long): NetSpeedTimer {
        periodTime = period
        return this
    }

    @Synchronized
    fun startSpeedTimer() {
        stopSpeedTimer()
        timer = Timer("NetSpeedTimer", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    val msg = Message.obtain(handler, NET_SPEED_WHAT, netSpeed.getNetSpeed(uid))
                    handler.sendMessage(msg)
                }
            }, delayTime, periodTime)
        }
    }

    @Synchronized
    fun stopSpeedTimer() {
        timer?.cancel()
        timer = null
    }

    companion object {
        const val NET_SPEED_WHAT = 101010
    }
}
