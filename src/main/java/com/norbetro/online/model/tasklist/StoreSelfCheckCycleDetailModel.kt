/*
 * Immutable per-user cycle record; its phone and its nested StoreCheckUser list may both be null.
 */
package com.norbetro.online.model.tasklist

data class StoreSelfCheckCycleDetailModel(
    val cycleTaskId: String,
    val enterpriseId: String,
    val nameMap: HashMap<String, String>,
    val phone: String?,
    val storeCheckUser: List<StoreCheckUser>?,
    val userId: String
)
