package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A custom field of a goods record. */
class CustomAddInfo : Serializable {
    var name: String? = null
    var value: String? = null
}
