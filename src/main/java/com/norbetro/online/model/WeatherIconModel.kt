/*
 * Pairs an icon name with its url; both default to null.
 */
package com.norbetro.online.model

import java.io.Serializable

/** A weather icon. */
class WeatherIconModel : Serializable {
    var name: String? = null
    var url: String? = null
}
