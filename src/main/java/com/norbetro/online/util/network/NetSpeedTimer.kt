package com.norbetro.online.util.network

import android.content.Context
import android.os.Handler
<<<<<<< HEAD
import android.os.Message
=======
>>>>>>> c1
import java.util.Timer
import java.util.TimerTask

/**
<<<<<<< HEAD
 * Measures the app's download speed with NetSpeed every period and sends it to the handler as a
 * message 101010 whose obj is the text ("12 KB/s"), after the first delay.
 */
class NetSpeedTimer(context: Context?, private val netSpeed: NetSpeed, private val handler: Handler) {
    private val uid: Int = context?.applicationInfo?.uid ?: 0
=======
 * Samples the app's download speed with [netSpeed] every period (after the delay) and sends it to
 * [handler] as message NET_SPEED_MSG with the text ("12 KB/s") as obj, until stopSpeedTimer.
 */
class NetSpeedTimer(context: Context?, private val netSpeed: NetSpeed, private val handler: Handler) {
    private val uid = context?.applicationInfo?.uid ?: 0
>>>>>>> c1
    private var delayTime = 0L
    private var periodTime = 1000L
    private var timer: Timer? = null

<<<<<<< HEAD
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
=======
    fun setDelayTime(delay: Long): NetSpeedTimer = apply { delayTime = delay }

    fun setPeriodTime(period: Long): NetSpeedTimer = apply { periodTime = period }

    fun startSpeedTimer() {
        stopSpeedTimer()
        timer = Timer("net-speed", true).apply {
            schedule(object : TimerTask() {
                override fun run() {
                    handler.obtainMessage(NET_SPEED_MSG, netSpeed.getNetSpeed(uid)).sendToTarget()
>>>>>>> c1
                }
            }, delayTime, periodTime)
        }
    }

<<<<<<< HEAD
    @Synchronized
=======
>>>>>>> c1
    fun stopSpeedTimer() {
        timer?.cancel()
        timer = null
    }

    companion object {
<<<<<<< HEAD
        const val NET_SPEED_WHAT = 101010
=======
        const val NET_SPEED_MSG = 101010
>>>>>>> c1
    }
}
