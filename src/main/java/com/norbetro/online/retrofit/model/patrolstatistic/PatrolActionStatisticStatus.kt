package com.norbetro.online.retrofit.model.patrolstatistic

import java.io.Serializable

/** A count of patrol actions in one status. */
class PatrolActionStatisticStatus : Serializable {
    var status: String? = null
    var count: Double = 0.0
}
