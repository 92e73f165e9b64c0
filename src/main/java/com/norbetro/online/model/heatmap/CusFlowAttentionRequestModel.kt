/*
 * Holds the query's fields, each null until set; attenAttribute takes a String such as
 * AttenAttribute.FLOW.type.
 */
package com.norbetro.online.model.heatmap

/** The query of customerflow_reports/attention/analyse/store/{storeId}. */
class CusFlowAttentionRequestModel {
    var storeId: String? = null
    var startTime: Long? = null
    var endTime: Long? = null
    var timeType: String? = null
    var attenAttribute: String? = null
}
