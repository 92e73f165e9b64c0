/*
 * One logistics list row; operationTime defaults to 0L and tagStatus to false, so those two are
 * never null.
 */
package com.norbetro.online.retrofit.model.registics

import java.io.Serializable

/** One logistics record of the list. */
class LogisticsItem : Serializable {
    var id: String? = null
    var storeId: String? = null
    var storeName: String? = null
    var logisticsNo: String? = null
    var operationTime: Long = 0L
    var tagStatus: Boolean = false
    var eventType: String? = null
    var logisticsImageUrl: String? = null
}
