/*
 * Mobile number result: mobile and errorMsg default to empty strings, not null.
 */
package com.norbetro.online.retrofit.model

/**
 *手机号码model
 **/
class PhoneNumberModel {
    var status :Boolean = false
    var mobile :String = ""
    var errorMsg : String = ""
    var securityLevel : String? = null
}
