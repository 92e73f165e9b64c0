package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

/** An area of the heat map. */
class PolymerAreaModel : Serializable {
    var name: String? = null
    var points: List<CoordModel>? = null
}
