/*
 * Request parameters for ranking grouped store areas by one statistic over a time range.
 */
package com.norbetro.online.data

data class CusFlowAreaStoreRankBean(
    val groupIds: List<String>?,// 分组ids
    val startTime: String?,
    val endTime: String?,
    val timeType: String?,
    val indexType: String?  //统计的指标
)
