/*
 * Sign-in request body; the coordinates start at 0.0 and the exceeded flag at false rather than
 * null.
 */
package com.norbetro.online.retrofit.model.attendance

class CheckInParams {
    var signInImage: String? = null
    var storeId: String? = null
    var signInAddress: String? = null
    var signInLng: Double? = 0.0
    var signInLat: Double? = 0.0
    var signInDesc: String? = null
    var signInIsExceeded: Boolean? = false
}
