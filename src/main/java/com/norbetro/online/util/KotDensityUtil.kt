/*
 * Converts between dp and px with the screen density, rounding to nearest, and reads the window's
 * display size; the plain overloads fall back to the application context.
 */
package com.norbetro.online.util

import android.content.Context
import android.view.WindowManager
import com.norbetro.online.app.MyApp
import org.jetbrains.anko.displayMetrics

/**
 * dp转px
 */
fun Context.dip2px(dpValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    // Adding 0.5 rounds positive values: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * dp转px
 */
fun dip2px(dpValue: Float): Int {
    val scale = MyApp.mContext.displayMetrics.density
    return (dpValue * scale + 0.5f).toInt()
}

/**
 * Distinct JVM names keep these wrappers from clashing with extension functions that have the same
 * JVM signature.
 */
@JvmName("dip2pxOf")
fun dip2px(context: Context?, dpValue: Float): Int = (context ?: MyApp.mContext).dip2px(dpValue)

/**
 * px转dp
 */
fun Context.px2dip(pxValue: Float): Int {
    val scale = this.resources.displayMetrics.density
    return (pxValue / scale + 0.5f).toInt()
}

fun Context.getScreenWidth():Int{
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return wm.defaultDisplay.width //获取屏幕的宽
}

@JvmName("getScreenWidthOf")
fun getScreenWidth(context: Context): Int = context.getScreenWidth()

fun Context.getScreenHight():Int{
    val wm = this.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    return wm.defaultDisplay.height //获取屏幕的高
}

@JvmName("dip2pxOfFloat")
fun Float.dip2px(): Int = dip2px(this)
