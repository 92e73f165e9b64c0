/*
 * Serializable line analysis setup for one device in a store, grouping door points, named arrows
 * and close spots; every field stays null until assigned.
 */
package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

class LineAnalysisModel : Serializable {
    var id: String? = null
    var enterpriseId: String? = null
    var storeId: String? = null
    var deviceId: String? = null
    var doorPoints: ArrayList<CoordModel>? = null
    var arrows: ArrayList<LineAnalysisArrowModel>? = null
    var closeSpot: ArrayList<CloseSpotModel>? = null
    var uuid: String? = null
}
