package com.norbetro.online.entity

import java.io.Serializable

/** The body that adds snapshots to a customer archive. */
class AddHeadBody : Serializable {
    var currentCustomerId: String? = null
    var storeIds: String? = null
    var preciseTime: Long? = null
}
