/*
 * Holds one holiday's indoor visitor counts for a store and group, with every field nullable so
 * that values absent from a response stay null.
 */
package com.norbetro.online.retrofit.model.cusflow

import java.io.Serializable

/**
 * Implements Serializable, and customizeActivityDay defaults to false rather than null.
 */
data class HolidayFlowItem (
    var showName: String? = null,
    var avgIndoorCount: Long? = null,
    var groupTypeId: String? = null,
    var groupTypeName: String? = null,
    var holidayEndDate: String? = null,
    var holidayName: String? = null,
    var holidayStartDate: String? = null,
    var indoorCount: Long? = null,
    var storeId: String? = null,
    var storeName: String? = null,
    var sumIndoorCount: Long? = null,
    var customizeActivityDay: Boolean? = false
) : Serializable
