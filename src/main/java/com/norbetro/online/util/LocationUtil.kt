package com.norbetro.online.util

import android.os.Bundle
import com.norbetro.online.lbs.BaiduLBSManager
import com.norbetro.online.service.LocationService

/**
 * The last position BaiduLBSManager knows (kept across restarts by LocationDO), in the forms the
 * upload requests send.
 */
class LocationUtil private constructor() {

    /** Latitude and longitude under LocationService.KEY_LATITUDE / KEY_LONGITUDE; 0.0 when none is known. */
    val locationBundle: Bundle
        get() {
            val location = BaiduLBSManager.getInstance().getLocation()
            return Bundle().apply {
                putDouble(LocationService.KEY_LATITUDE, location.latitude)
                putDouble(LocationService.KEY_LONGITUDE, location.longitude)
            }
        }

    companion object {
        val getInstance: LocationUtil by lazy { LocationUtil() }

        /** The address of the last position, "" when none is known. */
        val addressStr: String
            get() = BaiduLBSManager.getInstance().getLocation().strAddr ?: ""
    }
}
