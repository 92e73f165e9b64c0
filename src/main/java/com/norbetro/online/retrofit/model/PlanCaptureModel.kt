/*
 * Carries one capture plan picture as mutable nullable properties that start as null; the class
 * has no logic, so callers keep these values consistent.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** A picture of a capture plan. */
class PlanCaptureModel : Serializable {
    var id: String? = null
    var imgUrl: String? = null
    var storeId: String? = null
    var deviceName: String? = null
    var snapPlanId: String? = null
    var createdTime: Long? = null
    var inspectStatus: String? = null
    var nameMap: HashMap<String, String>? = null
    var fileLocalUrl: String? = null
    var editUrl: String? = null
    var upLoadImageKey: String? = null
}
