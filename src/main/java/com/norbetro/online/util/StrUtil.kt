/*
 * Appends a full-width colon to a string resource for label text, with one helper per receiver
 * plus a Java-callable Context form.
 */
package com.norbetro.online.util

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment

fun Fragment.appendMao(resId: Int): String {
    return this.getString(resId) + "："
}

fun Activity.appendMao(resId: Int): String {
    return this.getString(resId) + "："
}

fun Context.appendMao(resId: Int): String {
    return this.getString(resId) + "："
}

@JvmName("appendMaoOf")
fun appendMao(context: Context, resId: Int): String = context.appendMao(resId)
