/*
 * Groups a list of area records with a type and a name, all nullable.
 */
package com.norbetro.online.retrofit.model.cusflow

data class AccInStoreAreaModel(
        var list: List<AccInStoreAreaItemModel>? = null,
        var type: String? = null,
        var name: String? = null)
