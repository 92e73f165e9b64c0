package com.norbetro.online.model.tasklist

import java.io.Serializable
import java.util.HashMap

/**
 *门店统计信息
 */
data class StoreStatisticsForUser(
        var cycleTaskId: String,
        val enterpriseId: String,
        val finishCount: Int,
        val finishOnTimeCount: Int,
        val finishRate: Double,
        val nameMap: HashMap<String, String>,
        val onScheduleDoneRate: Double,
        val storeCount: Int,
        val userId: String
) : Serializable {
}
