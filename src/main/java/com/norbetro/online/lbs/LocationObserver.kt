/*
 * Ties BaiduLBSManager to a lifecycle owner: on resume it registers itself and starts the shared
 * client, and on pause it unregisters and stops it. Each fix reaches the supplied lambda as the
 * manager's latLng and shared LocationDO, with the location replaced by null when the address is
 * unusable.
 */
package com.norbetro.online.lbs

import android.text.TextUtils
import android.util.Log
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.baidu.mapapi.model.LatLng

class LocationObserver(var listener: (LatLng?, LocationDO?) -> Unit) : LifecycleObserver,
    BaiduLBSManager.OnLocationChangedListener {

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onStart() {
        Log.i("norbetro", "---stop loc state； ${BaiduLBSManager.getInstance().isStarted()}")
        // The start is skipped if the client is already running, so this observer does not replace
        // a listener that is already registered.
        if (!BaiduLBSManager.getInstance().isStarted()) {
            BaiduLBSManager.getInstance().setOnLocationChangedListener(this)
            BaiduLBSManager.getInstance().start()
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onStop() {
        Log.i("norbetro", "---stop loc state； ${BaiduLBSManager.getInstance().isStarted()}")
        if (BaiduLBSManager.getInstance().isStarted()) {
            // Unregistering first means no late callback reaches this observer after the pause.
            BaiduLBSManager.getInstance().setOnLocationChangedListener(null)
            BaiduLBSManager.getInstance().stop()
        }
    }

    override fun onLocationChanged() {
        val location = BaiduLBSManager.getInstance().getLocation()
        listener(
            BaiduLBSManager.getInstance().latLng,
            if (TextUtils.isEmpty(location.strAddr) || "null" == location.strAddr) {
                null
            } else {
                location
            }
        )
    }
}
