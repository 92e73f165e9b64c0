/*
 * Holds a store tag's id and name, both nullable and unchecked.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A store tag. */
class StoreTagModel : Serializable {
    var id: String? = null
    var name: String? = null
}
