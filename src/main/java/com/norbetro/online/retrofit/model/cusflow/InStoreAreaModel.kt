/*
 * Describes an area inside a store by its ids, name and area type id, all nullable and unchecked.
 */
package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/** An area inside a store. */
class InStoreAreaModel : Serializable {
    var id: String? = null
    var uuid: String? = null
    var areaName: String? = null
    var storeId: String? = null
    var storeAreaTypeId: String? = null
    var nameMap: HashMap<String, String>? = null
}
