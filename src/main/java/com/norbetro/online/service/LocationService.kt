package com.norbetro.online.service

/** Keys under which LocationUtil.locationBundle holds the last known position. */
object LocationService {
    const val KEY_LATITUDE = "latitude"
    const val KEY_LONGITUDE = "longitude"
}
