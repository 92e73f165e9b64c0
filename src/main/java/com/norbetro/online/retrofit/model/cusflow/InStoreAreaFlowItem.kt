/*
 * Holds one in-store area's flow value at a given time for a store or group, with nameMap mapping
 * string keys to names.
 */
package com.norbetro.online.retrofit.model.cusflow

data class InStoreAreaFlowItem (
    var enterpriseId: String? = null,
    var groupId: String? = null,
    var name: String? = null,
    var nameMap: Map<String, String>? = null,
    var storeId: String? = null,
    var storeIds: String? = null,
    var storeName: String? = null,
    var time: String? = null,
    var value: Double? = null
)
