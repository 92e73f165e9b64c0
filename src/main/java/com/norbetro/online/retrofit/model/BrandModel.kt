/*
 * Carries a brand's id, uuid and name, each nullable, as a Serializable bean.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A member brand. */
class BrandModel : Serializable {
    var id: String? = null
    var uuid: String? = null
    var name: String? = null
}
