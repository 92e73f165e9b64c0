package com.norbetro.online.model.patrolstatistics

import java.util.HashMap

//巡店报告 -- 问题门店
data class PatrolStatisticsStoreProblem(
    var storeId: String,
    var nameMap: HashMap<String, String>,
    var problemItem: Int = 0,
    var checkItemTotal: Int = 0
)
