package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

/** The heat map picture of a floor plan. */
class PolymerHeatModel : Serializable {
    var imageUrl: String? = null
    var width: Float = 0f
    var height: Float = 0f
}
