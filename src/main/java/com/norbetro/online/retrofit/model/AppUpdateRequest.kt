package com.norbetro.online.retrofit.model

/** The body of user_action/users/app/state: FOREGROUND or BACKGROUND and the device. */
class AppUpdateRequest {
    var state: String? = null
    var model: String? = null
    var osVersion: String? = null
    var deviceType: String? = null
    var functionVersion: String? = null
    var appVersion: String? = null
}
