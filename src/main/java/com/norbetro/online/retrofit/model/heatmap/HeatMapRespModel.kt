/*
 * Wraps a heat map response whose Data field is a nullable list of untyped string-keyed maps.
 */
package com.norbetro.online.retrofit.model.heatmap

import java.util.HashMap

class HeatMapRespModel {
    var Data: List<HashMap<String, Any>>? = null
}
