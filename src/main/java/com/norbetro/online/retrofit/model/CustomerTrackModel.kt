package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A customer tracking task. */
class CustomerTrackModel : Serializable {
    var trackTaskId: String? = null
    var storeId: String? = null
}
