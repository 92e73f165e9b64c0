/*
 * Holds three nullable Float levels, high, median and low, for heat coloring.
 */
package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

class PolymerHeatColorModel : Serializable {
    var highHeat: Float? = null
    var medianHeat: Float? = null
    var lowHeat: Float? = null
}
