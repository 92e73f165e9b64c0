package com.norbetro.online.activity.logistics

/**
 * 筛选的回调
 */
class LogisticsFilterRespEvent(
    var param: LogisticsFilters
)
