package com.norbetro.online.model.patrolstatistics

//巡店结果趋势
data class PatrolStatisticsMonthResultTrend(
    var month: String = "",
    var scoreRate: Double = 0.0,//得分率
    var problemItemRate: Double = 0.0//问题项率
)
