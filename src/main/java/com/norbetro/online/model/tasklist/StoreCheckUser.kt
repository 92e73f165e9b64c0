/*
 * Immutable per-store record pairing a finish status and report ID with a name map.
 */
package com.norbetro.online.model.tasklist

data class StoreCheckUser(
    val finishStatus: String,
    val reportId: String,
    val storeId: String,
    val nameMap: HashMap<String, String>,
)
