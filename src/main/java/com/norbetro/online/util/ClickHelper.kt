package com.norbetro.online.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/**
 * 防重复点击: isFastClick answers true when a click may go ahead, that is when at least interval ms
 * have passed since the last click it let through (app-wide, or per view for the view form);
 * false for a click that comes too soon.
 */
object ClickHelper {
    private const val DEFAULT_INTERVAL = 1000L
    private var lastClickTime = 0L
    private val viewClickTimes = WeakHashMap<View, Long>()

    @JvmOverloads
    @Synchronized
    fun isFastClick(interval: Long = DEFAULT_INTERVAL): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (lastClickTime != 0L && now - lastClickTime < interval) {
            return false
        }
        lastClickTime = now
        return true
    }

    @Synchronized
    fun isFastClick(view: View, interval: Long): Boolean {
        val now = SystemClock.elapsedRealtime()
        val last = viewClickTimes[view]
        if (last != null && now - last < interval) {
            return false
        }
        viewClickTimes[view] = now
        return true
    }
}
