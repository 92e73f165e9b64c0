package com.norbetro.online.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import androidx.core.content.ContextCompat
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.model.Location
import java.lang.ref.WeakReference

/**
 * Device location for screens that take it as messages: each fix of the Baidu location client
 * (BaiduLBSManager) goes to the given handler as a Message whose obj is a [Location], and to the
 * listener when one is given. Updates stop once the handler is collected.
 */
class LBSUtils private constructor(private val appContext: Context) {

    companion object {
        @Volatile
        private var instance: LBSUtils? = null

        @JvmStatic
        fun getInstance(context: Context): LBSUtils =
            instance ?: synchronized(this) {
                instance ?: LBSUtils(context.applicationContext ?: context).also { instance = it }
            }
    }

    /**
     * Starts locating. Without a location permission nothing is started and false is returned.
     */
    fun startLocation(listener: ((Location) -> Unit)?, handler: Handler?): Boolean {
        val granted = ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(appContext, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        if (!granted) return false
        val manager = BaiduLBSManager.getInstance()
        val handlerRef = WeakReference(handler)
        val hasHandler = handler != null
        manager.setLocationListener { _, latLng ->
            val target = handlerRef.get()
            if (hasHandler && target == null) {
                manager.setLocationListener(null)
                manager.stop()
            } else if (latLng != null) {
                val location = Location().apply {
                    lat = latLng.latitude
                    lng = latLng.longitude
                }
                listener?.invoke(location)
                target?.obtainMessage(0, location)?.sendToTarget()
            }
        }
        if (!manager.isStarted()) manager.start()
        return true
    }
}
