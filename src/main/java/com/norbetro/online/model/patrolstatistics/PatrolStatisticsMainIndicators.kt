/*
 * Holds current and previous-cycle rates for problem items, score, rectify and rectify done,
 * alongside totals, store, group and user ids and a name map.
 */
package com.norbetro.online.model.patrolstatistics

import java.util.HashMap

/**
 * Only nameMap and rectifyTotal have no default and must be passed; patrolTotal stays null unless
 * given, so readers must treat null apart from zero.
 */
data class PatrolStatisticsMainIndicators(

        var problemItemRate: Double = 0.0,  //问题条目率
        var problemItemRateLastCycle: Double = 0.0,     //上一个周期问题条目率

        var scoreRate: Double=0.0,      //得分率
        var scoreRateLastCycle: Double = 0.0,   //上一个周期得分率

        var rectifyRate: Double = 0.0, //整改率
        var rectifyRateLastCycle: Double = 0.0,     //上一个周期整改率

        var rectifyDoneRate: Double = 0.0, //复核合格率
        var rectifyDoneRateLastCycle: Double=0.0,   //上一个周期复核合格率

        var storeId: String="",
        var groupId: String = "",
        var userId: String = "",
        var nameMap: HashMap<String, String>,

        var rectifyTotal: Int,    //一共产生了多少问题条目数
        var patrolTotal: Int? = null    //一共巡检过多少次
)
