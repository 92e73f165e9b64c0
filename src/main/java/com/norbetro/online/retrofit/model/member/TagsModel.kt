/*
 * Holds a customer tag's id and name, both nullable and unchecked.
 */
package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** A customer tag. */
class TagsModel : Serializable {
    var id: String? = null
    var name: String? = null
}
