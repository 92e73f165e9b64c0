/*
 * Holds a location fix in which every setter also writes the value through SPHelper under a fixed
 * key. Each getter falls back to the stored value when the field still holds its default, 0.0, 0,
 * null or empty. So a fresh instance reads the last fix saved by any instance, and the values
 * persist from one instance to the next.
 */
package com.norbetro.online.lbs

import com.norbetro.online.util.SPHelper

class LocationDO {


    var latitude = 0.0
        get() {
            // 0.0 counts as unset, so a real latitude of exactly 0 reads as the cached one. With
            // nothing cached, the default "0" gives 0.0.
            if (field == 0.0) {
                return java.lang.Double.valueOf(SPHelper.getStringValue2(CACHE_LAT, "0"))!!
            }
            return field
        }
        set(value) {
            SPHelper.putStringValue(CACHE_LAT, value.toString())
            field = value
        }

     var longitude = 0.0
        get() {
            if (field == 0.0) {
                return java.lang.Double.valueOf(SPHelper.getStringValue2(CACHE_LNG, "0"))!!
            }
            return field
        }
        set(value) {
            SPHelper.putStringValue(CACHE_LNG, value.toString())
            field = value
        }

    /** A null or empty address reads as the cached one; every write is cached. */
    var strAddr: String? = null
        get() {
            if (field == null || field!!.isEmpty()) {
                return SPHelper.getStringValue(CACHE_ADDR)
            }
            return field
        }
        set(value) {
            SPHelper.putStringValue(CACHE_ADDR, value ?: "")
            field = value
        }

    var time: Long = 0L
        get() {
            // A time of 0 reads as the cached timestamp from SPHelper.getLongValue.
            if (field == 0.toLong()) {
                return SPHelper.getLongValue(CACHE_TIME)
            }
            return field
        }
        set(value) {
            SPHelper.putLongValue(CACHE_TIME, value)
            field = value
        }

    internal constructor()
    /**
     * Assigning through the properties means this constructor also overwrites all four cached
     * values.
     */
    internal constructor(time: Long, longitude: Double, latitude: Double, strAddr: String) {
        this.time = time
        this.longitude = longitude
        this.latitude = latitude
        this.strAddr = strAddr
    }



    companion object {

        val CACHE_LAT = "lbs_cache_lat"

        val CACHE_LNG = "lbs_cache_lng"

        val CACHE_ADDR = "lbs_cache_addr"

        val CACHE_TIME = "lbs_cache_time"
    }
}
