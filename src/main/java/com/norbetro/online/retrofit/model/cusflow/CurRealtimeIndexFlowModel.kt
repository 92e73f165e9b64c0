package com.norbetro.online.retrofit.model.cusflow

/**
 * @Description:  实时客流当前指数流量信息
 * */
data class CurRealtimeIndexFlowModel(
        var trafficInList: List<Map<String, Any>>? = null, // 客流进入量走势
        var trafficInSum: Long? = null, // 客流进入量
        var trafficPassingList: List<Map<String, Any>>? = null, // 客流经过量走势
        var trafficPassingSum: Long? = null, // 客流经过量
        var walkInRateList: List<Map<String, Any>>? = null, // 进店率走势
        var walkInRateSum: Double? = null // 进店率
)
