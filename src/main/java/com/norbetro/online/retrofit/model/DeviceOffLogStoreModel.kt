/*
 * Groups one store's offline counts and duration; every field is nullable and defaults to null.
 */
package com.norbetro.online.retrofit.model

data class DeviceOffLogStoreModel(
    var count: Long? = null,
    var offline: Long? = null,
    var offlineCount: Long? = null,
    var offlineDuration: Long? = null,
    var storeId: String? = null,
    var nameMap: Map<String, String>? = null
)
