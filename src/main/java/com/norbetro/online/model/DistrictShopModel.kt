/*
 * Nests districts as a tree: each node's context holds its name and stores, and children holds its
 * sub-districts. Both default to null.
 */
package com.norbetro.online.model

import java.io.Serializable

/** A district with its stores. */
class DistrictShopModel : Serializable {
    var context: ContextBean? = null
    var children: List<DistrictShopModel>? = null

    class ContextBean : Serializable {
        var name: String? = null
        var stores: List<StoreBean>? = null
    }

    class StoreBean : Serializable {
        var id: String? = null
        var name: String? = null
    }
}
