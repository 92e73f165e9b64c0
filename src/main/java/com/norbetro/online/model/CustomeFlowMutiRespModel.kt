/*
 * Holds a result count, two dimension names and rows as key-value maps.
 */
package com.norbetro.online.model

import java.util.HashMap

class CustomeFlowMutiRespModel {
    var count: Long? = 0
    var mainDimension: String? = null
    var contrastDimension: String? = null
    var content: Array<HashMap<String, Any>>? = null
}
