package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The answer of oauth/token (login and token refresh). */
class LoginResp : Serializable {
    var tokenType: String? = null
    var accessToken: String? = null
    var refreshToken: String? = null
    var userId: String? = null
    var originalId: String? = null
    var account: String? = null
    var nickname: String? = null
    // Comma-separated authority and role codes.
    var authorities: String? = null
    var roles: String? = null
    // NEW / OLD home page
    var navigationStatus: String? = null
    // NORMAL, or a reason to change the password
    var pwdValidStatus: String? = null
    var businessMode: String? = null
    var enterprise: Enterprise? = null

    class Enterprise : Serializable {
        var id: String? = null
        var uuid: String? = null
        var name: String? = null
        var abbrName: String? = null
        var code: String? = null
        // VEHICLE switches the app to the vehicle trade
        var tradeCode: String? = null
        var securityLevel: String? = null
        // Comma-separated module codes
        var authModules: String? = null
        var availableDuration: Int? = null
    }
}
