package com.norbetro.online.retrofit.model

/** The body of oauth/token: the account fields for a login, the device fields for both. */
class LoginRequest {
    var account: String? = null
    var enterpriseCode: String? = null
    var password: String? = null
    var deviceType: String? = null
    var deviceSystem: String? = null
    var functionVersion: String? = null
    var appVersion: String? = null
    var model: String? = null
}
