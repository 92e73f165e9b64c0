/*
 * Sign-out request body with the same fields as sign-in, but every field, coordinates included,
 * starts as null.
 */
package com.norbetro.online.retrofit.model.attendance

class CheckOutParams {
    var storeId: String? = null
    var signOutLng: Double? = null
    var signOutLat: Double? = null
    var signOutAddress: String? = null
    var signOutIsExceeded: Boolean? = null
    var signOutDesc: String? = null
    var signOutImage: String? = null
}
