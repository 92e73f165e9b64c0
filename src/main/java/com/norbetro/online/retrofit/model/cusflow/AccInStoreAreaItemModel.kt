/*
 * Holds one store area record in mutable fields that are all nullable and default to null, so an
 * empty instance can be created and filled in later.
 */
package com.norbetro.online.retrofit.model.cusflow

/**
 * Fields typed Any? accept values of any type, with no type check.
 */
data class AccInStoreAreaItemModel(
        var areaId: String? = null,
        var areaName: String? = null,
        var areaType: String? = null,
        var createdTime: Any? = null,
        var creator: Any? = null,
        var id: String? = null,
        var logicalDelete: Boolean? = null,
        var modifiedTime: Any? = null,
        var modifier: Any? = null,
        var parentId: Any? = null,
        var parentName: Any? = null,
        var storeCode: Any? = null,
        var storeId: String? = null,
        var storeName: Any? = null,
        var uuid: String? = null,
        var version: Any? = null,
        var customerPersonNum: Double? = null,
        var avgWanderTime: Double? = null
)
