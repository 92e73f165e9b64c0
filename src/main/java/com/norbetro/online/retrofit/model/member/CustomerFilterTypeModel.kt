package com.norbetro.online.retrofit.model.member

import java.io.Serializable

/** A reason to exclude a customer. */
class CustomerFilterTypeModel : Serializable {
    var uuid: String? = null
    var name: String? = null
}
