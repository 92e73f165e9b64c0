package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

/** A point on a floor plan, in the plan's pixels. */
class CoordModel : Serializable {
    var x: Float = 0f
    var y: Float = 0f
}
