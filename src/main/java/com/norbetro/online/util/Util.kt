/*
 * Two stateless checks: a regex match on a phone number, and a query of the active network's
 * capabilities.
 */
package com.norbetro.online.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 校验与网络: mainland mobile numbers and whether a network is up.
 */
object Util {
    private val PHONE = Regex("^1[3-9]\\d{9}$")

    /** 11 digits starting 13 to 19. */
    @JvmStatic
    fun isPhone(phone: String?): Boolean = phone != null && PHONE.matches(phone)

    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        // A missing context, a missing connectivity service, no active network or no capabilities
        // each gives false instead of throwing.
        val caps = cm.getNetworkCapabilities(cm.activeNetwork ?: return false) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }
}
