package com.norbetro.online.retrofit.model.cusflow

/***
 * 节假日对比历史对比
 */
data class HolidayFlowTendencyModel(
    var before: List<HolidayFlowItem>? = null,
    var current: List<HolidayFlowItem>? = null
)
