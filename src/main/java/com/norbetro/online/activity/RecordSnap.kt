package com.norbetro.online.activity

import com.norbetro.online.model.HeadModel

/**
 * The snapshots found for one member head of the archive form: the heads of the customer's
 * records, the customer's id and avatar.
 */
class RecordSnap {
    var records: List<HeadModel> = emptyList()
    var customerId: String = ""
    var custeomerAvatar: String? = null
}
