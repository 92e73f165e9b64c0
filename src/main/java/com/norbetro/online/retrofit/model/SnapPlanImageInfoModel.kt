/*
 * Describes one captured image as nullable properties, all null until set; createdTime stays a raw
 * Long and nothing here formats it.
 */
package com.norbetro.online.retrofit.model

import java.io.Serializable

/** The details of a captured image. */
class SnapPlanImageInfoModel : Serializable {
    var storeId: String? = null
    var deviceId: String? = null
    var deviceName: String? = null
    var imgUrl: String? = null
    var snapPlanName: String? = null
    var createdTime: Long? = null
    var nameMap: HashMap<String, String>? = null
}
