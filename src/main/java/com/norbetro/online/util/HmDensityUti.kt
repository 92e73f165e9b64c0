package com.norbetro.online.util

import android.content.Context

/**
 * dp转px, rounded to the nearest pixel.
 */
object HmDensityUti {
    @JvmStatic
    fun dip2px(context: Context, dpValue: Float): Int = (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
