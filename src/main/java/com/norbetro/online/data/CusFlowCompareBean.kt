/*
 * Request parameters for comparing customer flow across stores over a time range, with optional
 * detail.
 */
package com.norbetro.online.data

data class CusFlowCompareBean(
    val storeIds: List<String>?,// 店铺ids
    val startTime: String?,
    val endTime: String?,
    val timeType: String?,
    val showDetail: Boolean
)
