/*
 * Holds a step's name, two status strings, end time, handlers and a name map; every field is null
 * until set.
 */
package com.norbetro.online.model.patrolprocess

import java.io.Serializable

/** One step of a patrol process. */
class PatrolProcessStepBean : Serializable {
    var name: String? = null
    var status: String? = null
    var finishStatus: String? = null
    var endTime: Long? = null
    var handlers: List<String>? = null
    var nameMap: HashMap<String, String>? = null
}
