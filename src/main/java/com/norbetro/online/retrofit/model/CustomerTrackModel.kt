/*
 * Holds one customer tracking task as a Serializable bean; its times and count are boxed and may
 * be null.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A customer tracking task. */
class CustomerTrackModel : Serializable {
    var trackTaskId: String? = null
    var storeId: String? = null
    var faceUrl: String? = null
    var customerType: String? = null
    var nameMap: HashMap<String, String>? = null
    var customerId: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var count: Int? = null
}
