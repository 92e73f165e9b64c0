// Stand-in for Anko Commons 0.10.x (org.jetbrains.anko): dip / sp / displayMetrics, computed from
// the display's density.
package org.jetbrains.anko

import android.content.Context
import android.util.DisplayMetrics
import android.view.View

val Context.displayMetrics: DisplayMetrics
    get() = resources.displayMetrics

fun Context.dip(value: Int): Int = (value * displayMetrics.density).toInt()
fun Context.dip(value: Float): Int = (value * displayMetrics.density).toInt()
fun Context.sp(value: Int): Int = (value * displayMetrics.scaledDensity).toInt()
fun Context.sp(value: Float): Int = (value * displayMetrics.scaledDensity).toInt()

fun View.dip(value: Int): Int = context.dip(value)
fun View.dip(value: Float): Int = context.dip(value)
fun View.sp(value: Int): Int = context.sp(value)
fun View.sp(value: Float): Int = context.sp(value)
