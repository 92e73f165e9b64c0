package com.norbetro.online.util.network

import android.annotation.SuppressLint
import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.net.wifi.ScanResult
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiInfo
import android.net.wifi.WifiManager
import android.net.wifi.WifiNetworkSpecifier
import android.os.Build

/**
 * Joins a device's own access point and leaves it again (device Wi-Fi provisioning). From Android Q
 * the app asks for the access point as a network of its own (the process is bound to it until
 * disconnectWifi); before Q it adds the access point to the system's networks and waits for the
 * Wi-Fi to be on it (registerNetworkCallback). The outcome goes to the WifiConnectCallback.
 */
@SuppressLint("MissingPermission")
class EasyWifi private constructor(
    context: Context,
    private val requestTimes: Int,
    private val timeoutSeconds: Int
) {
    interface WifiConnectCallback {
        /** Connected to the access point; requests go through [network]. */
        fun onSuccess(network: Network)

        /** The access point could not be joined. */
        fun onFailure()

        /** Leaving the access point failed ([action] names the step). */
        fun onWifiChangeFail(action: String)

        /** The access point was left; [extra] is what disconnectWifi was given. */
        fun onWifiChanged(extra: String?)
    }

    private val appContext = context.applicationContext
    private val wifiManager = appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val connectivityManager = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private var callback: WifiConnectCallback? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null
    private var addedNetworkId = -1

    fun setWifiConnectCallback(callback: WifiConnectCallback?) {
        this.callback = callback
    }

    fun isWifiConnected(): Boolean {
        val network = connectivityManager.activeNetwork ?: return false
        return connectivityManager.getNetworkCapabilities(network)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    fun isLocServiceEnabled(): Boolean {
        val lm = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER) || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
    }

    fun getConnectInfo(): WifiInfo = wifiManager.connectionInfo

    fun startScan(): Boolean = wifiManager.startScan()

    fun getScanResult(): List<ScanResult> = wifiManager.scanResults ?: emptyList()

    /** Before Q: reports onSuccess once the Wi-Fi is on [ssid] (after connectWifi or by the user). */
    fun registerNetworkCallback(ssid: String) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) return
        unregister()
        val request = NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build()
        networkCallback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                if (wifiManager.connectionInfo?.ssid == "\"$ssid\"") callback?.onSuccess(network)
            }
        }.also { connectivityManager.registerNetworkCallback(request, it) }
    }

    /** Joins the access point of [scanResult] with [password]; no result: onFailure. */
    fun connectWifi(scanResult: ScanResult?, password: String) {
        if (scanResult == null) {
            callback?.onFailure()
            return
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(scanResult.SSID, password, requestTimes)
        } else {
            @Suppress("DEPRECATION")
            val config = WifiConfiguration().apply {
                SSID = "\"${scanResult.SSID}\""
                preSharedKey = "\"$password\""
            }
            @Suppress("DEPRECATION")
            addedNetworkId = wifiManager.addNetwork(config)
            @Suppress("DEPRECATION")
            if (addedNetworkId == -1 || !wifiManager.enableNetwork(addedNetworkId, true)) callback?.onFailure()
        }
    }

    private fun requestNetwork(ssid: String, password: String, timesLeft: Int) {
        unregister()
        val specifier = WifiNetworkSpecifier.Builder().setSsid(ssid).setWpa2Passphrase(password).build()
        val request = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
            .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .setNetworkSpecifier(specifier)
            .build()
        val cb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                connectivityManager.bindProcessToNetwork(network)
                callback?.onSuccess(network)
            }

            override fun onUnavailable() {
                if (timesLeft > 1) requestNetwork(ssid, password, timesLeft - 1) else callback?.onFailure()
            }
        }
        networkCallback = cb
        if (timeoutSeconds > 0) connectivityManager.requestNetwork(request, cb, timeoutSeconds * 1000)
        else connectivityManager.requestNetwork(request, cb)
    }

    /** Leaves the access point (the system goes back to its own network); then onWifiChanged(extra). */
    fun disconnectWifi(extra: String?) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                connectivityManager.bindProcessToNetwork(null)
            } else if (addedNetworkId != -1) {
                @Suppress("DEPRECATION")
                wifiManager.removeNetwork(addedNetworkId)
                addedNetworkId = -1
                @Suppress("DEPRECATION")
                wifiManager.reconnect()
            }
            unregister()
        } catch (e: Exception) {
            e.printStackTrace()
            callback?.onWifiChangeFail("disconnect")
            return
        }
        callback?.onWifiChanged(extra)
    }

    fun destroy() {
        unregister()
        callback = null
    }

    private fun unregister() {
        networkCallback?.let {
            try {
                connectivityManager.unregisterNetworkCallback(it)
            } catch (e: IllegalArgumentException) {
                // not registered (any more)
            }
        }
        networkCallback = null
    }

    companion object {
        /** [requestTimes] requests of [timeoutSeconds] each (Android Q and later) before onFailure. */
        fun initialize(context: Context, requestTimes: Int = 1, timeoutSeconds: Int = 0): EasyWifi =
            EasyWifi(context, requestTimes, timeoutSeconds)
    }
}
