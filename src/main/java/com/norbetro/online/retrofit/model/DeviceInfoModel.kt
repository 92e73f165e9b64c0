/*
 * Wraps a single nullable dev value, defaulting to null.
 */
package com.norbetro.online.retrofit.model

data class DeviceInfoModel (
    var dev: Dev? = null
)
