/*
 * One attendance entry that pairs a sign-in half and a sign-out half. Each half has a time, lack
 * and exceeded flags, an image, a description, coordinates and an address.
 */
package com.norbetro.online.retrofit.model.attendance

class AttendanceRecord {

    var userId: String? = null
    var storeId: String? = null
    var storeName: String? = null
    var signInTime: Long? = null
    var isSignInLack: Boolean? = null
    var signInIsExceeded: Boolean? = null
    var signInImage: String? = null
    var signInDesc: String? = null
    var signInLng: Double? = null
    var signInLat: Double? = null
    var signInAddress: String? = null

    var signOutTime: Long? = null
    var isSignOutLack: Boolean? = null
    var signOutIsExceeded: Boolean? = null
    var signOutImage: String? = null
    var signOutDesc: String? = null
    var signOutLng: Double? = null
    var signOutLat: Double? = null
    var signOutAddress: String? = null

    /**
     * Like every other nullable field here, stayTime is null until something fills it.
     */
    var stayTime: Long? = null
    /**
     * Unlike the nullable fields, these two flags start as false rather than null.
     */
    var lastOfDay: Boolean = false
    var firstOfStore: Boolean = false
}
