/*
 * Carries arrow groups with their counts for one store and device, plus a name and its nameMap.
 */
package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

class MovingLineDataModel : Serializable {
    var storeId: String? = null
    var deviceId: String? = null
    var arrowGroups: ArrayList<ArrowGroupsModel>? = null
    var nameMap: Map<String, String>? = null
    var name: String? = null
}
