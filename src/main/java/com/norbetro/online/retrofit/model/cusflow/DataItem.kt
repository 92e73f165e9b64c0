/*
 * Holds a key, a display name and a numeric value, all nullable and null by default.
 */
package com.norbetro.online.retrofit.model.cusflow

data class DataItem(
        var key:String? = null,
        var name:String? = null,
        var value:Double? = null
)
