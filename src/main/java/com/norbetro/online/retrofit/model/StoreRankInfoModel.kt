/*
 * Holds a store's identifiers, names and count; every field is nullable, defaulting to null.
 */
package com.norbetro.online.retrofit.model

data class StoreRankInfoModel(
    var storeIdStr: String? = null,
    var storeId: String? = null,
    var nameMap: Map<String, String>? = null,
    var count: Long? = null,
    var name: String? = null
)
