/*
 * Holds the filter options for requesting a tree of groups, stores and devices, and turns them
 * into a string key. getParamKey joins most fields in a fixed order, so equal settings give equal
 * keys.
 */
package com.norbetro.online.data

class NativeTreeRequestParam(
    var showEmptyDeviceStore: Boolean = true,
    var showEmptyStoreGroup: Boolean = true,
    var capabilities: List<Int>? = null,
    // Whether the tree's middle (group) nodes can be checked, and whether more than one node can.
    var centerCheckAble: Boolean = true,
    var multiSelectModel: Boolean = true
) {
    var groupId: String? = null
    var deviceDisplay: Boolean? = null
    var deviceOnline: Boolean? = null
    var userId: String? = null
    var enterpriseId: String? = null
    var name: String? = null
    var showDeviceCount: Boolean = false
    var status: String? = null
    var statusNot: String? = null
    var showManager = true
    var showStoreTag = true
    var groupIds: List<String>? = null
    var storeIds: List<String>? = null
    var deviceTypes: List<String>? = null
    var storeAreaIds: List<Int>? = null

    /**
     * Recomputes the key on every read. The JvmName keeps its JVM getter from clashing with
     * getParamKey.
     */
    val paramKey: String @JvmName("paramKeyOf") get() = getParamKey()

    /**
     * statusNot, groupIds, storeIds, storeAreaIds, centerCheckAble and multiSelectModel are not
     * part of the key.
     */
    fun getParamKey(): String {
        // Null fields become "_", so all defaults give "______falsetruetruetruetrue".
        val keyBuilder = StringBuilder().apply {
            append(userId ?: "_")
            append(deviceDisplay ?: "_")
            append(deviceOnline ?: "_")
            append(enterpriseId ?: "_")
            append(groupId ?: "_")
            append(name ?: "_")
            append(showDeviceCount)
            append(showEmptyDeviceStore)
            append(showEmptyStoreGroup)
            append(showManager)
            append(showStoreTag)
            // A null status or null list adds nothing, unlike the "_" placeholders above.
            status?.let { append(it) }
            capabilities?.forEach { append(it) }
            deviceTypes?.forEach { append(it) }
        }
        return keyBuilder.toString()
    }
}
