package com.norbetro.online.entity

import java.io.Serializable

/** A sales person to associate with. */
class SaleAssociatedModel : Serializable {
    var id: String? = null
    var nickname: String? = null
    var faviconUrl: String? = null
    var isChecked: Boolean = false
}
