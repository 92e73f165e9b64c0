/*
 * Describes one named arrow as a line from startPoint to endPoint, both nullable CoordModel
 * values.
 */
package com.norbetro.online.retrofit.model.heat

import java.io.Serializable

class LineAnalysisArrowModel : Serializable {
     var startPoint: CoordModel? = null
    var endPoint: CoordModel? = null
     var name: String? = null
}
