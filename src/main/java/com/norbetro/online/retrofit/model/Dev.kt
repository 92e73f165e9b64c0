/*
 * Holds four nullable, mutable strings defaulting to null, so Dev() builds an empty instance.
 */
package com.norbetro.online.retrofit.model

data class Dev(
    var devclass: String?=null,
    var devtype: String?=null,
    var sn: String?=null,
    var soft: String?=null
)
